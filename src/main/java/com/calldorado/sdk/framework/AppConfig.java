/*
 * Static fields behind package-private getters and setters, read and written from several SDK
 * threads. Volatile makes each single write visible to other threads. Apart from reset, every
 * method touches at most one field. init must run before getDatabasePath, getStandbyBucket or
 * init's own key lookup, which all use the stored context. Work leaves through three executors:
 * one ordered single-thread executor and two on-demand cached pools.
 */
package com.calldorado.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide state of the collection SDK: the application context, the current config snapshot,
 * the open database, the timers and executors, and the last connection seen. Every member is
 * static; reset() clears what one run of the SDK leaves behind.
 */
final class AppConfig
{
    /**
     * Volatile so a context set on one thread is seen by the executor and receiver threads.
     */
    private static volatile Context context;
    private static volatile ConfigurationContainer config;
    private static volatile SQLiteDatabase database;
    private static volatile DatabaseHelper databaseHelper;
    private static volatile DscUpdateManager dscUpdateManager;
    private static volatile GoogleLocationService locationService;
    /**
     * The empty string, not null, until init reads the stored key.
     */
    private static volatile String deploymentKey = "";
    private static volatile String resettableId = "";
    /**
     * Created eagerly, so the timer getters return a Timer even before any setter runs; reset
     * leaves both timers as they are.
     */
    private static Timer exportTimer = new Timer();
    private static Timer qosTimer = new Timer();
    /**
     * Null until createWifiScanReceiver runs, and null again after reset.
     */
    private static BroadcastReceiver wifiScanReceiver;

