/*
 * Inserts wake-up rows through a statement adapter built once per instance. The query text and the
 * bind order must agree: the row id, the alarm and wake-up timestamps, the optional stop
 * timestamp, the window, then the optional trigger value. insert wraps each call in a transaction
 * and returns the row id that SQLite reports.
 */
package wakeup;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.pete.wakeupwell.library.data2.WakeupData;

import java.util.Collections;
import java.util.List;

/**
 * Room-style data access for the `wakeup` table.
 */
public final class WakeupDao_Impl implements WakeupDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<WakeupData> __insertionAdapterOfWakeup;

    public WakeupDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWakeup = new EntityInsertionAdapter<WakeupData>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a row id of 0 into NULL, so SQLite assigns a fresh id.
                return "INSERT OR REPLACE INTO `wakeup` (`id`,`alarm_timestamp`,`wakeup_timestamp`,`stop_timestamp`,`wakeup_window`,`trigger_value`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WakeupData value) {
                // Because of INSERT OR REPLACE, a nonzero id that already exists overwrites that
                // row instead of failing.
                stmt.bindLong(1, value.getRowId());
                stmt.bindLong(2, value.getAlarmTimestamp());
                stmt.bindLong(3, value.getWakeupTimestamp());
                // Nullable columns are bound as NULL explicitly, because bindLong cannot take a
                // missing value.
                if (value.getStopTimestamp() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.getStopTimestamp());
                }
                stmt.bindLong(5, value.getWakeupWindow());
                if (value.getTriggerValue() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindDouble(6, value.getTriggerValue());
                }
            }
        };
    }

    @Override
    public long insert(WakeupData wakeup) {
        // Throws if a suspending transaction is open, because this blocking call cannot take part
        // in it.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfWakeup.insertAndReturnId(wakeup);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Ending without setTransactionSuccessful rolls back, so a failed insert leaves no row
            // behind.
            __db.endTransaction();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
