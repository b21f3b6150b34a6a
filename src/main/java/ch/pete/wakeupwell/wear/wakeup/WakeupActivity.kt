/*
 * Shows the wake-up screen as three horizontal pages in a GridViewPager and opens on the middle
 * alarm page. Page selections are sent to analytics by column. The stem buttons send a stop or
 * snooze-deactivate action to TimeAndSensorService and close the screen shortly after. The
 * lifecycle hooks keep the screen on below Android O with a wake lock held from onStart to onStop.
 * When the activity is paused right after a resume, it relaunches itself.
 */
package ch.pete.wakeupwell.wear.wakeup

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.support.wearable.view.GridViewPager
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import ch.pete.wakeupwell.library.WearException
import ch.pete.wakeupwell.wear.TimeAndSensorService
import ch.pete.wakeupwell.library.ExceptionLogger
import ch.pete.wakeupwell.library.logging.Analytics
import adapters.PagesAdapter
import databinding.ActivityWakeupBinding
import timber.log.Timber
import util.ServiceExtras

/**
 * This Activity displays the snooze, alarm and stop pages.
 */
class WakeupActivity : AppCompatActivity() {

  private lateinit var binding: ActivityWakeupBinding
  private var resumeTimeMillis = 0L
  private var wakeLock: PowerManager.WakeLock? = null

  /**
   * Maps a pager column to an analytics screen name; any column outside 0..2 is reported as an
   * exception and nothing is logged.
   */
  private fun logWakeupPosition(position: Int) {
   val screenName = when (position) {
    0 -> "SnoozeFragment"
    1 -> "AlarmFragment"
    2 -> "StopFragment"
    else -> {
     ExceptionLogger.report(WearException("unknown wakeup pos: $position"))
     null
    }
   }
   if (screenName != null) {
    Analytics.logScreen(screenName)
   }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
   super.onCreate(savedInstanceState)
   binding = ActivityWakeupBinding.inflate(layoutInflater)
   setContentView(binding.root)
   val adapter = PagesAdapter(supportFragmentManager)
   binding.pager.setAdapter(adapter)
   binding.pageIndicator.setPager(binding.pager)
   // The first page is set on the pager's first layout, and the listener removes itself so that
   // this setup runs only once.
   binding.pager.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
    override fun onLayoutChange(
     v: View,
     left: Int,
     top: Int,
     right: Int,
     bottom: Int,
     oldLeft: Int,
     oldTop: Int,
     oldRight: Int,
     oldBottom: Int
    ) {
     binding.pager.removeOnLayoutChangeListener(this)
     // Row 0, column 1 is the alarm page between snooze and stop, which matches the position
     // logged at the end of this block.
     binding.pager.setCurrentItem(0, 1)
     binding.pageIndicator.onPageSelected(0, 1)
     // keep the dots visible until the first page change
     val originalDotFadeOutDelay = binding.pageIndicator.dotFadeOutDelay
     binding.pageIndicator.dotFadeOutDelay = Int.MAX_VALUE
     binding.pageIndicator.setDotFadeWhenIdle(false)
     binding.pageIndicator.setOnPageChangeListener(object : GridViewPager.OnPageChangeListener {
      override fun onPageScrolled(
       row: Int, col: Int, rowOffset: Float, colOffset: Float, rowOffsetPixels: Int,
       colOffsetPixels: Int
      ) {
      }

      override fun onPageSelected(row: Int, col: Int) {
       logWakeupPosition(col)
       // On the first selection the user makes, the saved delay and idle fading are restored, so
       // from then on the dots fade as configured.
       binding.pageIndicator.dotFadeOutDelay = originalDotFadeOutDelay
       binding.pageIndicator.setDotFadeWhenIdle(true)
      }

      override fun onPageScrollStateChanged(state: Int) {}
     })
     // Logs the alarm page once for the initial selection made above.
     logWakeupPosition(1)
    }
   })
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
   when (keyCode) {
    KeyEvent.KEYCODE_STEM_1, KeyEvent.KEYCODE_STEM_2 -> {
     val intent = Intent(this, TimeAndSensorService::class.java)
     // STEM_1 maps to stop and STEM_2 to snooze deactivation; all other keys go to the default
     // handling.
     intent.action = if (keyCode == KeyEvent.KEYCODE_STEM_1)
      ACTION_STOP else ACTION_SNOOZE_DEACTIVATE
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      intent.putExtra(ServiceExtras.FOREGROUND, true)
      startForegroundService(intent)
     } else {
      startService(intent)
     }
     // The activity finishes 100 ms later on the main looper, and returning true marks the stem
     // key as handled.
     Handler(Looper.getMainLooper()).postDelayed(::finishSelf, 100L)
     return true
    }
    else -> return super.onKeyDown(keyCode, event)
   }
  }

  private fun finishSelf() {
   finish()
  }

  override fun onPause() {
   // resumeTimeMillis comes from onResume, so a resume at 10000 ms followed by a pause at 10300 ms
   // gives 300, which is under 500 and leads to a relaunch while restartCount is below 5.
   val currentTime = System.currentTimeMillis()
   val timeSinceResume = currentTime - resumeTimeMillis
   Timber.i("onPause(): $timeSinceResume")
   if (timeSinceResume < 500
    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    && intent.getIntExtra("restartCount", 0) < 5
   ) {
    // paused shortly after resume: relaunch, at most 5 times
    val i = Intent(this, WakeupActivity::class.java)
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Each relaunch passes the count plus one, so starting from 0 a chain of quick pauses ends
    // after five relaunches, once an instance carries a count of 5.
    i.putExtra("restartCount", intent.getIntExtra("restartCount", 0) + 1)
    startActivity(i)
   }
   super.onPause()
  }

  override fun onResume() {
   super.onResume()
   resumeTimeMillis = System.currentTimeMillis()
  }

  @SuppressLint("WakelockTimeout")
  override fun onStart() {
   super.onStart()
   Timber.i("onStart()")
   // Below Android O the screen is woken by a bright wake lock that causes wakeup and by
   // FLAG_TURN_SCREEN_ON; the lock has no timeout and is released in onStop.
   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
    wakeLock =
     getSystemService(PowerManager::class.java).newWakeLock(
      PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
      "WakeUpWell:wakeupActivityWakeLock"
     )
    wakeLock?.acquire()
    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
   }
  }

  override fun onStop() {
   super.onStop()
   Timber.i("onStop()")
   // On O and later no lock is taken, so wakeLock stays null and nothing is released.
   wakeLock?.release()
  }

  companion object {
   private const val ACTION_STOP = TimeAndSensorService.INTENT_ACTION_STOP
   private const val ACTION_SNOOZE_DEACTIVATE = TimeAndSensorService.INTENT_ACTION_SNOOZE_DEACTIVATE
  }
}