    /**
     * One worker thread, so tasks handed to getExecutor, such as the Wi-Fi scan inserts, run one
     * at a time in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("TUExec"));
    /**
     * Cached pools start threads on demand and reuse idle ones.
     */
    private static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("TUBg"));
    private static final ExecutorService networkExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("TUNet"));

    private static volatile boolean serviceRunning;
    private static volatile boolean dataCollectionEnabled;
    /**
     * reset clears the export, archive and insert flags but leaves serviceRunning,
     * dataCollectionEnabled and the repair, error, empty-table and logging flags as they are.
     */
    private static volatile boolean exportInProgress;
    private static volatile boolean archivingInProgress;
    private static volatile boolean inserting;
    private static volatile boolean handlingDbError;
    private static volatile boolean dbRepairRunning;
    private static volatile boolean connectionTableEmpty;
    private static volatile boolean loggingReady;

    /**
     * The last connection stored: its row id, time, type, technology and cell.
     */
    private static volatile int connectionId = -1;
    private static volatile long lastConnectionTime;
    private static volatile ConnectivityState connectionType = ConnectivityState.UNKNOWN;
    private static volatile NetworkTechnology networkTechnology = NetworkTechnology.UNKNOWN;
    private static volatile ResultCodes.CellType cellType = ResultCodes.CellType.UNKNOWN;
    private static volatile long cellId;
    private static volatile int locationAreaCode;
    /**
     * "|" is the empty value, an empty MCC and MNC around the separator, so getRegisteredPlmn
     * gives "" for it.
     */
    private static volatile String mccMnc = "|";
    private static volatile String ssid = "";
    /**
     * Starts as the code of NOT_PERFORMED.
     */
    private static volatile int nrBearer = ResultCodes.NrBearerResult.NOT_PERFORMED.getCode();
    private static volatile int serviceStateTimestamp;
    private static volatile int dataStateTimestamp;
    private static volatile long lastDeviceDate;
    private static volatile long cutoffTimestamp;

    /**
     * Traffic counters: the totals when collection started and the last sample.
     */
    private static volatile long rxBytes;
    private static volatile long txBytes;
    private static volatile long lastRxBytes;
    private static volatile long previousTimeA;
    private static volatile long previousTimeB;
    /**
     * Stays -1 until the first setCpuLoad.
     */
    private static volatile double cpuLoad = -1;

    /**
     * Row ids of the last QoS and video records.
     */
    private static volatile int pendingQosId = -1;
    /**
     * Two slots, both -1 until set. getQosConnectionIds hands out this same array, so a caller
     * writing into it changes the shared value. reset swaps in a fresh array rather than writing
     * into the old one.
     */
    private static volatile int[] qosConnectionIds = new int[]{-1, -1};
    private static volatile int videoStartId = -1;
    private static volatile int videoEndId = -1;
    private static volatile long videoStartTime;
    private static volatile long videoEndTime;
    private static volatile int nrSupportCheckState;

    private AppConfig() {
    }

    /**
     * The context is set first because the key lookup reads the field; the key lookup gets
     * whatever setContext stored, null included.
     */
    static void init(Context ctx) {
        setContext(ctx);
        deploymentKey = PreferenceStore2.getDeploymentKey(context);
    }

    /**
     * Clears only per-run state. It keeps the context, location service, deployment key, timers,
     * executors and the listed collection flags. It also keeps the cell, Mcc/Mnc, SSID, traffic,
     * timestamp, video-time and NR-check values.
     */
    static void reset() {
        config = null;
        database = null;
        databaseHelper = null;
        dscUpdateManager = null;
        wifiScanReceiver = null;
        exportInProgress = false;
        archivingInProgress = false;
        inserting = false;
        connectionId = -1;
        lastConnectionTime = 0;
        connectionType = ConnectivityState.UNKNOWN;
        networkTechnology = NetworkTechnology.UNKNOWN;
        cellType = ResultCodes.CellType.UNKNOWN;
        pendingQosId = -1;
        qosConnectionIds = new int[]{-1, -1};
        videoStartId = -1;
        videoEndId = -1;
    }

    static Context getContext() {
        return context;
    }

    static void setContext(Context ctx) {
        // Stores the application context when there is one, so the static field does not keep an
        // activity alive; null clears the field.
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }

    static ConfigurationContainer getConfig() {
        return config;
    }

    static void setConfig(ConfigurationContainer configuration) {
        config = configuration;
    }

    static SQLiteDatabase getDatabase() {
        return database;
    }

    static void setDatabase(SQLiteDatabase db) {
        database = db;
    }

    static boolean isDatabaseOpen() {
        // False when no database was set or when it has been closed.
        return database != null && database.isOpen();
    }

    static DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    static void setDatabaseHelper(DatabaseHelper helper) {
        databaseHelper = helper;
    }

    static String getDatabasePath() {
        // With a null context this throws NullPointerException; otherwise "TNData" is resolved in
        // the app's database directory.
        return context.getDatabasePath("TNData").getAbsolutePath();
    }

    static DscUpdateManager getDscUpdateManager() {
        return dscUpdateManager;
    }

    static void setDscUpdateManager(DscUpdateManager manager) {
        dscUpdateManager = manager;
    }

    static GoogleLocationService getLocationService() {
        return locationService;
    }

    static void setLocationService(GoogleLocationService service) {
        locationService = service;
    }

    static String getDeploymentKey() {
        // A null set through setDeploymentKey comes back as "", so callers never see null.
        return deploymentKey == null ? "" : deploymentKey;
    }

    static void setDeploymentKey(String key) {
        deploymentKey = key;
    }

    static void setResettableId(String id) {
        resettableId = id;
    }

    static Executor getExecutor() {
        return executor;
    }

    static ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    static ExecutorService getNetworkExecutor() {
        return networkExecutor;
    }

    /**
     * The timer accessors are synchronized on the AppConfig class, so a get cannot interleave with
     * a set of the same timers.
     */
    static synchronized Timer getExportTimer() {
        return exportTimer;
    }

    static synchronized void setExportTimer(Timer timer) {
        exportTimer = timer;
    }

    static synchronized Timer getQosTimer() {
        return qosTimer;
    }

    static synchronized void setQosTimer(Timer timer) {
        qosTimer = timer;
    }

    /**
     * The SDK's name for its foreground receiver: the host's package.
     */
    static String getSdkName() {
        // Safe before init: gives "" while no context is stored.
        return context == null ? "" : context.getPackageName();
    }

    /**
     * The system build the device record keeps (column TD54); a change archives the database.
     */
    static String getSystemInfo() {
        // A null fingerprint becomes "", so comparisons need no null check.
        return Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
    }

    /**
     * Builds the receiver for finished Wi-Fi scans: it queues the first scan results with the
     * current location for insertion into the WifiVisibility table.
     */
    static synchronized void createWifiScanReceiver() {
        // Each call builds a new receiver and replaces the stored reference; one already
        // registered under the old reference stays registered.
        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                try {
                    // A missing WifiManager ends the callback without queueing anything.
                    WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager == null) {
                        return;
                    }
                    List<ScanResult> results = wifiManager.getScanResults();
                    // Nothing is queued for a null or empty result list.
                    if (results == null || results.isEmpty()) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The results are copied into an ArrayList because putParcelableArrayList
                    // takes that type.
                    bundle.putParcelableArrayList("tusdk_41", new ArrayList<>(results));
                    bundle.putLong("tusdk_43", System.currentTimeMillis());
                    bundle.putString("tusdk_42", GoogleLocationService.getLatLngString());
                    bundle.putInt("tusdk_39", GoogleLocationService.getLastLocationAgeSeconds());
                    bundle.putInt("tusdk_40", GoogleLocationService.getLocationStatus());
                    // The insert runs on the single-thread executor, off the broadcast thread, so
                    // onReceive returns quickly and inserts stay ordered.
                    executor.execute(new WifiInsertRunnable(bundle));
                } catch (Exception e) {
                    // Any failure while reading results, such as a SecurityException for a missing
                    // permission, is logged and that scan is dropped.
                    Logger.logError("TNAT_AppConfig", "Error reading Wi-Fi scan results.", e);
                }
            }
        };
    }

    static synchronized BroadcastReceiver getWifiScanReceiver() {
        return wifiScanReceiver;
    }

    static boolean isServiceRunning() {
        return serviceRunning;
    }

    static void setServiceRunning(boolean running) {
        serviceRunning = running;
    }

    static boolean isDataCollectionEnabled() {
        return dataCollectionEnabled;
    }

    static void setDataCollectionEnabled(boolean enabled) {
        dataCollectionEnabled = enabled;
    }

    static boolean isMidExport() {
        return exportInProgress;
    }

    static void setExportInProgress(boolean inProgress) {
        exportInProgress = inProgress;
    }

    static boolean isMidArchive() {
        return archivingInProgress;
    }

    static void setArchivingInProgress(boolean inProgress) {
        archivingInProgress = inProgress;
    }

    static boolean isInsertLocked() {
        return inserting;
    }

    static void setInserting(boolean isInserting) {
        inserting = isInserting;
    }

    static void setHandlingDbError(boolean handling) {
        handlingDbError = handling;
    }

    static boolean isDbRepairRunning() {
        return dbRepairRunning;
    }

    static void setDbRepairRunning(boolean running) {
        dbRepairRunning = running;
    }

    static void setConnectionTableEmpty(boolean empty) {
        connectionTableEmpty = empty;
    }

    static void setLoggingReady(boolean ready) {
        loggingReady = ready;
    }

    static int getConnectionId() {
        return connectionId;
    }

    static void setConnectionId(int id) {
        connectionId = id;
    }

    static long getLastConnectionTime() {
        return lastConnectionTime;
    }

    static void setLastConnectionTime(long time) {
        lastConnectionTime = time;
    }

    static ConnectivityState getConnectionType() {
        return connectionType;
    }

    static void setConnectionType(int repNumber) {
        // Unknown numbers map to UNKNOWN rather than null; together with the null check in
        // refreshNetworkState, getConnectionType never returns null.
        ConnectivityState type = ConnectivityState.fromRepNumber(repNumber);
        connectionType = type == null ? ConnectivityState.UNKNOWN : type;
    }

    static NetworkTechnology getNetworkTechnology() {
        return networkTechnology;
    }

    static void setTechnology(int repNumber) {
        // Same rule as the connection type: unknown numbers give UNKNOWN, never null.
        NetworkTechnology technology = NetworkTechnology.fromRepNumber(repNumber);
        networkTechnology = technology == null ? NetworkTechnology.UNKNOWN : technology;
    }

    static ResultCodes.CellType getCellType() {
        return cellType;
    }

    static void setCellType(int code) {
        ResultCodes.CellType type = ResultCodes.CellType.UNKNOWN;
        // Linear search over all values without a break. With no match the type stays UNKNOWN; if
        // two values shared a code, the last one would win.
        for (ResultCodes.CellType value : ResultCodes.CellType.values()) {
            if (value.getCode() == code) {
                type = value;
            }
        }
        cellType = type;
    }

    static void setCellId(long id) {
        cellId = id;
    }

    static void setLocationAreaCode(int lac) {
        locationAreaCode = lac;
    }

    /**
     * "mcc|mnc" of the last mobile connection.
     */
    static String getMccMnc() {
        return mccMnc;
    }

    static void setMccMnc(String value) {
        // Null is stored as "|", so getRegisteredPlmn can call replace without a null check.
        mccMnc = value == null ? "|" : value;
    }

    /**
     * The registered PLMN, MCC and MNC joined, of the last mobile connection.
     */
    static String getRegisteredPlmn() {
        // Removes every "|": "310|260" gives "310260", and the default "|" gives "".
        return mccMnc.replace("|", "");
    }

    static String getSsid() {
        return ssid;
    }

    static void setSsid(String value) {
        ssid = value;
    }

    static void setNrBearer(int bearer) {
        nrBearer = bearer;
    }

    /**
     * Refreshes the connection type from the system after a connectivity change.
     */
    static void refreshNetworkState(Context ctx) {
        // A null state leaves the previous type in place.
        ConnectivityState type = ConnectionInformation.getConnectivityState(ctx);
        if (type != null) {
            connectionType = type;
        }
    }

    static int getServiceStateTimestamp() {
        return serviceStateTimestamp;
    }

    static int getDataStateTimestamp() {
        return dataStateTimestamp;
    }

    static void setLastDeviceDate(long date) {
        lastDeviceDate = date;
    }

    static long getCutoffTimestamp() {
        return cutoffTimestamp;
    }

    static void setRxBytes(long bytes) {
        rxBytes = bytes;
    }

    static void setTxBytes(long bytes) {
        txBytes = bytes;
    }

    static long getLastRxBytes() {
        return lastRxBytes;
    }

    static void setLastRxBytes(long bytes) {
        lastRxBytes = bytes;
    }

    static long getPreviousTimeA() {
        return previousTimeA;
    }

    static void setPreviousTimeA(long time) {
        previousTimeA = time;
    }

    static long getPreviousTimeB() {
        return previousTimeB;
    }

    static void setPreviousTimeB(long time) {
        previousTimeB = time;
    }

    static double getCpuLoad() {
        return cpuLoad;
    }

    static void setCpuLoad(double load) {
        cpuLoad = load;
    }

    /**
     * Id of the last QoS row still waiting for its light reading, or -1.
     */
    static int getPendingQosId() {
        return pendingQosId;
    }

    static void setPendingQosId(int id) {
        pendingQosId = id;
    }

    /**
     * Connection id and row id of the last QoS record.
     */
    static int[] getQosConnectionIds() {
        return qosConnectionIds;
    }

    static void setQosConnectionIds(int[] ids) {
        qosConnectionIds = ids;
    }

    static int getVideoStartId() {
        return videoStartId;
    }

    static void setVideoStartId(int id) {
        videoStartId = id;
    }

    static int getVideoEndId() {
        return videoEndId;
    }

    static void setVideoEndId(int id) {
        videoEndId = id;
    }

    static long getVideoStartTime() {
        return videoStartTime;
    }

    static void setVideoStartTime(long time) {
        videoStartTime = time;
    }

    static long getVideoEndTime() {
        return videoEndTime;
    }

    static void setVideoEndTime(long time) {
        videoEndTime = time;
    }

    static int getNrSupportCheckState() {
        return nrSupportCheckState;
    }

    static void setNrSupportCheckState(int state) {
        nrSupportCheckState = state;
    }

    /**
     * The app's standby bucket (UsageStatsManager.STANDBY_BUCKET_*).
     */
    static int getStandbyBucket() {
        // Uses the stored context, so it needs init to have run first.
        return DeviceInfo.getAppStandbyBucket(context);
    }

    /**
     * Names the threads of one pool "prefix-n".
     */
    static final class NamedThreadFactory implements ThreadFactory
    {
        private final String prefix;
        /**
         * Atomic so threads created at the same time get distinct numbers; the first thread is
         * prefix-1 because incrementAndGet runs before the name is built.
         */
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
            // Daemon threads do not keep the process's JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    }
}
