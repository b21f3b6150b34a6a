package ch.pete.wakeupwell.wear.db

import alarms.AlarmDao
import androidx.room.RoomDatabase
import wakeups.WakeupDao

/**
 * Room supplies the implementations; stateDao returns the WakeupDao.
 */
abstract class WearDatabase : RoomDatabase() {
    abstract fun alarmDao(): AlarmDao

    abstract fun stateDao(): WakeupDao
}
