package ch.pete.wakeupwell.db

import androidx.room.Database
import androidx.room.j_2
import ch.pete.wakeupwell.library.data.ProductRepository

/**
 * Raising version needs a matching migration added in DatabaseBuilder.builder.
 */
@Database(entities = [WakeupEntity::class], version = 2)
abstract class MobileDatabase : j_2() {
    abstract fun getWakeupDao() : ProductRepository
}
