/*
 * Shows the watch's settings as a list and turns a tap on a row into an action: flipping a boolean
 * toggle, opening SelectionListActivity for a preference key, starting an alarm, or opening
 * AboutActivity. Preference changes come back through a listener on the default shared
 * preferences, registered in onCreate and removed in onDestroy. The listener redraws the affected
 * rows and, for the two reminder keys, asks the ReminderScheduler to reschedule. The toggles and
 * scheduler are fetched in onCreate, but the adapter only exists after onCreateView, so changes
 * that arrive earlier are skipped.
 */
package ch.pete.wakeupwell.wear.settings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.wear.widget.WearableRecyclerView
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.wear.WearableApp
import settings.SettingsAdapter
import common.BottomSpaceItemDecoration
import common.SpaceItemDecoration
import preferences.PreferenceToggle
import alarm.AlarmControl
import alarm.ReminderScheduler

/**
 * Acts as the adapter's click listener, so each tapped row position arrives in onItemClick.
 */
class SettingsFragment : Fragment(), SettingsAdapter.OnItemClickListener {

    companion object {
        /**
         * Returns the simple class name, for example "SettingsFragment".
         */
        fun getLogTag(): String {
            return TAG
        }

        private val TAG = SettingsFragment::class.java.simpleName

        // Refreshes the list rows that show the changed preference.
        private fun handlePreferenceChange(fragment: SettingsFragment,
                                           sharedPreferences: SharedPreferences,
                                           key: String?) {
            // A change can arrive before onCreateView has built the adapter, or while the fragment
            // is detached. getString needs an attached fragment, so both checks guard every key
            // lookup below.
            if (fragment.adapter != null && fragment.isAdded) {
                // Keys are matched against string resources. A null key or any key not listed here
                // falls through without redrawing anything.
                when (key) {
                    fragment.getString(R.string.key_int_time_resolution) ->
                        fragment.adapter!!.notifyItemChanged(SettingsAdapter.Items.timeResolutionPosition())
                    fragment.getString(R.string.key_int_snooze_time) ->
                        fragment.adapter!!.notifyItemChanged(SettingsAdapter.Items.snoozeTimePosition())
                    // The whole list is redrawn, not just this row, because the reminder-time row
                    // reacts to this toggle in onItemClick. The reminder is then rescheduled so
                    // the new setting takes effect.
                    fragment.getString(R.string.key_boolean_alarm_reminder) -> {
                        fragment.adapter!!.notifyDataSetChanged()
                        fragment.updateAlarmReminder()
                    }

                    fragment.getString(R.string.key_int_alarm_reminder_time) -> {
                        fragment.adapter!!.notifyItemChanged(SettingsAdapter.Items.alarmReminderTimePosition())
                        fragment.updateAlarmReminder()
                    }

                    // Redraws every row because the minutes row only responds to taps while this
                    // toggle is on.
                    fragment.getString(R.string.key_boolean_stop_alarm_when_not_snoozed) ->
                        fragment.adapter!!.notifyDataSetChanged()

                    fragment.getString(R.string.key_int_stop_alarm_when_not_snoozed_minutes) ->
                        fragment.adapter!!.notifyItemChanged(SettingsAdapter.Items.stopAlarmWhenNotSnoozedMinutesPosition())

                    fragment.getString(R.string.key_boolean_no_wake_up_call_when_charging) ->
                        fragment.adapter!!.notifyItemChanged(SettingsAdapter.Items.noWakeUpCallWhenChargingPosition())

                    fragment.getString(R.string.key_int_sensitivity) ->
                        fragment.adapter!!.notifyItemChanged(SettingsAdapter.Items.sensitivityPosition())
                }
            }
        }
    }

