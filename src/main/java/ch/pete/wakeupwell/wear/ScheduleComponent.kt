/*
 * Keeps AlarmScheduler in step with the alarms table: construction subscribes to every emission of
 * alarmDao.getAll on the io scheduler, and rescheduleAll reads one snapshot from the same stream.
 */
package ch.pete.wakeupwell.wear

import alarm.AlarmDao
import android.content.Context
import ch.pete.wakeupwell.library.ExceptionLogger
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * The component's scheduling: the alarms are set again whenever the alarms table changes (the
 * alarm list, the confirm screen) and by rescheduleAll (boot, update, time or zone change).
 */
class ScheduleComponent(private val context: Context, private val alarmDao: AlarmDao) {

    init {
        alarmDao.getAll()
            .subscribeOn(Schedulers.io())
            .subscribe({ alarms -> AlarmScheduler.reschedule(context, alarms) },
                { ExceptionLogger.report(it) })
    }

    /** Sets the alarms and the reminder again. */
    fun rescheduleAll(): Completable = Completable.fromAction {
        // blockingFirst waits for the current list on the calling thread, so this Completable must
        // be subscribed off the main thread.
        AlarmScheduler.reschedule(context, alarmDao.getAll().blockingFirst())
        AlarmScheduler.updateReminder(false, context)
    }
}
