/*
 * Supplies the editor's three pages to a fragment pager and remembers the window page once the
 * pager creates or restores it. Only the page on screen is resumed; the others stop at STARTED.
 */
package edit

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import ch.pete.wakeupwell.wear.editalarm.EditActivity
import ch.pete.wakeupwell.wear.editalarm.RepeatFragment
import ch.pete.wakeupwell.wear.editalarm.TimeFragment
import ch.pete.wakeupwell.wear.editalarm.TimeWindowFragment
import model.Alarm

/**
 * The pages of the alarm editor: time, wake-up window, weekdays.
 */
class EditPagerAdapter(private val alarm: Alarm, fragmentManager: FragmentManager, activity: EditActivity) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Null until page 1 is instantiated.
     */
    var timeWindowFragment: TimeWindowFragment? = null
        private set

    override fun getItem(position: Int): Fragment = when (position) {
        // getItem runs only when the manager has no fragment for the position yet.
        0 -> TimeFragment.newInstance(alarm.time)
        1 -> TimeWindowFragment.newInstance(alarm.wakeupWindow)
        else -> RepeatFragment.newInstance(alarm)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // After recreation, super returns the restored fragment without calling getItem, which is
        // why the capture happens here.
        val fragment = super.instantiateItem(container, position)
        if (fragment is TimeWindowFragment) timeWindowFragment = fragment
        return fragment
    }

    override fun getCount(): Int = 3
}
