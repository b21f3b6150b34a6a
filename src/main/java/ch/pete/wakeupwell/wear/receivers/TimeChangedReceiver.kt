/*
 * When the time zone or the wall-clock time is changed, the schedule component's rescheduleAll
 * result is dispatched, and every other action is ignored.
 */
package ch.pete.wakeupwell.wear.receivers

import android.content.Context
import android.content.Intent
import broadcast.ActionReceiver
import ch.pete.wakeupwell.wear.WearableApp

internal class TimeChangedReceiver : ActionReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_TIME_CHANGED -> {
                val scheduleComponent = WearableApp.getWearComponent(context).scheduleComponent
                dispatch(scheduleComponent.rescheduleAll())
            }
        }
    }
}
