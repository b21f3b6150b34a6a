/*
 * Single-fragment activity whose only content is AboutFragment.
 */
package ch.pete.wakeupwell.wear.settings

import androidx.fragment.app.Fragment
import common.SingleFragmentActivity

class AboutActivity : SingleFragmentActivity() {
    override fun createFragment(): Fragment {
        return AboutFragment()
    }
}
