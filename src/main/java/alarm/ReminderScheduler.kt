/*
 * Finds today's or tomorrow's reminder period from the stored start time and duration, then sets
 * two exact alarms: one that shows the reminder at the next start and one that removes it at the
 * end of the period found. The return value lets a caller show the card at once when now falls
 * inside a period.
 */
package alarm

import android.app.AlarmManager
import android.content.Context
import androidx.preference.PreferenceManager
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.wear.receivers.ReminderReceiver
import java.util.Calendar

/**
 * Sets the reminder that an alarm is set: ReminderReceiver's reminder at the reminder time
 * (key_int_alarm_reminder_time, minutes since midnight) while the reminder is on
 * (key_boolean_alarm_reminder), and its removal when the reminder duration
 * (key_int_alarm_reminder_duration, minutes) is over.
 */
class ReminderScheduler {

    /** @return whether the reminder's time has come and is not yet over */
    fun reschedule(context: Context): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val reminderIntent = ReminderReceiver.createAlarmReminderIntent(context)
        if (!preferences.getBoolean(context.getString(R.string.key_boolean_alarm_reminder),
                context.resources.getBoolean(R.bool.default_boolean_alarm_reminder))) {
            // a reminder already shown still goes away at its removal
            alarmManager.cancel(reminderIntent)
            return false
        }
        val minutes = preferences.getInt(context.getString(R.string.key_int_alarm_reminder_time),
            context.getString(R.string.default_int_alarm_reminder_time).toInt())
        val duration = preferences.getInt(context.getString(R.string.key_int_alarm_reminder_duration),
            context.getString(R.string.default_int_alarm_reminder_duration).toInt())

        val now = System.currentTimeMillis()
        val start = Calendar.getInstance()
        start.timeInMillis = now
        // E.g. 1290 minutes sets 21:30:00.000 on today's date.
        start.set(Calendar.HOUR_OF_DAY, minutes / 60)
        start.set(Calendar.MINUTE, minutes % 60)
        start.set(Calendar.SECOND, 0)
        start.set(Calendar.MILLISECOND, 0)
        // If today's period is already over, tomorrow's is used: with start 21:30 and 60 minutes,
        // at 22:45 start moves to 21:30 tomorrow, while at 22:00 it stays today.
        if (start.timeInMillis + duration * 60000L <= now) {
            start.add(Calendar.DAY_OF_MONTH, 1)
        }
        val end = start.timeInMillis + duration * 60000L
        // Due only between a period's start and its end, since a period already over was moved to
        // tomorrow above.
        val due = start.timeInMillis <= now
        if (due) {
            // this one has begun: the next is tomorrow's
            start.add(Calendar.DAY_OF_MONTH, 1)
        }
        // The removal alarm uses the end computed before start moved, so at 22:00 the card is
        // still removed at 22:30 today while the next reminder is set for 21:30 tomorrow.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, start.timeInMillis, reminderIntent)
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, end,
            ReminderReceiver.createRemoveReminderIntent(context))
        return due
    }
}
