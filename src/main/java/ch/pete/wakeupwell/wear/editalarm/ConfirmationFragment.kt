/*
 * Shows the alarm's time, wakeup window in minutes and weekdays, with confirm and cancel buttons;
 * in delete mode it becomes a red delete prompt. Create it through newInstance, which packs the
 * alarm and the mode into the arguments. onCreate unpacks them before onCreateView reads them.
 * Confirm hands the decision to the hosting ConfirmActivity, which performs the write; cancel
 * closes the activity without writing.
 */
package ch.pete.wakeupwell.wear.editalarm

import ch.pete.wakeupwell.library.logging.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.library.GA_Categories
import common.Utils
import model.Alarm
import timber.log.Timber

class ConfirmationFragment : Fragment() {
    private lateinit var alarm: Alarm
    private var deleteMode: Boolean = false

    private fun onConfirmClicked(view: View) {
        if (deleteMode) {
            (activity as ConfirmActivity).confirmDelete()
        } else {
            (activity as ConfirmActivity).confirmSave()
        }
    }

    private fun onCancelClicked(view: View) {
        // Finishing the activity here skips any database write.
        activity?.finish()
        Analytics.logNumericEvent(GA_Categories.UI, "cancel save", alarm.time.toLong())
    }

    override fun onResume() {
        super.onResume()
        Analytics.logScreen(ConfirmationFragment::class.java.simpleName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the alarm argument, an empty Alarm() is shown instead of failing.
        var alarm = arguments?.getParcelable<Alarm>(ARG_ALARM)
        if (alarm == null) {
            Timber.e("ARG_ALARM is null")
            alarm = Alarm()
        }
        this.alarm = alarm

        // The safe call yields null only when there are no arguments at all; a bundle that lacks
        // the key gives false.
        var deleteMode = arguments?.getBoolean(ARG_DELETE)
        if (deleteMode == null) {
            Timber.e("ARG_DELETE is null")
            deleteMode = false
        }
        this.deleteMode = deleteMode
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(
                R.layout.fragment_confirm, container, false)
        val time = Utils.formatTime(alarm.time)
        view.findViewById<TextView>(R.id.time).text = time

        val wakeupWindow = alarm.wakeupWindow
        // The plural form follows the window length: in English, 1 picks the singular entry and 15
        // the plural one, each filled in with the number.
        val minuteText = resources.getQuantityString(R.plurals.minute, wakeupWindow, wakeupWindow)
        view.findViewById<TextView>(R.id.time_window).text = minuteText

        val context = inflater.context
        val weekdaysText = alarm.weekdays(context)
        view.findViewById<TextView>(R.id.weekdays).text = weekdaysText

        val button = view.findViewById<View>(R.id.confirm_button)
        button.setOnClickListener { clicked -> onConfirmClicked(clicked) }
        // Save mode keeps the layout's default button background and title.
        if (deleteMode) {
            button.setBackgroundResource(R.drawable.confirm_red_background)
            view.findViewById<TextView>(R.id.title).setText(R.string.delete_alarm_)
        }

        view.findViewById<View>(R.id.cancel_button)
                .setOnClickListener { clicked -> onCancelClicked(clicked) }

        return view
    }

    companion object {
        private const val ARG_ALARM = "arg_alarm"
        private const val ARG_DELETE = "arg_delete"

        fun newInstance(alarm: Alarm, delete: Boolean): ConfirmationFragment {
            val fragment = ConfirmationFragment()

            val args = Bundle(1)
            args.putParcelable(ARG_ALARM, alarm)
            args.putBoolean(ARG_DELETE, delete)
            fragment.arguments = args

            return fragment
        }
    }
}
