/*
 * Configures the Room builder for MobileDatabase on the file wakeupwell.db and registers one
 * migration, from schema version 1 to 2. That migration rebuilds the wakeup table so that its
 * primary key column is named id instead of _ID. It copies every row across before the old table
 * is dropped and the new table takes its name.
 */
package ch.pete.wakeupwell.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DatabaseBuilder {
    fun builder(appContext: Context): RoomDatabase.Builder<MobileDatabase> {
        return Room
                .databaseBuilder(appContext, MobileDatabase::class.java, "wakeupwell.db")
                .also { it.addMigrations(Migration1To2(1, 2)) }
    }

    /**
     * Room calls migrate when it opens a version 1 file while MobileDatabase declares version 2;
     * builder passes in those two versions.
     */
    class Migration1To2 internal constructor(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
        override fun migrate(database: SupportSQLiteDatabase) {
            runMigration(database)
        }
    }

    private fun runMigration(database: SupportSQLiteDatabase) {
        // create new table without underscores
        database.run {
            // These columns must match what Room expects for WakeupEntity, or Room's schema check
            // fails once the migration has run.
            execSQL("CREATE TABLE `wakeup_new` " +
                    "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`alarm_timestamp` INTEGER NOT NULL, " +
                    "`wakeup_timestamp` INTEGER NOT NULL, " +
                    "`stop_timestamp` INTEGER, " +
                    "`wakeup_window` INTEGER NOT NULL, " +
                    "`trigger_value` REAL)")

            // copy all rows from the old table to the new one
            execSQL("INSERT INTO wakeup_new " +
                    "(id, alarm_timestamp, wakeup_timestamp, " +
                    "stop_timestamp,wakeup_window," +
                    "trigger_value) " +
                    "SELECT _ID, alarm_timestamp, wakeup_timestamp, " +
                    "stop_timestamp,wakeup_window,trigger_value " +
                    "FROM wakeup")

            // drop old table
            execSQL("DROP TABLE wakeup")

            //rename new table to new name
            execSQL("ALTER TABLE wakeup_new RENAME TO wakeup")
        }
    }
}
