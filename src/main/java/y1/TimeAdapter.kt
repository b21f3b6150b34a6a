/*
 * Lists the times of one day for a wheel picker. The step is read once, at construction, from the
 * time resolution preference. The count rounds up so that every minute has a row: 1440 minutes
 * with a step of 7 gives 206 rows, the last at 23:55. Each row's tag holds its minutes so that the
 * picker can read the value back.
 */
package y1

import android.content.Context
import android.support.wearable.view.WearableListView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import ch.pete.wakeupwell.R
import common.Utils

/**
 * The times of a day, in steps of the time resolution setting.
 */
class TimeAdapter(private val context: Context, minutesInDay: Int) : WearableListView.Adapter() {
    private val step = PreferenceManager.getDefaultSharedPreferences(context).getInt(
        context.getString(R.string.key_int_time_resolution),
        context.getString(R.string.default_int_time_resolution).toInt())
    private val count = (minutesInDay + step - 1) / step

    /** The position of the time nearest below minutes. */
    fun positionOf(minutes: Int): Int = (minutes / step).coerceIn(0, count - 1)

    fun minutesAt(index: Int): Int = index * step

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WearableListView.ViewHolder =
        WearableListView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_wheel, parent, false))

    override fun onBindViewHolder(holder: WearableListView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = Utils.formatTime(minutesAt(position))
        holder.itemView.tag = minutesAt(position)
    }

    override fun getItemCount(): Int = count
}
