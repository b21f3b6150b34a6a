/*
 * Room database for the single wakeup table. createOpenHelper builds a delegate that creates the
 * table, checks the schema when the database is opened, drops the table on destructive migration,
 * and forwards create, open and drop events to the registered callbacks. The invalidation tracker
 * watches only "wakeup". clearAllTables empties that table and compacts the file. getWakeupDao
 * creates one DAO lazily and shares it among all callers.
 */
package ch.pete.wakeupwell.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import ch.pete.wakeupwell.library.data.ProductRepository;
import ch.pete.wakeupwell.library.data.WakeupDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class MobileDatabase_Impl extends MobileDatabase {
  /**
   * volatile so that the unlocked read in getWakeupDao sees a DAO fully built under the lock.
   */
  private volatile ProductRepository _wakeupDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The schema version is 2. RoomOpenHelper checks the opened database against the identity
    // strings passed after this delegate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns must match the expectation built in onValidateSchema(). Changing one side
        // only makes validation report a mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wakeup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `alarm_timestamp` INTEGER NOT NULL, `wakeup_timestamp` INTEGER NOT NULL, `stop_timestamp` INTEGER, `wakeup_window` INTEGER NOT NULL, `trigger_value` REAL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity string in the fixed row 42. It is the same value as the first string
        // passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5e60b2f55328a1b5a1d7d7ed7c586426')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the only table first, then notifies every entry of mCallbacks, in list order.
        _db.execSQL("DROP TABLE IF EXISTS `wakeup`");
        if (MobileDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MobileDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MobileDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables, so callbacks see the new table.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (MobileDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MobileDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MobileDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker and the callbacks receive _db.
        MobileDatabase_Impl.this.mDatabase = _db;
        MobileDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (MobileDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MobileDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MobileDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Clears FTS sync triggers after any migration.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected schema, with each column given as name, type, not-null flag and primary key
        // position. Only id is at position 1, and none has a default value.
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
        // Reads the table as it exists on disk. A mismatch returns failure with both descriptions,
        // which Room reports instead of opening the database.
        final TableInfo _existingWakeup = TableInfo.read(_db, "wakeup");
        if (! _infoWakeup.equals(_existingWakeup)) {
          return new RoomOpenHelper.ValidationResult(false, "wakeup(ch.pete.wakeupwell.library.model.Wakeup).\n"
                  + " Expected:\n" + _infoWakeup + "\n"
                  + " Found:\n" + _existingWakeup);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5e60b2f55328a1b5a1d7d7ed7c586426", "d0118bebe31aaa9bfe1676ab70aa4f7d");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views, so only changes to "wakeup" notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "wakeup");
  }

  @Override
  public void clearAllTables() {
    // Must not run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `wakeup`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction is in finally, so the transaction is closed even if the delete throws.
      super.endTransaction();
      // The WAL checkpoint moves the deletions into the main file. VACUUM runs only outside a
      // transaction, because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ProductRepository getWakeupDao() {
    // This path reads without the lock. The second null check under synchronized ensures
    // concurrent first callers share a single WakeupDaoImpl.
    if (_wakeupDao != null) {
      return _wakeupDao;
    } else {
      synchronized(this) {
        if(_wakeupDao == null) {
          _wakeupDao = new WakeupDaoImpl(this);
        }
        return _wakeupDao;
      }
    }
  }
}
