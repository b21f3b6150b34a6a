// Stand-in for android.support.wearable.complications.ComplicationManager of the Wearable Support
// Library (not served): the provider's channel to the watch face. There is no watch face here: the
// data a complication would show is written to the log.
package android.support.wearable.complications;

import android.util.Log;

public class ComplicationManager {
    private static final String TAG = "ComplicationManager";

    public void updateComplicationData(int complicationId, ComplicationData data) {
        Log.i(TAG, "complication " + complicationId + ": " + data);
    }
}
