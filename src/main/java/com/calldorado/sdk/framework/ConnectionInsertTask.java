/*
 * Writes one connection snapshot to the connection table on whatever thread runs it, then
 * schedules follow-up tests. The run method checks, in order, that a database exists, that no
 * export or archive is running, the database size, and, for snapshots not taken at start, whether
 * a new connection should begin. Each of these checks after the first clears the shared inserting
 * flag and stops tests before returning. After an insert it stores the connection id in AppConfig.
 * On success it also caches the snapshot's network fields and a traffic byte baseline, then posts
 * a task to SdkHandler that picks which test to start.
 */
package com.calldorado.sdk.framework;

import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.Bundle;

import java.util.Locale;

final class ConnectionInsertTask implements Runnable {

    /**
     * Snapshot written by run; it is also read later by the task posted to SdkHandler, after run
     * has returned.
     */
    private final ConnectionSnapshot connResult;

    ConnectionInsertTask(ConnectionSnapshot connResult) {
        this.connResult = connResult;
    }

    @Override
    public final void run() {

        SQLiteDatabase db;
        // -1 marks that no id is known yet; the value is checked again once the insert bundle has
        // been read.
        int connId = -1;
        try {
            db = AppConfig.getDatabase();

            // Unlike the exits below, this one leaves the inserting flag and any running tests
            // untouched.
            if (db == null) {
                Logger.d("TNAT_DB_ConnInsert", "DB instance null. DB insert aborted.");
                return;
            }

            boolean midExport = AppConfig.isMidExport();
            boolean midArchive = AppConfig.isMidArchive();

            // No record is written while an export or archive is running. The inserting flag is
            // still cleared and stopTests still called on this path.
            if (midExport || midArchive) {
                String debugStr = "Mid export, not inserting CONNECTION record because of: " +
                        "midExport= " + midExport + " " +
                        "midArchive= " + midArchive;

                AppConfig.setInserting(false);
                Logger.d("TNAT_DB_ConnInsert", debugStr);
                AutomatedCollection.stopTests();
                return;
            }

            // A true result from the size check skips the insert entirely; the age computed from
            // the snapshot timestamp is not kept.
            if (DatabaseUtilityFunctions.checkDatabaseSize(AppConfig.getContext(), "TNData")) {
                DatabaseUtilities.getAgeSeconds(connResult.getTimestampSeconds());
                AppConfig.setInserting(false);
                AutomatedCollection.stopTests();
                return;
            }

            Logger.d("TNAT_DB_ConnInsert", "*** DB INSERT - CONN data ***");

            // A snapshot taken at start always inserts, after the open connection is closed. Any
            // other snapshot inserts only when shouldStartNewConnection agrees, and otherwise ends
            // like the guards above.
            if (!connResult.isFromStart()) {
                boolean insertNew = ConnectionTable.shouldStartNewConnection(connResult);

                if (!insertNew) {
                    AppConfig.setInserting(false);
                    AutomatedCollection.stopTests();
                    return;
                }

                DatabaseUtilities.getAgeSeconds(connResult.getTimestampSeconds());
            } else {
                AutomatedCollection.closeOpenConnection();
            }

            final Bundle bundle = InsertDataHelper.insertConnectionResult(connResult);
            connId = bundle.getInt("CONN_ID");

            // When the insert reports -1, the current row count of the connection table stands in
            // as the id, so 5 rows gives 5. An empty table gives 0, which is raised to 1, so the
            // id stored next is at least 1.
            if (connId == -1) {
                connId = DatabaseUtilityFunctions.getRowCount(db, DbTables.connectionTableName);

                if (connId == 0) {
                    connId = 1;
                }
            }

            AppConfig.setConnectionId(connId);

            // The end of the previous connection is recorded under connId - 1, so id 7 records
            // against 6. Id 1 has no earlier id and is skipped, as are start snapshots.
            if (!connResult.isFromStart() && connId != 1) {
                AutomatedCollection.insertPassiveTest(connResult.getTimestamp(),
                        true, TriggerType.ConnectionEnd, connId - 1, null);
            }

            AutomatedCollection.stopTests();
            AppConfig.setInserting(false);

            final ConnectionSnapshot result = connResult;
            final String printSuccess;

            // A bundle without the Success key counts as a failure, and the AppConfig fields below
            // then keep their earlier values.
            boolean success = bundle.getBoolean("Success", false);

            if (success) {
                printSuccess = "*** DB INSERT DONE: CONNECTION: SUCCESS ***";

                AppConfig.setConnectionType(result.getConnectionType().getRepNumber());
                AppConfig.setSsid(result.getSsid());
                AppConfig.setMccMnc(String.format(Locale.ENGLISH, "%s|%s",
                        result.getMobileCountryCode(), result.getMobileNetworkCode()));
                AppConfig.setTechnology(result.getTechnology());
                AppConfig.setCellType(result.getCellType());
                AppConfig.setCellId(result.getCellId());
                AppConfig.setLocationAreaCode(result.getLocationAreaCode());

                // Read back after setConnectionType above, so the branch uses the type that was
                // just stored.
                ConnectivityState type = AppConfig.getConnectionType();
                try {
                    if (UtilityFunctions.isWifiState(type)) {
                        AppConfig.setRxBytes(TrafficStats.getTotalRxBytes());
                        AppConfig.setTxBytes(TrafficStats.getTotalTxBytes());
                    } else {
                        if (UtilityFunctions.isMobileState(type)) {
                            AppConfig.setRxBytes(TrafficStats.getMobileRxBytes());
                            AppConfig.setTxBytes(TrafficStats.getMobileTxBytes());
                        } else {
                            // No network, so set to sentinel
                            SdkConfig.getLowSentinel();
                            AppConfig.setRxBytes(-32768L);
                            SdkConfig.getLowSentinel();
                            AppConfig.setTxBytes(-32768L);
                        }
                    }
                } catch (Exception e) {
                    // If reading the counters throws, both baselines get the same -32768 value
                    // that is used when there is no network.
                    SdkConfig.getLowSentinel();
                    AppConfig.setRxBytes(-32768L);
                    SdkConfig.getLowSentinel();
                    AppConfig.setTxBytes(-32768L);
                }
            } else {
                printSuccess = "*** DB INSERT DONE: CONNECTION: FAIL ***";
            }

            Logger.d("TNAT_DB_ConnInsert", printSuccess);

            final int finalConnId = connId;
            // Runs after this method returns, with the inserting flag already cleared; the id and
            // snapshot are captured as finals for this reason.
            SdkHandler.postTask(new Runnable() {
                @Override
                public void run() {
                    if (result.isFromStart()) {
                        TriggerType trigger = TriggerType.OnStart;
                        // A start snapshot uses OnServiceStart instead of OnStart when AppConfig
                        // reports the service as not running.
                        if (!AppConfig.isServiceRunning()) {
                            trigger = TriggerType.OnServiceStart;
                        }

                        AutomatedCollection.startQosTest(trigger, result.getTimestamp());
                    } else {
                        // Id 1 after an archive records a passive OnArchive test and resets the
                        // QoS timer. After an export it starts an OnExport test instead. With
                        // neither flag set, nothing is started.
                        if (finalConnId == 1) {
                            if (result.isAfterArchive()) {
                                AutomatedCollection.insertPassiveTest(System.currentTimeMillis(), true,
                                        TriggerType.OnArchive, finalConnId, null);
                                AutomatedCollection.resetQosTimerIfStopped();
                            } else if (result.isAfterExport()) {
                                AutomatedCollection.startQosTest(
                                        TriggerType.OnExport, result.getTimestamp());
                            }
                        } else {
                            AutomatedCollection.startQosTest(TriggerType.ConnectionChange,
                                    result.getTimestamp());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception from the steps above ends here after logging, and the inserting flag
            // is not cleared on this path.
            Logger.logError("TNAT_DB_ConnInsert", "Error during DB Insert.", e);
        }
    }
}
