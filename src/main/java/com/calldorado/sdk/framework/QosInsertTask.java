/*
 * Saves one finished QOS snapshot to the database and then tells other components about it with a
 * local broadcast. The constructor only stores the snapshot, and run() does the work in order: it
 * stops if there is no database, skips the record during an export or archive, attaches throttling
 * history when asked to, inserts the record and broadcasts its times and flags. The static
 * broadcastQosData can also be called without a task. Any exception in run() is logged, and
 * nothing is broadcast after it.
 */
package com.calldorado.sdk.framework;

import android.content.Intent;

import java.util.Locale;

/**
 * Inserts a QOS result into the database and broadcasts the new data
 */
final class QosInsertTask implements Runnable {

    private static final String TAG = "TNAT_DB_QOSInsert";

    /**
     * The task holds this snapshot, and run() may write throttling fields into it before inserting
     * it.
     */
    private final NetworkSnapshot qosResult;

    QosInsertTask(NetworkSnapshot iQosResult) {
        this.qosResult = iQosResult;
    }

    /**
     * notifies other components that new Qos data was inserted
     *
     * @param iStartTime
     * @param iEndTime
     * @param tpRan
     * @param success
     */
    static void broadcastQosData(long iStartTime, long iEndTime, boolean tpRan, boolean success) {
        Logger.debug(TAG, "broadcast new QOS data ");
        // The action and the four extra keys all come from SdkConfig, so a receiver must use the
        // same getters to read the start time, end time, throughput flag and success flag.
        Intent intent = new Intent();
        intent.setAction(SdkConfig.getQosKey1());
        intent.putExtra(SdkConfig.getQosKey2(), iStartTime);
        intent.putExtra(SdkConfig.getQosKey3(), iEndTime);
        intent.putExtra(SdkConfig.getQosKey4(), tpRan);
        intent.putExtra(SdkConfig.getQosKey5(), success);

        LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(AppConfig.getContext());
        localBroadcaster.sendBroadcast(intent);
    }

    @Override
    public final void run() {

        try {
            // This returns before anything else, so a missing database means no insert and no
            // broadcast.
            if (AppConfig.getDatabase() == null) {
                Logger.debug(TAG, "DB instance null. DB insert aborted.");
                return;
            }

            boolean iMidExport = AppConfig.isMidExport();
            boolean iMidArchive = AppConfig.isMidArchive();
            // A record whose trigger is ExportStart is still stored while an export is running,
            // but an archive in progress still blocks it.
            if (qosResult.getTestTrigger() == TriggerType.ExportStart.getCode()) {
                iMidExport = false;
            }
            if (iMidExport || iMidArchive) {
                Logger.debug(TAG,
                        "Mid export, not inserting QOS record because of: " +
                                "midExport= " + iMidExport + " midArchive= " + iMidArchive);
                // Skipping the record also stops automated tests, and the method returns without a
                // broadcast.
                AutomatedCollection.stopTests();
                return;
            }

            if (AppConfig.getConfig().historicalsEnabled) {
                if (qosResult.getSpeedTestResult().getDownloadTPStatus() == TestStatus.COMPLETED.getCode()) {
                    // Index 0 holds the connectivity state's rep number and index 1 the mobile
                    // technology. History is attached only for a mobile state whose technology
                    // number is above UNKNOWN's.
                    int[] connection = ConnectionTable.getLastConnectionTypes(qosResult.getConnectionId());
                    ConnectivityState connectivityState = ConnectivityState.fromRepNumber(connection[0]);
                    if (UtilityFunctions.isMobileState(connectivityState)) {
                        int connectedMobileTechnology = connection[1];
                        if (connectedMobileTechnology > NetworkTechnology.UNKNOWN.getRepNumber()) {
                            qosResult.setThrottlingDetectionHistory(
                                    ThrottlingHistory.getRecentThroughput(connectedMobileTechnology,
                                            qosResult.getNrState()));
                            // This records the five throttling settings in use, in a fixed order,
                            // as a bracketed list such as "[a,b,c,d,e]".
                            qosResult.setThrottlingDetectionConfig(String.format(Locale.ENGLISH, "[%d,%d,%d,%d,%d]",
                                    AppConfig.getConfig().samplingPeriod,
                                    AppConfig.getConfig().numberOfEntriesPerTechnology,
                                    AppConfig.getConfig().timestampRoundToSeconds,
                                    AppConfig.getConfig().downloadThroughputRoundToKbps,
                                    AppConfig.getConfig().transceivedBytesRoundToBytes));
                        }
                    }
                }
            }

            Logger.debug(TAG, "*** DB INSERT - QOS data for:" + qosResult.getTestTrigger() + "***");

            boolean qosDbInsertResult = InsertDataHelper.insertQos(qosResult);

            Logger.debug(TAG, "*** DB INSERT DONE: QOS: " + (qosDbInsertResult ? "SUCCESS" : "FAIL") + " ***");

            // The broadcast is sent whether the insert succeeded or failed, so receivers cannot
            // assume the row exists.
            broadcastQosData(qosResult.getQosStartTime(), qosResult.getQosEndTime(),
                    qosResult.getSpeedTestResult().isDownloadTPPerformed(), qosResult.getSuccess());


        } catch (Exception e) {
            Logger.error(TAG, "Error during DB Insert.", e);
        }
    }

}
