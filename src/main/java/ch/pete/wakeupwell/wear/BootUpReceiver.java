/*
 * On every broadcast it receives, it schedules the alarm again if the stored preferences still
 * mark it active, then runs the reminder update with true.
 */
package ch.pete.wakeupwell.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {

    private static final String logTag = BootUpReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        restoreAlarm(context);
        AlarmScheduler.updateReminder(true, context);
    }

    private void restoreAlarm(Context context) {
        if (AlarmPreferences.getInstance(context).isAlarmActive()) {
            AlarmScheduler.scheduleAlarm(context);
        }
    }
}
