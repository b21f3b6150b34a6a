/*
 * Edits one alarm on a swipeable pager of edit pages with a dot indicator. onCreate attaches the
 * activity as view to EditViewModel and asks it to load the alarm whose id comes in the "ALARM_ID"
 * extra. showAlarm then builds the pager for that alarm. The other EditView callbacks refresh the
 * time window page, show toasts and announce a saved alarm by local broadcast. Screen views for
 * the visible page go to Analytics.
 */
package ch.pete.wakeupwell.wear.editalarm

import ch.pete.wakeupwell.library.logging.Analytics
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.wear.WearableApp
import common.BaseActivity
import edit.EditPagerAdapter
import edit.EditView
import y1.EditViewModel
import model.Alarm
import java.util.concurrent.TimeUnit

class EditActivity : BaseActivity(), EditView {
    private var pagerAdapter: EditPagerAdapter? = null
    /**
     * True between onResume and onPause, so the first page gets logged by whichever of onResume
     * and showAlarm happens later.
     */
    private var resumed: Boolean = false
    private lateinit var viewPager: ViewPager
    var isRound: Boolean = false
        private set
    private lateinit var viewModel: EditViewModel

    override fun refreshWindow() {
        val pagerAdapter = this.pagerAdapter
        // Nothing happens before showAlarm has set the adapter, or while the adapter has no time
        // window page.
        if (pagerAdapter != null) {
            val fragment = pagerAdapter.timeWindowFragment
            fragment?.refreshAdapter()
        }
    }

    override fun showToast(stringId: Int) {
        Toast.makeText(this, stringId, Toast.LENGTH_LONG).show()
    }

    override fun onAlarmSaved(alarm: Alarm?) {
        // Receivers of "EDIT_RESULT" get the alarm flagged as edited; with a null alarm the
        // broadcast goes out without the extra.
        val intent = Intent("EDIT_RESULT")
        if (alarm != null) {
            alarm.edited = true
            intent.putExtra("ALARM", alarm)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager)

        viewPager = findViewById(R.id.viewPager)

        viewModel = ViewModelProvider(this, WearableApp.getWearComponent(this).viewModelFactory())
            .get(EditViewModel::class.java)
        viewModel.attachView(this)
        isRound = resources.getBoolean(R.bool.isRound)

        // A missing extra passes -1 to loadAlarm.
        viewModel.loadAlarm(intent.getLongExtra("ALARM_ID", -1))
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true

        viewModel.resume()

        val pagerAdapter = this.pagerAdapter
        if (pagerAdapter != null) {
            Analytics.logScreen(pagerAdapter.getItem(viewPager.currentItem).javaClass.simpleName)
        }
    }

    override fun showAlarm(alarm: Alarm) {
        val adapter = EditPagerAdapter(alarm, supportFragmentManager, this)
        pagerAdapter = adapter
        viewPager.adapter = adapter
        viewPager.currentItem = 0

        val pageIndicator = findViewById<ViewPagerDotsPageIndicator>(R.id.pageIndicator)
        pageIndicator.setDotFadeWhenIdle(true)
        pageIndicator.setDotFadeOutDuration(500, TimeUnit.MILLISECONDS)
        pageIndicator.setPager(viewPager)
        pageIndicator.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val adapter = pagerAdapter
                if (adapter != null) {
                    Analytics.logScreen(adapter.getItem(position).javaClass.simpleName)
                }
            }
        })
        // Reporting a settling and then an idle scroll state, as after a finished swipe, lets the
        // indicator's idle fade start without any user input.
        pageIndicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING)
        pageIndicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE)

        if (resumed) {
            val adapter = pagerAdapter
            if (adapter != null) {
                Analytics.logScreen(adapter.getItem(viewPager.currentItem).javaClass.simpleName)
            }
        }
    }
}
