/*
 * Lets the user pick which weekdays an alarm repeats on, using seven DayToggle objects kept in the
 * shared EditViewModel so that they outlive the fragment's views. newInstance packs the alarm's
 * days into the arguments, keyed mon to sun. onCreate must run before onCreateView, because
 * onCreateView reads the view model that onCreate obtains. Each onCreateView rebuilds the toggles
 * on the new binding and seeds them from the previous toggles, or on first creation from the
 * arguments. onSaveInstanceState writes every toggle's state into the outgoing bundle.
 */
package ch.pete.wakeupwell.wear.editalarm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import model.Alarm
import ch.pete.wakeupwell.wear.WearableApp
import java.util.Calendar.FRIDAY
import java.util.Calendar.MONDAY
import java.util.Calendar.SATURDAY
import java.util.Calendar.SUNDAY
import java.util.Calendar.THURSDAY
import java.util.Calendar.TUESDAY
import java.util.Calendar.WEDNESDAY
import m1.RepeatBinding
import timber.log.Timber
import y1.DayToggle
import y1.EditViewModel

class RepeatFragment : Fragment() {

    private lateinit var viewModel: EditViewModel

    private lateinit var binding: RepeatBinding

    /**
     * Sends a change_window message through the view model and shows its result in a long toast;
     * returning false leaves the long press unconsumed.
     */
    private fun registerWindowChange(fragment: RepeatFragment, view: View): Boolean {
        fragment.viewModel.sendMessage("change_window") { result ->
            Toast.makeText(fragment.context, "result change_window: $result",
                Toast.LENGTH_LONG).show()
        }
        return false
    }

    override fun onSaveInstanceState(state: Bundle) {
        // Each toggle writes its state into the outgoing bundle, which comes back as
        // savedInstanceState to the DayToggle constructors in onCreateView.
        viewModel.toggles().forEach { toggle: DayToggle -> toggle.saveState(state) }
        super.onSaveInstanceState(state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is scoped to the host activity, so this fragment shares one EditViewModel
        // and its toggle list with the other edit fragments of that activity.
        viewModel = ViewModelProvider(activity as FragmentActivity,
            WearableApp.getWearComponent(activity as FragmentActivity).viewModelFactory())[EditViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = RepeatBinding.inflate(inflater, container, false)

        // The toggles live in the view model and outlive a view: each new view gets new toggles,
        // which take over the states of the toggles of the view before it.
        val earlierState = if (viewModel.toggles().isEmpty()) null
            else Bundle().also { state -> viewModel.toggles().forEach { it.saveState(state) } }
        // Clearing only after the snapshot is taken keeps the list at exactly seven toggles, bound
        // to this view's images rather than to an earlier view's.
        viewModel.toggles().clear()
        run {
            val settings = viewModel.alarmSettings()
            val context = inflater.context
            viewModel.toggles().apply {
                // Each toggle gets its image, its bundle key, its Calendar day constant and the
                // saved bundle; the keys match those that newInstance writes.
                add(DayToggle(binding.imgMon, "mon", MONDAY,
                    savedInstanceState, context, settings))
                add(DayToggle(binding.imgTue, "tue", TUESDAY,
                    savedInstanceState, context, settings))
                add(DayToggle(binding.imgWed, "wed", WEDNESDAY,
                    savedInstanceState, context, settings))
                add(DayToggle(binding.imgThu, "thu", THURSDAY,
                    savedInstanceState, context, settings))
                add(DayToggle(binding.imgFri, "fri", FRIDAY,
                    savedInstanceState, context, settings))
                add(DayToggle(binding.imgSat, "sat", SATURDAY,
                    savedInstanceState, context, settings))
                add(DayToggle(binding.imgSun, "sun", SUNDAY,
                    savedInstanceState, context, settings))
                // This runs after all seven constructors, so the earlier toggles' states are
                // applied last.
                earlierState?.let { state -> forEach { it.restoreState(state) } }
            }
        }

        // Arguments seed the toggles only on first creation. After recreation, the saved bundle
        // given to DayToggle or the earlier toggles' states take over.
        if (savedInstanceState == null && earlierState == null) {
            val args = arguments
            if (args == null) {
                Timber.w("arguments are null")
            } else {
                // The arguments use the same keys as the toggles, so restoreState reads the days
                // exactly as newInstance stored them.
                viewModel.toggles().forEach { it.restoreState(args) }
            }
        }

        // Debug only: long press on Monday triggers a window change request
        if (WearableApp.isDebug()) binding.imgMon.setOnLongClickListener { registerWindowChange(this, it) }

        return binding.root
    }

    companion object {
        /**
         * Each day becomes a boolean under its toggle's key; for an alarm repeating on Monday and
         * Friday, mon and fri are true and the other five are false.
         */
        fun newInstance(alarm: Alarm): RepeatFragment = RepeatFragment().apply {
            arguments = Bundle(7).apply {
                putBoolean("mon", alarm.hasDay(MONDAY))
                putBoolean("tue", alarm.hasDay(TUESDAY))
                putBoolean("wed", alarm.hasDay(WEDNESDAY))
                putBoolean("thu", alarm.hasDay(THURSDAY))
                putBoolean("fri", alarm.hasDay(FRIDAY))
                putBoolean("sat", alarm.hasDay(SATURDAY))
                putBoolean("sun", alarm.hasDay(SUNDAY))
            }
        }
    }
}
