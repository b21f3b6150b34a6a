package ch.pete.wakeupwell.wear.db;

import alarm.AlarmDao;
import alarm.AlarmDao_Impl;

import androidx.room.i_2;
import androidx.room.j0_2;
import androidx.room.p_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import r0.g_2;
import r0.h_2;

import wakeup.WakeupDao;
import wakeup.WakeupDao_Impl;

public final class WearDatabase_Impl extends WearDatabase {
  private volatile AlarmDao _alarmDao;

  private volatile WakeupDao _wakeupDao;

  @Override
  protected h_2 h(i_2 config) {
    final j0_2 _openCallback = new j0_2(config, new j0_2.a_2(3) {
      @Override
      public void a(g_2 _db) {
        _db.z("CREATE TABLE IF NOT EXISTS `alarms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `active` INTEGER NOT NULL, `name` TEXT, `minutes_since_midnight` INTEGER NOT NULL, `wakeup_window` INTEGER NOT NULL, `mon` INTEGER NOT NULL, `tue` INTEGER NOT NULL, `wed` INTEGER NOT NULL, `thu` INTEGER NOT NULL, `fri` INTEGER NOT NULL, `sat` INTEGER NOT NULL, `sun` INTEGER NOT NULL)");
        _db.z("CREATE TABLE IF NOT EXISTS `wakeup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `alarm_timestamp` INTEGER NOT NULL, `wakeup_timestamp` INTEGER NOT NULL, `stop_timestamp` INTEGER, `wakeup_window` INTEGER NOT NULL, `trigger_value` REAL)");
        _db.z("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The same hash string is passed to the callback constructor below. Both copies must
        // change together whenever the tables change.
        _db.z("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8182ca447018f3555f7e504fce476f43')");
      }

      @Override
      public void b(g_2 _db) {
        // Both tables are dropped before the entries of g are called, so those entries see the
        // database without them.
        _db.z("DROP TABLE IF EXISTS `alarms`");
        _db.z("DROP TABLE IF EXISTS `wakeup`");
        if (WearDatabase_Impl.this.g != null) {
          // The size is read once, so entries added to g during the loop are not visited. A null g
          // skips notification entirely.
          for (int _i = 0, _size = WearDatabase_Impl.this.g.size(); _i < _size; _i++) {
            WearDatabase_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(g_2 _db) {
        if (WearDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = WearDatabase_Impl.this.g.size(); _i < _size; _i++) {
            WearDatabase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        // The handle is stored and v is run before any entry of g is notified.
        WearDatabase_Impl.this.a = _db;
        WearDatabase_Impl.this.v(_db);
        if (WearDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = WearDatabase_Impl.this.g.size(); _i < _size; _i++) {
            WearDatabase_Impl.this.g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        q0.c_2.a(_db);
      }

      @Override
      protected j0_2.b_2 g(g_2 _db) {
        // Each entry must match the alarms CREATE TABLE statement in type and nullability. Only
        // name is nullable, and only id has primary-key position 1.
        final HashMap<String, q0.g_2.a_2> _columnsAlarms = new HashMap<String, q0.g_2.a_2>(12);
        _columnsAlarms.put("id", new q0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsAlarms.put("active", new q0.g_2.a_2("active", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("name", new q0.g_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsAlarms.put("minutes_since_midnight", new q0.g_2.a_2("minutes_since_midnight", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("wakeup_window", new q0.g_2.a_2("wakeup_window", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("mon", new q0.g_2.a_2("mon", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("tue", new q0.g_2.a_2("tue", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("wed", new q0.g_2.a_2("wed", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("thu", new q0.g_2.a_2("thu", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("fri", new q0.g_2.a_2("fri", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("sat", new q0.g_2.a_2("sat", "INTEGER", true, 0, null, 1));
        _columnsAlarms.put("sun", new q0.g_2.a_2("sun", "INTEGER", true, 0, null, 1));
        final HashSet<q0.g_2.b_2> _foreignKeysAlarms = new HashSet<q0.g_2.b_2>(0);
        final HashSet<q0.g_2.d_2> _indicesAlarms = new HashSet<q0.g_2.d_2>(0);
        final q0.g_2 _infoAlarms = new q0.g_2("alarms", _columnsAlarms, _foreignKeysAlarms, _indicesAlarms);
        final q0.g_2 _existingAlarms = q0.g_2.a(_db, "alarms");
        // On a mismatch this returns a failed result that carries both the expected and the found
        // layouts, and the wakeup table is never checked.
        if (! _infoAlarms.equals(_existingAlarms)) {
          return new j0_2.b_2(false, "alarms(ch.pete.wakeupwell.wear.model.Alarm).\n"
                  + " Expected:\n" + _infoAlarms + "\n"
                  + " Found:\n" + _existingAlarms);
        }
        // Only stop_timestamp and trigger_value may hold null, because they are the only wakeup
        // columns declared without NOT NULL.
        final HashMap<String, q0.g_2.a_2> _columnsWakeup = new HashMap<String, q0.g_2.a_2>(6);
        _columnsWakeup.put("id", new q0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsWakeup.put("alarm_timestamp", new q0.g_2.a_2("alarm_timestamp", "INTEGER", true, 0, null, 1));
        _columnsWakeup.put("wakeup_timestamp", new q0.g_2.a_2("wakeup_timestamp", "INTEGER", true, 0, null, 1));
        _columnsWakeup.put("stop_timestamp", new q0.g_2.a_2("stop_timestamp", "INTEGER", false, 0, null, 1));
        _columnsWakeup.put("wakeup_window", new q0.g_2.a_2("wakeup_window", "INTEGER", true, 0, null, 1));
        _columnsWakeup.put("trigger_value", new q0.g_2.a_2("trigger_value", "REAL", false, 0, null, 1));
        final HashSet<q0.g_2.b_2> _foreignKeysWakeup = new HashSet<q0.g_2.b_2>(0);
        final HashSet<q0.g_2.d_2> _indicesWakeup = new HashSet<q0.g_2.d_2>(0);
        final q0.g_2 _infoWakeup = new q0.g_2("wakeup", _columnsWakeup, _foreignKeysWakeup, _indicesWakeup);
        final q0.g_2 _existingWakeup = q0.g_2.a(_db, "wakeup");
        if (! _infoWakeup.equals(_existingWakeup)) {
          return new j0_2.b_2(false, "wakeup(ch.pete.wakeupwell.library.model.Wakeup).\n"
                  + " Expected:\n" + _infoWakeup + "\n"
                  + " Found:\n" + _existingWakeup);
        }
        return new j0_2.b_2(true, null);
      }
    }, "8182ca447018f3555f7e504fce476f43", "fffb4f16a5e56cf6284c26d7d6272a78");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.b)
        .c(config.c)
        .b(_openCallback)
        .a();
    final h_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected p_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables created above. There are no shadow tables or views.
    return new p_2(this, _shadowTablesMap, _viewTables, "alarms","wakeup");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by DAO interface, so a lookup returns the converter list of that interface's
    // implementation.
    _typeConvertersMap.put(AlarmDao.class, AlarmDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WakeupDao.class, WakeupDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends p0.a_2>> o() {
    // No auto-migration specs exist, so this set stays empty.
    final HashSet<Class<? extends p0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends p0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<p0.b_2> j(
      final Map<Class<? extends p0.a_2>, p0.a_2> autoMigrationSpecs) {
    // Arrays.asList over an empty array gives a fixed-size empty list, and adding to it throws.
    final List<p0.b_2> _autoMigrations = Arrays.asList(new p0.b_2[0]);
    return _autoMigrations;
  }

  @Override
  public WakeupDao stateDao() {
    if (_wakeupDao != null) {
      return _wakeupDao;
    } else {
      // Double-checked creation. The volatile field lets the unlocked read above see a fully built
      // instance, and the second null test under the lock stops two threads from each making one.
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
    if (_alarmDao != null) {
      return _alarmDao;
    } else {
      // Same pattern as stateDao, so at most one AlarmDao_Impl is made per database object.
      synchronized(this) {
        if(_alarmDao == null) {
          _alarmDao = new AlarmDao_Impl(this);
        }
        return _alarmDao;
      }
    }
  }
}
