package ch.pete.wakeupwell.db;

import androidx.room.g_2;
import androidx.room.l;
import androidx.room.t.f_2;

import ch.pete.wakeupwell.library.data.ProductRepository;
import ch.pete.wakeupwell.library.data.WakeupDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Database implementation with a single table, `wakeup`. The identity hash written at open must
 * equal the first hash string passed to the open callback below.
 */
public final class MobileDatabase_Impl extends MobileDatabase {
  private volatile ProductRepository _wakeupDao;

  @Override
  protected c.q.a.c_2 f(androidx.room.a configuration) {
    final l _openCallback = new l(configuration, new l.a(2) {
      @Override
      public void a(c.q.a.b _db) {
        // These columns must match the expectation built in g(). Changing one side only makes
        // validation report a mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wakeup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `alarm_timestamp` INTEGER NOT NULL, `wakeup_timestamp` INTEGER NOT NULL, `stop_timestamp` INTEGER, `wakeup_window` INTEGER NOT NULL, `trigger_value` REAL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5e60b2f55328a1b5a1d7d7ed7c586426')");
      }

      @Override
      public void b(c.q.a.b _db) {
        // Drops the only table first, then notifies every entry of h, in list order.
        _db.execSQL("DROP TABLE IF EXISTS `wakeup`");
        if (MobileDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = MobileDatabase_Impl.this.h.size(); _i < _size; _i++) {
            MobileDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(c.q.a.b _db) {
        if (MobileDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = MobileDatabase_Impl.this.h.size(); _i < _size; _i++) {
            MobileDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(c.q.a.b _db) {
        // a_4 is set before o and the callbacks receive _db.
        MobileDatabase_Impl.this.a_4 = _db;
        MobileDatabase_Impl.this.o(_db);
        if (MobileDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = MobileDatabase_Impl.this.h.size(); _i < _size; _i++) {
            MobileDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(c.q.a.b _db) {
      }

      @Override
      public void f(c.q.a.b _db) {
        androidx.room.t.c_2.a(_db);
      }

      @Override
      protected l.b g(c.q.a.b _db) {
        // Mirrors the CREATE TABLE above. id is the only primary-key column, at position 1.
        // stop_timestamp and trigger_value are the only nullable columns. The capacity of 6 is the
        // column count.
        final HashMap<String, f_2.a> _columnsWakeup = new HashMap<String, f_2.a>(6);
        _columnsWakeup.put("id", new f_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsWakeup.put("alarm_timestamp", new f_2.a("alarm_timestamp", "INTEGER", true, 0, null, 1));
        _columnsWakeup.put("wakeup_timestamp", new f_2.a("wakeup_timestamp", "INTEGER", true, 0, null, 1));
        _columnsWakeup.put("stop_timestamp", new f_2.a("stop_timestamp", "INTEGER", false, 0, null, 1));
        _columnsWakeup.put("wakeup_window", new f_2.a("wakeup_window", "INTEGER", true, 0, null, 1));
        _columnsWakeup.put("trigger_value", new f_2.a("trigger_value", "REAL", false, 0, null, 1));
        final HashSet<f_2.b> _foreignKeysWakeup = new HashSet<f_2.b>(0);
        final HashSet<f_2.d_2> _indicesWakeup = new HashSet<f_2.d_2>(0);
        final f_2 _infoWakeup = new f_2("wakeup", _columnsWakeup, _foreignKeysWakeup, _indicesWakeup);
        final f_2 _existingWakeup = f_2.a(_db, "wakeup");
        // A difference in columns, foreign keys or indices returns false, with both descriptions
        // in the message.
        if (! _infoWakeup.equals(_existingWakeup)) {
          return new l.b(false, "wakeup(ch.pete.wakeupwell.library.model.Wakeup).\n"
                  + " Expected:\n" + _infoWakeup + "\n"
                  + " Found:\n" + _existingWakeup);
        }
        return new l.b(true, null);
      }
    }, "5e60b2f55328a1b5a1d7d7ed7c586426", "d0118bebe31aaa9bfe1676ab70aa4f7d");
    final c.q.a.c_2.b.a _sqliteConfigBuilder = c.q.a.c_2.b.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final c.q.a.c_2.b _sqliteConfig = _sqliteConfigBuilder.a();
    final c.q.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new g_2(this, _shadowTablesMap, _viewTables, "wakeup");
  }

  @Override
  public ProductRepository getWakeupDao() {
    // Double-checked lock on a volatile field. The second check inside the lock keeps this to one
    // WakeupDaoImpl per database object, even when threads race.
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
