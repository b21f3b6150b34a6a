package ch.pete.wakeupwell.db

import android.content.Context
import androidx.room.i_2
import androidx.room.j_2
import c.q.a.b

object DatabaseBuilder {
    fun builder(appContext: Context): j_2.a<MobileDatabase> {
        return i_2
                .a(appContext, MobileDatabase::class.java, "wakeupwell.db")
                .also { it.b(Migration1To2(1, 2)) }
    }

    /**
     * Its start and end versions must match the versions the upgrade runs between; builder passes
     * 1 and 2.
     */
    class Migration1To2 internal constructor(startVersion: Int, endVersion: Int) : androidx.room.s.a(startVersion, endVersion) {
        override fun a(database: b) {
            runMigration(database)
        }
    }

    /**
     * The steps must run in this order: the old table has to be dropped before wakeup_new can take
     * the name wakeup.
     */
    private fun runMigration(database: b) {
        // create new table without underscores
        database.run {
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
