/*
 * Stores and reads wakeup records in the `wakeup` SQLite table through Room, serving them through
 * the ProductRepository interface. The one write goes through a prepared INSERT OR REPLACE adapter
 * inside an explicit transaction. Each read acquires a RoomSQLiteQuery, binds its argument up
 * front, and wraps the cursor-to-WakeupData mapping in a Callable that RxRoom runs lazily: as a
 * Single for one-shot reads, or as a Flowable that re-queries whenever Room reports a change to
 * `wakeup`. All four reads order rows newest alarm first and map the same six columns, turning SQL
 * NULL in stop_timestamp and trigger_value into Java null.
 */
package ch.pete.wakeupwell.library.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.pete.wakeupwell.library.data2.WakeupData;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class WakeupDaoImpl implements ProductRepository {
    /**
     * The Room database that every query and the insert run against; insertWakeup also uses it for
     * its transaction calls.
     */
    private final RoomDatabase database;

    /**
     * Prepared INSERT OR REPLACE statement used by insertWakeup; it is the only adapter kept in a
     * field.
     */
    private final EntityInsertionAdapter<WakeupData> insertionAdapter;

    public WakeupDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<WakeupData>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a rowId of 0 into NULL for `id`, which lets SQLite pick the
                // id when `id` is the integer primary key, while a nonzero id that matches an
                // existing row makes REPLACE overwrite that row.
                return "INSERT OR REPLACE INTO `wakeup` (`id`,`alarm_timestamp`,`wakeup_timestamp`,`stop_timestamp`,`wakeup_window`,`trigger_value`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WakeupData value) {
                // Parameter indexes are 1-based and follow the column order in the query above, so
                // reordering that column list requires reordering these binds.
                stmt.bindLong(1, value.getRowId());
                stmt.bindLong(2, value.getAlarmTimestamp());
                stmt.bindLong(3, value.getWakeupTimestamp());
                // stop_timestamp and trigger_value are nullable wrappers, so null is bound as SQL
                // NULL rather than unboxed, which would throw NullPointerException.
                if (value.getStopTimestamp() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.getStopTimestamp());
                }
                stmt.bindLong(5, value.getWakeupWindow());
                if (value.getTriggerValue() == null) {
                    stmt.bindNull(6);
                } else {
                    // The Float trigger value is widened to double for binding; the reads bring it
                    // back with getFloat.
                    stmt.bindDouble(6, value.getTriggerValue());
                }
            }
        };
        // Deletion and update adapters are created but never used by this DAO
        new EntityDeletionOrUpdateAdapter<WakeupData>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `wakeup` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WakeupData value) {
                stmt.bindLong(1, value.getRowId());
            }
        };
        new EntityDeletionOrUpdateAdapter<WakeupData>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `wakeup` SET `id` = ?,`alarm_timestamp` = ?,`wakeup_timestamp` = ?,`stop_timestamp` = ?,`wakeup_window` = ?,`trigger_value` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WakeupData value) {
                stmt.bindLong(1, value.getRowId());
                stmt.bindLong(2, value.getAlarmTimestamp());
                stmt.bindLong(3, value.getWakeupTimestamp());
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
                stmt.bindLong(7, value.getRowId());
            }
        };
    }

    @Override
    public Single<List<WakeupData>> getWakeupsOfDay(String date) {
        // alarm_timestamp is in milliseconds, so dividing by 1000 gives whole seconds for
        // 'unixepoch' (90061500 ms becomes 90061 s, the 500 ms dropped); 'localtime' shifts to the
        // local time zone before date() formats the result as YYYY-MM-DD text, which the argument
        // must match exactly.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM wakeup WHERE date(alarm_timestamp/1000,'unixepoch','localtime') = ? ORDER BY alarm_timestamp DESC", 1);
        int _argIndex = 1;
        // A null date binds SQL NULL, and `= NULL` is never true, so the Single then emits an
        // empty list.
        if (date == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, date);
        }

        // Nothing runs until the Single is subscribed, and each subscription reruns call() against
        // the same already-bound statement.
        return RxRoom.createSingle(new Callable<List<WakeupData>>() {
            @Override
            public List<WakeupData> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column positions are looked up by name once before the loop; a missing
                    // column throws before any row is read.
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAlarmTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_timestamp");
                    final int _cursorIndexOfWakeupTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeup_timestamp");
                    final int _cursorIndexOfStopTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_timestamp");
                    final int _cursorIndexOfWakeupWindow = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeup_window");
                    final int _cursorIndexOfTriggerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_value");
                    // getCount() presizes the list to the number of rows returned.
                    final List<WakeupData> _result = new ArrayList<WakeupData>(_cursor.getCount());
                    // The cursor starts before the first row, so an empty result skips the loop
                    // and returns an empty list.
                    while (_cursor.moveToNext()) {
                        final WakeupData _item;
                        _item = new WakeupData();
                        final long _tmpRowId;
                        _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        final long _tmpAlarmTimestamp;
                        _tmpAlarmTimestamp = _cursor.getLong(_cursorIndexOfAlarmTimestamp);
                        _item.setAlarmTimestamp(_tmpAlarmTimestamp);
                        final long _tmpWakeupTimestamp;
                        _tmpWakeupTimestamp = _cursor.getLong(_cursorIndexOfWakeupTimestamp);
                        _item.setWakeupTimestamp(_tmpWakeupTimestamp);
                        final Long _tmpStopTimestamp;
                        // getLong returns a primitive and cannot report NULL, so the column is
                        // tested first and a NULL stays null.
                        if (_cursor.isNull(_cursorIndexOfStopTimestamp)) {
                            _tmpStopTimestamp = null;
                        } else {
                            _tmpStopTimestamp = _cursor.getLong(_cursorIndexOfStopTimestamp);
                        }
                        _item.setStopTimestamp(_tmpStopTimestamp);
                        final int _tmpWakeupWindow;
                        // wakeup_window is read with getInt and so maps to an int, although the
                        // insert binds it with bindLong.
                        _tmpWakeupWindow = _cursor.getInt(_cursorIndexOfWakeupWindow);
                        _item.setWakeupWindow(_tmpWakeupWindow);
                        final Float _tmpTriggerValue;
                        if (_cursor.isNull(_cursorIndexOfTriggerValue)) {
                            _tmpTriggerValue = null;
                        } else {
                            _tmpTriggerValue = _cursor.getFloat(_cursorIndexOfTriggerValue);
                        }
                        _item.setTriggerValue(_tmpTriggerValue);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed even when mapping throws; the statement itself stays
                    // usable for later subscriptions.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // release() hands the statement back to Room's shared query pool; doing this at
                // finalization rather than after call() keeps the bound statement valid for every
                // resubscription until the Callable is garbage-collected.
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<WakeupData>> getWakeupsOnSameDayAs(long wakeupId) {
        // The bound value is compared with `id`. The query returns every row whose local alarm
        // date equals that of the row with this id. If no row has the id, the subquery yields NULL
        // and the list is empty.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM wakeup WHERE date(alarm_timestamp/1000,'unixepoch','localtime') =  (SELECT date(alarm_timestamp/1000,'unixepoch','localtime')  FROM wakeup  WHERE id = ? ) ORDER BY alarm_timestamp DESC", 1);
        int _argIndex = 1;
        // A primitive long cannot be null, so unlike the date argument of getWakeupsOfDay it needs
        // no null branch.
        _statement.bindLong(_argIndex, wakeupId);

        // Runs lazily with the same row mapping as getWakeupsOfDay.
        return RxRoom.createSingle(new Callable<List<WakeupData>>() {
            @Override
            public List<WakeupData> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAlarmTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_timestamp");
                    final int _cursorIndexOfWakeupTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeup_timestamp");
                    final int _cursorIndexOfStopTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_timestamp");
                    final int _cursorIndexOfWakeupWindow = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeup_window");
                    final int _cursorIndexOfTriggerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_value");
                    final List<WakeupData> _result = new ArrayList<WakeupData>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final WakeupData _item;
                        _item = new WakeupData();
                        final long _tmpRowId;
                        _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        final long _tmpAlarmTimestamp;
                        _tmpAlarmTimestamp = _cursor.getLong(_cursorIndexOfAlarmTimestamp);
                        _item.setAlarmTimestamp(_tmpAlarmTimestamp);
                        final long _tmpWakeupTimestamp;
                        _tmpWakeupTimestamp = _cursor.getLong(_cursorIndexOfWakeupTimestamp);
                        _item.setWakeupTimestamp(_tmpWakeupTimestamp);
                        final Long _tmpStopTimestamp;
                        if (_cursor.isNull(_cursorIndexOfStopTimestamp)) {
                            _tmpStopTimestamp = null;
                        } else {
                            _tmpStopTimestamp = _cursor.getLong(_cursorIndexOfStopTimestamp);
                        }
                        _item.setStopTimestamp(_tmpStopTimestamp);
                        final int _tmpWakeupWindow;
                        _tmpWakeupWindow = _cursor.getInt(_cursorIndexOfWakeupWindow);
                        _item.setWakeupWindow(_tmpWakeupWindow);
                        final Float _tmpTriggerValue;
                        if (_cursor.isNull(_cursorIndexOfTriggerValue)) {
                            _tmpTriggerValue = null;
                        } else {
                            _tmpTriggerValue = _cursor.getFloat(_cursorIndexOfTriggerValue);
                        }
                        _item.setTriggerValue(_tmpTriggerValue);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Same deferred release as in getWakeupsOfDay.
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<WakeupData>> getAllWakeups() {
        // The query has no placeholders, so it is acquired with a bind count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM wakeup ORDER BY alarm_timestamp DESC", 0);
        // Emits one snapshot per subscription; unlike observeWakeups it does not emit again after
        // later writes.
        return RxRoom.createSingle(new Callable<List<WakeupData>>() {
            @Override
            public List<WakeupData> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAlarmTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_timestamp");
                    final int _cursorIndexOfWakeupTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeup_timestamp");
                    final int _cursorIndexOfStopTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_timestamp");
                    final int _cursorIndexOfWakeupWindow = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeup_window");
                    final int _cursorIndexOfTriggerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_value");
                    final List<WakeupData> _result = new ArrayList<WakeupData>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final WakeupData _item;
                        _item = new WakeupData();
                        final long _tmpRowId;
                        _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        final long _tmpAlarmTimestamp;
                        _tmpAlarmTimestamp = _cursor.getLong(_cursorIndexOfAlarmTimestamp);
                        _item.setAlarmTimestamp(_tmpAlarmTimestamp);
                        final long _tmpWakeupTimestamp;
                        _tmpWakeupTimestamp = _cursor.getLong(_cursorIndexOfWakeupTimestamp);
                        _item.setWakeupTimestamp(_tmpWakeupTimestamp);
                        final Long _tmpStopTimestamp;
                        if (_cursor.isNull(_cursorIndexOfStopTimestamp)) {
                            _tmpStopTimestamp = null;
                        } else {
                            _tmpStopTimestamp = _cursor.getLong(_cursorIndexOfStopTimestamp);
                        }
                        _item.setStopTimestamp(_tmpStopTimestamp);
                        final int _tmpWakeupWindow;
                        _tmpWakeupWindow = _cursor.getInt(_cursorIndexOfWakeupWindow);
                        _item.setWakeupWindow(_tmpWakeupWindow);
                        final Float _tmpTriggerValue;
                        if (_cursor.isNull(_cursorIndexOfTriggerValue)) {
                            _tmpTriggerValue = null;
                        } else {
                            _tmpTriggerValue = _cursor.getFloat(_cursorIndexOfTriggerValue);
                        }
                        _item.setTriggerValue(_tmpTriggerValue);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Writes the entity through the INSERT OR REPLACE adapter and returns the adapter's long
     * result (the row id) unchanged.
     */
    @Override
    public long insertWakeup(WakeupData data) {
        // Throws when called from within a suspending Room transaction; this method only supports
        // blocking use.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        // setTransactionSuccessful() is reached only when the insert returns without throwing.
        // endTransaction() runs in every case, including after an exception.
        try {
            long _result = insertionAdapter.insertAndReturnId(data);
            database.setTransactionSuccessful();
            // The return sits inside try, so the finally block's endTransaction runs after
            // setTransactionSuccessful and commits the insert.
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Flowable<List<WakeupData>> observeWakeups() {
        // Same query as getAllWakeups, bound with no arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM wakeup ORDER BY alarm_timestamp DESC", 0);
        // The table list tells Room's invalidation tracker to rerun call() and emit a fresh list
        // after each committed change to `wakeup`, including inserts from insertWakeup; the false
        // flag runs each query outside a transaction.
        return RxRoom.createFlowable(database, false, new String[]{"wakeup"}, new Callable<List<WakeupData>>() {
            @Override
            public List<WakeupData> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAlarmTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_timestamp");
                    final int _cursorIndexOfWakeupTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeup_timestamp");
                    final int _cursorIndexOfStopTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_timestamp");
                    final int _cursorIndexOfWakeupWindow = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeup_window");
                    final int _cursorIndexOfTriggerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_value");
                    final List<WakeupData> _result = new ArrayList<WakeupData>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final WakeupData _item;
                        _item = new WakeupData();
                        final long _tmpRowId;
                        _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        final long _tmpAlarmTimestamp;
                        _tmpAlarmTimestamp = _cursor.getLong(_cursorIndexOfAlarmTimestamp);
                        _item.setAlarmTimestamp(_tmpAlarmTimestamp);
                        final long _tmpWakeupTimestamp;
                        _tmpWakeupTimestamp = _cursor.getLong(_cursorIndexOfWakeupTimestamp);
                        _item.setWakeupTimestamp(_tmpWakeupTimestamp);
                        final Long _tmpStopTimestamp;
                        if (_cursor.isNull(_cursorIndexOfStopTimestamp)) {
                            _tmpStopTimestamp = null;
                        } else {
                            _tmpStopTimestamp = _cursor.getLong(_cursorIndexOfStopTimestamp);
                        }
                        _item.setStopTimestamp(_tmpStopTimestamp);
                        final int _tmpWakeupWindow;
                        _tmpWakeupWindow = _cursor.getInt(_cursorIndexOfWakeupWindow);
                        _item.setWakeupWindow(_tmpWakeupWindow);
                        final Float _tmpTriggerValue;
                        if (_cursor.isNull(_cursorIndexOfTriggerValue)) {
                            _tmpTriggerValue = null;
                        } else {
                            _tmpTriggerValue = _cursor.getFloat(_cursorIndexOfTriggerValue);
                        }
                        _item.setTriggerValue(_tmpTriggerValue);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing each cursor matters here because the Flowable may run call() many
                    // times over its lifetime.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Every re-query reuses this statement, so it is released only when the Callable
                // itself is finalized.
                _statement.release();
            }
        });
    }
}
