/*
 * RecyclerView passes a zeroed rect for each row, so rows not matched keep no offset.
 */
package common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds space below the last row of a list, so it can scroll above the curved bottom of a round
 * screen.
 */
class BottomSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With 5 items only position 4 gets the space, in pixels as passed.
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            outRect.bottom = space
        }
    }
}
