/*
 * Reads and writes one syncable preference as a boolean: get returns its current value and set
 * stores the new one, caching nothing here.
 */
package preferences

import ch.pete.wakeupwell.library.sync.SyncablePreference

/**
 * An on/off setting: reads and writes one boolean syncable preference, so each change is synced
 * with the phone.
 */
class PreferenceToggle(private val preference: SyncablePreference) {

    fun get(): Boolean = preference.getValue()

    fun set(value: Boolean) {
        preference.setValue(value)
    }
}
