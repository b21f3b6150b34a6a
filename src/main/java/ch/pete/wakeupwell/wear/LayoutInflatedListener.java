/*
 * Completes the older alarm screen once its layout exists: it fills the activity's timeList field,
 * gives the list a ClickableWheelAdapter, and scrolls to the stored time read from
 * activity.settings.
 */
package ch.pete.wakeupwell.wear;

import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;

import ch.pete.wakeupwell.R;

/**
 * Sets up the older alarm screen once its round or rect layout is inflated: the wheel of times,
 * at the stored time, with the activity as its click listener.
 */
class LayoutInflatedListener implements WatchViewStub.OnLayoutInflatedListener {

    private final SetTimeActivity activity;

    LayoutInflatedListener(SetTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutInflated(WatchViewStub stub) {
        activity.timeList = stub.findViewById(R.id.time_list);
        ClickableWheelAdapter adapter = new ClickableWheelAdapter(activity);
        activity.timeList.setAdapter(adapter);
        activity.timeList.setClickListener(activity);
        // Lands on the last time not after the stored one, e.g. a stored 437 at resolution 15
        // gives 435, position 29.
        activity.timeList.scrollToPosition(adapter.getPositionForValue(activity.settings.getMinutesSinceMidnight()));
    }
}
