/*
 * Serialises database access for the SDK behind one lock and, when the stored schema version
 * differs from BuildInfo.getDbVersion(), rebuilds the database on a background task. Callers go
 * through executeOperation, which takes dbLock, fetches the database from AppConfig and dispatches
 * on DbOperation. Before writing, the insert paths check the version and the upgradeRunning flag,
 * and call scheduleUpgrade instead of writing when either disagrees. The upgrade task takes the
 * same dbLock while it detaches the database and closes the singleton helper, so that step never
 * overlaps an operation. The helper itself is a lazily built singleton whose open-helper callbacks
 * create the tables or pass version changes to AutomatedCollection.
 */
package com.calldorado.sdk.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.List;

final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Singleton built by getInstance under instanceLock and cleared by closeInstance; volatile so
     * other threads see the cleared value.
     */
    private volatile static DatabaseHelper instance = null;
    /**
     * Set from the moment scheduleUpgrade posts its task until that task finishes or fails; while
     * it is set, both insert paths return -2 without writing.
     */
    private volatile static boolean upgradeRunning = false;
    /**
     * Takes the result of recreateDatabase; once it is true, scheduleUpgrade posts nothing more,
     * since no shown code resets it.
     */
    private volatile static boolean upgradeSucceeded = false;
    private static Object instanceLock = new Object();
    /**
     * Held for the whole of each executeOperation call and by the upgrade task while it detaches
     * the database, so an operation never runs against the database that task is closing.
     */
    private static Object dbLock = new Object();

    /**
     * Selects the branch in executeOperation; EXPORT copies a file rather than touching a table.
     */
    enum DbOperation {
        INSERT,
        UPDATE,
        DELETE,
        EXPORT,
        INSERT_BATCH
    }


    /**
     * Fixed database name with the schema version from BuildInfo; on open, SQLiteOpenHelper
     * compares that version with the stored one to choose onCreate, onUpgrade or onDowngrade.
     */
    private DatabaseHelper(Context context) {
        super(context, "TNData", null, BuildInfo.getDbVersion());
    }

    protected static DatabaseHelper getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                // Uses the application context, so the long-lived singleton does not keep the
                // caller's context alive.
                instance = new DatabaseHelper(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Closes and forgets the singleton so the next getInstance builds a fresh helper; it returns
     * false only when close throws, after logging, and in that case instance stays set.
     */
    protected static boolean closeInstance() {
        try {
            if (instance != null) {
                instance.close();
                instance = null;
            }
            return true;
        } catch (Exception ex) {
            Logger.error("TNAT_DB_Helper", "DB ERROR:", ex.getMessage());
            return false;
        }
    }

    /**
     * Runs the given operation on the shared database; returns -1 when no database is available.
     */
    static long executeOperation(ContentValues values, String TABLE_NAME, String PLAN_TAG,
                                 String selection, DbOperation dbOperation,
                                 File[] files, List<ContentValues> resultsList) {
        // The whole dispatch runs under dbLock, so operations from different threads run one at a
        // time.
        synchronized (dbLock) {
            SQLiteDatabase database = AppConfig.getDatabase();
            // With no database in AppConfig, every operation returns -1, EXPORT included.
            if (database != null) {
                switch (dbOperation) {
                    case INSERT:
                        return insertRow(values, TABLE_NAME, PLAN_TAG, database);
                    case UPDATE:
                        // UPDATE and DELETE return the affected row count; selection is passed
                        // with no bound arguments, so any values must already be written into it.
                        return database.update(TABLE_NAME, values, selection, null);
                    case DELETE:
                        return database.delete(TABLE_NAME, selection, null);
                    case EXPORT:
                        // files must hold at least two entries, source first and target second; a
                        // successful copy maps to 1 and a failed one to -1.
                        return UtilityFunctions.copyFile(files[0], files[1]) ? 1 : -1;
                    case INSERT_BATCH:
                        return insertBatchRows(resultsList, TABLE_NAME, PLAN_TAG, database);
                    default:
                        return -1;
                }
            } else {
                return -1;
            }
        }
    }

    /**
     * @param resultsList list to batch into database
     * @param tableName   TableName to insert into
     * @param planTag     TAG to be used as logs first identifier
     * @param database    SqliteDatabase object
     * @return 1 = success, -1 = error, -2 = db upgrade scheduled.
     */
    private static long insertBatchRows(List<ContentValues> resultsList, String tableName, String planTag,
                                        SQLiteDatabase database) {
        try {
            // A stored version that differs from the build's version, or an upgrade already in
            // progress, blocks the write: the rows are dropped and -2 is returned after
            // scheduleUpgrade.
            if (database.getVersion() == BuildInfo.getDbVersion() && !upgradeRunning) {
                int isEmpty = DatabaseUtilityFunctions.checkDatabaseEmpty(database);

                // checkDatabaseEmpty results of -1 and -2 are treated as errors; any other value
                // lets the batch go ahead.
                if (isEmpty != -2 && isEmpty != -1) {
                    /*
                     * Opens a database transaction
                     */
                    database.beginTransaction();

                    // All rows go into one transaction; insert returns -1 on a failed row rather
                    // than throwing, and that result is not checked, so one bad row does not stop
                    // the rest.
                    for (int i = 0; i < resultsList.size(); i++) {
                        database.insert(tableName, null, resultsList.get(i));
                    }

                    // Marks the transaction for commit; if an exception skips this line, the
                    // endTransaction in finally rolls back every row of the batch.
                    database.setTransactionSuccessful();
                } else {
                    Logger.warn(planTag, "Error during obtaining DB tables insertBatch !isEmpty = " + String.valueOf(isEmpty));
                    return -1;
                }
            } else {
                scheduleUpgrade();
                return -2;
            }
        } catch (SQLException e) {
            Logger.error(planTag, "Exception during insertBatch row in DB table1 " + planTag, e);
            return -1;
        } catch (Exception e) {
            Logger.error(planTag, "Exception during insertBatch row in DB table2 " + planTag, e);
            return -1;
        } finally {
            // Runs on every exit, including the -1 and -2 returns where no transaction was begun,
            // hence the inTransaction guard.
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }

        // Reached only after a committed batch; an empty list also commits and returns 1.
        return 1;
    }

    /***
     * Inserts one row into the given table
     * @param values content values to be inserted
     * @param tableName table name where to insert the values to
     * @param planTag tag used for logging
     * @param database SQLiteDatabase object
     * @return the new row id, -1 = err, -2 = db upgrade scheduled
     */
    private static long insertRow(ContentValues values, String tableName, String planTag, SQLiteDatabase database) {
        // Stays -1 when the tables check fails or an exception is caught, so callers get -1 in
        // both cases.
        long returnValue = -1;
        try {
            if (database.getVersion() == BuildInfo.getDbVersion() && !upgradeRunning) {
                int isEmpty = DatabaseUtilityFunctions.checkDatabaseEmpty(database);

                if (isEmpty != -2 && isEmpty != -1) {
                    // insertOrThrow reports most failures as SQLException, which is caught below;
                    // a -1 return is logged as well.
                    if ((returnValue = database.insertOrThrow(tableName, null, values)) == -1) {
                        Logger.warn(planTag, "Error inserting row in DB table - (db.insertOrThrow)");
                    }
                } else {
                    Logger.warn(planTag, "Error during obtaining DB tables! isEmpty = " + String.valueOf(isEmpty));
                }
            } else {
                scheduleUpgrade();
                return -2;
            }
        } catch (SQLException e) {
            Logger.error(planTag, "Exception during inserting row in DB table1 " + planTag, e);
        } catch (Exception e) {
            Logger.error(planTag, "Exception during inserting row in DB table2 " + planTag, e);
        }
        return returnValue;
    }

    /**
     * Starts the upgrade task, upgradeRunning and upgradeSucceeded are checked to avoid several runnables from starting
     */
    protected static void scheduleUpgrade() {
        // While a task is pending, or after a successful rebuild, repeated calls post nothing.
        if (!upgradeRunning && !upgradeSucceeded) {
            upgradeRunning = true;
            SdkHandler.postTask(new Runnable() {
                @Override
                public void run() {
                    // Order matters: collection is stopped first, then the database is detached
                    // and closed under dbLock, then rebuilt, and only after success is the SDK
                    // restarted.
                    try {
                        /* Stops NAT */
                        AutomatedCollection.stopNat(false, false, false, true);

                        /* Releases database and DatabaseHelper */
                        synchronized (dbLock) {
                            // Both AppConfig references are cleared before the helper closes,
                            // inside dbLock, so the detach falls between operations rather than
                            // inside one.
                            AppConfig.setDatabaseHelper(null);
                            AppConfig.setDatabase(null);
                            DatabaseHelper.closeInstance();
                        }

                        /* Recreates the database */
                        upgradeSucceeded = DatabaseUtilities.recreateDatabase();

                        /* Start NAT */
                        upgradeRunning = false;
                        // upgradeRunning is cleared whether or not recreation worked; after a
                        // failure upgradeSucceeded stays false, so a later insert that finds a
                        // version mismatch schedules another attempt.
                        if (upgradeSucceeded) {
                            AutomatedCollection.startSdk(false);
                        }
                        Logger.debug("TNAT_DB_Helper", "DB UPGRADE COMPLETED WITH RESULT: " + upgradeSucceeded);

                    } catch (Exception ex) {
                        // Any exception also clears upgradeRunning so a new attempt can be
                        // scheduled; upgradeSucceeded keeps whatever value it held.
                        upgradeRunning = false;
                        Logger.error("TNAT_DB_Helper", "DB UPGRADE FAILED.", ex);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Called by SQLiteOpenHelper when the database is first created; the schema comes from
        // DbTables.
        DbTables.createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("TNAT_DB_Helper", "DB HELPER attempt to upgrade");
        try {
            // Upgrade and downgrade both hand the open database to checkAppVersionUpdate;
            // exceptions are logged and swallowed so the open still completes.
            AutomatedCollection.checkAppVersionUpdate(true, db);
        } catch (Exception e) {
            Logger.error("TNAT_DB_Helper", "Failure to upgrade.", e);
        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Logger.debug("TNAT_DB_Helper", "SQLITE DB opened");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("TNAT_DB_Helper", "SQLITE DB downgraded");
        try {
            // Overriding onDowngrade replaces SQLiteOpenHelper's default, which throws when the
            // version goes down, with the same handling as onUpgrade.
            AutomatedCollection.checkAppVersionUpdate(true, db);
        } catch (Exception e) {
            Logger.error("TNAT_DB_Helper", "Failure to downgrade.", e);
        }
    }
}
