/*
 * Registers a listener on the default shared preferences from an IO-scheduled Completable.
 * Whenever a changed key is syncable according to the app's syncStore, the listener enqueues
 * PrefsSyncWorker.
 */
package ch.pete.wakeupwell.library.sync

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import ch.pete.wakeupwell.library.App
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

/** Registers a preference change listener and enqueues the PrefsSyncWorker on (relevant)
 * preference changes.  */
class PreferenceSyncObserver {

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; a listener
     * referenced by nothing else could be collected and stop firing.
     */
    private lateinit var onPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener

    fun observePreferences(context: Context) {
        Completable.complete().doOnComplete(object : Action {
            override fun run() {
                onPreferenceChangeListener =
                    SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                        val syncablePreferences =
                            App.commonComponentFrom(context).syncStore

                        // The syncStore is looked up on each change. Non-syncable keys are
                        // ignored, and repeated enqueues replace each other through the
                        // unique-work policy in PrefsSyncWorker.enqueue.
                        if (syncablePreferences.isSyncable(key)) {
                            PrefsSyncWorker.enqueue()
                        }
                    }

                PreferenceManager.getDefaultSharedPreferences(context)
                    .registerOnSharedPreferenceChangeListener(onPreferenceChangeListener)
            }
        }
        ).subscribeOn(Schedulers.io()).subscribe()
    }
}
