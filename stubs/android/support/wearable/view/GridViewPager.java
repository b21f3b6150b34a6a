// Stand-in for android.support.wearable.view.GridViewPager of the Wearable Support Library
// (not served): shows one page of a GridPagerAdapter at a time; a horizontal swipe moves to the
// next or previous column, a vertical one to the next or previous row.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GridViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;

    public interface OnPageChangeListener {
        void onPageScrolled(int row, int column, float rowOffset, float columnOffset,
                            int rowOffsetPixels, int columnOffsetPixels);

        void onPageSelected(int row, int column);

        void onPageScrollStateChanged(int state);
    }

    private static final class ItemInfo {
        final int row;
        final int col;
        final Object object;

        ItemInfo(int row, int col, Object object) {
            this.row = row;
            this.col = col;
            this.object = object;
        }
    }

    private final List<ItemInfo> items = new ArrayList<>();
    private final int touchSlop;
    private GridPagerAdapter adapter;
    private OnPageChangeListener onPageChangeListener;
    private int currentRow;
    private int currentCol;
    private float downX;
    private float downY;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(GridPagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.startUpdate(this);
            for (ItemInfo item : items) {
                this.adapter.destroyItem(this, item.row, item.col, item.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();
        }
        this.adapter = adapter;
        currentRow = 0;
        currentCol = 0;
        if (adapter != null) {
            adapter.startUpdate(this);
            // Every page is created up front here, while the library pager creates only the
            // current page and its neighbours within its offscreen page count.
            for (int row = 0; row < adapter.getRowCount(); row++) {
                for (int col = 0; col < adapter.getColumnCount(row); col++) {
                    items.add(new ItemInfo(row, col, adapter.instantiateItem(this, row, col)));
                }
            }
            adapter.finishUpdate(this);
        }
        requestLayout();
    }

    public GridPagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public Point getCurrentItem() {
        return new Point(currentCol, currentRow);
    }

    public void setCurrentItem(int row, int col) {
        if (adapter == null || adapter.getRowCount() == 0) {
            return;
        }
        row = Math.max(0, Math.min(row, adapter.getRowCount() - 1));
        col = Math.max(0, Math.min(col, adapter.getColumnCount(row) - 1));
        boolean changed = row != currentRow || col != currentCol;
        currentRow = row;
        currentCol = col;
        // Jumps straight to the page and never calls onPageScrolled, while the library pager
        // scrolls smoothly and reports offsets as it moves.
        scrollTo(currentCol * getWidth(), currentRow * getHeight());
        if (changed && onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(row, col);
            onPageChangeListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    private ItemInfo infoForChild(View child) {
        if (adapter != null) {
            for (ItemInfo item : items) {
                if (adapter.isViewFromObject(child, item.object)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo item = infoForChild(child);
            if (item != null) {
                child.layout(item.col * width, item.row * height,
                        item.col * width + width, item.row * height + height);
            }
        }
        scrollTo(currentCol * width, currentRow * height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP: {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) >= Math.abs(dy)) {
                    setCurrentItem(currentRow, dx < 0 ? currentCol + 1 : currentCol - 1);
                } else if (Math.abs(dy) > touchSlop) {
                    setCurrentItem(dy < 0 ? currentRow + 1 : currentRow - 1, currentCol);
                }
                return true;
            }
            default:
                return true;
        }
    }
}
