/*
 * Shows a scrolling list of times of day and keeps the centred entry in the shared EditViewModel
 * as minutes since midnight. onCreate takes the starting value from the saved bundle, else from
 * the arguments, else 0. It stores that value in the view model and builds a TimeAdapter sized by
 * the alarm settings' minutesInDay. onCreateView scrolls the list to the value and updates the
 * view model whenever the central item changes. onSaveInstanceState writes the current value back
 * under the same key.
 */
package ch.pete.wakeupwell.wear.editalarm

import android.content.Context
import android.os.Bundle
import android.support.wearable.view.WearableListView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.wear.WearableApp
import timber.log.Timber
import y1.EditViewModel
import y1.TimeAdapter

class TimeFragment : Fragment() {

    private lateinit var viewModel: EditViewModel
    private lateinit var adapter: TimeAdapter

    override fun onSaveInstanceState(state: Bundle) {
        // Saving the view model's value rather than the arguments keeps the user's latest scroll
        // choice across recreation.
        state.putInt(argMinutesSinceMidnight, viewModel.minutesSinceMidnight())
        super.onSaveInstanceState(state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(activity as FragmentActivity,
            WearableApp.getWearComponent(activity as FragmentActivity).viewModelFactory())[EditViewModel::class.java]

        // Bundle.getInt returns 0 for a missing key, so each fallback is reached only when that
        // bundle itself is null; the warning and the 0 appear only when there are no arguments at
        // all.
        val minutes = savedInstanceState?.getInt(argMinutesSinceMidnight)
            ?: arguments?.getInt(argMinutesSinceMidnight)
            ?: 0.also {
                Timber.w("ARG_MINUTES_SINCE_MIDNIGHT not set")
            }
        viewModel.setMinutesSinceMidnight(minutes)

        // The adapter is built once per fragment instance and reused by every view that
        // onCreateView creates later.
        adapter = TimeAdapter(context as Context, viewModel.alarmSettings().minutesInDay())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_time_window_list, container, false)
        val list = view.findViewById<WearableListView>(R.id.list)

        val activity = activity
        // On round screens, dimension resources add padding on each side of the list.
        if (activity != null && (activity as EditActivity).isRound) {
            list.setPadding(
                resources.getDimensionPixelSize(R.dimen.time_window_padding_left),
                resources.getDimensionPixelSize(R.dimen.time_window_padding_top),
                resources.getDimensionPixelSize(R.dimen.time_window_padding_right),
                resources.getDimensionPixelSize(R.dimen.time_window_padding_bottom)
            )
        }

        // positionOf maps the stored minutes to a list index, so the list opens on the current
        // value.
        list.scrollToPosition(adapter.positionOf(viewModel.minutesSinceMidnight()))
        list.adapter = adapter
        list.addOnScrollListener(object : WearableListView.OnScrollListener {
            override fun onCentralPositionChanged(index: Int) {
                // minutesAt turns the centred index back into minutes, which keeps the view model
                // in step with the middle of the list.
                viewModel.setMinutesSinceMidnight(adapter.minutesAt(index))
            }

            override fun onAbsoluteScrollChange(scroll: Int) {}
            override fun onScroll(scroll: Int) {}
            override fun onScrollStateChanged(scrollState: Int) {}
        })

        return view
    }

    companion object {
        /**
         * One key serves both the arguments and the saved state, which lets onCreate read either
         * bundle the same way.
         */
        private val argMinutesSinceMidnight = "minutes_since_midnight"

        fun newInstance(minutesSinceMidnight: Int): TimeFragment = TimeFragment().apply {
            arguments = Bundle(1).apply {
                putInt(argMinutesSinceMidnight, minutesSinceMidnight)
            }
        }
    }
}
