/*
 * Forwards each broadcast it receives to WawComplicationProviderService by starting that service
 * with an intent carrying the same action.
 */
package ch.pete.wakeupwell.wear.complications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class WawComplicationProviderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val startServiceIntent = Intent(context, WawComplicationProviderService::class.java).apply {
            action = intent.action
        }
        context.startService(startServiceIntent)
    }
}
