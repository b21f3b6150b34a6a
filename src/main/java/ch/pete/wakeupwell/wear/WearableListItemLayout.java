package ch.pete.wakeupwell.wear;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.pete.wakeupwell.R;

/**
 * Scales the circle as the item approaches the center
 * and fades the title when the item is not centered.
 */
public class WearableListItemLayout extends LinearLayout implements WearableListView.Item {
    private ImageView circle;
    private TextView nameView;

    private float scalingValue;
    /**
     * The resource holds a percentage, e.g. 40 becomes an alpha of 0.4.
     */
    private final float fadedAlpha = getResources().getInteger(R.integer.action_text_faded_alpha) / 100f;

    /**
     * Field initializers run during construction, so each item reads its colors once.
     */
    private final int grayColor = getResources().getColor(R.color.wl_gray);
    private final int blueColor = getResources().getColor(R.color.wl_blue);

    public WearableListItemLayout(Context context) {
        this(context, null);
    }

    public WearableListItemLayout(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public WearableListItemLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    // Get references to the icon and text in the item layout definition

    @Override
    protected void onFinishInflate() {
        // These are defined in the layout file for list items
        super.onFinishInflate();
        // Both ids must exist in the item layout, or the scaling and highlight calls fail on null.
        circle = findViewById(R.id.circle);
        nameView = findViewById(R.id.name);
    }

    /**
     * The list moves the proximity value between 1 and 1.6. The circle is scaled by that same
     * value, so it grows to at most 1.6 times its size.
     */
    @Override
    public float getProximityMinValue() {
        return 1f;
    }

    @Override
    public float getProximityMaxValue() {
        return 1.6f;
    }

    @Override
    public float getCurrentProximityValue() {
        return scalingValue;
    }

    /**
     * Scales the circle to the given value.
     */
    @Override
    public void setScalingAnimatorValue(float value) {
        // The value is kept so getCurrentProximityValue reports the last applied scale.
        scalingValue = value;

        circle.setScaleX(value);
        circle.setScaleY(value);
    }

    // Item is centered: highlight it
    @Override
    public void onScaleUpStart() {
        // Full opacity here is the counterpart of the faded alpha set in onScaleDownStart().
        nameView.setAlpha(1f);

        ((GradientDrawable) circle.getDrawable()).setColor(blueColor);
    }

    // Item is not centered: gray it out
    @Override
    public void onScaleDownStart() {
        ((GradientDrawable) circle.getDrawable()).setColor(grayColor);

        nameView.setAlpha(fadedAlpha);
    }
}
