/*
 * Supplies a one-row pager whose first column is a snooze page and whose last column is a stop
 * page, both SnoozeStopFragment given an icon, a label and a TimeAndSensorService action, with
 * AlarmFragment between them.
 */
package adapters

import android.support.wearable.view.FragmentGridPagerAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.wear.TimeAndSensorService
import ch.pete.wakeupwell.wear.wakeup.AlarmFragment
import ch.pete.wakeupwell.wear.wakeup.SnoozeStopFragment

/**
 * The wake-up screen's pages, one row: snooze | clock | stop.
 */
class PagesAdapter(fragmentManager: FragmentManager) : FragmentGridPagerAdapter(fragmentManager) {

    override fun getRowCount(): Int = 1

    override fun getColumnCount(row: Int): Int = 3

    /**
     * The row is ignored since there is only one; any column other than 0 or 1 gets the stop page.
     */
    override fun getFragment(row: Int, col: Int): Fragment = when (col) {
        0 -> SnoozeStopFragment.newInstance(R.drawable.ic_snooze_black_24dp, R.string.snooze,
            TimeAndSensorService.INTENT_ACTION_SNOOZE_DEACTIVATE)
        1 -> AlarmFragment.newInstance()
        else -> SnoozeStopFragment.newInstance(R.drawable.ic_stop_black_24dp, R.string.stop,
            TimeAndSensorService.INTENT_ACTION_STOP)
    }
}
