/*
 * Implements the Room database that holds one ad report table, custom_tb, at schema version 2.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates, drops, opens and validates that
 * table. onOpen stores the live database handle and starts the invalidation tracker, which watches
 * only custom_tb. clearAllTables empties the table and compacts the file. customReportDAO lazily
 * creates one DAO that is shared and bound to this instance. No auto-migrations or auto-migration
 * specs are declared.
 */
package com.calldorado.network.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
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

public final class CustomReportingDataBase_Impl extends CustomReportingDataBase {
  /**
   * Created lazily by customReportDAO. It is volatile so that a thread reading it outside the lock
   * sees a fully built DAO.
   */
  private volatile CustomReportingDAO _customReportingDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 given to the delegate is the schema version. RoomOpenHelper calls back into the
    // delegate methods below to create, migrate and validate the schema. The hash strings passed
    // after the delegate are compared on open with the one stored in room_master_table, to tell
    // whether the stored schema matches this one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This column list must stay identical to the expected columns built in onValidateSchema,
        // or validation fails on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `custom_tb` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `clid` TEXT, `cdo_version` TEXT, `app_version` TEXT, `mcc` INTEGER, `app_id` TEXT, `event_status` TEXT, `local_timestamp` TEXT, `provider` TEXT, `status` TEXT, `error_code` INTEGER, `error_message` TEXT, `ad_unit_id` TEXT, `ad_id` INTEGER, `custom_number` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash, the same value passed to RoomOpenHelper below, so a
        // schema change must update both together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '22cc58f20170a515bc18ebea4da58656')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only custom_tb is dropped. Each registered callback is then told that a destructive
        // migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `custom_tb`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker is initialised and the callbacks run, because
        // both may work through this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears Room's full-text-search sync triggers before any migration step touches the
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of custom_tb. Each Column gives a name, an SQL type, a not-null flag, a
        // primary-key position and no default. The position is 1 only for id and 0 for every other
        // column. There are fifteen entries, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsCustom_tb = new HashMap<String, TableInfo.Column>(15);
        _columnsCustom_tb.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("clid", new TableInfo.Column("clid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("cdo_version", new TableInfo.Column("cdo_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("app_version", new TableInfo.Column("app_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("mcc", new TableInfo.Column("mcc", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("app_id", new TableInfo.Column("app_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("event_status", new TableInfo.Column("event_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("local_timestamp", new TableInfo.Column("local_timestamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("provider", new TableInfo.Column("provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("error_code", new TableInfo.Column("error_code", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("error_message", new TableInfo.Column("error_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("ad_unit_id", new TableInfo.Column("ad_unit_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("ad_id", new TableInfo.Column("ad_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustom_tb.put("custom_number", new TableInfo.Column("custom_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustom_tb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustom_tb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustom_tb = new TableInfo("custom_tb", _columnsCustom_tb, _foreignKeysCustom_tb, _indicesCustom_tb);
        // Reads the table as it exists on disk. Any difference from the expected description, such
        // as a column's type, nullability or key position, makes the equality check fail.
        final TableInfo _existingCustom_tb = TableInfo.read(_db, "custom_tb");
        if (! _infoCustom_tb.equals(_existingCustom_tb)) {
          // The failure message carries both the expected and the found description, so it shows
          // exactly what differs.
          return new RoomOpenHelper.ValidationResult(false, "custom_tb(com.calldorado.network.CustomAdReporting).\n"
                  + " Expected:\n" + _infoCustom_tb + "\n"
                  + " Found:\n" + _existingCustom_tb);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "22cc58f20170a515bc18ebea4da58656", "fde88c62551edb5cd2211551ef4b503a");
    // Wraps the callback in a platform open helper under the configured database name. The factory
    // from the configuration supplies the SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and only custom_tb is
    // observed for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "custom_tb");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM below block
    // on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Deleting inside a transaction means a failure leaves the table unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `custom_tb`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs a full checkpoint of the write-ahead log before VACUUM rebuilds the file. The cursor
      // is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped while the caller still
      // holds an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Tells Room which type converter classes the DAO requires, so it can check they were supplied
    // when the database is built.
    _typeConvertersMap.put(CustomReportingDAO.class, CustomReportingDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Both this set and the list below are empty because the database declares no auto-migrations.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public CustomReportingDAO customReportDAO() {
    // Double-checked locking. The unsynchronised read serves the usual case, and the second check
    // inside the lock stops two threads from each creating a DAO.
    if (_customReportingDAO != null) {
      return _customReportingDAO;
    } else {
      synchronized(this) {
        if(_customReportingDAO == null) {
          _customReportingDAO = new CustomReportingDAO_Impl(this);
        }
        return _customReportingDAO;
      }
    }
  }
}
