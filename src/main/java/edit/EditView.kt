/*
 * Implemented by the editor screen and called by its view model; onAlarmSaved accepts null.
 */
package edit

import model.Alarm

/**
 * The alarm editor as its view model sees it.
 */
interface EditView {
    fun refreshWindow()

    fun showToast(stringId: Int)

    fun onAlarmSaved(alarm: Alarm?)

    fun showAlarm(alarm: Alarm)
}
