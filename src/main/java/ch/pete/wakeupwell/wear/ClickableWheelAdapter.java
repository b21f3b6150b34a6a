/*
 * Feeds the older alarm screen's first wheel by reusing WheelAdapter with a list of times and a
 * clock label.
 */
package ch.pete.wakeupwell.wear;

import android.content.Context;

import common.Utils;

/**
 * The older alarm screen's first wheel: the times of day (minutes since midnight) in steps of the
 * time resolution setting. Clicking one moves on to the window lengths.
 */
class ClickableWheelAdapter extends WheelAdapter {

    ClickableWheelAdapter(Context context) {
        // A resolution of 15 gives 0, 15, …, 1425 (96 rows), so 1440 is never listed.
        super(context, steps(0, 24 * 60, AlarmPreferences.getInstance(context).getTimeResolution()));
    }

    @Override
    String label(int value) {
        return Utils.formatTime(value);
    }
}
