/*
 * Reads the alarm editor's limits from the default shared preferences. The window maximum falls
 * back to a default resource string parsed as an integer, and the premium flag falls back to
 * false.
 */
package y1

import android.content.Context
import androidx.preference.PreferenceManager
import ch.pete.wakeupwell.R

/**
 * The settings the alarm editor works with. The wake-up window can be changed only with premium.
 */
class AlarmSettings(private val context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun minutesInDay(): Int = 24 * 60

    fun maxWindowMinutes(): Int = preferences.getInt(context.getString(R.string.key_int_max_window),
        context.getString(R.string.default_int_max_window).toInt())

    fun isWindowEnabled(): Boolean =
        preferences.getBoolean(context.getString(R.string.key_boolean_premium), false)
}
