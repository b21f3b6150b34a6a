package ch.pete.wakeupwell.library.sync

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import ch.pete.wakeupwell.library.CommonApplication

/** Registers a preference change listener and enqueues the PrefsSyncWorker on (relevant)
 * preference changes.  */
class PreferenceSyncObserver {

    /**
     * Held in a field because SharedPreferences keeps listeners only weakly; a listener held
     * nowhere else could be collected and stop firing.
     */
    private lateinit var onPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener

    fun observePreferences(context: Context) {
        f.a.b.b().c(object : f.a.u.a {
            override fun run() {
                onPreferenceChangeListener =
                    SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                        val syncService =
                            CommonApplication.getCommonComponent(context).contextSyncService()

                        // Only syncable keys trigger a run; the worker then syncs all syncable
                        // preferences, not just this key.
                        if (syncService.isSyncable(key)) {
                            PrefsSyncWorker.enqueue()
                        }
                    }

                PreferenceManager.getDefaultSharedPreferences(context)
                    .registerOnSharedPreferenceChangeListener(onPreferenceChangeListener)
            }
        }
        ).g(f.a.x.a.b()).e()
    }
}
