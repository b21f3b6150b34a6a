/*
 * Connects the alarm list screen to AlarmDao. After the screen attaches, loadAlarms subscribes to
 * the DAO's alarm stream on the io scheduler and pushes each emitted list to the view on the main
 * thread. Taps become view calls, and the switch writes the flipped alarm on a background thread.
 * All subscriptions share one CompositeDisposable, which is released in onCleared.
 */
package screens

import alarm.AlarmDao
import androidx.lifecycle.ViewModel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import model.Alarm
import timber.log.Timber

/**
 * Loads the alarms and turns the list's clicks into navigation and writes.
 */
class AlarmListViewModel(private val alarmDao: AlarmDao) : ViewModel() {
    private var view: AlarmListView? = null
    private val disposables = CompositeDisposable()

    fun attachView(view: AlarmListView) {
        this.view = view
    }

    /** The list follows the alarms table. */
    fun loadAlarms() {
        // Clearing first means a repeated call replaces the stream subscription instead of adding
        // a second one.
        disposables.clear()
        disposables.add(alarmDao.getAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ alarms -> view?.showAlarms(alarms) }, { e -> Timber.e(e) }))
    }

    fun onAlarmClicked(alarm: Alarm) {
        view?.openAlarm(alarm)
    }

    /** Turns the alarm off when it is on, and on when it is off. */
    fun onAlarmSwitched(alarm: Alarm) {
        // The alarm is changed in place before the write, so the object already holds its new
        // state when the update runs.
        alarm.active = !alarm.active
        disposables.add(Completable.fromAction { alarmDao.update(alarm) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { e -> Timber.e(e) }))
    }

    fun onAlarmLongClicked(alarm: Alarm) {
        view?.confirmDelete(alarm)
    }

    fun onNewAlarmClicked() {
        view?.openNewAlarm()
    }

    override fun onCleared() {
        disposables.clear()
        view = null
    }
}
