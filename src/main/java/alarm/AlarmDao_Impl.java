/*
 * Implements AlarmDao over a RoomDatabase with three statement adapters built once in the
 * constructor: insert, delete by id and update by id. Insert and update share bindAlarm, so both
 * statements must keep their twelve columns in the same order, and readAlarm does the reverse
 * mapping for both reads. Each write runs in its own transaction, and getAll runs its query again
 * whenever Room reports a change to the alarms table.
 */
package alarm;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import model.Alarm;

/**
 * Room-style data access for the `alarms` table. All reads map the same twelve columns into Alarm
 * and order rows by the alarm time.
 */
public final class AlarmDao_Impl implements AlarmDao {
    /**
     * Every adapter, query and transaction below runs on this database.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Alarm> __insertionAdapterOfAlarm;

    private final EntityDeletionOrUpdateAdapter<Alarm> __deletionAdapterOfAlarm;

    private final EntityDeletionOrUpdateAdapter<Alarm> __updateAdapterOfAlarm;

    public AlarmDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // OR ABORT makes an insert with an id already in the table fail with a constraint
        // exception instead of replacing that row.
        this.__insertionAdapterOfAlarm = new EntityInsertionAdapter<Alarm>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh id.
                return "INSERT OR ABORT INTO `alarms` (`id`,`active`,`name`,`minutes_since_midnight`,`wakeup_window`,`mon`,`tue`,`wed`,`thu`,`fri`,`sat`,`sun`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Alarm value) {
                bindAlarm(stmt, value);
            }
        };
        // Only the id is bound, so the row with that id is deleted whatever the other fields hold;
        // an id with no row deletes nothing.
        this.__deletionAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `alarms` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Alarm value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // Parameters 1 to 12 set every column, id included, and parameter 13 selects the row by
        // the same id, so an update never moves a row to another id.
        this.__updateAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `alarms` SET `id` = ?,`active` = ?,`name` = ?,`minutes_since_midnight` = ?,`wakeup_window` = ?,`mon` = ?,`tue` = ?,`wed` = ?,`thu` = ?,`fri` = ?,`sat` = ?,`sun` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Alarm value) {
                bindAlarm(stmt, value);
                // An Alarm whose id matches no row updates nothing.
                stmt.bindLong(13, value.getId());
            }
        };
    }

    /**
     * Parameter positions follow the column list of the INSERT and UPDATE statements above.
     */
    private static void bindAlarm(SupportSQLiteStatement stmt, Alarm value) {
        stmt.bindLong(1, value.getId());
        // Booleans are stored as 1 and 0, which readAlarm turns back into booleans with != 0.
        stmt.bindLong(2, value.getActive() ? 1 : 0);
        // A null name is stored as SQL NULL, not as text.
        if (value.getName() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.getName());
        }
        // getTime is written to the minutes_since_midnight column.
        stmt.bindLong(4, value.getTime());
        stmt.bindLong(5, value.getWakeupWindow());
        stmt.bindLong(6, value.getMon() ? 1 : 0);
        stmt.bindLong(7, value.getTue() ? 1 : 0);
        stmt.bindLong(8, value.getWed() ? 1 : 0);
        stmt.bindLong(9, value.getThu() ? 1 : 0);
        stmt.bindLong(10, value.getFri() ? 1 : 0);
        stmt.bindLong(11, value.getSat() ? 1 : 0);
        stmt.bindLong(12, value.getSun() ? 1 : 0);
    }

    @Override
    public long insert(Alarm alarm) {
        // Room's check that this blocking call is not made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the row id SQLite assigned when the Alarm's id was 0, otherwise the bound
            // id.
            long _result = __insertionAdapterOfAlarm.insertAndReturnId(alarm);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Ending without setTransactionSuccessful rolls back, so an exception from the adapter
            // leaves the table unchanged.
            __db.endTransaction();
        }
    }

    @Override
    public void delete(Alarm alarm) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfAlarm.handle(alarm);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(Alarm alarm) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfAlarm.handle(alarm);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Flowable<List<Alarm>> getAll() {
        // Alarms with equal times come back in no set order.
        final String _sql = "SELECT * FROM alarms ORDER BY minutes_since_midnight";
        // The 0 is the number of bind arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // "alarms" is the only table this query reads, so it is the only table listed.
        return RxRoom.createFlowable(__db, false, new String[]{"alarms"}, new Callable<List<Alarm>>() {
            @Override
            public List<Alarm> call() {
                // Runs once at subscription and again after every change to alarms, each time
                // building a new list.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // An empty table gives an empty list, never null.
                    final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(readAlarm(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement is released only when this Callable is garbage-collected, because the
            // Flowable may run the query many times.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Alarm get(long id) {
        final String _sql = "SELECT * FROM alarms WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        // Room's check that this blocking call is not made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // null when no row has this id
            return _cursor.moveToFirst() ? readAlarm(_cursor) : null;
        } finally {
            // The cursor and the pooled statement are released even if readAlarm throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up each column by name and throws if the cursor lacks one, so a SELECT that feeds it
     * must return every column read here.
     */
    private static Alarm readAlarm(Cursor _cursor) {
        final Alarm _item = new Alarm();
        _item.setId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
        _item.setActive(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "active")) != 0);
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        // A NULL name comes back as null, matching how bindAlarm stores it.
        _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _item.setTime(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "minutes_since_midnight")));
        _item.setWakeupWindow(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "wakeup_window")));
        _item.setMon(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "mon")) != 0);
        _item.setTue(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "tue")) != 0);
        _item.setWed(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "wed")) != 0);
        _item.setThu(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "thu")) != 0);
        _item.setFri(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "fri")) != 0);
        _item.setSat(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sat")) != 0);
        _item.setSun(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sun")) != 0);
        return _item;
    }

    /**
     * No type converters are needed, since every column maps to a long, an int, a boolean or a
     * string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
