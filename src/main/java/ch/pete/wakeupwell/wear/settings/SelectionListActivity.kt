/*
 * Chooses the selection list fragment from the launching intent's action. "selection_list" gives
 * the string-array list and "time_selection_list" gives the time list, and in both cases the
 * intent extras become the fragment's arguments. A missing or unknown action is reported, the
 * activity is finished and null is returned. Callers read the action strings through defaultAction
 * and alarmReminderAction.
 */
package ch.pete.wakeupwell.wear.settings

import androidx.fragment.app.Fragment
import ch.pete.wakeupwell.library.ExceptionLogger
import common.SingleFragmentActivity

class SelectionListActivity : SingleFragmentActivity() {
    override fun createFragment(): Fragment? {
        val fragment: Fragment?
        if (intent == null || intent.action == null) {
            ExceptionLogger.report(IllegalArgumentException("intent or action is null"))
            // finish() does not end this method, so null is still returned as the fragment.
            finish()
            fragment = null
        } else if (!SELECTION_LIST_ACTION.equals(intent.action)) {
            if (!TIME_SELECTION_LIST_ACTION.equals(intent.action)) {
                ExceptionLogger.report(IllegalArgumentException("unknown action: " + intent.action))
                finish()
                fragment = null
            } else {
                fragment = IntSelectionListTimeFragment.newInstance(intent.extras)
            }
        } else {
            fragment = IntSelectionListStringArrayFragment.newInstance(intent.extras)
        }
        return fragment
    }

    companion object {
        private val SELECTION_LIST_ACTION = "selection_list"
        private val TIME_SELECTION_LIST_ACTION = "time_selection_list"
        val defaultAction: String
            get() = SELECTION_LIST_ACTION

        val alarmReminderAction: String
            get() = TIME_SELECTION_LIST_ACTION
    }
}
