/*
 * Supplies short-text watch complications that show the next alarm's days and time, or an off icon
 * and label when no alarm is pending. onCreate must run first, because it fetches the next-alarm
 * stream from the wear database. onComplicationUpdate then reads that stream once per request and
 * hands the value to updateComplication, which builds the data and pushes it. Every complication
 * opens MainActivity when tapped. Other code calls requestUpdate to make the system ask again for
 * all complications of this provider.
 */
package ch.pete.wakeupwell.wear.complications

import ch.pete.wakeupwell.library.logging.Analytics
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Build
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationManager
import android.support.wearable.complications.ComplicationProviderService
import android.support.wearable.complications.ComplicationText
import android.support.wearable.complications.ProviderUpdateRequester
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.library.GA_Categories
import ch.pete.wakeupwell.wear.WearableApp
import ch.pete.wakeupwell.wear.main.MainActivity
import ch.pete.wakeupwell.wear.nextalarm.NextAlarm
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.Utils
import core.DayFormatter
import io.reactivex.Flowable
import util.Optional

class WawComplicationProviderService : ComplicationProviderService() {
    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var nextAlarmPublisher: Flowable<Optional<NextAlarm>>

    private fun updateFromAlarm(service: WawComplicationProviderService,
                                id: Int, manager: ComplicationManager, optional: Optional<NextAlarm>) {
        service.updateComplication(optional.value(), id, manager)
    }

    private fun updateComplication(nextAlarm: NextAlarm?, id: Int, manager: ComplicationManager) {
        val builder =
                ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
        if (nextAlarm != null) {
            var formattedTime = Utils.formatTime(nextAlarm.alarm.time)
            // Drop the seconds part if the formatted time contains one
            if (formattedTime.matches(".*:.*:.*".toRegex())) {
                // Cuts at the last colon, so "07:30:00" becomes "07:30". A value such as "07:30"
                // has only one colon, fails the match and stays whole.
                formattedTime = formattedTime.substring(0, formattedTime.lastIndexOf(':'))
            }
            builder.setShortText(ComplicationText.plainText(DayFormatter.format(nextAlarm.days, this)))
            builder.setShortTitle(ComplicationText.plainText(formattedTime))
        } else {
            builder.setIcon(Icon.createWithResource(this, R.drawable.ic_alarm_off_black_24dp))
            builder.setShortText(ComplicationText.plainText(getString(R.string.off)))
        }

        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every complication reuse one
        // PendingIntent. FLAG_IMMUTABLE is needed because newer Android versions require an
        // explicit mutability flag.
        builder.setTapAction(PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

        manager.updateComplicationData(id, builder.build())
    }

    override fun onComplicationUpdate(complicationId: Int,
                                      type: Int, complicationManager: ComplicationManager) {
        if (type == ComplicationData.TYPE_SHORT_TEXT) {
            // take(1) uses only the current next alarm and then ends the subscription, since the
            // stream emits again on every change to the alarms table.
            nextAlarmPublisher
                    .take(1)
                    .subscribe { optional -> updateFromAlarm(this, complicationId, complicationManager, optional) }
        } else {
            // Other types get no data; the request is only reported to Crashlytics.
            FirebaseCrashlytics.getInstance().recordException(
                    IllegalArgumentException("Unexpected complication type $type"))
        }

        Analytics.logTextEvent(GA_Categories.SERVICE, "complication_update", null)
    }

    override fun onCreate() {
        super.onCreate()
        nextAlarmPublisher = WearableApp.getWearComponent(this).database().nextAlarmPublisher()
    }

    companion object {
        fun requestUpdate(context: Context) {
            // Below Android N nothing is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val name = ComponentName(context,
                        WawComplicationProviderService::class.java)
                ProviderUpdateRequester(context, name).requestUpdateAll()
            }
        }
    }
}
