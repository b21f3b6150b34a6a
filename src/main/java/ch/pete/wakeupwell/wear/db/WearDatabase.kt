package ch.pete.wakeupwell.wear.db

import alarm.AlarmDao
import androidx.room.RoomDatabase
import io.reactivex.Flowable
import ch.pete.wakeupwell.wear.nextalarm.NextAlarm
import util.Optional
import wakeup.WakeupDao
import java.util.Calendar

/**
 * Room supplies the implementations; stateDao returns the WakeupDao.
 */
abstract class WearDatabase : RoomDatabase() {
    abstract fun alarmDao(): AlarmDao

    abstract fun stateDao(): WakeupDao

    /** The next ring of the active alarms, again on every change of the alarms table. */
    fun nextAlarmPublisher(): Flowable<Optional<NextAlarm>> =
        alarmDao().getAll().map { alarms -> Optional(NextAlarm.next(alarms, Calendar.getInstance())) }
}
