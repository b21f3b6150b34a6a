/*
 * Forwards each broadcast's action, without its extras, to TimeAndSensorService through
 * startWakefulService. That call holds a wake lock until the service's onStartCommand calls
 * completeWakefulIntent on the intent.
 */
package ch.pete.wakeupwell.wear;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class TimeAndSensorReceiver extends WakefulBroadcastReceiver {

    private static final String logTag = TimeAndSensorReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, "onReceive(). intent: " + intent + ", action: " + intent.getAction());

        Intent wakefulIntent = new Intent(context, TimeAndSensorService.class);
        wakefulIntent.setAction(intent.getAction());

        startWakefulService(context, wakefulIntent);
    }
}
