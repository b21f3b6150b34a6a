/*
 * Handles the two reminder broadcasts, time reached and remove, by dispatching the matching action
 * from the reminder component. The companion builds the PendingIntents that fire these broadcasts.
 * Both intents are explicit to this receiver and carry one of the two private action strings.
 */
package ch.pete.wakeupwell.wear.receivers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import broadcast.ActionReceiver
import ch.pete.wakeupwell.wear.WearableApp

class ReminderReceiver : ActionReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val component = WearableApp.getWearComponent(context).reminderComponent
        val reminderAction = when (intent.action) {
            ALARM_REMINDER_TIME_REACHED -> component.alarmReminder
            REMOVE_REMINDER_ACTION -> component.removeReminder
            else -> null
        }
        // Any other action, including a null one, maps to null and is dropped without dispatching.
        if (reminderAction != null) {
            dispatch(reminderAction)
        }
    }

    companion object {
        private const val ALARM_REMINDER_TIME_REACHED = "alarmReminderTimeReached"
        private const val REMOVE_REMINDER_ACTION = "removeReminder"

        fun createAlarmReminderIntent(context: Context): PendingIntent {
            val intent = Intent(context, ReminderReceiver::class.java)
            intent.setAction(ALARM_REMINDER_TIME_REACHED)
            // Both factories use request code 0 and the same target, so only the action string
            // keeps the two PendingIntents apart when the system matches them. FLAG_IMMUTABLE
            // stops the holder from changing the intent.
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        }

        fun createRemoveReminderIntent(context: Context): PendingIntent {
            val intent = Intent(context, ReminderReceiver::class.java)
            intent.setAction(REMOVE_REMINDER_ACTION)
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        }
    }
}
