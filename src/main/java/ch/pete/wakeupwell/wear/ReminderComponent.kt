/*
 * Holds two reminder actions as lazy Completables that read AlarmPreferences, AppState and
 * CardNotifier only when subscribed, and again on every subscription.
 */
package ch.pete.wakeupwell.wear

import android.content.Context
import io.reactivex.Completable

/**
 * The component's reminder actions, run by ReminderReceiver.
 */
class ReminderComponent(private val context: Context, private val appState: AppState) {

    /** The reminder time has come: the card tells that an alarm is set, when one is. */
    val alarmReminder: Completable = Completable.fromAction {
        // A timestamp of 0 or less counts as no alarm set, so no card appears.
        if (AlarmPreferences.getInstance(context).nextAlarmTimestamp > 0) {
            CardNotifier.getInstance(context).showReminder()
        }
        // Runs whether or not a card was shown.
        AlarmScheduler.updateReminder(false, context)
    }

    /** The reminder is over: the card goes, unless a wake-up (window or call) runs or the older screen's alarm is set. */
    val removeReminder: Completable = Completable.fromAction {
        if (appState.currentState() == AppState.State.IDLE
            && !AlarmPreferences.getInstance(context).isAlarmActive) {
            CardNotifier.getInstance(context).removeCard()
        }
    }
}
