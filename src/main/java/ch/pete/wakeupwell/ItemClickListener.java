/*
 * Callback for a click on a list item, giving the item's position, its id and the clicked view.
 */
package ch.pete.wakeupwell;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(int position, long id, View view);
}
