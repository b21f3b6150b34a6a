/*
 * Answers every broadcast, whatever its action, by enqueuing ReportWorker, which sends pending
 * exception reports in the background.
 */
package ch.pete.wakeupwell.wear.report

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

class ReportReceiver : BroadcastReceiver() {
    private val DEBUG = false
    override fun onReceive(context: Context, intent: Intent) {
        if (DEBUG) {
            Timber.d("onReceive(). intent: %s, action: %s", intent, intent.action)
        }
        // Enqueuing appends to the unique "report" chain, so repeated broadcasts queue up more
        // runs and do not replace the one in progress.
        ReportWorker.enqueue(context)
    }
}
