package ch.pete.wakeupwell.wear;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TimeAndSensorReceiver extends android.support.v4.a.e {

    private static final String logTag = TimeAndSensorReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, "onReceive(). intent: " + intent + ", action: " + intent.getAction());

        // Only the action is forwarded to the service. Extras of the received intent are not
        // copied.
        Intent wakefulIntent = new Intent(context, TimeAndSensorService.class);
        wakefulIntent.setAction(intent.getAction());

        a(context, wakefulIntent);
    }
}
