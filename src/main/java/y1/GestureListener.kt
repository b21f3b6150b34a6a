/*
 * Opens AskPurchaseActivity on a single tap. onDown returns true, which GestureDetector needs in
 * order to keep delivering the rest of the gesture, including the tap-up.
 */
package y1

import android.content.Context
import android.content.Intent
import android.view.GestureDetector
import android.view.MotionEvent
import ch.pete.wakeupwell.wear.editalarm.AskPurchaseActivity

/**
 * Gestures on the locked window page: a tap offers the purchase that unlocks it.
 */
class GestureListener(private val context: Context) : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        context.startActivity(Intent(context, AskPurchaseActivity::class.java))
        return true
    }
}
