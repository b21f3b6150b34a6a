// Stand-in for android.support.wearable.view.DotsPageIndicator of the Wearable Support Library
// (not served): one dot per column of a GridViewPager's current row, the current column's dot
// brighter; when set to fade while idle, the dots fade out after the fade-out delay and come back on
// the next page change. Page changes are passed on to the listener set here.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotsPageIndicator extends View implements GridViewPager.OnPageChangeListener {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotSpacing;
    private GridViewPager pager;
    private GridViewPager.OnPageChangeListener onPageChangeListener;
    private int dotFadeOutDelay = 1000;
    private int dotFadeOutDuration = 250;
    private boolean dotFadeWhenIdle = true;
    private int selectedRow;
    private int selectedColumn;

    public DotsPageIndicator(Context context) {
        this(context, null);
    }

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotsPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Dot size, spacing and colours are fixed here and no XML attributes are read, unlike the
        // library view, which takes them from attributes such as dotRadius and dotColor.
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        dotSpacing = 12 * density;
        dotPaint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff));
        selectedDotPaint.setColor(Color.WHITE);
    }

    public void setPager(GridViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(this);
        selectedRow = pager.getCurrentItem().y;
        selectedColumn = pager.getCurrentItem().x;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(GridViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public int getDotFadeOutDelay() {
        return dotFadeOutDelay;
    }

    public void setDotFadeOutDelay(int delay) {
        dotFadeOutDelay = delay;
    }

    public void setDotFadeWhenIdle(boolean fade) {
        dotFadeWhenIdle = fade;
        if (!fade) {
            animate().cancel();
            setAlpha(1f);
        }
    }

    private int columnCount() {
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getRowCount() == 0) {
            return 0;
        }
        return pager.getAdapter().getColumnCount(selectedRow);
    }

    private void fadeOutLater() {
        animate().cancel();
        setAlpha(1f);
        if (dotFadeWhenIdle) {
            animate().alpha(0f).setStartDelay(dotFadeOutDelay).setDuration(dotFadeOutDuration).start();
        }
    }

    @Override
    public void onPageScrolled(int row, int column, float rowOffset, float columnOffset,
                               int rowOffsetPixels, int columnOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(row, column, rowOffset, columnOffset,
                    rowOffsetPixels, columnOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int row, int column) {
        selectedRow = row;
        selectedColumn = column;
        invalidate();
        fadeOutLater();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(row, column);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(Math.max(1, columnCount()) * dotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotSpacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = columnCount();
        float totalWidth = count * dotSpacing;
        float x = (getWidth() - totalWidth) / 2f + dotSpacing / 2f;
        float y = getHeight() / 2f;
        for (int col = 0; col < count; col++) {
            canvas.drawCircle(x + col * dotSpacing, y, col == selectedColumn ? dotRadius * 1.5f : dotRadius,
                    col == selectedColumn ? selectedDotPaint : dotPaint);
        }
    }
}
