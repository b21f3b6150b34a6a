/*
 * Hosts ConfirmationFragment to confirm saving or deleting the alarm passed in the "ALARM" extra,
 * with the "DELETE" extra choosing the mode. The fragment calls confirmSave or confirmDelete. Each
 * runs the matching database write on an I/O thread, then finishes the activity on the main thread
 * once the write returns. Without an alarm extra the activity finishes at once.
 */
package ch.pete.wakeupwell.wear.editalarm

import alarm.AlarmDao
import ch.pete.wakeupwell.library.logging.Analytics
import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ch.pete.wakeupwell.library.GA_Categories
import ch.pete.wakeupwell.wear.WearableApp
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import model.Alarm
import timber.log.Timber

class ConfirmActivity : AppCompatActivity() {
    private lateinit var alarmDao: AlarmDao
    private lateinit var alarm: Alarm

    private fun performDelete() {
        alarmDao.delete(alarm)
        Analytics.logNumericEvent(GA_Categories.UI, "delete", alarm.time.toLong())
    }

    private fun onDeleteFinished() {
        finish()
    }

    private fun performSave() {
        // A positive id marks a stored row, so an alarm with id 7 updates that row while one with
        // id 0 is inserted as a new row.
        if (alarm.id > 0) {
            alarmDao.update(alarm)
            Analytics.logNumericEvent(GA_Categories.UI, "save update", alarm.time.toLong())
        } else {
            alarmDao.insert(alarm)
            Analytics.logNumericEvent(GA_Categories.UI, "save new", alarm.time.toLong())
        }
    }

    private fun onSaveFinished() {
        finish()
    }

    @SuppressLint("CheckResult")
    fun confirmDelete() {
        // Completable.complete() exists only to trigger doOnComplete. subscribeOn moves that
        // database call off the main thread, and observeOn brings finish() back onto it.
        Completable.complete().doOnComplete({ this.performDelete() })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onDeleteFinished() })
    }

    @SuppressLint("CheckResult")
    fun confirmSave() {
        Completable.complete().doOnComplete({ this.performSave() })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSaveFinished() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComponent = WearableApp.getWearComponent(this)
        // The DAO is resolved here, before any confirm call can reach performSave or
        // performDelete.
        alarmDao = appComponent.database().alarmDao()

        val extraAlarm = intent.getParcelableExtra<Alarm>("ALARM")
        if (extraAlarm == null) {
            Timber.e("Alarm is null")
            finish()
        } else {
            alarm = extraAlarm
            // A missing "DELETE" extra defaults to save mode.
            val delete = intent.getBooleanExtra("DELETE", false)
            // The fragment receives the alarm and the delete flag through its arguments. A
            // recreated activity keeps its restored fragment.
            if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                    .add(
                            android.R.id.content,
                            ConfirmationFragment.newInstance(extraAlarm, delete))
                    .commit()
        }
    }
}
