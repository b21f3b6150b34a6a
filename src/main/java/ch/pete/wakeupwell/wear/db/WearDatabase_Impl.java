/*
 * Supplies the concrete SQLite database behind WearDatabase, with two tables, alarms and wakeup.
 * createOpenHelper wraps a RoomOpenHelper delegate at schema version 3 that creates, drops,
 * validates and opens the schema, and passes it to the configured open-helper factory. When the
 * database opens, the delegate stores the handle and starts the invalidation tracker, which
 * createInvalidationTracker sets up to watch both tables. The DAO getters build their
 * implementations lazily, once per database instance, under a lock on this object. clearAllTables
 * empties both tables in one transaction.
 */
package ch.pete.wakeupwell.wear.db;

import alarm.AlarmDao;
import alarm.AlarmDao_Impl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wakeup.WakeupDao;
import wakeup.WakeupDao_Impl;

public final class WearDatabase_Impl extends WearDatabase {
  /**
   * Holds the cached alarm DAO and stays null until the first alarmDao call; volatile lets the
   * unlocked fast path in alarmDao see an instance that another thread finished publishing.
   */
  private volatile AlarmDao _alarmDao;

  private volatile WakeupDao _wakeupDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 3 is the schema version. The first hash string after the delegate is the same literal
    // that createAllTables writes into room_master_table, so a freshly created database carries
    // the identity this helper expects.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // name is the only nullable column here, and every other column, including each day flag
        // mon through sun, is INTEGER NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `active` INTEGER NOT NULL, `name` TEXT, `minutes_since_midnight` INTEGER NOT NULL, `wakeup_window` INTEGER NOT NULL, `mon` INTEGER NOT NULL, `tue` INTEGER NOT NULL, `wed` INTEGER NOT NULL, `thu` INTEGER NOT NULL, `fri` INTEGER NOT NULL, `sat` INTEGER NOT NULL, `sun` INTEGER NOT NULL)");
        // stop_timestamp and trigger_value are the only nullable columns, so rows can exist before
        // those values are known.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wakeup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `alarm_timestamp` INTEGER NOT NULL, `wakeup_timestamp` INTEGER NOT NULL, `stop_timestamp` INTEGER, `wakeup_window` INTEGER NOT NULL, `trigger_value` REAL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 together with INSERT OR REPLACE keeps exactly one identity row, so
        // running createAllTables again overwrites that row and never adds a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8182ca447018f3555f7e504fce476f43')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Both tables are dropped before the entries of mCallbacks are called, so those entries see
        // the database without them.
        _db.execSQL("DROP TABLE IF EXISTS `alarms`");
        _db.execSQL("DROP TABLE IF EXISTS `wakeup`");
        if (WearDatabase_Impl.this.mCallbacks != null) {
          // The size is read once, so entries added to mCallbacks during the loop are not visited. A
          // null mCallbacks skips notification entirely.
          for (int _i = 0, _size = WearDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            WearDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (WearDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = WearDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            WearDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and internalInitInvalidationTracker is run before any entry of
        // mCallbacks is notified.
        WearDatabase_Impl.this.mDatabase = _db;
        WearDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (WearDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = WearDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            WearDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // No work is needed before migrations run.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Runs after migration, dropping any full-text-search sync triggers left in the database.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of alarms; the boolean is the NOT NULL flag and the fourth
        // argument is the primary-key position, so id gets true and 1 while name gets false and 0.
        final HashMap<String, TableInfo.Column> _columnsAlarms = new HashMap<String, TableInfo.Column>(12);
        _columnsAlarms.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsAlarms.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsAlarms.put("minutes_since_midnight", new TableInfo.Column("minutes_since_midnight", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("wakeup_window", new TableInfo.Column("wakeup_window", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("mon", new TableInfo.Column("mon", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("tue", new TableInfo.Column("tue", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("wed", new TableInfo.Column("wed", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("thu", new TableInfo.Column("thu", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("fri", new TableInfo.Column("fri", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("sat", new TableInfo.Column("sat", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("sun", new TableInfo.Column("sun", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarms = new TableInfo("alarms", _columnsAlarms, _foreignKeysAlarms, _indicesAlarms);
        final TableInfo _existingAlarms = TableInfo.read(_db, "alarms");
        // Compares the expected shape with the live table read through TableInfo.read; a mismatch
        // returns at once with both shapes in the message, so wakeup is never checked when alarms
        // already fails.
        if (! _infoAlarms.equals(_existingAlarms)) {
          return new RoomOpenHelper.ValidationResult(false, "alarms(ch.pete.wakeupwell.wear.model.Alarm).\n"
                  + " Expected:\n" + _infoAlarms + "\n"
                  + " Found:\n" + _existingAlarms);
        }
        // The expected wakeup columns must match the CREATE statement in createAllTables,
        // including nullability, or opening an existing database fails validation.
        final HashMap<String, TableInfo.Column> _columnsWakeup = new HashMap<String, TableInfo.Column>(6);
        _columnsWakeup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsWakeup.put("alarm_timestamp", new TableInfo.Column("alarm_timestamp", "INTEGER", true, 0, null, 1));
        _columnsWakeup.put("wakeup_timestamp", new TableInfo.Column("wakeup_timestamp", "INTEGER", true, 0, null, 1));
        _columnsWakeup.put("stop_timestamp", new TableInfo.Column("stop_timestamp", "INTEGER", false, 0, null, 1));
        _columnsWakeup.put("wakeup_window", new TableInfo.Column("wakeup_window", "INTEGER", true, 0, null, 1));
        _columnsWakeup.put("trigger_value", new TableInfo.Column("trigger_value", "REAL", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWakeup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWakeup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWakeup = new TableInfo("wakeup", _columnsWakeup, _foreignKeysWakeup, _indicesWakeup);
        final TableInfo _existingWakeup = TableInfo.read(_db, "wakeup");
        if (! _infoWakeup.equals(_existingWakeup)) {
          return new RoomOpenHelper.ValidationResult(false, "wakeup(ch.pete.wakeupwell.library.model.Wakeup).\n"
                  + " Expected:\n" + _infoWakeup + "\n"
                  + " Found:\n" + _existingWakeup);
        }
        // Both tables matched, so the open proceeds without an error message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8182ca447018f3555f7e504fce476f43", "fffb4f16a5e56cf6284c26d7d6272a78");
    // The database file name comes from config, and every open, create and upgrade event is routed
    // through the RoomOpenHelper callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables or views, so only writes to alarms
    // and wakeup reach invalidation observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "alarms","wakeup");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread before any database work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or, on failure,
      // neither changes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `alarms`");
      _db.execSQL("DELETE FROM `wakeup`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint cursor is closed immediately because only its side effect is wanted; VACUUM
      // is skipped while an outer transaction is still open, because SQLite rejects VACUUM inside
      // a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO type to the converter classes its implementation reports, so the base class
    // can check that those converters were supplied.
    _typeConvertersMap.put(AlarmDao.class, AlarmDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WakeupDao.class, WakeupDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty, so no auto-migration spec classes are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The list is empty, so this class itself provides no automatic schema migrations.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  /**
   * Returns the wakeup DAO. The unlocked read serves the common case, and the second null check
   * inside the lock ensures that two racing callers share one WakeupDao_Impl.
   */
  @Override
  public WakeupDao stateDao() {
    if (_wakeupDao != null) {
      return _wakeupDao;
    } else {
      synchronized(this) {
        if(_wakeupDao == null) {
          _wakeupDao = new WakeupDao_Impl(this);
        }
        return _wakeupDao;
      }
    }
  }

  @Override
  public AlarmDao alarmDao() {
    // Follows the same double-checked pattern as stateDao and locks the same monitor, so the first
    // calls to both getters briefly contend for it.
    if (_alarmDao != null) {
      return _alarmDao;
    } else {
      synchronized(this) {
        if(_alarmDao == null) {
          _alarmDao = new AlarmDao_Impl(this);
        }
        return _alarmDao;
      }
    }
  }
}
