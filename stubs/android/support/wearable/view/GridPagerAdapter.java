// Stand-in for android.support.wearable.view.GridPagerAdapter of the Wearable Support Library
// (com.google.android.support:wearable, not served): the pages of a GridViewPager, by row and column.
package android.support.wearable.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library adapter, this one has no notifyDataSetChanged or data-set observers.
 */
public abstract class GridPagerAdapter {

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /** Creates the page at row/col; the returned object is handed back to the other calls. */
    public abstract Object instantiateItem(ViewGroup container, int row, int col);

    public abstract void destroyItem(ViewGroup container, int row, int col, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public void startUpdate(ViewGroup container) {
    }

    public void finishUpdate(ViewGroup container) {
    }
}
