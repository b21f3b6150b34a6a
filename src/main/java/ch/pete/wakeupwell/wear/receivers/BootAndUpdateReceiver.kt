/*
 * When the device finishes booting or this app's package is replaced, the schedule component's
 * rescheduleAll result is dispatched, and every other action is ignored.
 */
package ch.pete.wakeupwell.wear.receivers

import android.content.Context
import android.content.Intent
import broadcast.ActionReceiver
import ch.pete.wakeupwell.wear.WearableApp

internal class BootAndUpdateReceiver : ActionReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED -> {
                val scheduleComponent = WearableApp.getWearComponent(context).scheduleComponent
                // rescheduleAll only supplies the value that is passed to the inherited dispatch.
                dispatch(scheduleComponent.rescheduleAll())
            }
        }
    }
}
