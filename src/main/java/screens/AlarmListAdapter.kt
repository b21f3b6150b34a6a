/*
 * Binds a replaceable list of alarms to the rows of the alarm list and reports taps back through
 * Listener. submitList swaps in the whole list and redraws every row, so callers pass the complete
 * current list each time. Each bind sets the row's texts and switch state and attaches new
 * handlers for that row's alarm, because a recycled row still carries the handlers of the alarm it
 * showed before.
 */
package screens

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.pete.wakeupwell.R
import common.Utils
import model.Alarm

/**
 * The rows of the alarm list: time, weekdays and an on/off switch. The last row gets
 * listBottomSpace below it.
 */
class AlarmListAdapter(private val listBottomSpace: Int, private val listener: Listener) :
    RecyclerView.Adapter<AlarmListAdapter.ViewHolder>() {

    interface Listener {
        fun onAlarmClicked(alarm: Alarm)
        fun onAlarmSwitched(alarm: Alarm)
        fun onAlarmLongClicked(alarm: Alarm)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.alarm_time)
        val weekdays: TextView = view.findViewById(R.id.alarm_weekdays)
        val active: CompoundButton = view.findViewById(R.id.alarm_active)
    }

    private var alarms: List<Alarm> = emptyList()

    fun submitList(list: List<Alarm>) {
        alarms = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.alarm_list_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val alarm = alarms[position]
        holder.time.text = Utils.formatTime(alarm.time)
        holder.weekdays.text = alarm.weekdays(holder.itemView.context)
        holder.active.isChecked = alarm.active
        // The switch reports through a click listener rather than a checked-change listener, so
        // setting isChecked during binding does not fire it.
        holder.active.setOnClickListener { listener.onAlarmSwitched(alarm) }
        holder.itemView.setOnClickListener { listener.onAlarmClicked(alarm) }
        holder.itemView.setOnLongClickListener {
            listener.onAlarmLongClicked(alarm)
            true
        }
        val itemView = holder.itemView
        // Every other row has its bottom padding reset to 0, because a recycled row may earlier
        // have been the last one. For example, with 5 alarms only position 4 gets listBottomSpace.
        itemView.setPadding(itemView.paddingLeft, itemView.paddingTop, itemView.paddingRight,
            if (position == alarms.size - 1) listBottomSpace else 0)
    }

    override fun getItemCount(): Int = alarms.size
}
