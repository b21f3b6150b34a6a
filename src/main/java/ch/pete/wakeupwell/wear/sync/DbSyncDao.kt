/*
 * Reads and deletes rows of the wakeup table through the given RoomDatabase, with the library's
 * WakeupDaoImpl for reading and a compiled DELETE for removal.
 */
package ch.pete.wakeupwell.wear.sync

import androidx.room.RoomDatabase
import ch.pete.wakeupwell.library.data.WakeupDaoImpl
import ch.pete.wakeupwell.library.data2.WakeupData

/**
 * The wake-ups of the wakeup table still to be sent to the phone (DbSyncWorker). A sent one is
 * deleted here, as the phone keeps the history, so every row is pending. Blocks; run it off the
 * main thread.
 */
class DbSyncDao(private val database: RoomDatabase) {

    /**
     * Every row, in one blocking read.
     */
    fun getPending(): List<WakeupData> = WakeupDaoImpl(database).allWakeups.blockingGet()

    fun markSynced(wakeup: WakeupData) {
        val statement = database.compileStatement("DELETE FROM wakeup WHERE id = ?")
        statement.bindLong(1, wakeup.rowId)
        // An id already gone changes 0 rows and raises no error.
        statement.executeUpdateDelete()
    }
}
