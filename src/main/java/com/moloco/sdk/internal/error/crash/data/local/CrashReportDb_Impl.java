package com.moloco.sdk.internal.error.crash.data.local;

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

/**
 * Room database holding the single crash_reports table at schema version 1. It pairs with the open
 * helper built below.
 */
@SuppressWarnings("all")
public final class CrashReportDb_Impl extends CrashReportDb {
  public volatile CrashReportDao _crashReportDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The first hash passed to RoomOpenHelper must equal the identity hash written into
    // room_master_table in createAllTables. A mismatch makes opening the database fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `crash_reports` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` TEXT NOT NULL, `report_json` TEXT NOT NULL, `crash_app_version` TEXT NOT NULL, `reporting_url` TEXT NOT NULL, `crash_timestamp_ms` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `not_before_ms` INTEGER NOT NULL, `created_at_ms` INTEGER NOT NULL)");
        // A second row with an event_id already present violates this unique index, so each crash
        // event is stored at most once.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_crash_reports_event_id` ON `crash_reports` (`event_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Every open compares this stored identity hash with the expected one. Edit it only
        // together with the hash passed to RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '547f3eceacee21c07afe841edb491b6d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Runs on a destructive migration. Registered callbacks are told only after the table is
        // gone.
        db.execSQL("DROP TABLE IF EXISTS `crash_reports`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is assigned and the invalidation tracker is set up before user callbacks run,
        // so those callbacks can already query through this database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The expected layout must match the on-disk table exactly, including NOT NULL on every
        // column, id as primary key position 1, and the unique ascending event_id index. Any
        // difference returns an invalid result carrying both descriptions.
        final HashMap<String, TableInfo.Column> _columnsCrashReports = new HashMap<String, TableInfo.Column>(9);
        _columnsCrashReports.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashReports.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashReports.put("report_json", new TableInfo.Column("report_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashReports.put("crash_app_version", new TableInfo.Column("crash_app_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashReports.put("reporting_url", new TableInfo.Column("reporting_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashReports.put("crash_timestamp_ms", new TableInfo.Column("crash_timestamp_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashReports.put("attempt_count", new TableInfo.Column("attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashReports.put("not_before_ms", new TableInfo.Column("not_before_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashReports.put("created_at_ms", new TableInfo.Column("created_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCrashReports = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCrashReports = new HashSet<TableInfo.Index>(1);
        _indicesCrashReports.add(new TableInfo.Index("index_crash_reports_event_id", true, Arrays.asList("event_id"), Arrays.asList("ASC")));
        final TableInfo _infoCrashReports = new TableInfo("crash_reports", _columnsCrashReports, _foreignKeysCrashReports, _indicesCrashReports);
        final TableInfo _existingCrashReports = TableInfo.read(db, "crash_reports");
        if (!_infoCrashReports.equals(_existingCrashReports)) {
          return new RoomOpenHelper.ValidationResult(false, "crash_reports(com.moloco.sdk.internal.error.crash.data.local.CrashReportEntity).\n"
                  + " Expected:\n" + _infoCrashReports + "\n"
                  + " Found:\n" + _existingCrashReports);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "547f3eceacee21c07afe841edb491b6d", "985845ad8db718101749b9b7ff800353");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only crash_reports is observed for invalidation. There are no views or FTS shadow tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "crash_reports");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `crash_reports`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and VACUUM run after the transaction has ended, to shrink the file.
      // VACUUM cannot run inside a transaction, hence the inTransaction check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CrashReportDao crashReportDao() {
    // The volatile field lets this unlocked check see a fully built DAO. The second check under
    // the lock keeps a single instance when threads race.
    if (_crashReportDao != null) {
      return _crashReportDao;
    } else {
      synchronized(this) {
        if(_crashReportDao == null) {
          _crashReportDao = new CrashReportDao_Impl(this);
        }
        return _crashReportDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations exist, so no specs are required either.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CrashReportDao.class, CrashReportDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
