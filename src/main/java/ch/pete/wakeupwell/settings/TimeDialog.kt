/*
 * Dialog that edits a TimePreference value, stored as minutes since midnight. onBindDialogView
 * splits the stored value into hour and minute for the TimePicker and wires the layout's own
 * cancel and okay buttons. Both buttons record their button code through onClick before
 * dismissing, and the base class then reports that choice to onDialogClosed. On a positive result
 * the picker's hour and minute are joined back into minutes and saved, but only if the
 * preference's change listener accepts the value. newInstance stores the preference key in the
 * arguments under "key".
 */
package ch.pete.wakeupwell.settings

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.TimePicker
import androidx.preference.PreferenceDialogFragmentCompat
import ch.pete.wakeupwell.R

class TimeDialog : PreferenceDialogFragmentCompat() {

    private lateinit var timePicker: TimePicker

    private fun onCancelClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // The buttons belong to the layout rather than the dialog itself, so no DialogInterface is
        // passed; the button code alone decides the result.
        onClick(null, DialogInterface.BUTTON_NEGATIVE)
        dialog?.dismiss()
    }

    private fun onOkayClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onClick(null, DialogInterface.BUTTON_POSITIVE)
        dialog?.dismiss()
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        timePicker = view.findViewById(R.id.time_picker)
        // If the preference is not a TimePreference or has no time, the picker keeps its defaults
        // and its 12/24-hour mode is left unchanged.
        val time = (preference as? TimePreference)?.loadTime()
        if (time != null) {
            // A stored value of 450 gives hour 7 and minute 30.
            val h = time / 60
            val m = time % 60
            val is24hFormat = DateFormat.is24HourFormat(context)
            timePicker.setIs24HourView(is24hFormat)

            // hour and minute exist from API 23; older versions use currentHour and currentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.hour = h
                timePicker.minute = m
            } else {
                timePicker.currentHour = h
                timePicker.currentMinute = m
            }
        }

        view.findViewById<View>(R.id.button_cancel).setOnClickListener(this::onCancelClick)
        view.findViewById<View>(R.id.button_okay).setOnClickListener(this::onOkayClick)
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val h: Int
            val m: Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                h = timePicker.hour
                m = timePicker.minute
            } else {
                h = timePicker.currentHour
                m = timePicker.currentMinute
            }

            // For example, 7:30 becomes 60 * 7 + 30 = 450.
            val time = 60 * h + m
            val preference = preference
            // A listener returning false vetoes the change, and nothing is saved.
            if (preference is TimePreference && preference.callChangeListener(time)) {
                preference.saveTime(time)
            }
        }
    }

    companion object Factory {
        fun newInstance(key: String): TimeDialog {
            val dialog = TimeDialog()
            @Suppress("SpellCheckingInspection")
            val args = Bundle(1)
            // The base class looks up the target preference through this argument.
            args.putString("key", key)
            dialog.arguments = args
            return dialog
        }
    }
}