    /**
     * Stays null until onCreateView runs; the listener checks for this before touching it.
     */
    private var adapter: SettingsAdapter? = null
    private var reminderScheduler: ReminderScheduler? = null
    private var alarmReminderToggle: PreferenceToggle? = null
    private var stopAlarmWhenNotSnoozedToggle: PreferenceToggle? = null
    private var noWakeUpWhenChargingToggle: PreferenceToggle? = null
    /**
     * The listener is kept in a field so the same instance can be unregistered in onDestroy.
     * SharedPreferences does not hold a strong reference to its listeners.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
        handlePreferenceChange(this, sharedPreferences, key)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onCreate runs after the fragment is attached, so context is expected to be set here; the
        // cast throws if it is null.
        val preferences = WearableApp.getWearComponent(context as Context).getPreferences()
        reminderScheduler = WearableApp.getWearComponent(context as Context).getReminderScheduler()

        // Registering in onCreate, not onCreateView, keeps change events coming while the view is
        // torn down and rebuilt.
        PreferenceManager.getDefaultSharedPreferences(context as Context)
                .registerOnSharedPreferenceChangeListener(preferenceListener)

        // onItemClick reads and flips these three toggles, and also uses two of them to decide
        // whether their dependent rows respond to taps.
        alarmReminderToggle = preferences.getToggle(R.string.key_boolean_alarm_reminder)
        stopAlarmWhenNotSnoozedToggle = preferences.getToggle(R.string.key_boolean_stop_alarm_when_not_snoozed)
        noWakeUpWhenChargingToggle = preferences.getToggle(R.string.key_boolean_no_wake_up_call_when_charging)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.system_settings_fragment, container, false)

        val recyclerView = view.findViewById<WearableRecyclerView>(R.id.settings_list)
        val context = inflater.context
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Passing this as the listener sends each row tap back to onItemClick with its adapter
        // position.
        adapter = SettingsAdapter(context, this)
        recyclerView.adapter = adapter

        // Round watches get extra space at the top and bottom of the list.
        val isRound = context.resources.getBoolean(R.bool.isRound)
        if (isRound) {
            var space = context.resources
                    .getDimensionPixelSize(R.dimen.round_top_space_settings_with_title)
            recyclerView.addItemDecoration(SpaceItemDecoration(space))
            space = context.resources
                    .getDimensionPixelSize(R.dimen.round_bottom_space_settings)
            recyclerView.addItemDecoration(BottomSpaceItemDecoration(space))
        }

        return view
    }

    override fun onDestroy() {
        val activity = activity

        if (activity != null) {
            // Uses the same default preferences file that onCreate registered on, so the same
            // listener instance is removed.
            PreferenceManager
                    .getDefaultSharedPreferences(activity)
                    .unregisterOnSharedPreferenceChangeListener(preferenceListener)
        }

        super.onDestroy()
    }

    /**
     * Compares the position against each row position from SettingsAdapter.Items in turn and acts
     * on the first match. A position that matches none does nothing.
     */
    override fun onItemClick(position: Int) {
        val items = SettingsAdapter.Items

        if (position == items.startAlarmPosition()) {
            val context = context
            // Does nothing when the fragment has no context, for example after it is detached.
            context?.let { AlarmControl.startAlarm(0, false, it) }

        } else if (position == items.timeResolutionPosition()) {
            startSelectionList(
                    SelectionListActivity.defaultAction,
                    R.array.pref_time_resolution_list_values,
                    null,
                    getString(R.string.key_int_time_resolution))

        } else if (position == items.snoozeTimePosition()) {
            startSelectionList(
                    SelectionListActivity.defaultAction,
                    R.array.pref_snooze_time_list_values,
                    null,
                    getString(R.string.key_int_snooze_time))

        } else if (position == items.alarmReminderPosition()) {
            // Flips the reminder toggle; an unknown current value counts as false, so the toggle
            // becomes true.
            alarmReminderToggle?.set(!(alarmReminderToggle?.get() ?: false))

        } else if (position == items.alarmReminderTimePosition()) {
            // While the reminder is off, a tap on its time row is ignored.
            if (alarmReminderToggle?.get() ?: false) {
                // Only this row uses alarmReminderAction, and it passes 0 where the other rows
                // pass a value array resource.
                startSelectionList(
                        SelectionListActivity.alarmReminderAction,
                        0,
                        null,
                        getString(R.string.key_int_alarm_reminder_time))
            }

        } else if (position == items.stopAlarmWhenNotSnoozedPosition()) {
            stopAlarmWhenNotSnoozedToggle?.set(!(stopAlarmWhenNotSnoozedToggle?.get() ?: false))

        } else if (position == items.stopAlarmWhenNotSnoozedMinutesPosition()) {
            // While stopping unsnoozed alarms is off, a tap on its minutes row is ignored.
            if (stopAlarmWhenNotSnoozedToggle?.get() ?: false) {
                startSelectionList(
                        SelectionListActivity.defaultAction,
                        R.array.pref_stop_alarm_when_not_snoozed_list_values,
                        null,
                        getString(R.string.key_int_stop_alarm_when_not_snoozed_minutes))
            }

        } else if (position == items.noWakeUpCallWhenChargingPosition()) {
            noWakeUpWhenChargingToggle?.set(!(noWakeUpWhenChargingToggle?.get() ?: false))

        } else if (position == items.sensitivityPosition()) {
            // Only the sensitivity row passes a separate display-values array; every other row
            // passes null for it.
            startSelectionList(
                    SelectionListActivity.defaultAction,
                    R.array.pref_sensitivity_list_values,
                    R.array.pref_sensitivity_list_display_values,
                    getString(R.string.key_int_sensitivity))

        } else if (position == items.aboutPosition()) {
            val activity = activity
            val intent = Intent(activity, AboutActivity::class.java)
            // Starts the about screen from the hosting activity; nothing happens when there is no
            // activity.
            activity?.startActivity(intent)
        }
    }

    /**
     * Called by the listener after the reminder toggle or reminder time changes; it is skipped
     * while the fragment has no activity.
     */
    private fun updateAlarmReminder() {
        val activity = activity

        if (activity != null) {
            reminderScheduler?.reschedule(activity)
        }
    }

    /**
     * Packs the value array, an optional display array and the preference key into named extras,
     * with the action telling the selection list which mode to use.
     */
    private fun startSelectionList(action: String,
                           stringArrayResId: Int,
                           stringDisplayValuesArrayResId: Int?,
                           prefKey: String) {
        val intent = Intent(context, SelectionListActivity::class.java)
        intent.action = action
        intent.putExtra("string_array_res_id", stringArrayResId)
        intent.putExtra("string_display_values_array_res_id", stringDisplayValuesArrayResId)
        intent.putExtra("pref_key", prefKey)
        // Nothing is started if the fragment has no context.
        context?.startActivity(intent)
    }

}
