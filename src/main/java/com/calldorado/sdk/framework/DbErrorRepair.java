/*
 * Repairs the SDK's database after a classified error by marking a failure in preferences, closing
 * and reopening the database, and applying a remedy chosen by the error type. It then checks the
 * reopened database and clears the mark only if those checks pass. handleDbError is the entry
 * point: it runs the repair, posts an SDK stop when monitoring is active and the repair failed,
 * and then clears the repair-running flag. Both helpers clear the shared AppConfig database
 * references before a reopen, and cleanTempFiles also wipes the database and leftover files.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

final class DbErrorRepair {
    private static boolean attemptRepair(Context context, DbError error) {
        SQLiteDatabase database;
        boolean opened;
        try {
            // The failure flag is set before anything else, so it stays set on every early false
            // return and on any exception; only the final success path clears it.
            PreferenceStorage.setDbFailure(context, true);
            resetDatabaseState();
            // opened holds whether the reopen worked, and several cases replace it with the result
            // of a later attempt.
            opened = DatabaseUtilities.initializeDatabase(false);
            switch (error) {
                // This case returns at once and skips the closing integrity checks.
                case NOT_DB_ERROR:
                    return true;
                case DB_SQL_EXCEPTION:
                    Logger.log("TNAT_DB_ErrorHandler", "DB_SQL_EXCEPTION:" + error.name());
                    // A failed first open gets one more reset, pause and retry.
                    if (!opened) {
                        resetDatabaseState();
                        opened = DatabaseUtilities.initializeDatabase(false);
                    }
                    // This returns false only when the database opened but both table creation and
                    // the sync check fail; every other outcome goes on to the common checks.
                    if (opened && !DatabaseUtilities.createMissingTables(AppConfig.getDatabase()) && !DatabaseUtilities.checkSyncStatus()) {
                        return false;
                    }
                    break;
                case DB_DISK_FULL:
                    Logger.log("TNAT_DB_ErrorHandler", "DB_DISK_FULL");
                    if (!opened || !DatabaseUtilities.checkSyncStatus()) {
                        // Passing false means no archive path is handed to the garbage-file
                        // cleanup.
                        cleanTempFiles(context, false);
                        opened = DatabaseUtilities.initializeDatabase(false);
                        break;
                    }
                    break;
                case DB_READ_ONLY:
                    Logger.log("TNAT_DB_ErrorHandler", "DB Disk is READ ONLY");
                    if (!opened) {
                        return false;
                    }
                    database = AppConfig.getDatabase();
                    // A writable database goes on to the common checks, which clear the repair flag.
                    if (!database.isReadOnly()) {
                        break;
                    } else {
                        return false;
                    }
                case DB_LOCKED:
                    Logger.log("TNAT_DB_ErrorHandler", "DB_LOCKED");
                    if (!opened) {
                        return false;
                    }
                    SQLiteDatabase lockedDatabase = AppConfig.getDatabase();
                    // Wait up to three seconds for the lock to be released
                    long deadline = System.currentTimeMillis() + 3000L;
                    while (System.currentTimeMillis() < deadline) {
                        try {
                            Thread.sleep(125);
                        } catch (InterruptedException e) {
                            Logger.log("TNAT_DB_ErrorHandler", "Thread Exception:" + e.getMessage());
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    // This checks only whether the calling thread holds the lock.
                    if (lockedDatabase.isDbLockedByCurrentThread()) {
                        Logger.log("TNAT_DB_ErrorHandler", "DB is still locked");
                        resetDatabaseState();
                        return false;
                    }
                    break;
                case DB_DISK_MALFORMED:
                case DB_DISK_IO_ERROR:
                case DB_CANTOPEN:
                case DB_SQL_CONSTRAINT_EXCEPTION:
                    Logger.log("TNAT_DB_ErrorHandler", "DB error:" + error.name());
                    // Passing true hands the TEMPZIP.zip path in the app's files directory to the
                    // cleanup.
                    cleanTempFiles(context, true);
                    opened = DatabaseUtilities.initializeDatabase(false);
                default:
                    break;
            }
            if (!opened) {
                return false;
            }
            database = AppConfig.getDatabase();
            if (database == null) {
                return false;
            }
            // A negative result from the emptiness check counts as a failed repair.
            if (DatabaseUtilityFunctions.checkDatabaseEmpty(database) < 0) {
                return false;
            }
            if (!database.isDatabaseIntegrityOk()) {
                return false;
            }
            PreferenceStorage.setDbFailure(context, false);
            return true;
        } catch (Exception e) {
            // After an exception, the method returns false and the failure flag stays set.
            Logger.logError("TNAT_DB_ErrorHandler", "Error during auto repair of DB.", "");
        }
        return false;
    }

    /**
     * Drops both shared references and closes the helper, then pauses 500 ms; an interrupt is
     * logged and re-flagged but does not stop the reset.
     */
    private static void resetDatabaseState() {
        AppConfig.setDatabaseHelper(null);
        AppConfig.setDatabase(null);
        DatabaseHelper.closeInstance();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Logger.log("TNAT_DB_ErrorHandler", "Thread Exception:" + e.getMessage());
            Thread.currentThread().interrupt();
        }
    }

    private static void cleanTempFiles(Context context, boolean keepArchive) {
        resetDatabaseState();
        // The database is reset before the file cleanup runs.
        UtilityFunctions.resetDatabase(context);
        String absolutePath = null;
        if (keepArchive) {
            absolutePath = new File(context.getFilesDir() + "/TEMPZIP.zip").getAbsolutePath();
        }
        if (!UtilityFunctions.deleteGarbageFiles(context, absolutePath)) {
            Logger.logWarning("TNAT_DB_ErrorHandler", "Temps not deleted.");
        }
    }

    protected static boolean handleDbError(Context context, DbError error) {
        boolean repaired = attemptRepair(context, error);
        // The stop runs later on the SDK handler, so this method returns before the stop happens.
        if (MonitorState.active && !repaired) {
            // The failure flag stays set, so the next start recreates the database; until then
            // the SDK stops.
            SdkHandler.postTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        AutomatedCollection.stopSdkWithPassiveTest(false, false);
                    } catch (Exception e) {
                        Logger.logError("TNAT_DB_ErrorHandler", "Error stopping the SDK after a failed DB repair.", "");
                    }
                }
            });
        }
        // The repair-running flag is cleared whether the repair succeeded or not.
        AppConfig.setDbRepairRunning(false);
        return repaired;
    }
}
