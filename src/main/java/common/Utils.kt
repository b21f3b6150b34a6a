/*
 * Two helpers callable from Java and Kotlin: formatTime turns minutes since midnight into a locale
 * time, and startPurchase pairs a background message to the phone with an on-watch confirmation.
 */
package common

import android.app.Activity
import android.content.Intent
import android.support.wearable.activity.ConfirmationActivity
import ch.pete.wakeupwell.library.ExceptionLogger
import ch.pete.wakeupwell.library.WearHelper
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.Wearable
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.text.DateFormat
import java.util.Calendar

object Utils {
    /** minutes since midnight as a short time of the default locale, e.g. "07:30" or "7:30 AM" */
    @JvmStatic
    fun formatTime(minutesSinceMidnight: Int): String {
        val calendar = Calendar.getInstance()
        // Today's date and the current seconds stay set but the short format hides them; 450 gives
        // 7:30, and 1500 rolls over to 01:00 through the lenient Calendar.
        calendar.set(Calendar.HOUR_OF_DAY, minutesSinceMidnight / 60)
        calendar.set(Calendar.MINUTE, minutesSinceMidnight % 60)
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.time)
    }

    /**
     * Opens the purchase on the phone: sends /open_on_phone with "purchase_premium" to the phone
     * app and shows the open-on-phone animation, started for requestCode.
     */
    @JvmStatic
    fun startPurchase(requestCode: Int, purchasePremium: Boolean, activity: Activity) {
        // The application context outlives the activity, so the background send holds no activity.
        val context = activity.applicationContext
        val dataMap = DataMap()
        dataMap.putBoolean("purchase_premium", purchasePremium)
        // The send runs on the io scheduler because Tasks.await blocks; failures go to
        // ExceptionLogger.
        Completable.fromAction {
            // With no capable node nothing is sent and no error is raised.
            WearHelper.findCapableNode(context, "com_example_wakeupwell_mobile")?.let { node ->
                Tasks.await(Wearable.getMessageClient(context)
                        .sendMessage(node.id, "/open_on_phone", dataMap.toByteArray()))
            }
        }.subscribeOn(Schedulers.io()).subscribe({}, { ExceptionLogger.report(it) })

        // The animation starts at once, without waiting for the send.
        val intent = Intent(activity, ConfirmationActivity::class.java)
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                ConfirmationActivity.OPEN_ON_PHONE_ANIMATION)
        activity.startActivityForResult(intent, requestCode)
    }
}
