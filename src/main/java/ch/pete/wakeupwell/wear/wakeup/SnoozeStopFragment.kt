/*
 * Builds a page that shows an image and a text chosen by resource ids, and on a button tap sends a
 * stored action to TimeAndSensorService and then closes the hosting activity. newInstance puts the
 * image id, text id and action string into the arguments bundle. onCreateView reads the two ids
 * back into the binding, and the click handler reads the action when it builds the service intent.
 */
package ch.pete.wakeupwell.wear.wakeup

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ch.pete.wakeupwell.wear.TimeAndSensorService
import databinding.SnoozeStopBinding
import timber.log.Timber
import util.ServiceExtras

class SnoozeStopFragment : Fragment() {

  private lateinit var binding: SnoozeStopBinding

  override fun onCreateView(
   inflater: LayoutInflater, container: ViewGroup?,
   savedInstanceState: Bundle?
  ): View? {
   binding = SnoozeStopBinding.inflate(inflater, container, false)
   val arguments = arguments
   // Without arguments the error is logged and the layout keeps its default image and text; the
   // button is still wired and would send an intent with a null action.
   if (arguments == null) {
    Timber.e("arguments null")
   } else {
    binding.image.setImageResource(arguments.getInt(IMAGE_ID_KEY))
    binding.text.setText(arguments.getInt(TEXT_ID_KEY))
   }
   binding.button.setOnClickListener(::onButtonClick)
   return binding.root
  }

  private fun onButtonClick(view: View) {
   val activity = activity
   // Ignores taps once the fragment is detached or the activity is already finishing, so a second
   // tap after finish() starts nothing.
   if (!isAdded || activity == null || activity.isFinishing) return
   val intent = Intent(activity, TimeAndSensorService::class.java)
   intent.action = arguments?.getString(ACTION_KEY)
   // From Android O on, the service is started with startForegroundService, and only on that path
   // is the FOREGROUND extra set to true.
   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
    intent.putExtra(ServiceExtras.FOREGROUND, true)
    activity.startForegroundService(intent)
   } else {
    activity.startService(intent)
   }
   activity.finish()
  }

  companion object {

   private const val IMAGE_ID_KEY = "imageId"
   private const val TEXT_ID_KEY = "textId"
   private const val ACTION_KEY = "action"

   fun newInstance(imageId: Int, textId: Int, intentAction: String): SnoozeStopFragment {
    val fragment = SnoozeStopFragment()
    // A capacity of 3 matches the three keys stored below.
    val args = Bundle(3)
    args.putInt(IMAGE_ID_KEY, imageId)
    args.putInt(TEXT_ID_KEY, textId)
    args.putString(ACTION_KEY, intentAction)
    fragment.arguments = args
    return fragment
   }
  }
}
