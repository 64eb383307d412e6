/*
 * Runs one database export on a worker thread and reports the outcome through a local broadcast.
 * It first refreshes the deployment key, then asks AutomatedCollection whether an export is due.
 * When the QoS table holds rows, it closes or reuses a connection record, may record an
 * export-start passive test, stamps the device record, and on newer Android versions closes the
 * database before DatabaseExporter runs. Afterwards it reopens the database, clears it if the
 * exporter requested that, updates the last-export and failure preferences, and may reschedule the
 * export timer. Once set, the export-in-progress flag is cleared on every exit path, but a null
 * database or an exception ends the run without a broadcast.
 */
package com.calldorado.sdk.framework;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

/*package*/ final class ExportRunnable implements Runnable {

    // Start of export
    private boolean start;
    /**
     * forced and firstTimer are only passed to isExportDue. start also suppresses the export-start
     * passive test and the failure handling, and is echoed in the broadcast as fromStart.
     */
    private boolean firstTimer;
    private boolean forced;

    /*package*/ ExportRunnable(boolean forced, boolean start, boolean firstTimer) {
        this.forced = forced;
        this.start = start;
        this.firstTimer = firstTimer;

    }

    // Broadcasts the export result, whether it was scheduled from start, and whether the DB was cleared.
    /*package*/
    static void sendExportResult(boolean exportResult, boolean fromStart, boolean dbClearedAfterExport) {
        Intent local = new Intent();
        // Receivers must match the action string and the three extra keys exactly.
        local.setAction("tusdk_6");
        local.putExtra("tusdk_3", exportResult);
        local.putExtra("tusdk_4", fromStart);
        local.putExtra("tusdk_5", dbClearedAfterExport);
        LocalBroadcaster.getInstance(AppConfig.getContext()).sendBroadcast(local);
    }

    @Override
    public final void run() {
        try {

            // A true result aborts before any export state is touched and reports failure.
            if (DeploymentKeyRegistration.checkAndRefreshDK(AppConfig.getContext())) {
                sendExportResult(false, start, false);
                return;
            }

            if(AutomatedCollection.isExportDue(forced, start, firstTimer)) {

                // The in-progress flag is raised and running tests are cancelled before the
                // database is read or closed.
                AppConfig.setExportInProgress(true);
                AutomatedCollection.resumeTests();
                TestHelpers.setCancelled(true);

                // A true value means the table is empty. In that case the connection,
                // passive-test, device-record and close steps are skipped, and the flag is passed
                // to the exporter.
                boolean telephonyTable = DatabaseUtilities.isTableEmpty(QosTable.TABLE_NAME);
                int connectionIdToInsert = -1;
                long timestampMillisToInsert;
                long timestampSecondsToInsert;
                if (!telephonyTable) {
                    timestampMillisToInsert = System.currentTimeMillis();

                    timestampSecondsToInsert = UtilityFunctions.toUnixSeconds(timestampMillisToInsert);

                    // Close an open connection record, otherwise reuse the last connection id
                    if (ConnectionTable.isConnectionOpen()) {
                        // The low sentinel signals that the end timestamp could not be written.
                        // The export is then abandoned and the flag lowered before returning.
                        connectionIdToInsert = ConnectionTable.updateEndTimestamp(timestampSecondsToInsert);
                        if (connectionIdToInsert == SdkConfig.getLowSentinel()) {
                            AppConfig.setExportInProgress(false);
                            sendExportResult(false, start, false);
                            return;
                        }
                    } else {
                        connectionIdToInsert = ConnectionTable.getLastConnectionId();
                    }

                    // The export-start passive test is recorded only for exports not triggered
                    // from start, and only while monitoring runs.
                    if (!start && MonitorState.isRunning()) {
                        AutomatedCollection.insertPassiveTest(timestampMillisToInsert, true, TriggerType.ExportStart, connectionIdToInsert, null);
                    }

                    long nowForDeviceRecordSeconds = UtilityFunctions.toUnixSeconds(System.currentTimeMillis());

                    DeviceRecordBuilder.setTimestamp(nowForDeviceRecordSeconds);

                    // API levels above 27 (Android 9 onward) close the database before export.
                    // initializeDatabase reopens it afterwards.
                    if (Build.VERSION.SDK_INT > 27) {
                        Logger.logDebug("TNAT_SDK_ExportHelper", "CLOSING DB FOR EXPORT AT: " + System.currentTimeMillis());
                        AppConfig.getDatabase().close();
                    }
                }


                // The pending marker is set before the export and cleared only after any clearing.
                // A run that dies in between leaves it set.
                PreferenceStorage.setDbCleanupPending(AppConfig.getContext(), true);

                // The stored last-export time is in milliseconds, so it is converted to seconds
                // for the exporter.
                long lastExportTimeSeconds = UtilityFunctions.toUnixSeconds(PreferenceStorage.getLastExportTime(AppConfig.getContext()));
                Bundle bundle = DatabaseExporter.exportDatabase(AppConfig.getContext(), "TNData", AppConfig.getDeploymentKey(), telephonyTable, lastExportTimeSeconds);

                // Missing keys default to false, so a bundle without them reads as a failed export
                // with no connectivity issue and no clear request.
                boolean exportResult = bundle.getBoolean("Export_Result_Flag", false);
                boolean connectivityIssue = bundle.getBoolean("CONNECTIVITY_ISSUE_Flag", false);
                boolean databaseCleared = bundle.getBoolean("DB_CLEAR_REQUEST_Flag", false);

                // the export may have closed the database; it is cleared through a reopened one
                DatabaseUtilities.initializeDatabase(false);
                SQLiteDatabase db = AppConfig.getDatabase();
                if (databaseCleared && db != null) {
                    DatabaseUtilityFunctions.clearDatabase(db, true);
                    // Clearing may replace the database, so the reference is fetched again.
                    db = AppConfig.getDatabase();
                }
                PreferenceStorage.setDbCleanupPending(AppConfig.getContext(), false);
                AppConfig.setExportInProgress(false);
                timestampMillisToInsert = System.currentTimeMillis();
                timestampSecondsToInsert = UtilityFunctions.toUnixSeconds(timestampMillisToInsert);
                // With no database, the run ends without updating preferences or broadcasting.
                // Both flags were already cleared.
                if (db == null) {
                    return;
                }

                AutomatedCollection.checkDeviceInfoNeeded(timestampSecondsToInsert);

                if (exportResult) {
                    // The success time is stored in milliseconds. After a previous failure, the
                    // first success is marked and the export timer is rescheduled.
                    PreferenceStorage.setLastExportTime(AppConfig.getContext(), timestampMillisToInsert);
                    DatabaseUtilityFunctions.setWarningSent(false);
                    if (PreferenceStorage.isLastExportFailed(AppConfig.getContext())) {
                        PreferenceStorage.setLastExportFailed(AppConfig.getContext(), false);
                        PreferenceStorage.setFirstSuccessExportAfterFail(AppConfig.getContext(), true);

                        AutomatedCollection.scheduleExportTimer(true, false);
                    } else {
                        PreferenceStorage.setFirstSuccessExportAfterFail(AppConfig.getContext(), false);
                    }
                } else if (MonitorState.isRunning() && !start) {
                    if(!telephonyTable) {
                        ConnectionTable.resetEndTimestamp();
                    }
                    if (connectivityIssue) {
                        AutomatedCollection.scheduleExportTimer(true, false);
                        PreferenceStorage.setLastExportFailed(AppConfig.getContext(), true);
                    }
                }
                if (!exportResult) {
                    Logger.logInfo("TNAT_SDK_ExportHelper", "Export failed! Conn issue: " + connectivityIssue);
                }
                sendExportResult(exportResult, start, databaseCleared);
            } else {
                // An export that is not due still gets a failure broadcast, so listeners always
                // hear back on this path.
                sendExportResult(false, start, false);
            }
        } catch (Exception ex) {
            Logger.logError("TNAT_SDK_ExportHelper", "Exception in ExportRunnable.", ex);
            // Only the in-progress flag is reset here; no result is broadcast.
            AppConfig.setExportInProgress(false);
        }
    }


}
