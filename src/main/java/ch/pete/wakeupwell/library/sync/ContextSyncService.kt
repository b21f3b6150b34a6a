/*
 * Builds, once per instance, a map from each synced preference's key string to a
 * SyncablePreference that holds its default as a string and its primitive type, read against the
 * default SharedPreferences. Boolean defaults come from bool resources and int defaults from
 * string resources. Lookups by key then tell whether a key is synced and return its entry.
 */
package ch.pete.wakeupwell.library.sync

import android.content.Context
import androidx.preference.PreferenceManager
import ch.pete.wakeupwell.library.R

/** The preferences synchronized with the wearable, keyed by their preference key.  */
class ContextSyncService(context: Context) {

    val preferences: Map<String, SyncablePreference>

    init {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val booleanDefaults = mapOf(
            R.string.key_boolean_alarm_reminder to R.bool.default_boolean_alarm_reminder,
            R.string.key_boolean_change_window_held to R.bool.default_boolean_change_window_held,
            R.string.key_boolean_no_wake_up_call_when_charging to R.bool.default_boolean_no_wake_up_call_when_charging,
            R.string.key_boolean_premium to R.bool.default_boolean_premium,
            R.string.key_boolean_stop_alarm_when_not_snoozed to R.bool.default_boolean_stop_alarm_when_not_snoozed
        )
        val intDefaults = mapOf(
            R.string.key_int_alarm_reminder_time to R.string.default_int_alarm_reminder_time,
            R.string.key_int_sensitivity to R.string.default_int_sensitivity,
            R.string.key_int_snooze_time to R.string.default_int_snooze_time,
            R.string.key_int_stop_alarm_when_not_snoozed_minutes to R.string.default_int_stop_alarm_when_not_snoozed_minutes,
            R.string.key_int_time_resolution to R.string.default_int_time_resolution
        )
        // Resolves the key resource to the string that associateBy then uses as the map key.
        fun syncable(keyId: Int, defaultValue: String, type: Class<*>) =
            SyncablePreference(context.getString(keyId), defaultValue, type, sharedPreferences)
        // Boolean defaults become the strings "true" or "false", while int defaults are passed on
        // as their unparsed resource string; if two key resources resolved to the same string,
        // associateBy keeps the later entry.
        preferences = (booleanDefaults.map { (keyId, defaultId) ->
            syncable(keyId, context.resources.getBoolean(defaultId).toString(), Boolean::class.javaPrimitiveType!!)
        } + intDefaults.map { (keyId, defaultId) ->
            syncable(keyId, context.getString(defaultId), Int::class.javaPrimitiveType!!)
        }).associateBy { it.key }
    }

    fun getPreference(key: String): SyncablePreference? = preferences[key]

    /**
     * A null key is never syncable.
     */
    fun isSyncable(key: String?): Boolean = key != null && preferences.containsKey(key)
}
