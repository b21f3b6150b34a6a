/*
 * Custom view that draws a wakeup window as a horizontal line on a fixed 2400-second scale that
 * ends at the right edge, with a circle marking when the wakeup happened within the window.
 * setWindow stores the data and onSizeChanged records the size; layoutPositions turns both into
 * pixel coordinates and the circle color, and onDraw only paints from those fields. Windows longer
 * than 1800 seconds fill the whole line and get a dashed first quarter. The start time is printed
 * under the circle and the end time under the window end.
 */
package ch.pete.wakeupwell.historylist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import ch.pete.wakeupwell.R;

@SuppressWarnings({
        "SuspiciousNameCombination",
        "WeakerAccess"
})
public class WakeupWindowView extends View {

    private final Paint linePaint = new Paint();

    private final Paint dashedPaint = new Paint();

    private final Paint circleFillPaint = new Paint();

    private final Paint circleStrokePaint = new Paint();

    private final Paint textPaint = new Paint();

    private int windowStartX;

    private int windowMidX;

    private int windowEndX;

    private int lineY;

    private int lineHalfHeight;

    private int circleRadius;

    private int circleX;

    private int textBaselineY;

    private int startTextX;

    private int endTextX;

    // Initial values are used until setWindow is called.
    private int windowLength = 30; // seconds

    private int lateness = 15; // seconds

    private boolean onTime;

    private String endTime = "20:20";

    private String startTime = "20:15";


    public WakeupWindowView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initPaints(context);
    }

    // Recomputes every coordinate that onDraw uses from the size, the padding and the current
    // window data, so it must run again after either one changes.
    private void layoutPositions(final int w, final int h) {
        windowMidX = 0;
        final int halfHeight = h / 2;
        circleRadius = halfHeight / 4;
        lineHalfHeight = halfHeight / 3;

        final Rect textBounds = new Rect();
        textPaint.getTextBounds("20:20", 0, 5, textBounds);

        final int paddingStartText = 2;
        final int paddingEndText = 2;

        // Half the width of a sample "20:20" text is reserved on the right so the end time,
        // centered on the window end, fits inside the view.
        final int endInset = textBounds.width() / 2 + paddingEndText + getPaddingRight();
        final int startX = getPaddingLeft() + circleRadius + paddingStartText;
        final int lineWidth = w - startX - endInset;

        // lenTotal is the full line length in seconds, so lineWidth pixels represent 2400 seconds.
        int lenTotal = 2400;
        int lenWindow = windowLength;
        double percentageLate = -1;

        // Long windows: the first quarter of the line is drawn dashed
        if (windowLength > 1800) { // time > 30 min
            // The dashed segment covers the first quarter of the line, which setting windowMidX to
            // a nonzero value enables.
            windowMidX = (int) (startX + lineWidth * 0.25);
            // Example: windowLength 3600 with lateness 600 leaves 3000 > 1800, so the circle is
            // pinned at 12.5% inside the dashed part.
            if (windowLength - lateness > 1800) { // start > 30 min
                percentageLate = 0.125;
            }
            lenWindow = lenTotal;
        }
        // Example: a 600-second window starts at (2400 - 600) / 2400 = 75% of lineWidth; a long
        // window has lenWindow 2400 and starts at startX.
        windowStartX = (int) ((((double) lenTotal) - lenWindow) / lenTotal * lineWidth + startX);
        windowEndX = startX + lineWidth;

        // Position of the circle:
        if (percentageLate < 0) {
            // Lateness is measured from the window start: windowLength 600 with lateness 300 gives
            // (2400 - 600 + 300) / 2400 = 87.5%, and lateness equal to windowLength puts the
            // circle at the window end.
            percentageLate = (((double) lenTotal) - windowLength + lateness) / lenTotal;
        }
        circleX = (int) (startX + percentageLate * lineWidth);

        // Vertical position of line
        lineY = halfHeight / 2;

        // Both time strings share a baseline at the bottom padding edge.
        textBaselineY = h - getPaddingBottom();

        final Rect endTimeBounds = new Rect();
        textPaint.getTextBounds(endTime, 0, endTime.length(), endTimeBounds);
        final int padding = 8;

        endTextX = windowEndX - endTimeBounds.width() / 2;

        final Rect startTimeBounds = new Rect();
        textPaint.getTextBounds(startTime, 0, startTime.length(), startTimeBounds);

        // Center the start text below the circle, but keep it clear of the end text
        startTextX = circleX - startTimeBounds.width() / 2;
        // The start text may shift left, never right, to leave 8 pixels before the end text.
        final int startTextMax = endTextX - padding - startTimeBounds.width();

        if (startTextX > startTextMax) {
            startTextX = startTextMax;
        }

        // The circle color depends on onTime and is set only here, so a change in onTime shows
        // only after a layout pass.
        if (onTime) {
            circleFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.green));
        } else {
            circleFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.red));
        }
    }

    private void initPaints(final Context context) {
        final Resources resources = context.getResources();
        final int strokeWidth = resources.getDimensionPixelSize(R.dimen.wakeup_line_stroke_width);

        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(strokeWidth);

        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeWidth(strokeWidth);
        // Dashes of 5 pixels on and 5 off.
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

        circleFillPaint.setStyle(Paint.Style.FILL);

        circleStrokePaint.setStrokeWidth(strokeWidth);
        circleStrokePaint.setStyle(Paint.Style.STROKE);

        textPaint.setAntiAlias(true);
        final int textSize = getResources().getDimensionPixelSize(R.dimen.wakeup_line_text_size);
        textPaint.setTextSize(textSize);
    }

    /**
     * Sets the data
     */
    public void setWindow(final int wakeupWindow, final int lateness, final String startTime,
                          final String endTime, final boolean isOnTime) {
        // These fields feed layoutPositions; the start and end strings are drawn as given.
        this.windowLength = wakeupWindow;
        this.lateness = lateness;
        this.startTime = startTime;
        this.endTime = endTime;
        this.onTime = isOnTime;

        final int w = getWidth();
        final int h = getHeight();
        // Before the view is measured the size is 0, so layout waits for onSizeChanged, which uses
        // these stored values.
        if (w > 0 && h > 0) {
            layoutPositions(w, h);
            invalidate();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Draw dashed line first
        if (windowMidX != 0) {
            // A windowMidX of 0 means layoutPositions set no dashed segment, so one solid line is
            // drawn.
            canvas.drawLine(windowStartX, lineY, windowMidX, lineY, dashedPaint);
            canvas.drawLine(windowMidX, lineY, windowEndX, lineY, linePaint);
        } else {
            canvas.drawLine(windowStartX, lineY, windowEndX, lineY, linePaint);
        }

        // Start and end points
        canvas.drawLine(windowStartX, lineY - lineHalfHeight, windowStartX, lineY + lineHalfHeight, linePaint);
        canvas.drawLine(windowEndX, lineY - lineHalfHeight, windowEndX, lineY + lineHalfHeight, linePaint);

        // And the inside circle
        canvas.drawCircle(circleX, lineY, circleRadius, circleFillPaint);
        // The outline is drawn after the fill so it stays visible on top of the colored circle.
        canvas.drawCircle(circleX, lineY, circleRadius, circleStrokePaint);

        // When lateness equals the window length the circle sits at the window end, so only the
        // end time is printed.
        if (lateness != windowLength) {
            // Start text
            canvas.drawText(startTime, startTextX, textBaselineY, textPaint);
        }
        // Always draw end text
        canvas.drawText(endTime, endTextX, textBaselineY, textPaint);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Every size change, including the first measurement, recomputes the coordinates before
        // the next draw.
        layoutPositions(w, h);
    }

}
