/*
 * What AlarmListViewModel asks the screen to do: navigate, show alarms, confirm deletions.
 */
package screens

import model.Alarm

/**
 * The alarm list as its view model sees it.
 */
interface AlarmListView {
    fun openNewAlarm()

    fun openAlarm(alarm: Alarm)

    fun showAlarms(alarms: List<Alarm>)

    fun confirmDelete(alarm: Alarm)
}
