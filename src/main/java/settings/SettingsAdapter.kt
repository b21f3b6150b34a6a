/*
 * Builds the settings list with one row per Items position; titles come from TITLES by the same
 * index. Each bind reads the current preference values fresh through the wear component and
 * formats them as minutes, on/off, a time or a sensitivity label. Rows whose setting matters only
 * while another toggle is on are dimmed. Rows with no value hide the value text. Taps report the
 * adapter position, which the listener compares with Items.
 */
package settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.wear.WearableApp
import common.Utils

/**
 * The rows of the watch's settings, in the order of Items. Each row shows its title and the
 * current value of its setting, read from the syncable preferences when the row is bound.
 */
class SettingsAdapter(private val context: Context, private val listener: OnItemClickListener) :
        RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Positions shared with the click listener. They must stay in step with TITLES and
     * getItemCount.
     */
    object Items {
        fun startAlarmPosition() = 0
        fun timeResolutionPosition() = 1
        fun snoozeTimePosition() = 2
        fun alarmReminderPosition() = 3
        fun alarmReminderTimePosition() = 4
        fun stopAlarmWhenNotSnoozedPosition() = 5
        fun stopAlarmWhenNotSnoozedMinutesPosition() = 6
        fun noWakeUpCallWhenChargingPosition() = 7
        fun sensitivityPosition() = 8
        fun aboutPosition() = 9
    }

    private val component = WearableApp.getWearComponent(context)
    private val inflater = LayoutInflater.from(context)

    /**
     * Matches the ten positions in Items and the length of TITLES.
     */
    override fun getItemCount(): Int = 10

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.settings_list_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each bind starts enabled, so a recycled dimmed row becomes fully opaque again unless its
        // own setting turns it off.
        var enabled = true
        val value: String? = when (position) {
            Items.timeResolutionPosition() -> minutes(R.string.key_int_time_resolution)
            Items.snoozeTimePosition() -> minutes(R.string.key_int_snooze_time)
            Items.alarmReminderPosition() -> onOff(R.string.key_boolean_alarm_reminder)
            Items.alarmReminderTimePosition() -> {
                // The time is only chosen while the reminder is on.
                enabled = toggle(R.string.key_boolean_alarm_reminder)
                Utils.formatTime(intValue(R.string.key_int_alarm_reminder_time))
            }
            Items.stopAlarmWhenNotSnoozedPosition() -> onOff(R.string.key_boolean_stop_alarm_when_not_snoozed)
            Items.stopAlarmWhenNotSnoozedMinutesPosition() -> {
                // As with the reminder time, the minute count is dimmed while stopping unsnoozed
                // alarms is off.
                enabled = toggle(R.string.key_boolean_stop_alarm_when_not_snoozed)
                minutes(R.string.key_int_stop_alarm_when_not_snoozed_minutes)
            }
            Items.noWakeUpCallWhenChargingPosition() -> onOff(R.string.key_boolean_no_wake_up_call_when_charging)
            Items.sensitivityPosition() -> {
                val values = context.resources.getStringArray(R.array.pref_sensitivity_list_values)
                val displayValues = context.resources.getStringArray(R.array.pref_sensitivity_list_display_values)
                // The stored integer is looked up among the value strings, and the label at the
                // same index is used. A value that is not in the list gives index -1; getOrNull
                // then returns null and the row hides its value.
                displayValues.getOrNull(values.indexOf(intValue(R.string.key_int_sensitivity).toString()))
            }
            else -> null
        }
        holder.title.setText(TITLES[position])
        holder.value.text = value
        // The start-alarm and about rows fall through to null, so they show only their title.
        holder.value.visibility = if (value == null) View.GONE else View.VISIBLE
        holder.itemView.alpha = if (enabled) 1f else DISABLED_ALPHA
        holder.itemView.setOnClickListener { listener.onItemClick(holder.adapterPosition) }
    }

    /**
     * The preference must exist and hold an Int; a missing key throws at the !!.
     */
    private fun intValue(keyId: Int): Int =
            component.preferenceSyncer.getPreference(context.getString(keyId))!!.getValue()

    private fun toggle(keyId: Int): Boolean = component.getPreferences().getToggle(keyId).get()

    /**
     * Fills the _minutes format string with the number as text.
     */
    private fun minutes(keyId: Int): String =
            context.getString(R.string._minutes, intValue(keyId).toString())

    private fun onOff(keyId: Int): String =
            context.getString(if (toggle(keyId)) R.string.on else R.string.off)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.settings_title)
        val value: TextView = view.findViewById(R.id.settings_value)
    }

    companion object {
        private const val DISABLED_ALPHA = 0.4f

        /** Row titles in the order of Items. */
        private val TITLES = intArrayOf(
                R.string.start_alarm,
                R.string.time_resolution,
                R.string.snooze_time,
                R.string.alarm_set_reminder,
                R.string.reminder_time,
                R.string.stop_alarm_when_not_snoozed,
                R.string.stop_alarm_when_not_snoozed_minutes,
                R.string.no_wake_up_call_when_charging,
                R.string.sensitivity,
                R.string.about)
    }
}
