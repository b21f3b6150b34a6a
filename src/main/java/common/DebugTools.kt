/*
 * Holds a one-item dialog whose only action throws from the click callback.
 */
package common

import android.app.Activity
import android.app.AlertDialog

/**
 * Tools shown only in debug builds.
 */
object DebugTools {
    /** A menu with a test crash, which the crash handler saves as a report. */
    @JvmStatic
    fun showDebugMenu(activity: Activity) {
        AlertDialog.Builder(activity)
            .setItems(arrayOf("Test crash")) { _, _ -> throw RuntimeException("Test crash (debug menu)") }
            .show()
    }
}
