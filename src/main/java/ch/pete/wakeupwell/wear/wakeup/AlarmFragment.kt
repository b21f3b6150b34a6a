/*
 * Shows the current time, refreshed by a runnable posted to a main-thread handler that onCreate
 * creates before any resume. onResume starts the refresh loop and onPause stops it.
 */
package ch.pete.wakeupwell.wear.wakeup

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import databinding.AlarmFragmentBinding
import java.text.DateFormat

class AlarmFragment : Fragment() {

  private lateinit var handler: Handler
  private lateinit var binding: AlarmFragmentBinding
  /**
   * Set only between onResume and onPause, and checked by each tick so that a tick which still
   * runs after a pause does not repost itself.
   */
  private var resumed = false

  // refreshes the shown time while the fragment is resumed
  private val tickRunnable = object : Runnable {
   override fun run() {
    if (!resumed) return
    binding.time.text = DateFormat.getTimeInstance().format(System.currentTimeMillis())
    // Reposts about every 950 ms, just under a second, so the shown time never trails the clock by
    // a full second.
    handler.postDelayed(this, 950L)
   }
  }

  override fun onPause() {
   handler.removeCallbacks(tickRunnable)
   resumed = false
   super.onPause()
  }

  override fun onResume() {
   super.onResume()
   resumed = true
   // Removing any queued tick before posting keeps at most one tick chain running.
   handler.removeCallbacks(tickRunnable)
   handler.post(tickRunnable)
  }


  override fun onCreate(savedInstanceState: Bundle?) {
   super.onCreate(savedInstanceState)
   handler = Handler(Looper.getMainLooper())
  }

  override fun onCreateView(
   inflater: LayoutInflater, container: ViewGroup?,
   savedInstanceState: Bundle?
  ): View? {
   binding = AlarmFragmentBinding.inflate(inflater, container, false)
   return binding.root
  }

  companion object {

   fun newInstance(): AlarmFragment = AlarmFragment()
  }
}
