/*
 * Inspects and empties the app's SQLite database and decides whether its on-disk size still allows
 * more data to be written. Table discovery reads sqlite_master and skips android_metadata and
 * sqlite_sequence. Row counts and last ids come from raw aggregate queries whose cursors are
 * closed in finally blocks through closeCursor. Failures are logged and turned into fallback
 * return values. checkDatabaseSize adds the database file size to the temp zip size, each divided
 * by Constants.BLOCK_SIZE, and compares the sum with the static soft and hard limits that
 * setLimits clamps. Crossing the hard limit marks a pending export in PreferenceStorage and
 * broadcasts it; the soft limit warns once until setWarningSent clears the flag.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

final class DatabaseUtilityFunctions {
    /**
     * Bounds for hardLimit, in the same block units that checkDatabaseSize produces by dividing
     * byte sizes by Constants.BLOCK_SIZE. hardLimit starts at the floor until setLimits changes
     * it.
     */
    private static final long MIN_HARD_LIMIT = SdkConfig.timeoutDelay;
    private static final long MAX_HARD_LIMIT = Constants.BLOCK_SIZE * 64;
    private static long hardLimit = MIN_HARD_LIMIT;

    private static final long MIN_SOFT_LIMIT = SdkConfig.retryDelay;
    /**
     * The gap is the distance between the minimum hard and minimum soft limits, and MAX_SOFT_LIMIT
     * keeps that same distance below the hard ceiling. For example, if the minimums were 100 and
     * 80, the gap would be 20, so a hard ceiling of 640 would cap the soft limit at 620.
     */
    private static final long SOFT_HARD_GAP = MIN_HARD_LIMIT - MIN_SOFT_LIMIT;
    private static final long MAX_SOFT_LIMIT = MAX_HARD_LIMIT - SOFT_HARD_GAP;
    private static long softLimit = MIN_SOFT_LIMIT;
    /**
     * Static and shared by all callers: it becomes true after the first soft-limit broadcast, and
     * only setWarningSent turns it back to false.
     */
    private static boolean warningSent = false;

    /**
     * Empties every table except android_metadata and sqlite_sequence; the tables themselves stay.
     * If reset_sqlite_sequence is true, sqlite_sequence gets its own DELETE first. The rows are
     * deleted through DatabaseHelper, not through db, and db is closed in the finally block, so the
     * caller must not use it afterwards.
     */
    protected static void clearDatabase(SQLiteDatabase db, boolean reset_sqlite_sequence) {
        Cursor cursor = null;
        try {
            if (reset_sqlite_sequence) {
                // In SQLite, removing the rows of sqlite_sequence makes AUTOINCREMENT ids in the
                // emptied tables start over.
                DatabaseHelper.executeOperation(null, "sqlite_sequence", "TUDBUtilityFunctions",
                        null, DatabaseHelper.DbOperation.DELETE, null, null);
            }
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            ArrayList<String> listOfTables = new ArrayList<>();
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    String name = cursor.getString(0);
                    if (!name.equals("android_metadata") && !name.equals("sqlite_sequence")) {
                        listOfTables.add(name);
                    }
                    cursor.moveToNext();
                }
            }
            // The cursor is released before the deletes run through DatabaseHelper. The second
            // closeCursor in finally is harmless because closeCursor skips cursors that are
            // already closed.
            closeCursor(cursor);
            if (listOfTables.size() > 0) {
                Iterator it = listOfTables.iterator();
                while (it.hasNext()) {
                    // Each table is emptied by its own call. An exception on one table ends the
                    // loop, leaves the later tables untouched, and is only logged.
                    DatabaseHelper.executeOperation(null, (String) it.next(),
                            "TUDBUtilityFunctions", null, DatabaseHelper.DbOperation.DELETE, null, null);
                }
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.highCode, "TUDBUtilityFunctions",
                    "Clear DB failed: " + e.getMessage(), e);
        } finally {
            closeCursor(cursor);
            if (db != null) {
                db.close();
            }
        }
    }

    // Returns 1 if all data tables are empty, 0 if one of them has rows, -1 if there are no data tables
    // or the query failed, and -2 if the database has fewer than 3 tables.
    protected static int checkDatabaseEmpty(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            // The count includes android_metadata and sqlite_sequence, so the threshold of 3
            // applies to all tables, not only data tables.
            if (cursor == null || cursor.getCount() < 3) {
                SdkRegistry.log(LogLevel.WARNING.highCode, "TUDBUtilityFunctions",
                        "DB contains: less than 3 tables but should have 7 tables.", null);
                closeCursor(cursor);
                return -2;
            }

            // Get the tables of the database
            ArrayList tableNames = new ArrayList();
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(0);
                    if (!name.equals("android_metadata") && !name.equals("sqlite_sequence")) {
                        tableNames.add(name);
                    }
                    cursor.moveToNext();
                }
            }
            closeCursor(cursor);
            if (tableNames.size() <= 0) {
                // No data tables
                return -1;
            }
            Iterator it = tableNames.iterator();
            while (it.hasNext()) {
                // The loop stops at the first table with rows. Because getRowCount returns 0 when
                // its query fails, a table that cannot be read counts as empty here.
                int rowCount = getRowCount(database, (String) it.next());
                if (rowCount > 0) {
                    // If one has rows, not empty
                    return 0;
                }
            }
            return 1;
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUDBUtilityFunctions",
                    "Is DB Empty query failed: " + e.getMessage(), e);
            return -1;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns MAX(_id) of the table, or -1 when the query throws or yields no row. The table name
     * is concatenated into the SQL, so it must be a table name and never a user value.
     */
    protected static int getLastRecordId(SQLiteDatabase database, String databaseTable) {
        String aggregate = "SELECT MAX(_id) FROM ";

        Cursor cursor = null;
        int id = -1;
        String query = aggregate + databaseTable;
        try {
            Cursor queryCursor = database.rawQuery(query, null);
            cursor = queryCursor;
            if (queryCursor != null && queryCursor.moveToNext()) {
                id = queryCursor.getInt(0);
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUDBUtilityFunctions",
                    "Get Last Record from table failed: " + databaseTable + " msg:" + e.getMessage(), e);
        } finally {
            closeCursor(cursor);
        }
        return id;
    }

    /**
     * Returns COUNT(*), or 0 when the query throws or returns no row, so a result of 0 cannot tell
     * an empty table from a failed query.
     */
    protected static int getRowCount(SQLiteDatabase database, String databaseTable) {
        Cursor cursor = null;
        int itemCount = 0;

        try {
            Cursor rawQuery = database.rawQuery(new StringBuilder("SELECT COUNT(*) FROM ").append(databaseTable).toString(), null);
            cursor = rawQuery;
            if (rawQuery != null) {
                if (rawQuery.moveToNext()) {
                    itemCount = rawQuery.getInt(0);
                }
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUDBUtilityFunctions",
                    "Get Total count from table ".concat(String.valueOf(databaseTable)) + " failed: " + e.getMessage(), e);
        } finally {
            closeCursor(cursor);
        }
        return itemCount;
    }

    /**
     * File.length() gives 0 for a missing file, so a database that does not exist yet adds nothing
     * to the size check.
     */
    private static long getDatabaseSize(Context cont, String databaseName) {
        File myDatabase = cont.getDatabasePath(databaseName);
        return myDatabase.length();

    }

    /**
     * ConnectionEnd, ExportStart and OnStop skip checkDatabaseSize entirely, so they never trigger
     * the pending-export flag or the broadcasts. Every other trigger proceeds only while the hard
     * limit has not been reached.
     */
    protected static boolean isAllowedToProceed(TriggerType triggerType, Context cont, String databaseName) {
        boolean allowedToProceed = true;
        if (triggerType != TriggerType.ConnectionEnd && triggerType != TriggerType.ExportStart
                && triggerType != TriggerType.OnStop) {
            allowedToProceed = !checkDatabaseSize(cont, databaseName);
        }
        return allowedToProceed;
    }

    protected static boolean checkDatabaseSize(Context cont, String databaseName) {

        // The file sizes are in bytes and the limits in kilobytes.
        long zipSize = UtilityFunctions.getTempZipSize(cont) / Constants.BLOCK_SIZE;
        long dbSize = getDatabaseSize(cont, databaseName) / Constants.BLOCK_SIZE;

        // Unlike the soft warning, the hard-limit broadcast is sent on every call at or above the
        // limit. It returns true so that isAllowedToProceed refuses the operation.
        if (dbSize + zipSize >= hardLimit) { // Approaching MAX size, pending export required.
            // The flag is written with AppConfig.getContext(), not with cont, so it depends on
            // AppConfig already holding a context.
            PreferenceStorage.setPendingExport(AppConfig.getContext(), true);
            sendLimitBroadcast(cont, true);

            return true;
        } else if (dbSize + zipSize >= softLimit) { // Approaching soft limit, send the warning once.
            if (!warningSent) {
                sendLimitBroadcast(cont, false);
                warningSent = true;
            }
            return false;
        }
        return false;
    }

    /**
     * Setting this to false lets the next soft-limit crossing broadcast its warning again.
     */
    protected static void setWarningSent(boolean warnSent) {
        warningSent = warnSent;
    }

    /**
     * The extra is true for a hard-limit (pending export) event and false for a soft warning. The
     * intent goes through LocalBroadcaster, so only receivers registered with it get the event.
     */
    private static void sendLimitBroadcast(Context cont, boolean pending) {
        Intent intent = new Intent();
        intent.setAction("tusdk_1");
        intent.putExtra("tusdk_2", pending);
        LocalBroadcaster.getInstance(cont).sendBroadcast(intent);
    }

    /**
     * The hard limit is clamped first because the soft cap is computed from the clamped hard
     * limit. The warnings log the requested value, since hardLimit or softLimit still holds it
     * when the message is built.
     */
    protected static void setLimits(long newSoftLimit, long newHardLimit) {
        hardLimit = newHardLimit;
        if (newHardLimit < MIN_HARD_LIMIT) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDBUtilityFunctions", "Hard limit " + hardLimit
                    + " less than minimum " + MIN_HARD_LIMIT, null);
            hardLimit = MIN_HARD_LIMIT;
        } else if (newHardLimit > MAX_HARD_LIMIT) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDBUtilityFunctions", "Hard limit " + hardLimit
                    + " greater than maximum " + MAX_HARD_LIMIT, null);
            hardLimit = MAX_HARD_LIMIT;
        }
        softLimit = newSoftLimit;
        if (newSoftLimit < MIN_SOFT_LIMIT) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDBUtilityFunctions", "Soft limit " + softLimit
                    + " less than minimum " + MIN_SOFT_LIMIT, null);
            softLimit = MIN_SOFT_LIMIT;
        } else {
            // The soft limit stays at least SOFT_HARD_GAP below the hard limit. For example, with
            // a clamped hard limit of 500 and a gap of 20, a requested soft limit of 495 becomes
            // 480. A value below MIN_SOFT_LIMIT takes the first branch instead and is raised
            // without being compared to this cap.
            long softLimitMax = Math.min(MAX_SOFT_LIMIT, hardLimit - SOFT_HARD_GAP);
            if (softLimit > softLimitMax) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDBUtilityFunctions", "Soft limit " + softLimit
                        + " greater than maximum " + softLimitMax, null);
                softLimit = softLimitMax;
            }
        }
    }


    /**
     * Accepts a null or already closed cursor, and an exception from close() is logged at debug
     * level instead of being thrown, so callers can use it in finally blocks.
     */
    static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.DEBUG.lowCode, "TUDBUtilityFunctions",
                        "Exception during cursor closure.", e);
            }
        }
    }
}
