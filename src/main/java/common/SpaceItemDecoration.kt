/*
 * Mirrors BottomSpaceItemDecoration for the top: only the row at adapter position 0 gets an
 * offset.
 */
package common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds space above the first row of a list, so it starts below the curved top of a round screen.
 */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A row being removed has no adapter position and never matches.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space
        }
    }
}
