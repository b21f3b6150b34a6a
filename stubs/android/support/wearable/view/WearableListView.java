// Stand-in for android.support.wearable.view.WearableListView of the Wearable Support Library
// (com.google.android.support:wearable, not served by a registry): a vertical list that centres
// its items, snaps the nearest one to the middle and reports the central position.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends RecyclerView {

    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private ClickListener clickListener;
    private int centralPosition = NO_POSITION;
    private int requestedPosition = NO_POSITION;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        setClipToPadding(false);
        new LinearSnapHelper().attachToRecyclerView(this);
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener listener : scrollListeners) {
                    listener.onScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for (OnScrollListener listener : scrollListeners) {
                    listener.onScroll(dy);
                    listener.onAbsoluteScrollChange(computeVerticalScrollOffset());
                }
                updateCentralPosition();
            }
        });
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        if (clickListener != null) {
            // onTopEmptyRegionClick is never called here, unlike the library list, which calls it
            // for taps on the empty area above the items.
            child.setOnClickListener(v -> clickListener.onClick((ViewHolder) getChildViewHolder(v)));
        }
    }

    /** Puts the item in the middle. */
    @Override
    public void scrollToPosition(int position) {
        requestedPosition = position;
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The padding above and below lets the first and the last item reach the middle.
        if (getChildCount() > 0) {
            int pad = Math.max(0, (getHeight() - getChildAt(0).getHeight()) / 2);
            if (pad != getPaddingTop() || pad != getPaddingBottom()) {
                setPadding(getPaddingLeft(), pad, getPaddingRight(), pad);
                final int position = requestedPosition;
                if (position != NO_POSITION) {
                    post(() -> scrollToPosition(position));
                }
                // the next layout reports the central position
                return;
            }
        }
        requestedPosition = NO_POSITION;
        updateCentralPosition();
    }

    /** The adapter position of the item nearest the middle, or NO_POSITION when empty. */
    public int getCentralPosition() {
        return centralPosition;
    }

    private void updateCentralPosition() {
        int middle = getHeight() / 2;
        int best = NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getChildAdapterPosition(child);
            }
        }
        if (best != centralPosition && best != NO_POSITION) {
            centralPosition = best;
            for (OnScrollListener listener : scrollListeners) {
                listener.onCentralPositionChanged(best);
            }
        }
        scaleItems();
    }

    /** Items (Item) grow to their maximum in the middle and shrink to their minimum elsewhere. */
    private void scaleItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Item) {
                Item item = (Item) child;
                boolean central = getChildAdapterPosition(child) == centralPosition;
                float target = central ? item.getProximityMaxValue() : item.getProximityMinValue();
                if (item.getCurrentProximityValue() != target) {
                    if (central) {
                        item.onScaleUpStart();
                    } else {
                        item.onScaleDownStart();
                    }
                    // The value is set at once here, while the library list moves it to the target
                    // with an animator.
                    item.setScalingAnimatorValue(target);
                }
            }
        }
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    /** An item view that is scaled by its nearness to the middle (older API). */
    public interface Item {
        float getProximityMinValue();

        float getProximityMaxValue();

        float getCurrentProximityValue();

        void setScalingAnimatorValue(float value);

        void onScaleUpStart();

        void onScaleDownStart();
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
