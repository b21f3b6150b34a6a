/*
 * Supplies the two drawer pages. The companion's positions are the only link between an index and
 * its page: text and icon pick settings for position 1 and the alarm list for any other index.
 */
package screens

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.wear.widget.drawer.WearableNavigationDrawerView
import ch.pete.wakeupwell.R

/**
 * The pages of the main screen's top drawer: the alarm list and the settings.
 */
class NavigationAdapter(private val context: Context) :
    WearableNavigationDrawerView.WearableNavigationDrawerAdapter() {

    override fun getItemText(pos: Int): CharSequence =
        context.getString(if (pos == settingsPosition()) R.string.settings else R.string.alarms)

    override fun getItemDrawable(pos: Int): Drawable? = ContextCompat.getDrawable(context,
        if (pos == settingsPosition()) R.drawable.ic_nav_settings else R.drawable.ic_nav_alarms)

    override fun getCount(): Int = 2

    companion object {
        fun alarmListPosition(): Int = 0

        fun settingsPosition(): Int = 1
    }
}
