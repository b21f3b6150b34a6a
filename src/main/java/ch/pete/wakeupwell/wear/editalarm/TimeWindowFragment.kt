/*
 * Shows a scrolling list of alarm window lengths and keeps the centred one in the shared
 * EditViewModel as window minutes. onCreate seeds the value from the saved bundle, else from the
 * arguments, else 0. It caps that value at the settings' maximum and replaces it with 30 when the
 * window is disabled, then builds the WindowAdapter and a gesture detector. onCreateView scrolls
 * to the value and tracks the centred item. While the window is disabled, it covers the list with
 * an overlay that swallows touches and passes them to the detector.
 */
package ch.pete.wakeupwell.wear.editalarm

import android.content.Context
import android.os.Bundle
import android.support.wearable.view.WearableListView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.wear.WearableApp
import timber.log.Timber
import y1.EditViewModel
import y1.GestureListener
import y1.WindowAdapter

class TimeWindowFragment : Fragment() {

    private lateinit var viewModel: EditViewModel
    /**
     * The adapter is nullable, so refreshAdapter does nothing when called before onCreate has
     * built it.
     */
    private var adapter: WindowAdapter? = null
    private lateinit var detector: GestureDetectorCompat

    override fun onSaveInstanceState(state: Bundle) {
        state.putInt("window_minutes", viewModel.windowMinutes())
        super.onSaveInstanceState(state)
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(activity as FragmentActivity,
            WearableApp.getWearComponent(activity as FragmentActivity).viewModelFactory())[EditViewModel::class.java]

        // A missing key in an existing bundle yields 0 rather than the next fallback, so the error
        // is logged only when no bundle exists.
        val windowLength = savedInstanceState?.getInt("window_minutes")
            ?: arguments?.getInt("window_minutes")
            ?: 0.also {
                Timber.e("ARG_WINDOW_MINUTES not set")
            }
        viewModel.setWindowMinutes(windowLength)

        val context = this.context as Context
        val maxWindow = viewModel.alarmSettings().maxWindowMinutes()
        // The value is capped at the maximum: with a maximum of 60, a saved 90 becomes 60.
        if (viewModel.windowMinutes() > maxWindow) {
            viewModel.setWindowMinutes(maxWindow)
        }

        // This check runs after the cap, so a disabled window ends at 30 even when the maximum is
        // lower.
        if (!viewModel.alarmSettings().isWindowEnabled()) {
            viewModel.setWindowMinutes(30)
        }
        // The adapter receives the settings object itself, so refreshAdapter can redraw its rows
        // without a new adapter.
        adapter = WindowAdapter(context, viewModel.alarmSettings())
        val listener = GestureListener(context)
        detector = GestureDetectorCompat(context, listener)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_time_window_list, container, false)
        val list = view.findViewById<WearableListView>(R.id.list)

        val activity = activity
        // A host other than EditActivity only logs a warning and gets no round-screen padding.
        if (activity !is EditActivity) Timber.w("activity is not editActivity: $activity")
        else if (activity.isRound) {
            list.setPadding(
                resources.getDimensionPixelSize(R.dimen.time_window_padding_left),
                resources.getDimensionPixelSize(R.dimen.time_window_padding_top),
                resources.getDimensionPixelSize(R.dimen.time_window_padding_right),
                resources.getDimensionPixelSize(R.dimen.time_window_padding_bottom)
            )
        }

        // Overlay blocks the list while the time window is disabled
        if (activity == null || !viewModel.alarmSettings().isWindowEnabled()) view.findViewById<View>(R.id.disable_overlay).apply {
            visibility = View.VISIBLE
            // The setting is checked on each touch. While the window is disabled, touches go to
            // the detector and returning true consumes them. Once it is enabled, they pass through
            // to the list.
            setOnTouchListener { overlay: View, event: MotionEvent ->
                val disabled = !viewModel.alarmSettings().isWindowEnabled()
                if (disabled) detector.onTouchEvent(event)
                overlay.performClick()
                disabled
            }
        }

        // Without an adapter, the list keeps its default position and only a warning is logged.
        adapter?.let {
            list.scrollToPosition(it.positionOf(viewModel.windowMinutes()))
        } ?: Timber.w("adapter is null")
        list.adapter = adapter
        list.addOnScrollListener(object : WearableListView.OnScrollListener {
            override fun onCentralPositionChanged(index: Int) {
                // If the adapter is missing, 0 minutes is stored instead of a list value.
                viewModel.setWindowMinutes(adapter?.windowAt(index) ?: 0.also {
                    Timber.w("adapter is null")
                })
            }

            override fun onAbsoluteScrollChange(scroll: Int) {}
            override fun onScroll(scroll: Int) {}
            override fun onScrollStateChanged(scrollState: Int) {}
        })

        return view
    }

    companion object {
        /**
         * The window length travels under window_minutes, the same key that onCreate and
         * onSaveInstanceState use.
         */
        fun newInstance(windowMinutes: Int): TimeWindowFragment = TimeWindowFragment().apply {
            arguments = Bundle(1).apply {
                putInt("window_minutes", windowMinutes)
            }
        }
    }
}
