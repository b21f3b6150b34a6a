/*
 * Declares the Room database over WakeupEntity at schema version 2 and exposes its DAO through
 * getWakeupDao.
 */
package ch.pete.wakeupwell.db

import androidx.room.Database
import androidx.room.RoomDatabase
import ch.pete.wakeupwell.library.data.ProductRepository

@Database(entities = [WakeupEntity::class], version = 2)
abstract class MobileDatabase : RoomDatabase() {
    abstract fun getWakeupDao() : ProductRepository
}
