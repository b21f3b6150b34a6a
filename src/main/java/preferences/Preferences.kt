package preferences

import android.content.Context
import androidx.annotation.StringRes
import ch.pete.wakeupwell.library.sync.ContextSyncService

/**
 * The watch's settings, looked up by the string resource id of their key in the syncable
 * preferences.
 */
class Preferences(private val context: Context, private val syncStore: ContextSyncService) {

    /** The key must be one of the syncable boolean preferences. */
    fun getToggle(@StringRes keyId: Int): PreferenceToggle =
            PreferenceToggle(syncStore.getPreference(context.getString(keyId))!!)
}
