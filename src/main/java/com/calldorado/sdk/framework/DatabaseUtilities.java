/*
 * Opens, checks, rebuilds and repairs the SQLite database that AppConfig holds as shared state.
 * initializeDatabase creates the helper once, stores a writable database in AppConfig and reports
 * whether its version equals BuildInfo's; the other methods read AppConfig.getDatabase(), so they
 * depend on it having run first. recreateDatabase drops the tables, or deletes the database file
 * when that cannot be done, then reopens and creates the tables. createMissingTables adds each
 * TableDefinition table absent from sqlite_master.
 */
package com.calldorado.sdk.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

final class DatabaseUtilities {
    static boolean initializeDatabase(boolean logError) {
        try {
            Logger.d("TNAT_DB_UtilityFunctions", "Initialize databases ");
            if (AppConfig.getDatabaseHelper() == null) {
                // The helper is built only when AppConfig has none, so later calls reuse the same
                // helper.
                AppConfig.setDatabaseHelper(DatabaseHelper.getInstance(AppConfig.getContext()));
            }
            AppConfig.setDatabase(((SQLiteOpenHelper) AppConfig.getDatabaseHelper()).getWritableDatabase());
            // A version mismatch returns false but still leaves the writable database set in
            // AppConfig.
            return AppConfig.getDatabase().getVersion() == BuildInfo.getDbVersion();
        } catch (Exception e) {
            // logError only chooses whether the whole exception or just its message is logged;
            // both paths return false.
            if (logError) {
                Logger.e("TNAT_DB_UtilityFunctions", "Error initializing database-1", e);
            } else {
                Logger.e("TNAT_DB_UtilityFunctions", "Error initializing database-2", e.getMessage());
            }
            return false;
        }
    }

    static int getAgeSeconds(long cutoff) {
        // Returns -1 when the last connection times fail the check; otherwise the result of
        // ConnectionTable.updateEndTimestamp for the cutoff is returned.
        if (!checkSyncStatus()) {
            return -1;
        }
        return ConnectionTable.updateEndTimestamp(cutoff);
    }

    static boolean checkSyncStatus() {
        Bundle lastTimes = ConnectionTable.getLastConnectionTimes();
        if (!lastTimes.getBoolean("status")) {
            return false;
        }
        long startTimestamp = lastTimes.getLong("C4", -1);
        long endTimestamp = lastTimes.getLong("C5", -1);
        // True only when the status flag is set, C4 is present and C5 is exactly 0; for example C5
        // = 1200 or a missing C4 returns false.
        if (startTimestamp == -1 || endTimestamp == -1 || endTimestamp != 0) {
            return false;
        }
        return true;
    }

    static boolean isTableEmpty(String table) {
        // Any count of zero or less is treated as empty.
        return DatabaseUtilityFunctions.getRowCount(AppConfig.getDatabase(), table) <= 0;
    }

    static boolean recreateDatabase() {
        SQLiteDatabase database;
        Logger.d("TNAT_DB_UtilityFunctions", "DELETE AND RECREATE DB");
        boolean deleteResult = true;
        boolean exceptionLogged = false;
        boolean openResult = initializeDatabase(false);
        if (openResult) {
            try {
                SQLiteDatabase db = AppConfig.getDatabase();
                if (db == null) {
                    // A null database after a successful open returns false at once, skipping both
                    // file deletion and table creation.
                    return false;
                }
                dropAllTables(db);
            } catch (Exception e) {
                exceptionLogged = true;
            }
        }
        // For example, a version mismatch makes openResult false, so the TNData file is deleted if
        // present and the helper and database are cleared, forcing the next initializeDatabase to
        // build a new helper.
        if (!openResult || exceptionLogged) {
            if (AppConfig.getContext().getDatabasePath("TNData").exists()) {
                deleteResult = AppConfig.getContext().deleteDatabase("TNData");
            }
            DatabaseHelper.closeInstance();
            AppConfig.setDatabaseHelper((DatabaseHelper) null);
            AppConfig.setDatabase((SQLiteDatabase) null);
        }
        // deleteResult stays true when the file was absent or the drop succeeded, so in those
        // cases the database is reopened and the tables are created.
        if (deleteResult) {
            if (initializeDatabase(false)) {
                database = AppConfig.getDatabase();
                if (database == null) {
                    return false;
                }
                DbTables.createTables(database);
            } else {
                deleteResult = false;
            }
        }
        return deleteResult;
    }

    protected static void dropAllTables(SQLiteDatabase db) {
        Logger.d("TNAT_DB_UtilityFunctions", "DROPPING TABLES.");
        // IF EXISTS lets each of the seven drops succeed when its table is absent, so a partly
        // built schema can still be cleared.
        db.execSQL("DROP TABLE IF EXISTS  " + DbTables.deviceTableName);
        db.execSQL("DROP TABLE IF EXISTS  " + DbTables.connectionTableName);
        db.execSQL("DROP TABLE IF EXISTS  " + DbTables.qosTableName);
        db.execSQL("DROP TABLE IF EXISTS  " + DbTables.wifiVisibilityTableName);
        db.execSQL("DROP TABLE IF EXISTS  " + DbTables.vTableName);
        db.execSQL("DROP TABLE IF EXISTS  " + DbTables.vTableAbrName);
        db.execSQL("DROP TABLE IF EXISTS  " + DbTables.sciTableName);
    }

    static String getStringSafe(Cursor c, int column) {
        String value = null;
        try {
            // SQL NULL and any exception both give null; an exception is logged rather than
            // thrown.
            if (!c.isNull(column)) {
                value = c.getString(column);
            }
        } catch (Exception e) {
            Logger.e("TNAT_DB_UtilityFunctions", "Error retrieving String safe value of cursor", e);
        }
        return value;
    }

    static boolean createMissingTables(SQLiteDatabase db) {
        boolean result;
        Logger.d("TNAT_DB_UtilityFunctions", "CREATE MISSING TABLES");
        if (db == null) {
            return false;
        }
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            List<String> existing = new ArrayList<>();
            // Collects the names of every table in the database from sqlite_master before
            // comparing them with TableDefinition.
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    existing.add(c.getString(0));
                    c.moveToNext();
                }
            }
            result = false;
            TableDefinition[] values = TableDefinition.values();
            // With no existing tables nothing is created and false is returned
            if (existing.size() > 0) {
                int length = values.length;
                int i = 0;
                while (i < length) {
                    TableDefinition table = values[i];
                    String name = table.getTableName();
                    boolean present = existing.contains(name);
                    if (!present) {
                        Logger.d("TNAT_DB_UtilityFunctions", "CREATE MISSING TABLE: " + name);
                        present = DbTables.createTable(db, name, table.getCreateSql());
                        // The first table that cannot be created ends the loop with false; tables
                        // created before it are kept.
                        if (!present) {
                            Logger.d("TNAT_DB_UtilityFunctions", "ERROR CREATING MISSING TABLE: " + name);
                            return false;
                        }
                    }
                    i++;
                    // The outcome reflects the last table checked
                    result = present;
                }
            }
            return result;
        } catch (Exception e) {
            Logger.e("TNAT_DB_UtilityFunctions", "ERROR CREATING MISSING TABLE: " + e.getMessage(), "");
            return false;
        } finally {
            // Runs on every exit, including the early false return and the exception path.
            DatabaseUtilityFunctions.closeCursor(c);
        }
    }
}
