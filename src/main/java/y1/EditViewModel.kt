/*
 * Keeps the edit state of one alarm across the editor's pages and configuration changes. loadAlarm
 * reuses an alarm already held, creates a new one, or fetches one from AlarmDao off the main
 * thread, and then shows it. Pages read and write the chosen time, window and day toggles through
 * the accessors. On clearing, save copies those values into the held alarm before the view
 * reference is dropped.
 */
package y1

import alarm.AlarmDao
import android.content.Context
import androidx.lifecycle.ViewModel
import ch.pete.wakeupwell.R
import ch.pete.wakeupwell.library.billing.BillingManager
import edit.EditView
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import model.Alarm
import timber.log.Timber

/**
 * Shared by EditActivity and its pages. Holds the alarm being edited and the values the pages
 * choose. Leaving the editor saves: the edited alarm goes to the view's onAlarmSaved, which asks
 * for confirmation.
 */
class EditViewModel(private val context: Context, private val alarmDao: AlarmDao) : ViewModel() {
    private var view: EditView? = null
    private var alarm: Alarm? = null
    private var minutesSinceMidnight = 0
    private var windowMinutes = 0
    /**
     * Null until the first resume, so the first call only records the premium state and does not
     * refresh.
     */
    private var windowEnabled: Boolean? = null
    private val toggles = mutableListOf<DayToggle>()
    private val alarmSettings = AlarmSettings(context)
    private val disposables = CompositeDisposable()

    fun attachView(view: EditView) {
        this.view = view
    }

    /** An id of 0 or less starts a new alarm. */
    fun loadAlarm(id: Long) {
        // An alarm that is already held, for example after a rotation, is shown again rather than
        // reloaded, so that same object stays the one save writes into.
        if (alarm != null) {
            view?.showAlarm(alarm as Alarm)
        } else if (id <= 0) {
            val newAlarm = Alarm()
            alarm = newAlarm
            view?.showAlarm(newAlarm)
        } else {
            disposables.add(Maybe.fromCallable<Alarm> { alarmDao.get(id) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loaded ->
                    alarm = loaded
                    view?.showAlarm(loaded)
                }, { e ->
                    Timber.e(e)
                    view?.showToast(R.string.generic_error)
                }, {
                    // Maybe completes empty when the DAO returns null for this id. No alarm is
                    // held then, so save later passes null.
                    Timber.w("alarm $id not found")
                    view?.showToast(R.string.generic_error)
                }))
        }
    }

    /** The window may have been bought meanwhile. */
    fun resume() {
        val enabled = alarmSettings.isWindowEnabled()
        // For example, false at the last resume and true now means premium was bought, so the
        // window page is redrawn.
        if (windowEnabled != null && windowEnabled != enabled) {
            view?.refreshWindow()
        }
        windowEnabled = enabled
    }

    /** Debug: consumes the purchase of the given item, e.g. "change_window". */
    fun sendMessage(sku: String, callback: (BillingManager.PurchaseOutcome) -> Unit) {
        BillingManager(context, null).consumePurchase(sku, callback)
    }

    fun toggles(): MutableList<DayToggle> = toggles

    fun alarmSettings(): AlarmSettings = alarmSettings

    fun minutesSinceMidnight(): Int = minutesSinceMidnight

    fun setMinutesSinceMidnight(minutes: Int) {
        minutesSinceMidnight = minutes
    }

    fun windowMinutes(): Int = windowMinutes

    fun setWindowMinutes(minutes: Int) {
        windowMinutes = minutes
    }

    /** Hands the alarm with the chosen values, or null when none was loaded, to the view. */
    private fun save() {
        val alarm = this.alarm
        if (alarm != null) {
            alarm.time = minutesSinceMidnight
            alarm.wakeupWindow = windowMinutes
            // Each toggle writes only its own weekday, so a day without a toggle keeps its stored
            // value.
            for (toggle in toggles) {
                toggle.applyTo(alarm)
            }
        }
        view?.onAlarmSaved(alarm)
    }

    override fun onCleared() {
        disposables.clear()
        // save reports through view, so it runs before view is cleared.
        save()
        view = null
    }
}
