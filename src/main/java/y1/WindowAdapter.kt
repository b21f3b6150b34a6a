/*
 * Maps wheel rows to window lengths: row i is (i + 1) * 5 minutes, so a maximum of 60 gives 12
 * rows from 5 to 60. positionOf inverts this and clamps, so 3 minutes goes to row 0 and 90 to row
 * 11. Row count and enabled state are read from AlarmSettings on each call, so they follow changes
 * when rows are rebound.
 */
package y1

import android.content.Context
import android.support.wearable.view.WearableListView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import ch.pete.wakeupwell.R

/**
 * Wake-up window lengths from 5 minutes up to the maximum of the settings, in 5 minute steps.
 * Without premium they are shown greyed out.
 */
class WindowAdapter(private val context: Context, private val settings: AlarmSettings) : WearableListView.Adapter() {

    fun positionOf(minutes: Int): Int = (minutes / STEP - 1).coerceIn(0, itemCount - 1)

    fun windowAt(index: Int): Int = (index + 1) * STEP

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WearableListView.ViewHolder =
        WearableListView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_wheel, parent, false))

    override fun onBindViewHolder(holder: WearableListView.ViewHolder, position: Int) {
        val minutes = windowAt(position)
        val text = holder.itemView as TextView
        text.text = context.resources.getQuantityString(R.plurals.minute, minutes, minutes)
        text.isEnabled = settings.isWindowEnabled()
        holder.itemView.tag = minutes
    }

    override fun getItemCount(): Int = settings.maxWindowMinutes() / STEP

    companion object {
        private const val STEP = 5
    }
}
