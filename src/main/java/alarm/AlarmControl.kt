/*
 * Begins a wake-up window or a wake-up call by sending the matching TimeAndSensorService action to
 * TimeAndSensorReceiver, either as an immediate broadcast or through an exact AlarmManager alarm
 * some minutes later.
 */
package alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import ch.pete.wakeupwell.wear.TimeAndSensorReceiver
import ch.pete.wakeupwell.wear.TimeAndSensorService

/**
 * Starts a wake-up on the engine (TimeAndSensorService, through TimeAndSensorReceiver).
 */
object AlarmControl {
    /**
     * Differs from AlarmScheduler's request codes 1 and 2, so a manual start never replaces the
     * scheduled alarms.
     */
    private const val REQUEST_CODE = 3

    /**
     * In minutesFromNow minutes (0: at once) the wake-up window starts (window true) or the wake-up
     * call (window false).
     */
    @JvmStatic
    fun startAlarm(minutesFromNow: Int, window: Boolean, context: Context) {
        val intent = Intent(context, TimeAndSensorReceiver::class.java)
        intent.action = if (window) TimeAndSensorService.INTENT_ACTION_START_WINDOW
        else TimeAndSensorService.INTENT_ACTION_WAKE_UP
        // Zero broadcasts now; otherwise, e.g., 5 minutes fires at now + 300000 ms, even in doze,
        // and a second call with the same action replaces the earlier pending alarm.
        if (minutesFromNow == 0) {
            context.sendBroadcast(intent)
        } else {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + minutesFromNow * 60000L,
                PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
    }
}
