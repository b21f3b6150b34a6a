/*
 * Keeps one weekday's on/off state in step with its image view and copies it into an alarm.
 * Construction restores any saved state, draws it and installs the tap handler. Toggles that share
 * a bundle need distinct keys. applyTo sets only the field for day, a Calendar weekday constant;
 * any other number changes nothing.
 */
package y1

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import ch.pete.wakeupwell.R
import model.Alarm
import java.util.Calendar

/**
 * One weekday of the repeat page: a tap turns it on or off. Its state is kept under key in a
 * bundle.
 */
class DayToggle(
    private val view: ImageView,
    private val key: String,
    private val day: Int,
    savedInstanceState: Bundle?,
    context: Context,
    settings: AlarmSettings
) {
    private var on = false

    init {
        if (savedInstanceState != null) restoreState(savedInstanceState)
        show()
        view.setOnClickListener {
            on = !on
            show()
        }
    }

    private fun show() {
        view.setImageResource(if (on) R.drawable.day_on else R.drawable.day_off)
        view.isSelected = on
    }

    fun saveState(state: Bundle) {
        state.putBoolean(key, on)
    }

    fun restoreState(state: Bundle) {
        // The current value is the default, so a missing key leaves the state unchanged.
        on = state.getBoolean(key, on)
        show()
    }

    fun applyTo(alarm: Alarm) {
        when (day) {
            Calendar.MONDAY -> alarm.mon = on
            Calendar.TUESDAY -> alarm.tue = on
            Calendar.WEDNESDAY -> alarm.wed = on
            Calendar.THURSDAY -> alarm.thu = on
            Calendar.FRIDAY -> alarm.fri = on
            Calendar.SATURDAY -> alarm.sat = on
            Calendar.SUNDAY -> alarm.sun = on
        }
    }
}
