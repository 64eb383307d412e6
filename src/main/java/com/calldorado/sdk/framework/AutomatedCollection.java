/*
 * Runs the lifecycle of a background network measurement collector, using static state and Android
 * broadcast receivers. startWithDeploymentKey checks the stored deployment key. It either starts a
 * DK registration task, whose result arrives in dkCheckReceiver, or calls setUpNatFoundation
 * directly. That prepares the database, may request a DSC download and broadcasts the
 * initialization status. startSdk registers receivers; from then on, connectivity broadcasts
 * insert connection records and test triggers pass through preTestCheck into QOS scheduling or
 * passive test inserts. Timers, exports and archiving share the database behind per-operation
 * locks and mid-export or mid-archive flags, and stopNat tears everything down.
 */
package com.calldorado.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All state is static, so every caller in the process shares one collection session. The boolean
 * registration flags keep each register call paired with one unregister call.
 */
class AutomatedCollection {
    /**
     * Set by stopTests and cleared by resumeTests. clearDb reads it so it does not call stopTests
     * a second time when tests are already stopped.
     */
    private static volatile boolean testsStopped = false;
    /**
     * startQosTimer sets all four countdowns to the same shortest interval. They are
     * package-visible, and nothing in this class decrements them.
     */
    static int qosCountdownThroughput = 0;
    static int qosCountdownServerResponse = 0;
    static int qosCountdownVideo = 0;
    static int qosCountdownPassive = 0;
    /**
     * Set to true at the end of registerConnectivityReceivers even when one of its registrations
     * failed. setupReceiversAndListeners skips registration while it is true, and stopReceivers
     * unregisters most receivers only while it is true.
     */
    private static boolean receiversRegistered = false;
    /**
     * Each of these flags guards one receiver so that its register method does nothing when it is
     * already registered. The matching unregister method clears the flag only after a successful
     * unregistration.
     */
    private static boolean dkCheckReceiverRegistered = false;
    private static boolean dscReceiverRegistered = false;
    private static boolean archiveReceiverRegistered = false;
    private static boolean screenReceiverRegistered = false;
    private static boolean exportCompleteRegistered = false;
    /**
     * Starts as true so that the first export timer run passes isFirstTimer to exportDb, which
     * makes isExportDue use the jittered interval. scheduleExportTimer sets it to the opposite of
     * forceStart, and the timer task clears it after its first run.
     */
    private static boolean scheduledExportOnce = true;
    /**
     * When true, the next timer run passes force to exportDb, which skips the interval and network
     * checks. The task clears it after that run, so later periodic runs are not forced.
     */
    private static boolean forceStartExport = false;
    private static boolean highPriorityReceiverRegistered = false;
    private static boolean connectivityReceiverRegistered = false;
    /**
     * Timestamp of the last passive test that passed the ordering check. insertPassiveTest drops
     * any request older than this, which keeps passive inserts in non-decreasing time order.
     */
    private static long lastPassiveTestTimestamp = 0L;
    /**
     * startQosTimer fills these intervals. Server response and throughput get randomized
     * frequencies, while video and passive copy their configured frequencies unchanged.
     */
    static int qosIntervalServerResponse = 0;
    static int qosIntervalThroughput = 0;
    static int qosIntervalVideo = 0;
    static int qosIntervalPassive = 0;
    /**
     * False until the first connectivity broadcast after a start. That first broadcast inserts a
     * connection marked fromStart and schedules the export timer. stopNat resets it so that the
     * next session does the same again.
     */
    private static volatile boolean connectionTracking = false;
    /**
     * Keys of the boolean Bundle that checkDeploymentKeyState returns. Callers read them to choose
     * between a DK check, a shutdown or a plain start.
     */
    static String shouldCheckKey = "TNAT: SHOULD_CHECK";
    private static String shouldShutdownKey = "TNAT: SHOULD_SHUTDOWN";
    /**
     * Holds the result of the DSC download request made in setUpNatFoundation. While it is true,
     * startSdk returns at once. dkCheckReceiver and stopNat clear it.
     */
    static volatile boolean dscRequested = false;
    /**
     * When set, a new configuration restarts the SDK even if its signature is unchanged.
     */
    static volatile boolean forceRestart = false;
    private static int screenCheckCount = 0;
    /**
     * Minimum gap between screen-on connection checks: 15 × 60 × 1000 = 900,000 ms.
     */
    private static int screenCheckInterval = 15 * 60 * 1000;
    private static String screenCheckTimePref = "SCREEN_CHECK_TIME_PREF";
    /**
     * Each lock serializes one operation: connections, device rows, exports, the export-due check,
     * the export timer, passive inserts, test checks and the QOS timer. Java monitors are
     * reentrant, so startQosTest can hold qosTimerLock and still reach cancelQosTimer, which locks
     * it again, and scheduleExportTimer can call cancelExportTimer under exportTimerLock.
     */
    private static final Object connectionLock = new Object();
    private static final Object deviceInfoLock = new Object();
    private static final Object exportLock = new Object();
    private static final Object shouldExportLock = new Object();
    private static final Object exportTimerLock = new Object();
    private static final Object passiveTestLock = new Object();
    private static final Object testLock = new Object();
    private static final Object qosTimerLock = new Object();

    /**
     * Set to true only once startQosTimer actually schedules a task, and to false by
     * cancelQosTimer. resetQosTimerIfStopped restarts the timer whenever it reads false, including
     * after startQosTimer returned early because every test type was disabled.
     */
    private static boolean qosTimerStarted = false;

    /**
     * State used by handleServiceStateChange to detect NR NSA transitions. lastNrConnectionId lets
     * a new connection reset the previous state.
     */
    private static boolean nrNsaActive = false;
    private static boolean nrNsaPrevious = false;
    private static int lastNrConnectionId = 0;

    /**
     * Compared by reference, so only the exact same Intent object is ignored. A new broadcast with
     * identical extras is still processed.
     */
    private static volatile Intent lastExportCompleteIntent;

    /**
     * A receiver that handles the broadcast sent when an export has completed
     */
    private static BroadcastReceiver exportCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The same broadcast is only handled once
                if (intent == lastExportCompleteIntent) {
                    return;
                }
                // Stored before any other work, so the same Intent object is skipped on a later
                // delivery even if processing below throws.
                lastExportCompleteIntent = intent;
                Logger.debug("AutomatedCollection", "Export Complete broadcast received");
                // Missing extras default to false. An intent without them is therefore handled as
                // a failed export that requests no receiver setup.
                boolean exportSuccessful = intent.getBooleanExtra("tusdk_3", false);
                boolean shouldSetupReceivers = intent.getBooleanExtra("tusdk_4", false);
                // The in-progress flag is cleared first, whatever the outcome, so that later
                // export requests are not blocked by a finished export.
                AppConfig.setExportInProgress(false);
                // The running-state listener is only notified on API levels above 25 and only when
                // one is set. It receives the export success value.
                if (Build.VERSION.SDK_INT > 25 && SdkRunningTracker.getListener() != null) {
                    SdkRunningTracker.getListener().onRunningStateChanged(exportSuccessful);
                }

                if (exportSuccessful) {
                    Logger.debug("AutomatedCollection", "receiver: Export successful");
                    // With error-log export enabled, the log SDK registry is paused while
                    // collection is running and resumed otherwise.
                    if (AppConfig.getConfig().exportErrorLogsWithData) {
                        if (MonitorState.isRunning()) {
                            SdkRegistry.pauseSdk();
                        } else {
                            SdkRegistry.resumeSdk();
                        }
                    }
                    PreferenceStorage.setPendingExport(AppConfig.getContext(), false);
                    ExportStateTracker.onExportSucceeded();
                    // On success, receivers and tests are restored only when the broadcast asks
                    // for setup. A success without that flag leaves tests as they were, while the
                    // failure branch below always resumes them.
                    if (shouldSetupReceivers) {
                        try {
                            setupReceiversAndListeners();
                        } catch (Exception e) {
                            Logger.error("AutomatedCollection", "Exception: " + e.toString());
                        }
                        resumeTests();
                    }
                    // Only successful exports move the last export time. isExportDue measures its
                    // interval from this value through getTimeSinceExport(true).
                    PreferenceStorage.setLastExportTime(AppConfig.getContext(), System.currentTimeMillis());
                } else {
                    Logger.debug("AutomatedCollection", "receiver: Export failed");
                    if (shouldSetupReceivers) {
                        try {
                            setupReceiversAndListeners();
                        } catch (Exception e) {
                            Logger.error("AutomatedCollection", "Exception: " + e.toString());
                        }
                    }
                    resumeTests();
                }

                // When no receiver setup was requested and the third flag is set, a connection
                // record marked afterExport is inserted. The null snapshot makes
                // insertConnectionInfo build one from the current connectivity state.
                if (!shouldSetupReceivers && intent.getBooleanExtra("tusdk_5", false)) {
                    insertConnectionInfo(System.currentTimeMillis(), null, false, false, true);
                }
                // Log flags are enabled after every export that reaches this point.
                // checkAppVersionUpdate disables them when it handles an upgrade or downgrade.
                SdkRegistry.getSdk("TNATLogs").setEnabledFlags(true, true);
            } catch (Exception e) {
                Logger.logError("AutomatedCollection", "Error export receiver.", e);
            }
        }
    };

    /**
     * Sets a flag for whether a DSC has been requested
     */
    static void setDscRequested(boolean isDSCRequested) {
        AutomatedCollection.dscRequested = isDSCRequested;
    }

    /**
     * Loads the configuration and sets up receivers and listeners
     */
    private static void setupReceiversAndListeners() {
        // The NAT configuration is reloaded on every call, even when the receivers below are
        // already registered.
        ConfigurationContainer.loadNatConfiguration(AppConfig.getContext());
        Logger.debug("AutomatedCollection", "Setting up receivers and listeners");
        // The receivers, phone state listener and location connection are started only when the
        // receivers are not registered yet, so a repeated call after an export does not duplicate
        // them.
        if (!receiversRegistered) {
            registerConnectivityReceivers();
            registerHighPriorityReceiver();
            TelephonyStrategy.getInstance().startPhoneStateListener();
            WifiHelper.getInstance(AppConfig.getContext()); // Force pre-initialization
            LocationController.connect(AppStateProvider.isForeground());
        }
    }

    /**
     * Converts a {@link Bundle} to {@link ConnectionSnapshot}
     *
     * @param bundle Bundle from {@link ConnectivityReceiver}
     * @return a ConnectionSnapshot object
     */
    static ConnectionSnapshot bundleToConnectionInfo(Bundle bundle) {
        // Bundle getters return 0 or null for absent keys. Every field not explicitly defaulted
        // here therefore comes out as 0 or null rather than failing.
        ConnectivityState connectionType = ConnectivityState.fromRepNumber(bundle.getInt("tusdk_8", 0));
        int technology = bundle.getInt("tusdk_29");
        String serviceProvider = bundle.getString("tusdk_32");
        long timestamp = bundle.getLong("tusdk_9", 0L);
        long cellId = bundle.getLong("tusdk_23");
        int locationAreaCode = bundle.getInt("tusdk_22");
        String bssid = bundle.getString("tusdk_20");
        String ssid = bundle.getString("tusdk_28");
        long dhcpResponseTime = bundle.getLong("tusdk_21", 0L);
        long authenticationTime = bundle.getLong("tusdk_16", 0L);
        String mobileCountryCode = bundle.getString("tusdk_25");
        String mobileNetworkCode = bundle.getString("tusdk_24");
        int timeZone = bundle.getInt("tusdk_30");
        int physicalCellId = bundle.getInt("tusdk_27");
        int mobileChannel = bundle.getInt("tusdk_26");
        int wifiFrequency = bundle.getInt("tusdk_31");
        int bsic = bundle.getInt("tusdk_17");
        int primaryScramblingCode = bundle.getInt("tusdk_18");
        int bandwidth = bundle.getInt("tusdk_19");
        int cellProfileId = bundle.getInt("tusdk_33");
        String cellMobileCountryCode = bundle.getString("tusdk_35");
        String cellMobileNetworkCode = bundle.getString("tusdk_36");
        int cellType = bundle.getInt("tusdk_34");
        int wifiChannelWidth = bundle.getInt("tusdk_37");
        int meteredness = bundle.getInt("tusdk_38");
        String cellBands = bundle.getString("tusdk_51");
        String plmnList = bundle.getString("tusdk_52");
        int wifiStandard = bundle.getInt("tusdk_50");
        String eqPlmnList = bundle.getString("tusdk_53");
        String wifiProvider = bundle.getString("tusdk_54");
        String networkCaps = bundle.getString("tusdk_55");
        int dataAllowed = bundle.getInt("tusdk_56");
        String noDataReasons = bundle.getString("tusdk_57");
        int wifiSecurityType = bundle.getInt("tusdk_58");
        int cellConnectionStatus = bundle.getInt("tusdk_59");
        int nrBearer = bundle.getInt("tusdk_60");
        String networkConnectionType = bundle.getString("tusdk_61");
        int preferredNetworkMode = bundle.getInt("tusdk_62");

        // The arguments are positional. Swapping two arguments of the same type, for example two
        // ints, still compiles but stores the values in the wrong fields.
        return new ConnectionSnapshot(
                connectionType,
                technology,
                serviceProvider,
                timestamp,
                cellId,
                locationAreaCode,
                bssid,
                ssid,
                dhcpResponseTime,
                authenticationTime,
                mobileCountryCode,
                mobileNetworkCode,
                timeZone,
                physicalCellId,
                mobileChannel,
                wifiFrequency,
                bsic,
                primaryScramblingCode,
                bandwidth,
                cellProfileId,
                cellMobileCountryCode,
                cellMobileNetworkCode,
                cellType,
                wifiChannelWidth,
                meteredness,
                cellBands,
                plmnList,
                wifiStandard,
                eqPlmnList,
                wifiProvider,
                networkCaps,
                dataAllowed,
                noDataReasons,
                wifiSecurityType,
                cellConnectionStatus,
                nrBearer,
                networkConnectionType,
                preferredNetworkMode
        );
    }

    /**
     * Initializes the resources needed for NAT, checks permissions and initializes DB
     * also checks/performs DSC update if one is needed
     *
     * @param shouldAttemptDSCDownload true if the client has requested dynamic configuration
     */
    static void setUpNatFoundation(Context context, boolean shouldAttemptDSCDownload) {
        try {
            // The deployment key and context are set before initializeLogging, because that method
            // reads both from AppConfig.
            AppConfig.setDeploymentKey(PreferenceStore2.getDeploymentKey(context));
            UtilityFunctions.updateWifiStatePermission(context);
            UtilityFunctions.updateNetworkStatePermission(context);
            UtilityFunctions.hasPhoneStatePermission(context);
            AppStateProvider.refreshAppState(context);
            AppConfig.setContext(context);
            initializeLogging();

            Logger.debug("AutomatedCollection", "SET UP NAT FOUNDATION " +
                    "shouldAttemptDSCDownload = " + shouldAttemptDSCDownload);

            boolean canContinue;
            // A database failure recorded by a previous run forces a full database recreation. The
            // flag is cleared first, so a new failure in the branch below records it again.
            if (PreferenceStorage.isDbFailure(context)) {
                PreferenceStorage.setDbFailure(context, false);
                canContinue = DatabaseUtilities.recreateDatabase();
            } else {
                canContinue = DatabaseUtilities.initializeDatabase(false);
            }

            // The three conditions short-circuit. The version check runs only when the database is
            // usable, and an open connection is closed only after any upgrade handling succeeded.
            if (canContinue && checkAppVersionUpdate(false, null)
                    && AutomatedCollection.closeOpenConnection()) {

                LocationController.ensureProvider();

                // A flag still set from an earlier session means archiveOrClearDb started an
                // archive that never reached archiveCompleteReceiver. The tables are therefore
                // cleared instead of reusing possibly partial data.
                if (PreferenceStorage.isArchivingInProgress(context)) {
                    Logger.debug("AutomatedCollection", "Clearing DB tables due to pending archive flag.");
                    DatabaseUtilityFunctions.clearDatabase(AppConfig.getDatabase(), true);
                    PreferenceStorage.setArchivingInProgress(context, false);
                }

                // Export failure markers are reset at each setup, so isExportDue starts from the
                // periodic interval unless other conditions select the jittered one.
                PreferenceStorage.setLastExportFailed(context, false);
                PreferenceStorage.setFirstSuccessExportAfterFail(context, false);
                AppConfig.setDataCollectionEnabled(PreferenceStore2.isDataEnabled(context));
                AppConfig.setResettableId(PreferenceStorage.getResettableId(context));
                NetworkQueueController.enableQueue();
                // The refresh receiver is registered before the download is triggered, so the
                // completion broadcast handled by dscReceiver is not missed.
                if (shouldAttemptDSCDownload && AutomationConfig.isDynamicConfigurationEnabled()) {

                    AutomatedCollection.registerDscRefreshReceiver();
                    // Trigger async DSC update
                    if (AutomatedCollection.isDscUpdateDue()) {
                        Logger.debug("AutomatedCollection", "UPDATE DSC");
                        MonitorState.setInitialized(true);
                        PreferenceStore2.putString(context, "LastDSCExpiryTime", "0");
                        // The request result is kept in dscRequested. While it stays true,
                        // startSdk returns early and leaves the start to the DSC result handling.
                        AutomatedCollection.dscRequested = ConfigurationContainer.downloadAndProcessDsc(
                                AppConfig.getContext(),
                                true,
                                true,
                                false
                        );
                    }
                }

                Logger.debug("AutomatedCollection", "SEND INITIALIZATION COMPLETE " +
                        "BROADCAST. DSCProfileRequested: " + dscRequested);
                // sendInitializationBroadcast also marks the monitor initialized on success, so
                // this step must come after all the setup above.
                AutomatedCollection.sendInitializationBroadcast(context, true, dscRequested);

            } else {
                Logger.debug("AutomatedCollection", "Initialize DB/SDK UPGRADE/Connection close failed");
                // Marking the database as failed makes the next setup recreate it. The stop keeps
                // the initialized state and inserts no passive test.
                PreferenceStorage.setDbFailure(context, true);
                AutomatedCollection.stopSdkWithPassiveTest(false, false);
            }
        } catch (Exception e) {
            Logger.logError("AutomatedCollection", "Exception in sdk setup. ", e);
            // The same stop also runs after an unexpected exception, and a TUException from the
            // stop itself is ignored.
            try {
                AutomatedCollection.stopSdkWithPassiveTest(false, false);
            } catch (TUException e1) {
            }
        }
    }

    /**
     * Checks if a dsc update should occur
     *
     * @return true is a dsc update is needed
     */
    private static boolean isDscUpdateDue() {
        try {
            // Any exception while reading the sync time or the frequency counts as not due, so no
            // download is started.
            return getRemainingDscTime() == 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Gets remaining time until the next DSC update
     *
     * @return the time until the next DSC update, never below 0
     */
    static long getRemainingDscTime() {
        long lastSuccessSyncTime = UtilityFunctions.getLastSyncTime();
        // The elapsed milliseconds since the last sync go through toUnixSeconds before
        // subtraction, so the frequency is in that same unit. For example, a frequency of 100 with
        // a converted elapsed value of 130 gives -30, which is clamped to 0.
        long remaining = ConfigurationContainer.getUpdateFrequency()
                - UtilityFunctions.toUnixSeconds(System.currentTimeMillis() - lastSuccessSyncTime);
        return remaining < 0 ? 0 : remaining;
    }

    /**
     * Checks if the {@link MonitorState} is on INITIALIZED
     *
     * @throws TUException If {@link MonitorState} isn't on INITIALIZED
     */
    static void ensureInitialized() throws TUException {
        // Used as a guard by callers such as resumeSdkOnForeground, which treat the exception as
        // "not initialized".
        if (MonitorState.isInitialized()) {
            return;
        }
        throw new TUException("Initialization Exception");
    }

    /**
     * Starts the SDK with a new deploymentkey
     *
     * @param deploymentKey deploymentkey provided by SDKStandard
     * @param context       a context of the app
     */
    static void startWithDeploymentKey(String deploymentKey, Context context, boolean fromInit, boolean fromService) {
        // The context is stored first because every later step here reads it from AppConfig.
        AppConfig.setContext(context);

        Logger.logTime(System.currentTimeMillis());

        // With the kill switch active, the code reports a failed initialization and a stop, and it
        // registers no receivers and checks no key.
        if (PreferenceStorage.isKillSwitchActivated(context)) {
            AutomatedCollection.sendInitializationBroadcast(context, false, false);
            UtilityFunctions.broadcastStop(context, false);
            return;
        }

        // The DK receiver is registered before any registration task starts, so the result
        // broadcast cannot arrive before the listener exists. It stays registered until
        // dkCheckReceiver or stopReceivers removes it.
        AutomatedCollection.registerDkCheckReceiver(context);

        Bundle bundle = AutomatedCollection.checkDeploymentKeyState(context, deploymentKey);

        // The final condition is the negation of the first, so it acts as a plain else. When both
        // flags are false, the SDK goes straight to setUpNatFoundation without a DSC download.
        if (bundle.getBoolean(AutomatedCollection.shouldCheckKey)) {
            DeploymentKeyRegistration.startRegistrationTask(context, deploymentKey, true, fromInit, fromService);

        } else if (bundle.getBoolean(AutomatedCollection.shouldShutdownKey)) {
            AutomatedCollection.sendInitializationBroadcast(context, false, false);

        } else if (!bundle.getBoolean(AutomatedCollection.shouldCheckKey)) {
            // A start from a service marks the monitor initialized before setup rather than
            // waiting for the initialization broadcast.
            if (fromService) {
                MonitorState.setInitialized(true);
            }
            // Everything checks out, so start.
            AutomatedCollection.setUpNatFoundation(context, false);
        }
    }

    /**
     * Checks to see if deploymentkey has changed, if so, anything tied to the old deploymentkey
     * needs to be deleted
     *
     * @param cont context of the app
     * @param key  the deploymentkey used by the SDK
     */
    static Bundle checkDeploymentKeyState(Context cont, String key) {
        // A check is assumed to be needed unless the same-key branch below proves the key is still
        // valid. A missing stored key becomes "NOT_SET" so that string comparisons never see null.
        boolean shouldCheckDK = true;
        boolean shouldShutdownDK = false;

        String storedDK = PreferenceStore2.getDeploymentKey(cont);
        if(storedDK == null)
            storedDK = "NOT_SET";

        // this is checked if the last deploymentKey is not the same as the current
        if (!storedDK.equals(key) || AutomatedCollection.isAppUpgraded(cont)
                || AutomatedCollection.isAppDowngraded(cont)) {

            try {
                // if deploymentkey has changed
                if (!storedDK.equals("NOT_SET") &&
                        !storedDK.equals(key)) {
                    // reset lastUpdate timestamp (force updateDSC if DK changes)
                    new DscUpdateManager(cont).resetLastUpdateTime();
                    AutomationConfig.setPassiveModeEnabled(true);
                }

                // reset expiration
                DeploymentKeyRegistration.setExpirationTime(cont, 0);
                DeploymentKeyRegistration.setDKExpired(cont, false);

            }
            catch (Exception e){
                SdkRegistry.log(LogLevel.WARNING.highCode,
                        "AutomatedCollection",
                        "Failed to reset DK expired flag:" + e.getMessage(),
                        e);
            }

        } else {
            // For an unchanged key and version, the decision depends on two values. If the key is
            // not past its expiration time and not flagged expired, no check is needed. If it is
            // both past expiration and flagged expired, the 24-hour rule below applies. Any mixed
            // state keeps the default check.
            boolean isDkExpired = DeploymentKeyRegistration.isDKExpired(cont);
            boolean expWarning = System.currentTimeMillis() >
                    DeploymentKeyRegistration.getExpirationMillis(cont);

            if (!expWarning && !isDkExpired) {
                shouldCheckDK = false;
            } else if (expWarning && isDkExpired) {
                // Avoid checking multiple times a day; shut down if checked within the last 24 hours.
                long lastCheckTime = PreferenceStorage.getLastDkCheckTime(cont);
                // A stored time of 0 means no check was ever recorded, so a check runs. Otherwise
                // a check within the last 86,400,000 ms stops the SDK and reports a shutdown
                // instead of checking again.
                if (lastCheckTime != 0
                        && System.currentTimeMillis() - lastCheckTime < (24 * 60 * 60 * 1000)) {
                    try {
                        // This stop inserts a passive test when collection is running and keeps
                        // the initialized state. The shutdown result is still returned even if the
                        // stop throws.
                        AutomatedCollection.stopSdkWithPassiveTest(true, false);
                    } catch (Exception e) {
                        SdkRegistry.log(LogLevel.WARNING.highCode,
                                "AutomatedCollection",
                                "Performing fullStop() failed: " + e.getMessage(),
                                e);
                    }
                    shouldCheckDK = false;
                    shouldShutdownDK = true;
                }
            }
        }

        // Both values false means the caller may start directly. Only one of them is ever true.
        Bundle boolBundle = new Bundle();
        boolBundle.putBoolean(shouldCheckKey, shouldCheckDK);
        boolBundle.putBoolean(shouldShutdownKey, shouldShutdownDK);
        return boolBundle;
    }

    /**
     * Sends a broadcast to NAT client with the status of the initialization
     *
     * @param cont         Context of app
     * @param success      True if initialization was successful
     * @param DSCrequested true if a DSC was requested
     */
    private static void sendInitializationBroadcast(Context cont, boolean success, boolean DSCrequested) {
        // A failure stores the state NOT_STARTED, and a success marks the monitor initialized. The
        // status broadcast that follows goes through LocalBroadcaster, so only this app receives
        // it.
        if (!success) {
            PreferenceStorage.setSdkState(cont, "NOT_STARTED");
        } else {
            MonitorState.setInitialized(true);
        }

        Intent broadcastIntent = new Intent(SdkConfig.getInitCompleteAction());
        broadcastIntent.putExtra(SdkConfig.getInitSuccessKey(), success);
        broadcastIntent.putExtra(SdkConfig.getDscRequestedKey(), DSCrequested);
        LocalBroadcaster.getInstance(cont).sendBroadcast(broadcastIntent);
    }

    /**
     * Register receiver for finished DK registration
     * @param cont context of app
     */
    static void registerDkCheckReceiver(Context cont) {
        // Idempotent: a second call while registered does nothing, so callers can register before
        // every registration task without checking first.
        if (!dkCheckReceiverRegistered) {
            IntentFilter filter = new IntentFilter("tusdk_12");
            LocalBroadcaster.getInstance(cont).registerReceiver(AutomatedCollection.dkCheckReceiver, filter);
            dkCheckReceiverRegistered = true;
        }
    }

    /**
     * Unregister receiver for finished DK registration
     */
    static void unregisterDkCheckReceiver() {
        try {
            // Exceptions are ignored, and the flag is cleared only after a successful
            // unregistration.
            if (dkCheckReceiverRegistered) {
                LocalBroadcaster.getInstance(AppConfig.getContext()).unregisterReceiver(dkCheckReceiver);
                dkCheckReceiverRegistered = false;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks if all conditions to start the SDK are met
     */
    private static boolean canStartSdk() {
        // The checks run in order and the first failing one returns false. Some have side effects:
        // a pending stop request on API levels above 25 stops the SDK, an invalid time stops it
        // through checkTimeValid, and checkAppVersionUpdate may recreate the database.
        List<?> enabledDataTypes = CollectionSettings.getInstance(AppConfig.getContext()).getEnabledDataTypes();
        if (enabledDataTypes == null || enabledDataTypes.isEmpty()) {
            return false;
        }
        if (PreferenceStorage.isKillSwitchActivated(AppConfig.getContext())) {
            return false;
        }
        if ("STOP".equals(PreferenceStorage.getSdkState(AppConfig.getContext()))) {
            return false;
        }
        if (!PreferenceStore2.isDataEnabled(AppConfig.getContext())) {
            return false;
        }
        if (Build.VERSION.SDK_INT > 25 && MonitorState.isStopRequested()) {
            try {
                stopSdkWithPassiveTest(true, false);
            } catch (Exception e) {
                Logger.logError("AutomatedCollection", "Attempt to stop SDK failed: " + e.getMessage(), e);
            }
            return false;
        }
        if (!checkTimeValid()) {
            return false;
        }
        if (!DeviceMetrics.isStorageSufficient(true, System.currentTimeMillis())) {
            return false;
        }
        return checkAppVersionUpdate(false, null);
    }

    /**
     * Starts NAT data collection
     *
     * @param shouldExport true if an export should be started instead of setting up receivers
     */
    protected static void startSdk(boolean shouldExport) {
        try {
            // The initializing id is reset to -1 on every start attempt. An already running
            // session is fully stopped first, without broadcasting a stop, so the restart begins
            // from clean receivers and timers.
            PreferenceStore2.setInitializingSdkId(AppConfig.getContext(), -1);
            if (MonitorState.isRunning()) {
                stopNat(false, false, false, false);
            }

            try {
                // While a DSC download is outstanding, the start returns silently without
                // broadcasting a stop. dscReceiver later handles the downloaded configuration.
                if (dscRequested) {
                    return;
                }
                if (!canStartSdk()) {
                    UtilityFunctions.broadcastStop(AppConfig.getContext(), false);
                    return;
                }
                // The SDK id and this class name are recorded as the last running collector before
                // the state is marked STARTED.
                PreferenceStore2.setLastRunningSdkId(AppConfig.getContext(), BuildInfo.getSdkId());
                PreferenceStore2.setCollectorClassName(AppConfig.getContext(), AutomatedCollection.class.getName());
                Logger.debug("AutomatedCollection", "Attempting to start NAT");
                // Running is set before the database cleanup, so every failure path below must set
                // it back to false, as the catch blocks do.
                MonitorState.setRunning(true);
                PreferenceStorage.setSdkState(AppConfig.getContext(), "STARTED");

                // A cleanup left pending by a previous export clears the tables and garbage files.
                // If that fails, the start is aborted because collection would mix with data that
                // was already exported.
                if (PreferenceStorage.isDbCleanupPending(AppConfig.getContext())) {
                    try {
                        DatabaseUtilityFunctions.clearDatabase(AppConfig.getDatabase(), true);
                        UtilityFunctions.deleteGarbageFiles(AppConfig.getContext(), null);
                    } catch (Exception e) {
                        Logger.logError("AutomatedCollection", "Cannot clear DB on START. Last Export didn't clear DB!", e);
                        MonitorState.setRunning(false);
                        UtilityFunctions.broadcastStop(AppConfig.getContext(), false);
                        return;
                    }
                    PreferenceStorage.setDbCleanupPending(AppConfig.getContext(), false);
                    PreferenceStorage.setPendingExport(AppConfig.getContext(), false);
                }

                if (!AppStateProvider.isForegroundReceiverRegistered()) {
                    AppStateProvider.registerForegroundReceiver(AppConfig.getContext(), AppConfig.getSdkName());
                }
                // A fresh configuration is installed. The default device setting is applied when
                // data collection is disabled, or when the location setting flag reads false while
                // the location service reports as available.
                AppConfig.setConfig(new ConfigurationContainer());
                if (!AppConfig.getConfig().isDataCollectionEnabled()) {
                    DeviceInfo.applyDeviceSetting(AppConfig.getContext(), DeviceInfo.getDefaultDeviceSetting());
                } else if (!UtilityFunctions.readFlag(AppConfig.getConfig().locationSetting, false)
                        && GoogleLocationService.isAvailable(GoogleLocationService.getProviderStatus())) {
                    DeviceInfo.applyDeviceSetting(AppConfig.getContext(), DeviceInfo.getDefaultDeviceSetting());
                }
                checkDeviceInfoNeeded(UtilityFunctions.toUnixSeconds(System.currentTimeMillis()));
                // The queue is re-enabled before receivers are registered, because stopNat leaves
                // tests stopped.
                resumeTests();
                if (!exportCompleteRegistered) {
                    Logger.debug("AutomatedCollection", "register Export Complete Receiver");
                    IntentFilter filter = new IntentFilter("tusdk_6");
                    LocalBroadcaster.getInstance(AppConfig.getContext()).registerReceiver(exportCompleteReceiver, filter);
                    exportCompleteRegistered = true;
                }

                try {
                    // API levels below 23 listen for screen-on, and later levels listen for device
                    // idle mode changes. Both are delivered on the SDK handler, and one flag
                    // covers both, so unregisterScreenReceivers must use the same API split.
                    if (!screenReceiverRegistered) {
                        if (Build.VERSION.SDK_INT < 23) {
                            IntentFilter filterScreen = new IntentFilter(Intent.ACTION_SCREEN_ON);
                            AppConfig.getContext().registerReceiver(screenOnReceiver, filterScreen, null, SdkHandler.getHandler());
                        } else {
                            IntentFilter filterIdle = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
                            AppConfig.getContext().registerReceiver(deviceIdleReceiver, filterIdle, null, SdkHandler.getHandler());
                        }
                        screenReceiverRegistered = true;
                    }
                } catch (Exception e) {
                    Logger.debug("AutomatedCollection", "Exception while registering BroadcastReceivers.");
                }

                if (Build.VERSION.SDK_INT < 23) {
                    AppStateProvider.refreshAppState(AppConfig.getContext());
                }
                reportAnrExitInfo(AppConfig.getContext());
                // An export start runs exportDb with fromStart set and returns before receivers
                // are set up. The export-complete broadcast later sets them up when its setup flag
                // is present.
                if (shouldExport) {
                    exportDb(false, true, false);
                    return;
                }
                setupReceiversAndListeners();
            } catch (Exception e) {
                // The inner catch covers the start steps and the outer catch covers the preceding
                // stop. Both leave running false and broadcast a stop.
                MonitorState.setRunning(false);
                Logger.logError("AutomatedCollection", "Cannot start SDK!", e);
                UtilityFunctions.broadcastStop(AppConfig.getContext(), false);
            }
        } catch (Exception e) {
            MonitorState.setRunning(false);
            Logger.logError("AutomatedCollection", "Error during SDK start.", e);
            UtilityFunctions.broadcastStop(AppConfig.getContext(), false);
        }
    }

    /**
     * Receives the DK registration result. Depending on expiry, time tolerance and retries, it
     * either retries, stops, reports a failure, or continues into setUpNatFoundation with a DSC
     * download allowed.
     */
    private static BroadcastReceiver dkCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context cont, Intent intent) {
            // Any earlier DSC request is cleared first, because a new foundation setup below
            // decides again whether to request one.
            setDscRequested(false);
            // The receiver can run after stopSdkWithPassiveTest cleared the context. In that case
            // it restores the application context before any AppConfig-based call.
            if (AppConfig.getContext() == null) {
                AppConfig.setContext(cont.getApplicationContext());
            }

            try {
                Bundle extras = intent.getExtras();
                StartRequest sReq  = (StartRequest) extras.getSerializable("tusdk_13");
                // Without a start request, only the initializing id is reset. The receiver stays
                // registered for a later result.
                if (sReq == null) {
                    PreferenceStore2.setInitializingSdkId(AppConfig.getContext(), -1);
                    return;
                }

                boolean dkExpired = false;
                boolean timeIssue = false;

                // Do precautionary DK expiration check from DeploymentKeyRegistration
                if (!sReq.isFromInit()) {
                    Bundle bundle = AutomatedCollection.checkDeploymentKeyState(AppConfig.getContext(), sReq.getDeploymentKey());
                    dkExpired = DeploymentKeyRegistration.isDKExpired(AppConfig.getContext());
                    timeIssue = DeploymentKeyRegistration.isTimeToleranceFailure(AppConfig.getContext());

                    if (bundle.getBoolean(AutomatedCollection.shouldCheckKey)) {
                        // If we're not expired and have remaining retries, do just that instead of shutting down.
                        if (!dkExpired && DkRetryManager.getRetryAttempts(AppConfig.getContext()) < DkRetryManager.getRetryDelays().length) {
                            DkRetryManager.scheduleDkCheck(sReq);
                            return;
                        }
                        // Once retries are exhausted or the key is expired, the pending check is
                        // cleared and the state is set to NOT_STARTED before the outcome handling
                        // below.
                        DkRetryManager.resetRetryAttempts(AppConfig.getContext());

                        PreferenceStore2.setInitializingSdkId(AppConfig.getContext(), -1);
                        DeploymentKeyRegistration.clearCheckPending(false);
                        PreferenceStorage.setSdkState(AppConfig.getContext(), "NOT_STARTED");
                    }
                }
                // Always unregister, it will get re-registered if checking again.
                unregisterDkCheckReceiver();

                // This time feeds the 24-hour window in checkDeploymentKeyState. It is recorded
                // for init checks and for expired keys.
                if (sReq.isFromInit() || dkExpired) {
                    PreferenceStorage.setLastDkCheckTime(AppConfig.getContext(), System.currentTimeMillis());
                }
                // An expired key stops and uninitializes an initialized SDK, or just broadcasts a
                // stop otherwise. The status broadcast then uses isFromInit as its success value.
                if (dkExpired) {
                    if (MonitorState.isInitialized()) {
                        AutomatedCollection.stopSdkWithPassiveTest(false, true);
                    } else {
                        UtilityFunctions.broadcastStop(AppConfig.getContext(), false);
                    }

                    AutomatedCollection.sendInitializationBroadcast(
                            AppConfig.getContext(),
                            sReq.isFromInit(),
                            false
                    );
                } else if (timeIssue) {
                    // A time tolerance failure is cleared here. A service request gets a status
                    // broadcast. Otherwise an initialized SDK is stopped and uninitialized without
                    // a passive test and without a stop broadcast.
                    DeploymentKeyRegistration.setTimeToleranceFailure(AppConfig.getContext(), false);
                    if (sReq.isFromService()) {
                        AutomatedCollection.sendInitializationBroadcast(
                                AppConfig.getContext(),
                                sReq.isFromInit(),
                                false
                        );
                    } else if (!sReq.isFromService() && MonitorState.isInitialized()) {
                        AutomatedCollection.stopNat(false, true, false, false);
                    }
                } else if (!sReq.isFromInit() &&
                        DeploymentKeyRegistration.getExpirationTime(AppConfig.getContext()) == 0) {
                    if (MonitorState.isInitialized()) {
                        AutomatedCollection.stopSdkWithPassiveTest(false, true);
                    } else {
                        UtilityFunctions.broadcastStop(AppConfig.getContext(), false);
                    }
                    AutomatedCollection.sendInitializationBroadcast(
                            AppConfig.getContext(),
                            sReq.isFromInit(),
                            false
                    );
                } else {
                    // Reset retry attempts as we now know the key is good
                    DkRetryManager.resetRetryAttempts(AppConfig.getContext());
                    DeploymentKeyRegistration.clearCheckPending(false);
                    // When the key is valid and collection is not running, the DSC manager is
                    // created and first-run timestamps are seeded before the foundation setup,
                    // which may download a DSC.
                    if (!MonitorState.isRunning()) {
                        AppConfig.setDscUpdateManager(new DscUpdateManager(AppConfig.getContext()));

                        long currentTimestamp = System.currentTimeMillis();

                        // If this is the first pass through, set timestamps
                        if (PreferenceStorage.getLastExportTime(AppConfig.getContext()) == 0L) {
                            PreferenceStorage.setLastExportTime(AppConfig.getContext(), currentTimestamp);
                        }

                        if (PreferenceStorage.getLastExportAttempt(AppConfig.getContext()) == 0L) {
                            PreferenceStorage.setLastExportAttempt(AppConfig.getContext(), currentTimestamp);
                        }

                        // To start NAT
                        AutomatedCollection.setUpNatFoundation(AppConfig.getContext(), true);
                    }
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.ERROR.highCode, "AutomatedCollection",
                        "Exception in DK check receiver." + e.getMessage(), e);
            }
        }
    };

    /**
     * Start request data from another SDK build, kept until stopNat finishes with both
     * uninitialize and stop broadcast set, and then forwarded. Only a non-null key triggers
     * forwarding.
     */
    private static String pendingDeploymentKey = null;
    private static String pendingReferrer = null;
    private static boolean pendingIsDK = false;

    /**
     * A broadcast receiver that will stop NAT if we receive a start request
     * from another sdk implementation
     */
    private static BroadcastReceiver highPriorityReceiver = new BroadcastReceiver() {

        // Ignores requests without a package name or for another package. A request carrying this
        // SDK's own id only sets initBroadcastReceived. Any other id makes this SDK yield: it
        // unregisters itself and the foreground receiver, stores the request, then stops and
        // forwards it, or forwards it at once when not running.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String packageName = intent.getStringExtra("tusdk_49");
                int sdkId = intent.getIntExtra("tusdk_63", 0);

                if (packageName == null) {
                    return;
                }

                if (!packageName.equals(context.getPackageName())) {
                    return;
                }

                if (sdkId == BuildInfo.getSdkId()) {
                    SDKStandard.initBroadcastReceived = true;
                    return;
                }

                unregisterHighPriorityReceiver();
                AppStateProvider.unregisterForegroundReceiver(context, AppConfig.getSdkName());

                pendingDeploymentKey = intent.getStringExtra("tusdk_46");
                pendingReferrer = intent.getStringExtra("tusdk_47");
                pendingIsDK = intent.getBooleanExtra("tusdk_48", false);

                PreferenceStore2.syncLocation(context);


                // When running, stopNat(false, true, true, false) uninitializes and broadcasts the
                // stop, and because both are set it also forwards the stored request itself.
                if (MonitorState.isInitialized() && MonitorState.isRunning()) {
                    AutomatedCollection.stopNat(false, true, true, false);
                }
                else {
                    AutomatedCollection.sendStartRequestBroadcast(pendingDeploymentKey, pendingReferrer,
                            pendingIsDK, context);
                    pendingDeploymentKey = null;
                    pendingReferrer = null;
                }
            } catch (Exception e) {
                Logger.logError("AutomatedCollection", "Error during in onReceive of " +
                        "highPrioritySDKStartRequestReceiver.", e);
            }
        }

    };

    /**
     * A receiver thats receives a broadcast after archiving has completed
     */
    private static BroadcastReceiver archiveCompleteReceiver = new BroadcastReceiver() {
        // This receiver is registered by ArchiveRunnable and removes itself on each completion, so
        // every archive registers it anew.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Logger.debug("AutomatedCollection", "Archiving completed BC received");
                AutomatedCollection.unregisterArchiveReceiver();
                PreferenceStorage.setArchivingInProgress(AppConfig.getContext(), false);


                // Unless we need to wait for an incoming export, insert the connection now
                if(!intent.getBooleanExtra("TNAT: EXPORT_IS_PENDING", false)) {
                    long now = System.currentTimeMillis();
                    AutomatedCollection.checkDeviceInfoNeeded(UtilityFunctions.toUnixSeconds(now));
                    AutomatedCollection.insertConnectionInfo(now, null, false, true, false);
                }

            } catch (Exception e) {
                Logger.logError("AutomatedCollection", "Error in archive complete receiver.", e);
            }
        }
    };

    /**
     * Registers receivers with OS
     */
    private static void registerConnectivityReceivers() {
        // Each registration has its own try block, so one failure does not block the others. All
        // errors are logged with code 190, and receiversRegistered becomes true regardless.
        try {
            Logger.debug("AutomatedCollection", "register receivers ");
            // The Wi-Fi scan receiver is registered only when the configuration collects scans and
            // AppConfig actually created a receiver.
            if (AppConfig.getConfig().collectingWifiScans) {
                // Register a Wifi scan receiver if Wifi scan is enabled.
                AppConfig.createWifiScanReceiver();
                if (AppConfig.getWifiScanReceiver() != null) {
                    IntentFilter wifiFilt = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                    AppConfig.getContext().registerReceiver(AppConfig.getWifiScanReceiver(), wifiFilt, null, SdkHandler.getHandler());
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithCode(190, "AutomatedCollection", "Error in registering wifi scan receiver", e);
        }

        try {
            // The connectivity receiver gets the data collection flag from the active
            // configuration, so this method must run after a configuration has been installed.
            ConnectivityReceiver.register(AppConfig.getContext(), AppConfig.getConfig().isDataCollectionEnabled());
        } catch (Exception e) {
            Logger.logErrorWithCode(190, "AutomatedCollection", "Error in registering Utilities connectivity receiver", e);
        }

        try {
            if (!connectivityReceiverRegistered) {
                // The in-app connectivity listener uses LocalBroadcaster and has its own flag,
                // separate from receiversRegistered.
                IntentFilter calldoradoFilter = new IntentFilter("tusdk_7");

                LocalBroadcaster.getInstance(AppConfig.getContext()).registerReceiver(connectivityReceiver, calldoradoFilter);
                connectivityReceiverRegistered = true;
            }
        } catch (Exception e) {
            Logger.logErrorWithCode(190, "AutomatedCollection", "Error in registering app level connectivity change receiver", e);
        }

        try {
            // The DSC refresh receiver is idempotent, so it may already be registered by
            // setUpNatFoundation.
            registerDscRefreshReceiver();
        } catch (Exception e) {
            Logger.logErrorWithCode(190, "AutomatedCollection", "Error in dsc refresh receiver", e);
        }

        receiversRegistered = true;
    }

    /**
     * Broadcast receiver for connectivity changes within this app
     */
    private static Intent lastConnectivityIntent;
    /**
     * Handles each in-app connectivity broadcast. Stale or mid-archive events are dropped, tests
     * are stopped, and the change is recorded as a start connection, a repeat, a live connection
     * or a disconnected connection.
     */
    private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context cont, Intent intent) {

            // An invalid clock stops the SDK inside checkTimeValid, and the event is dropped.
            if (!checkTimeValid()) {
                return;
            }

            // When the current SIM's subscription is active, the signal listener is refreshed and
            // the phone state listener restarted on every connectivity broadcast.
            if (TelephonyStrategy.getInstance().isSubscriptionActive(PreferenceStore2.getCurrentSim(AppConfig.getContext()).getSubscriptionId()) ) {
                TelephonyStrategy.getInstance().updateSignalListener();

                TelephonyStrategy.getInstance().stopPhoneStateListener();
                TelephonyStrategy.getInstance().startPhoneStateListener();
            }

            ConnectionSnapshot connectionInfo =
                    AutomatedCollection.bundleToConnectionInfo(intent.getExtras());
            // Events older than the last connection time are dropped and equal times pass. With a
            // last time of 1000, an event at 999 is ignored and one at 1000 is processed.
            if (AppConfig.getLastConnectionTime() > connectionInfo.getTimestamp()) {
                return;
            }
            // The time is advanced before the mid-archive check, so events during an archive still
            // move it forward even though they are not recorded.
            AppConfig.setLastConnectionTime(connectionInfo.getTimestamp());
            try {

                if (AppConfig.isMidArchive()) {
                    return;
                }

                // Tests are stopped before any branch, and only the repeated-intent branch resumes
                // them here.
                AutomatedCollection.stopTests();

                // The first broadcast of a session inserts a fromStart connection and schedules
                // the export timer, with the delay left from the last export attempt.
                if (!connectionTracking){
                    AutomatedCollection.connectionTracking = true;
                    AutomatedCollection.insertConnectionInfo(connectionInfo.getTimestamp(), connectionInfo, true, false, false);
                    AutomatedCollection.scheduleExportTimer(false, false);
                }
                else if (lastConnectivityIntent == intent) {
                    lastConnectivityIntent = intent;
                    AutomatedCollection.resumeTests();
                }
                else{
                    lastConnectivityIntent = intent;
                    Logger.debug("AutomatedCollection", "CONNECTION has changed to " +
                            connectionInfo.getConnectionType().name() + " (NAT)");

                    // Live connections go through handleLiveDataConnection, which may force the
                    // export timer on Wi-Fi. NONE and UNKNOWN are inserted directly as connection
                    // records.
                    if (connectionInfo.getConnectionType() != ConnectivityState.NONE
                            && connectionInfo.getConnectionType() != ConnectivityState.UNKNOWN) {
                        AutomatedCollection.handleLiveDataConnection(connectionInfo);
                    } else {
                        AutomatedCollection.insertConnectionInfo(connectionInfo.getTimestamp(),
                                connectionInfo, false, false, false);
                    }
                }
            } catch (Exception e) {
                Logger.logErrorWithCode(190, "AutomatedCollection", "Error in Connectivity Receiver onReceive", e);
            }
        }
    };

    private static void sendStartRequestBroadcast(String key, String referrer, boolean isDK, Context cont) {
        // Unlike the other broadcasts here, this one goes through Context.sendBroadcast rather
        // than LocalBroadcaster. It carries the package name under the same extra key that
        // highPriorityReceiver checks.
        Intent calldoradoIntent = new Intent("tusdk_45");

        calldoradoIntent.putExtra(SdkConfig.getDeploymentKeyExtra(), key);
        calldoradoIntent.putExtra(SdkConfig.getReferrerExtra(), referrer);
        calldoradoIntent.putExtra(SdkConfig.getIsDkExtra(), isDK);

        calldoradoIntent.putExtra("tusdk_49", cont.getPackageName());
        cont.sendBroadcast(calldoradoIntent);
    }

    /**
     * A receiver that will receive updates from DSC
     */
    private static BroadcastReceiver dscReceiver = new BroadcastReceiver() {
        // Handles DSC refresh results. It ignores them when dynamic configuration is off in the
        // current config. A signature failure while running stops and uninitializes the SDK. A
        // success restarts with the new config, a failure while running keeps the current one, and
        // a failure while stopped restarts the SDK.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final Bundle extras = intent.getExtras();
                if (extras == null) {
                    Logger.debug("AutomatedCollection", "DSC receiver: intent extras is null. Skipping.");
                    return;
                }

                boolean downloadSuccess = extras.getBoolean("TU: DOWNLOAD_DSC_SUCCESS");
                boolean unchangedConfig = extras.getBoolean("TU: UNCHANGED_CONFIGURATION");
                boolean signatureFailure = extras.getBoolean("SIGNATURE_FAILURE");

                Logger.debug("AutomatedCollection", String.format(Locale.ENGLISH, "DSC receiver: SUCCESS: %b, " +
                        "Same Signatures: %b, Invalid Sig: %b", downloadSuccess, unchangedConfig, signatureFailure));

                if (!AppConfig.getConfig().dynamicConfigurationEnabled) {
                    return;
                } else if (signatureFailure && MonitorState.isRunning()) {
                    // Any signature failure will halt SDK operation
                    Logger.warning("AutomatedCollection", String.format(Locale.ENGLISH, "DSC is " +
                            "likely signed with invalid signature: %b", signatureFailure));
                    stopSdkWithPassiveTest(true, true);
                    return;
                }

                if (downloadSuccess) {
                    ConfigurationContainer.restartWithNewConfig(AppConfig.getContext(), unchangedConfig);
                } else if (MonitorState.isRunning()) {
                    return;
                } else {
                    ConfigurationContainer.restartSdk();
                }

            } catch (Exception e) {
                Logger.logError("AutomatedCollection", "Error receiving DSC", e);
            } catch (InternalError e) {
                Logger.logErrorText("AutomatedCollection", "InternalError while updating DSC config", e.toString());
            }
        }
    };

    /**
     * Register DSC Receiver
     */
    private static void registerDscRefreshReceiver() {
        // Idempotent, so setUpNatFoundation and registerConnectivityReceivers can both call it.
        if (!dscReceiverRegistered) {
            IntentFilter filter = new IntentFilter("TU: Configuration_Refreshed");
            LocalBroadcaster.getInstance(AppConfig.getContext()).registerReceiver(dscReceiver, filter);
            dscReceiverRegistered = true;
        }
    }

    /**
     * Unregister dscReceiver
     */
    private static void unregisterDscRefreshReceiver() {
        // The flag is cleared only after the unregistration succeeds.
        if (dscReceiverRegistered && dscReceiver != null) {
            LocalBroadcaster.getInstance(AppConfig.getContext()).unregisterReceiver(dscReceiver);
            dscReceiverRegistered = false;
        }
    }

    /**
     * Reports new ANR exit records that have not been reported before, and persists their timestamps
     *
     * @param appContext the app context to fetch the most recent persisted ANR records for this app.
     */
    private static void reportAnrExitInfo(Context appContext) {
        // Process exit records exist only from API 30, so earlier versions return without
        // reporting.
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }

        // Timestamps persisted from earlier runs deduplicate reports across restarts: each ANR is
        // logged once.
        ArrayList<Long> anrTimestamps = ApplicationExitInfoRecord.getAnrTimestamps(appContext);
        int numInitial = anrTimestamps.size();

        for (ApplicationExitInfoRecord eachInfo : ActivityInfoProvider.getInstance().getProcessExitInfos()) {
            //check for valid anr record and not already persisted in last ANR list
            if (eachInfo.getReasonName().equals("REASON_ANR") && eachInfo.hasTrace() && eachInfo.isServiceProcessTrace() &&
                    !anrTimestamps.contains(eachInfo.getTimestamp())) {

                SdkRegistry.log(LogLevel.WARNING.highCode, "TUApplicationExitInfo", "ANR: " + eachInfo.toString(), null);

                //a new record (not saved previously by the SDK)
                anrTimestamps.add(Long.valueOf(eachInfo.getTimestamp()));
            }
        }
        // Timestamps are saved only when the list grew, which avoids a write when nothing new was
        // found.
        if (!anrTimestamps.isEmpty() && numInitial != anrTimestamps.size()) {
            ApplicationExitInfoRecord.saveAnrTimestamps(appContext, anrTimestamps);
        }
    }

    /**
     * Unregister ExportCompleteReceiver
     */
    private static void unregisterExportCompleteReceiver() {
        if (exportCompleteRegistered && exportCompleteReceiver != null) {
            Logger.debug("AutomatedCollection", "unregister Export Complete Receiver");
            LocalBroadcaster.getInstance(AppConfig.getContext()).unregisterReceiver(exportCompleteReceiver);
            exportCompleteRegistered = false;
        }
    }

    /**
     * Unregister HighPriority Receiver
     */
    private static void unregisterHighPriorityReceiver() {
        // The flag stays set if there is no context or the unregistration throws, so a later call
        // will try again.
        if (highPriorityReceiverRegistered) {
            try {
                if (highPriorityReceiver != null && AppConfig.getContext() != null) {
                    Logger.debug("AutomatedCollection", "UNREG: High priority SDK receiver");
                    AppConfig.getContext().unregisterReceiver(highPriorityReceiver);
                    highPriorityReceiverRegistered = false;
                }
            } catch (Exception e) {
                Logger.logError("AutomatedCollection", "Error in UNREGISTERING receiver", e);
            }
        }
    }

    /**
     * Register high priority receiver
     */
    private static void registerHighPriorityReceiver() {
        if (!highPriorityReceiverRegistered) {
            try {
                Logger.debug("AutomatedCollection", "REG: High priority SDK receiver");
                IntentFilter highPriorityFilter = new IntentFilter("tusdk_44");

                // On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so
                // broadcasts from other apps do not reach it. onReceive additionally requires this
                // package's name in the intent.
                if (Build.VERSION.SDK_INT >= 33) {
                    AppConfig.getContext().registerReceiver(highPriorityReceiver, highPriorityFilter, null,
                            SdkHandler.getHandler(), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    AppConfig.getContext().registerReceiver(highPriorityReceiver, highPriorityFilter, null, SdkHandler.getHandler());
                }
                highPriorityReceiverRegistered = true;
            } catch (Exception e) {
                Logger.logErrorWithCode(190, "AutomatedCollection", "Error in registering receiver", e);
            }
        }
    }

    /**
     * Initializes static variables for Logger.
     */
    static void initializeLogging() {
        try {
            Context context = AppConfig.getContext();
            // Debug logging is switched off on every initialization.
            Logger.setDebugEnabled(false);
            // When AppConfig holds an empty key and preferences hold one, the stored key is used
            // so that logging can be configured before a key is passed in.
            if (AppConfig.getDeploymentKey().equals("") && PreferenceStore2.getDeploymentKey(context) != null) {
                AppConfig.setDeploymentKey(PreferenceStore2.getDeploymentKey(context));
            }

            String deploymentKey = AppConfig.getDeploymentKey();

            // A null key leaves logging unconfigured, and the logging-ready flag keeps its
            // previous value.
            if(deploymentKey == null)
                return;

            LogConfig logConfig = new LogConfig(context,
                    deploymentKey,
                    "TNATLogs",
                    String.valueOf(BuildInfo.getSdkVersion()),
                    String.valueOf(BuildInfo.getBuildNumber()),
                    String.valueOf(GoogleLocationService.getPlayServicesVersion(context)));

            // The log SDK is registered as "TNATLogs", the same name other methods use to toggle
            // its flags. Any exception here marks logging as not ready.
            Logger.setLogSource(SdkRegistry.initSdk(logConfig));
            AppConfig.setLoggingReady(true);
        } catch (Exception e) {
            AppConfig.setLoggingReady(false);
        }
    }

    /**
     * Verifies the current connection, collection state and location and then requests the
     * tests allowed for the current network
     *
     * @param throughputRequested True if throughput is requested.
     * @param isVideoTest         True if a video test is requested.
     * @param requestTimestamp    the time of the request, 0 to use the current time
     * @param trigger             See {@link TriggerType} for reasons
     */
    private static void preTestCheck(boolean throughputRequested,
                                     final boolean isVideoTest,
                                     long requestTimestamp,
                                     final TriggerType trigger) {
        // The whole check runs under testLock, so concurrent triggers are processed one at a time
        // against the same connection state.
        synchronized (testLock) {
            if (!MonitorState.isRunning()) {
                return;
            }

            // The CPU load is marked for refresh before any gate, so even a request that returns
            // early leaves it pending.
            refreshCpuLoad();
            Logger.debug("Processing Test", "TP: " + throughputRequested +
                    ", Vid: " + isVideoTest +
                    ", Trigger: " + trigger.toString());

            try {
                boolean midExport = AppConfig.isMidExport();
                boolean midArchive = AppConfig.isMidArchive();

                if (midExport || midArchive) {
                    Logger.debug("AutomatedCollection", "Exit because of: " +
                            "midExport= " + midExport + " midArchive= " + midArchive);
                    return;
                }

                Logger.debug("AutomatedCollection", "Processing TEST request");

                // A changed device starts an archive or clear instead of a test.
                if (archiveIfDeviceChanged(System.currentTimeMillis())) {
                    return;
                }

                if (DatabaseUtilityFunctions.isAllowedToProceed(trigger, AppConfig.getContext(), "TNData")) {

                    long currentTime = System.currentTimeMillis();

                    // Insufficient storage stops the SDK without a passive test.
                    if (!DeviceMetrics.isStorageSufficient(false, currentTime)) {
                        stopSdkWithPassiveTest(false, false);
                        return;
                    }

                    // A request timestamp of 0 means "now". Otherwise the given time is used for
                    // the device row and the test.
                    long testTime = requestTimestamp == 0 ? currentTime : requestTimestamp;

                    checkDeviceInfoNeeded(UtilityFunctions.toUnixSeconds(testTime));

                    // A changed connection is recorded instead of tested, and this request is
                    // dropped. The export flag is checked again because it may have changed during
                    // the earlier steps.
                    if (!isConnectionTheSame()) {
                        insertCurrentConnection();
                        return;
                    } else if (AppConfig.isMidExport()) {
                        return;
                    }

                    if (!isLocationValid() || !checkTimeValid()) {
                        return;
                    }

                    int connectionId = AppConfig.getConnectionId();

                    // A connection id of 0 means no connection record is usable, so no test is
                    // linked to it.
                    if (connectionId == 0) {
                        Logger.debug("AutomatedCollection", "Connection: 0" + " - invalid");
                        return;
                    }

                    AppConfig.refreshNetworkState(AppConfig.getContext());

                    // Video requests schedule a video test only. On Wi-Fi they need the Wi-Fi
                    // config flag, the Wi-Fi state permission and no captive portal; on mobile
                    // data they need the cellular flag. Otherwise nothing is inserted, and there
                    // is no passive fallback for video.
                    if (isVideoTest) {
                        if (UtilityFunctions.isConnected(AppConfig.getConnectionType())) {
                            if (AppConfig.getConfig().videoTestOverWifi && ConnectionInformation.isOnWifi(
                                    AppConfig.getContext(),
                                    AppConfig.getConfig().qosEnabled)) {

                                if (UtilityFunctions.hasWifiStatePermission() &&
                                        !UtilityFunctions.isOnCaptivePortal(AppConfig.getContext(), false)) {

                                    QosTestScheduler.scheduleVideoTest(testTime, connectionId);
                                }
                            } else if (AppConfig.getConfig().videoTestOverCellular && ConnectionInformation.isOnMobileData
                                    (AppConfig.getContext())) {

                                QosTestScheduler.scheduleVideoTest(testTime, connectionId);
                            }
                        }
                    } else {
                        // When forceServerResponseTest ends up true, the code below inserts a
                        // passive test instead of requesting QOS tests. It starts from the
                        // configuration's passive mode flag.
                        boolean forceServerResponseTest = AppConfig.getConfig().passiveModeEnabled;

                        Logger.debug("AutomatedCollection", "run actual QOS tests: " +
                                " inPassiveMode " + forceServerResponseTest + "Trigger: " + trigger.toString() + " Do TP: " + throughputRequested);
                        // For location changes with location-triggered QOS enabled, a due main
                        // counter allows the full request. A due alternate counter allows a
                        // request without throughput. Neither forces a passive test. With the
                        // option disabled, location changes always insert a passive test.
                        if (trigger.equals(TriggerType.LocationChange)) {
                            if (AppConfig.getConfig().qosTestOnLocationChange) {
                                if (!NetworkFilter.isTestDueByCounter(AppConfig.getContext())) {
                                    if (NetworkFilter.isTestDueByAltCounter(AppConfig.getContext())) {
                                        throughputRequested = false;
                                    } else {
                                        forceServerResponseTest = true;
                                    }
                                }
                            }
                            else {
                                forceServerResponseTest = true;
                            }
                        }

                        // If we have had no connection, or on the passive timer, only insert a passive test
                        if( !UtilityFunctions.isConnected(AppConfig.getConnectionType()) ||
                                (trigger.getCode() == TriggerType.OnPassiveTimer.getCode()) ) {

                            forceServerResponseTest = true;
                        }

                        if (!forceServerResponseTest) {
                            // On Wi-Fi, a missing Wi-Fi state permission or a captive portal falls
                            // back to a passive test. Otherwise QOS tests are requested with the
                            // Wi-Fi flags. On a connection change with a log export pending, the
                            // log SDK is paused first.
                            if (ConnectionInformation.isOnWifi(AppConfig.getContext(),
                                    AppConfig.getConfig().qosEnabled)) {

                                if (!UtilityFunctions.hasWifiStatePermission()) {
                                    insertPassiveTest(testTime, false, trigger, connectionId,
                                            null);
                                } else if (!UtilityFunctions.isOnCaptivePortal(
                                        AppConfig.getContext(), false)) {

                                    if(trigger.equals(TriggerType.ConnectionChange)) {
                                        if(SdkRegistry.isExportLogsPending(AppConfig.getContext())) {
                                            SdkRegistry.pauseSdk();
                                        }
                                    }

                                    requestQosTests(trigger, connectionId,
                                            testTime,
                                            throughputRequested,
                                            AppConfig.getConfig().videoTestOverWifi,
                                            AppConfig.getConfig().throughputTestOverWifiEnabled,
                                            AppConfig.getConfig().serverResponseTestOverWifiEnabled);
                                } else {
                                    insertPassiveTest(testTime, false,
                                            trigger, connectionId, null);
                                }
                            } else if (ConnectionInformation.isOnMobileData(AppConfig.getContext())) {
                                // Mobile data uses the cellular configuration flags. A network
                                // that is neither Wi-Fi nor mobile data gets a passive test.
                                requestQosTests(trigger, connectionId,
                                        testTime,
                                        throughputRequested,
                                        AppConfig.getConfig().videoTestOverCellular,
                                        AppConfig.getConfig().throughputTestOverCellularEnabled,
                                        AppConfig.getConfig().serverResponseTestOverCellularEnabled);
                            } else {
                                insertPassiveTest(testTime, false,
                                        trigger, connectionId, null);
                            }
                        } else {
                            insertPassiveTest(testTime, false,
                                    trigger, connectionId, null);
                        }
                    }

                    Logger.debug("AutomatedCollection", "TEST REQUEST ON " +
                            AppConfig.getConnectionType().name() + " connection.");
                }
            } catch (Exception e) {
                Logger.logErrorWithCode(190, "AutomatedCollection",
                        "Error in preTestCheck()"
                        + e.getMessage(), e);
            }
        }
    }

    /**
     * Schedules the export timer
     *
     * @param fromFailedExport if true the full initial delay is used
     * @param forceStart       if true the timer starts immediately
     */
    static void scheduleExportTimer(final boolean fromFailedExport, final boolean forceStart) {

        synchronized (exportTimerLock) {
            try {
                //Clear old timer
                if(!cancelExportTimer()) {
                    return;
                }

                // When periodic export is disabled, the method returns after the old timer was
                // cancelled, so no export timer remains.
                if(!AppConfig.getConfig().periodicExportEnabled) {
                    // Export timer is disabled in DSC
                    return;
                }

                // The period is computed in int arithmetic, so it stays within range only up to
                // 35,791 minutes. For example, 240 minutes gives 14,400,000 ms.
                int periodMs = AppConfig.getConfig().periodicExportTimerFrequency * 60 * 1000;
                long initialDelayMs;

                if (!forceStart) {
                    // The first run waits for the jittered interval less the time since the last
                    // attempt. With 60 minutes (3,600,000 ms) and an attempt 20 minutes ago, the
                    // delay is 2,400,000 ms; an attempt 90 minutes ago gives 0. A failed export
                    // waits the full interval, and forceStart waits 0.
                    initialDelayMs = AppConfig.getConfig().jitteredExportTimerFrequency * 60 * 1000L;

                    if (!fromFailedExport) {
                        long timeSinceAttempt = getTimeSinceExport(false);

                        // Start with the remaining time, or immediately if it has already passed
                        initialDelayMs = timeSinceAttempt < initialDelayMs ?
                                initialDelayMs - timeSinceAttempt
                                : 0;
                    }
                }
                else {
                    initialDelayMs = 0;
                }

                Logger.debug("AutomatedCollection", "Start export timer in " +
                        String.valueOf(initialDelayMs / 1000) + "s");

                // These static fields are read by the task when it runs, not captured at
                // scheduling time, so they must be set before schedule is called.
                scheduledExportOnce = !forceStart; // Don't set scheduledExportOnce unless this is scheduled
                forceStartExport = forceStart;

                // Timer.schedule with a period runs at a fixed delay on the timer's own thread.
                // Each run calls exportDb, which checks again whether an export is due.
                AppConfig.getExportTimer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            exportDb(forceStartExport, false, scheduledExportOnce);

                            if (scheduledExportOnce) {
                                scheduledExportOnce = false;
                            }
                            if (forceStartExport) {
                                forceStartExport = false;
                            }
                        } catch (Exception e) {
                            Logger.logError("AutomatedCollection",
                                    "Error starting Export Timer", e);
                        }
                    }
                }, initialDelayMs, periodMs);

            } catch (IllegalStateException is) {
                // Timer.schedule throws IllegalStateException when the timer was already
                // cancelled. Such a case is logged, and no export timer is then running.
                Logger.logError("AutomatedCollection",
                        "Can't schedule Export Timer", is);
            } catch (Exception e) {
                Logger.logError("AutomatedCollection",
                        "Can't schedule Export Timer: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Start the QOS timer that will count down until next scheduled test
     */
    private static void startQosTimer() {
        // Return if all test types are disabled
        boolean throughputTestOn = AppConfig.getConfig().periodicThroughputTestEnabled;
        // If every test type is disabled, the method returns with qosTimerStarted still false, so
        // each later resetQosTimerIfStopped call tries again.
        boolean serverResponseTestOn = AppConfig.getConfig().periodicServerResponseTestEnabled;
        boolean videoOn = AppConfig.getConfig().periodicVideoTestEnabled;
        boolean passiveTestOn = AppConfig.getConfig().periodicPassiveTestEnabled;
        if(!throughputTestOn && !serverResponseTestOn && !videoOn && !passiveTestOn) {
            return;
        }

        qosTimerStarted = true;

        int shortestInterval = 0;

        // The shortest enabled interval decides when the task first runs. For example, server
        // response 870 after randomizing, throughput 3500, video disabled and passive 600 give
        // 600. The "== 0" check lets the first enabled interval set the value.
        if(serverResponseTestOn) {
            shortestInterval = UtilityFunctions.randomizeFrequency(
                    AppConfig.getConfig().serverResponseTestFrequency,
                    AppConfig.getConfig().serverResponseTestRandomizationFactor);
            qosIntervalServerResponse = shortestInterval;

        }
        if(throughputTestOn) {
            int testInterval = UtilityFunctions.randomizeFrequency(
                    AppConfig.getConfig().throughputTestFrequency,
                    AppConfig.getConfig().throughputTestRandomizationFactor);
            qosIntervalThroughput = testInterval;
            shortestInterval = (shortestInterval > testInterval || shortestInterval == 0) ? testInterval : shortestInterval;
        }

        if(videoOn) {
            int testInterval = AppConfig.getConfig().periodicVideoTestFrequency;
            qosIntervalVideo = testInterval;
            shortestInterval = (shortestInterval > testInterval || shortestInterval == 0) ? testInterval : shortestInterval;
        }

        if(passiveTestOn) {
            int testInterval = AppConfig.getConfig().periodicPassiveTestFrequency;
            qosIntervalPassive = testInterval;
            shortestInterval = (shortestInterval > testInterval || shortestInterval == 0) ? testInterval : shortestInterval;
        }

        // All countdowns start at the shortest interval. If every enabled interval is 0, it stays
        // 0 and the task starts immediately.
        qosCountdownThroughput       = qosCountdownServerResponse = qosCountdownVideo = qosCountdownPassive = shortestInterval;

        // The task first runs after shortestInterval seconds and then every 1000 ms. A shortest
        // interval of 600 first runs after 600,000 ms.
        AppConfig.getQosTimer().schedule(new DataCollectionTask(throughputTestOn, serverResponseTestOn, passiveTestOn, videoOn), shortestInterval * 1000L, 1000L);
    }


    /**
     * Runs the full QOS test request
     *
     * @param trigger {@link TriggerType}
     */
    static void startQosTest(TriggerType trigger, long connectTime) {
        // The test check runs under qosTimerLock, and the periodic timer is restarted afterwards
        // if it was not started. connectTime is passed as the request timestamp, where 0 means
        // now.
        synchronized (qosTimerLock) {
            try {
                if (!MonitorState.isRunning()) {
                    return;
                }

                if (!checkTimeValid()) {
                    return;
                }

                preTestCheck(true, false, connectTime, trigger);
                resetQosTimerIfStopped();
            } catch (Exception e) {
                Logger.logErrorWithCode(190, "AutomatedCollection", "Error in start qos test", e);
            }
        }
    }

    /**
     * Checks if the QosTimer was stopped and restarts it
     */
    static void resetQosTimerIfStopped() {
        // Not synchronized itself. cancelQosTimer takes qosTimerLock, and startQosTimer runs
        // without it unless the caller already holds it, as startQosTest does.
        if (!qosTimerStarted) {
            Logger.debug("AutomatedCollection", "Resetting timer for periodic QOS.");
            cancelQosTimer();
            startQosTimer();
        }
    }

    /**
     * Stops the QosTimer and replaces it with a new one
     */
    private static void cancelQosTimer() {
        synchronized (qosTimerLock) {
            try {
                qosTimerStarted = false;
                if (AppConfig.getQosTimer() != null) {
                    // A cancelled Timer cannot accept new tasks, so it is replaced with a fresh
                    // Timer. Every Throwable is swallowed, leaving qosTimerStarted false either
                    // way.
                    AppConfig.getQosTimer().cancel();
                    AppConfig.getQosTimer().purge();
                    AppConfig.setQosTimer(new Timer());
                }
            } catch (OutOfMemoryError ignored) {
            } catch (InternalError ignored) {
            } catch (Throwable ignored) {
            }
        }
    }

    private static boolean cancelExportTimer() {
        synchronized (exportTimerLock) {
            try {

                // The timer is cancelled, purged and replaced with a fresh Timer. Returns true
                // when that succeeded or when no timer existed, and false only when an error was
                // thrown.
                if (AppConfig.getExportTimer() != null) {
                    AppConfig.getExportTimer().cancel();
                    AppConfig.getExportTimer().purge();
                    AppConfig.setExportTimer(new Timer());
                }
                return true;
            } catch (OutOfMemoryError ignored) {
            } catch (InternalError ignored) {
            } catch (Throwable ignored) {
            }
            return false;
        }
    }

    /**
     * Building and inserting initial connection info
     */
    static void insertCurrentConnection() {
        // The snapshot is taken at the current time and current connectivity state, then passed to
        // ConnectivityReceiver for normal connection handling.
        ConnectionSnapshot connectionInfo = ConnectivityReceiver.createConnectionInfo(AppConfig.getContext(), System.currentTimeMillis(),
                ConnectionInformation.getConnectivityState(AppConfig.getContext()));
        ConnectivityReceiver.handleConnectionState(AppConfig.getContext(), connectionInfo);
    }

    /**
     * Check if the device info for this user is present, and if not insert it
     *
     * @param timeStamp unix timestamp of event occurring
     */
    static void checkDeviceInfoNeeded(long timeStamp) {
        // The emptiness check and the insert share deviceInfoLock, so two callers cannot both see
        // an empty table and insert two device rows.
        synchronized (deviceInfoLock) {
            Logger.debug("AutomatedCollection", "Check if device info is needed.");
            // If device table is empty
            if (DatabaseUtilities.isTableEmpty(DeviceRecordBuilder.TABLE_NAME)) {
                InsertDataHelper.insertDevice(DeviceInfo.getDeviceId(AppConfig.getContext()), timeStamp);
            }
        }
    }

    /**
     * Checks if any of the Device table elements have changed. If so the collected data is
     * archived or cleared.
     *
     * @param ts of key device or connection table event that happened
     * @return true if a change has happened and a backup/wipe was started
     */
    private static boolean archiveIfDeviceChanged(long ts) {
        Bundle lastRecord = DeviceRecordBuilder.getDeviceBundle();
        // Without a last device record there is nothing to compare, so no archive starts.
        if (lastRecord == null) {
            return false;
        }

        // The checks short-circuit in this order. isDeviceInfoChanged, which also refreshes the
        // SIM information, runs only when the UID and system info checks found no change.
        if (isUidChanged(AppConfig.getContext(), lastRecord)
                || isSystemInfoChanged(lastRecord)
                || isDeviceInfoChanged(AppConfig.getContext(), lastRecord)
                || UtilityFunctions.isDeviceDataChanged(AppConfig.getContext(), lastRecord)
                || UtilityFunctions.isDscHashChanged(PreferenceStore2.getDevConfig1(AppConfig.getContext()), lastRecord)) {

            archiveOrClearDb(AppConfig.getContext(), ts);

            return true;
        }
        return false;
    }

    /**
     * Returns false when a device change started an archive or inserts are locked. Returns true
     * once the record is queued, not once it is written.
     */
    private static boolean insertConnectionInfo(long ts, ConnectionSnapshot connectionInfo, boolean fromStart, boolean afterArchive, boolean afterExport) {
        synchronized (connectionLock) {
            Logger.debug("AutomatedCollection", "In checkIfShouldInsertConnectionInfo; fromStart: "
                    + fromStart + ", afterArchive:" + afterArchive);


            if(archiveIfDeviceChanged(ts))
                return false;


            if (AppConfig.isInsertLocked()) {
                return false;
            }

            // Only sets the empty flag to true. Nothing in this method clears it.
            if (DatabaseUtilities.isTableEmpty(ConnectionTable.TABLE_NAME)) {
                AppConfig.setConnectionTableEmpty(true);
            }
            // The last connection time only moves forward. An older timestamp still gets inserted
            // but leaves this value unchanged.
            if (AppConfig.getLastConnectionTime() <= ts) {
                AppConfig.setLastConnectionTime(ts);
            }

            if(connectionInfo == null) {
                ConnectivityState netType = ConnectionInformation.getConnectivityState(AppConfig.getContext());
                connectionInfo = ConnectivityReceiver.createConnectionInfo(AppConfig.getContext(), ts, netType);
            }

            // ConnectivityReceiver's cached cell and network values are replaced only by a
            // snapshot newer than the one they came from.
            if (ConnectivityReceiver.getTimestamp() < ts) {
                ConnectivityReceiver.update(
                        ts,
                        connectionInfo.getCellId(),
                        connectionInfo.getLocationAreaCode(),
                        connectionInfo.getTechnology(),
                        connectionInfo.getPhysicalCellId(),
                        connectionInfo.getPrimaryScramblingCode(),
                        connectionInfo.getCellProfileId(),
                        connectionInfo.getBsic(),
                        connectionInfo.getMobileChannel(),
                        connectionInfo.getBandwidth(),
                        connectionInfo.getBssid(),
                        connectionInfo.getMeteredness(),
                        connectionInfo.getConnectionType());
            }

            connectionInfo.setFromStart(fromStart);
            connectionInfo.setAfterArchive(afterArchive);
            connectionInfo.setAfterExport(afterExport);

            // The technology and NR bearer are recorded for video tracking and stored in AppConfig
            // before the insert is queued.
            VideoRegistry.recordConnection(NetworkTechnology.fromRepNumber(connectionInfo.getTechnology()),
                    connectionInfo.getNrBearer(), false);
            AppConfig.setNrBearer(connectionInfo.getNrBearer());

            InsertDataHelper.queueConnectionInsert(connectionInfo);
            return true;
        }
    }

    static void stopTests() {
        // The flag and queue are disabled first, then running tests are told to stop, and then
        // queued test tasks are removed by their suffixes. Queued export and archive entries are
        // left in place.
        testsStopped = true;
        NetworkQueueController.disableQueue();
        // Make possible ongoing runnables bail
        TestConfiguration.setStopRunningTests(true);
        TestHelpers.setCancelled(true);

        NetworkQueueController.removeFromQueue("_TP");
        NetworkQueueController.removeFromQueue("_SR");
        NetworkQueueController.removeFromQueue("_V");
        NetworkQueueController.removeFromQueue("_TR");
    }

    static void resumeTests() {
        // Only the stop flags and the queue are restored. TestHelpers' cancelled flag, set by
        // stopTests, is not cleared here.
        testsStopped = false;
        TestConfiguration.setStopRunningTests(false);
        NetworkQueueController.enableQueue();
    }

    /**
     * Schedules the tests that are enabled for the current network type, otherwise inserts a
     * passive test.
     */
    private static void requestQosTests(TriggerType trigger, int connectionID, long requestTestTimestamp,
                                        final boolean isThroughputRequested,
                                        final boolean videoEnabled,
                                        final boolean throughputEnabled,
                                        final boolean serverResponseEnabled) {
        boolean shouldStartVideo;
        // Video joins a request only on a connection change, with video enabled for this network,
        // video-on-connectivity-change configured, and the video delta filter due for the request
        // time.
        if(trigger == TriggerType.ConnectionChange && videoEnabled &&
                AppConfig.getConfig().videoTestOnConnectivityChange &&
                NetworkFilter.isTestDue(AppConfig.getContext(),
                        UtilityFunctions.toUnixSeconds(requestTestTimestamp),
                        TestType.VIDEO_CONNECTION_DELTA)) {
            shouldStartVideo = true;
        } else {
            shouldStartVideo = false;
        }
        // Priority order: throughput when requested and enabled, otherwise server response,
        // otherwise video alone, otherwise a passive test. A throughput request with throughput
        // disabled but server response enabled schedules server response.
        if (isThroughputRequested && throughputEnabled ) {
            QosTestScheduler.scheduleTest(connectionID, true,
                    true, shouldStartVideo, false, trigger.getCode(), requestTestTimestamp);
        }
        else if (serverResponseEnabled ) {
            QosTestScheduler.scheduleTest(connectionID, false,
                    true, shouldStartVideo, false, trigger.getCode(), requestTestTimestamp);
        }
        else if(shouldStartVideo) {
            QosTestScheduler.scheduleTest(connectionID, false,
                    false, true, false, trigger.getCode(), requestTestTimestamp);
        }
        else {
            insertPassiveTest(requestTestTimestamp, false,
                    trigger, connectionID, null);
        }
    }

    /**
     * Creates and inserts a passive test into the database based on the system state
     *
     * @param currentTimeInMillis time of the stateChange event that occurred
     * @param trig                See {@link TriggerType}
     */
    static NetworkSnapshot insertPassiveTest(long currentTimeInMillis, boolean testPassed,
                                             TriggerType trig,
                                             int connectionId,
                                             ServiceStateData serviceState) {
        // Inserts run under passiveTestLock. Returns the snapshot on success and null whenever a
        // gate below drops the test.
        synchronized (passiveTestLock) {
            Logger.debug("AutomatedCollection", "Processing passive insert: " + trig.name());
            // The listener is told a request was sent for these triggers before any gate, so it is
            // notified even when the test is dropped.
            if((trig == TriggerType.ConnectionChange || trig == TriggerType.OnStart || trig == TriggerType.OnExport || trig == TriggerType.LocationChange || trig == TriggerType.OnServiceStart) && (SdkRunningTracker.getListener() != null && Build.VERSION.SDK_INT > 25)) {
                SdkRunningTracker.getListener().onRequestSent();
            }

            if(!DatabaseUtilityFunctions.isAllowedToProceed(trig, AppConfig.getContext(), "TNData")) {
                return null;
            }

            // ConnectionEnd, OnStop and the video triggers skip the device-change check, so
            // end-of-session records are not turned into archives.
            if (trig != TriggerType.ConnectionEnd && trig != TriggerType.OnStop
                    && trig != TriggerType.VideoStart && trig != TriggerType.VideoEnd &&
                    archiveIfDeviceChanged(currentTimeInMillis)) {
                return null;
            }

            if(!isLocationValid())
                return null;

            // Get latest Location from Location Controller
            String location = LocationController.getLocationString();
            int accuracy = LocationController.getAccuracy();
            int locationState = LocationController.getLocationState();

            // A passive test needs a connection row to refer to, so an empty connection table
            // drops it.
            if (DatabaseUtilities.isTableEmpty(ConnectionTable.TABLE_NAME)) {
                Logger.debug("AutomatedCollection", "PassiveTest Dropped - Conn " +
                        "table is empty and therefore the test is abandoned.");
                return null;
            }

            // Filter tests
            if(trig != TriggerType.ConnectionEnd && trig != TriggerType.OnEnteringForeground &&
                    trig != TriggerType.VideoStart && trig != TriggerType.VideoEnd &&
                    !NetworkFilter.isPassiveTestDue(AppConfig.getContext(),
                    UtilityFunctions.toUnixSeconds(currentTimeInMillis))) {

                Logger.debug("AutomatedCollection", "PassiveTest NOT passed test delta " +
                        "and is therefore abandoned.");
                return null;
            }

            // Equal timestamps pass. With a last value of 5000, a test at 4999 is dropped. The
            // value is stored before the later connection-time check, so a test dropped there
            // still advances it.
            if(currentTimeInMillis < lastPassiveTestTimestamp) {
                Logger.debug("AutomatedCollection", "PassiveTest NOT passed due to " +
                        "wrong ordering of passive tests and therefore it is abandoned");
                return null;
            }
            lastPassiveTestTimestamp = currentTimeInMillis;

            // The counters start at the low sentinel and keep it if reading TrafficStats throws.
            // Mobile states read mobile counters and every other state reads total counters.
            long txBytes = SdkConfig.getLowSentinel(), rxBytes = SdkConfig.getLowSentinel(), txPackets = SdkConfig.getLowSentinel(), rxPackets = SdkConfig.getLowSentinel();

            ConnectivityState connState = AppConfig.getConnectionType();

            try {
                if (UtilityFunctions.isMobileState(connState)) {
                    rxBytes = TrafficStats.getMobileRxBytes();
                    rxPackets = TrafficStats.getMobileRxPackets();
                    txBytes = TrafficStats.getMobileTxBytes();
                    txPackets = TrafficStats.getMobileTxPackets();
                } else {
                    rxBytes = TrafficStats.getTotalRxBytes();
                    rxPackets = TrafficStats.getTotalRxPackets();
                    txBytes = TrafficStats.getTotalTxBytes();
                    txPackets = TrafficStats.getTotalTxPackets();
                }

                // Counters went backwards, so the values can't be used
                if (AppConfig.getLastRxBytes() > rxBytes) {
                    txBytes = SdkConfig.getLowSentinel();
                    rxBytes = SdkConfig.getLowSentinel();
                    txPackets = SdkConfig.getLowSentinel();
                    rxPackets = SdkConfig.getLowSentinel();
                } else {
                    AppConfig.setLastRxBytes(rxBytes);
                }
            } catch(Exception ignored){ }

            long cts = UtilityFunctions.toUnixSeconds(currentTimeInMillis);
            // Link bandwidth defaults to the mid sentinel for both directions. Only
            // non-ConnectionEnd triggers replace it.
            int[] bandwidth = {SdkConfig.getMidSentinel(),SdkConfig.getMidSentinel()};

            ServiceStateSnapshot serviceStateSnapshot;
            // The service state comes from the triggering event for secondary cell changes, is
            // empty for ConnectionEnd, and is otherwise read from the system.
            if(trig == TriggerType.OnSecondaryCellChange && serviceState != null){
                serviceStateSnapshot = new ServiceStateSnapshot(serviceState,
                        AppConfig.getContext());
            }
            else if (trig == TriggerType.ConnectionEnd){
                serviceStateSnapshot = new ServiceStateSnapshot();
            }
            else{
                serviceStateSnapshot = ConnectionInformation.getServiceState(AppConfig.getContext());
            }

            // These defaults are kept only for ConnectionEnd. Every other trigger overwrites them
            // below.
            int vpnConnectionState = 0;
            int networkRestrictions = 1;
            String dnsServers = SdkConfig.getEmptyArrayString();

            TelephonyManager tm = null;
            try {
                // A TelephonyException leaves the manager null, and the later cell queries receive
                // null.
                tm = TelephonyStrategy.getInstance().getTelephonyManager();
            } catch (TelephonyException ignored) { }

            List cellInfoList = null;
            boolean locationPermission = UtilityFunctions.hasLocationAccess(AppConfig.getContext(), true);

            // Cell information is fetched once, and only with location access, then reused for the
            // signal strength, the cell count and the visible cell list.
            if(locationPermission) {
                // Collect all cell infos here to avoid separate requests to the system
                cellInfoList = ConnectionInformation.getAllCellInfos(AppConfig.getContext(), tm);
            }

            SignalInfo signalInfo;
            if(trig != TriggerType.ConnectionEnd){
                bandwidth = ConnectionInformation.getLinkBandwidth(AppConfig.getContext(), connState);
                signalInfo = ConnectionInformation.getSignalStrengthInfo(
                        AppConfig.getContext(),
                        AppConfig.getConnectionType(),
                        AppConfig.getNetworkTechnology(),
                        tm, cellInfoList,
                        serviceStateSnapshot,
                        AppConfig.getLastConnectionTime(),
                        AppConfig.getServiceStateTimestamp(),
                        AppConfig.getDataStateTimestamp());

                // When signal info has no CSI values, they are taken from the service state's NR
                // signals if it is NR capable.
                if(signalInfo.getCsiRsrp() == SdkConfig.getMidSentinel()) {
                    signalInfo.setCsiRsrp(serviceStateSnapshot.isNrCapable() ?
                            serviceStateSnapshot.getNrSignalA() :
                            signalInfo.getCsiRsrp());

                    signalInfo.setCsiSinr(serviceStateSnapshot.isNrCapable() ?
                            serviceStateSnapshot.getNrSignalB() :
                            signalInfo.getCsiSinr());
                }

                dnsServers = ConnectionInformation.getDnsServers(
                        AppConfig.getContext(),
                        connState);

                vpnConnectionState = ConnectionInformation.getVpnState(AppConfig.getContext());
                networkRestrictions = DeviceMetrics.getNetworkRestrictions(AppConfig.getContext());
            } else {
                signalInfo = new SignalInfo();
            }

            int appState = AppStateProvider.getAppState();

            int cellCount = ConnectionInformation.getCellInfoCount(cellInfoList, locationPermission);

            int userInteraction = DeviceMetrics.getUserInteraction(AppConfig.getContext());

            int dozeState = DeviceMetrics.getDozeState(AppConfig.getContext());

            int callState = ConnectionInformation.getCallState(AppConfig.getContext());

            int dataRoaming = ConnectionInformation.getDataRoamingState(AppConfig.getContext());

            int tetherState = ConnectionInformation.getTetherState(AppConfig.getContext());

            int airplaneMode = ConnectionInformation.getAirplaneModeState(AppConfig.getContext());

            int batteryOptimization = DeviceMetrics.isIgnoringBatteryOptimization(AppConfig.getContext());

            List visibleCells = null;

            // Visible cells are collected only when the configuration enables them and the filter
            // says a secondary cell insert is due at this time.
            if (AppConfig.getConfig().secondaryCellInfoEnabled && // Enabled in DSC
                    NetworkFilter.isSciInsertDue(AppConfig.getContext(), cts)) {
                visibleCells = ConnectionInformation.getCellInfoList(AppConfig.getContext(),
                        AppConfig.getNetworkTechnology(), tm, cellInfoList);
            }

            NetworkSnapshot builder = new NetworkSnapshot(false);
            builder.setConnectionId(connectionId);
            // Start and end times are equal because a passive record measures an instant. The four
            // traffic counters go into the first through fourth measured-time fields.
            builder.setQosStartTime(cts);
            builder.setQosEndTime(cts);
            builder.setSuccess(testPassed);

            builder.setTestTrigger(trig.getCode());
            builder.setLocationArray(location);
            builder.setLocationAge(accuracy);
            builder.setLocationUpToDate(locationState);

            builder.setFirstMeasuredTime(txBytes);
            builder.setSecondMeasuredTime(rxBytes);
            builder.setThirdMeasuredTime(txPackets);
            builder.setFourthMeasuredTime(rxPackets);

            builder.setVpnConnected(vpnConnectionState);
            builder.setDownLinkBandwidth(bandwidth[0]);
            builder.setUpLinkBandwidth(bandwidth[1]);

            // Extra info fields:
            builder.setAppState(appState);
            builder.setDeviceServiceState(serviceStateSnapshot.getServiceState());
            builder.setServiceState(serviceStateSnapshot.getStateCode());
            builder.setLteDuplexMode(serviceStateSnapshot.getDuplexModeCode());
            builder.setUserInteraction(userInteraction);
            builder.setDozeMode(dozeState);
            builder.setNetworkRestrictions(networkRestrictions);
            builder.setCallState(callState);
            builder.setNrState(serviceStateSnapshot.getNrState());
            builder.setEndcState(serviceStateSnapshot.getEndcStatusCode());
            builder.setNrFreqRange(serviceStateSnapshot.getNrFrequencyRangeCode());
            builder.setServiceStateInfo(ServiceStateSnapshot.getDisplayStringOrDefault());
            builder.setServiceStateStringIfAllowed(serviceStateSnapshot.getServiceStateString());
            builder.setCellListSize(cellCount);
            builder.setCellBandwidths(serviceStateSnapshot.getCellBandwidthsString());
            builder.setLteCAState(serviceStateSnapshot.getCarrierAggregationCode());
            builder.setDataDeviceSettings(dataRoaming);
            builder.setTetheringStatus(tetherState);
            builder.setDnsList(dnsServers);
            builder.setAirplaneMode(airplaneMode);
            builder.setDisplayedNetworkType(ConnectionInformation.getModemState().getCode());

            // Blank:
            builder.setTpResult(new SpeedTestResult());
            builder.setSrResult(new QosStats());
            builder.setPingResult(new PingTracerouteResult());
            builder.setSignalStrength(signalInfo);
            builder.setVisibleCells(visibleCells);
            int[] permissionGrants = UtilityFunctions.getPermissionStates();
            builder.setPermissionsGrantedStatus(permissionGrants);
            // The location precision state is derived from the first two entries of the permission
            // grant array.
            builder.setLocationAccuracy(UtilityFunctions.getLocationPrecisionState
                    (permissionGrants[0], permissionGrants[1]));
            // The registration info uses the upload status of the blank speed test result set just
            // above.
            builder.setNetworkRegInfo(serviceStateSnapshot.getNrRatString(builder.getSpeedTestResult().getUploadTPStatus()));

            builder.setIgnoringBatteryOptimization(batteryOptimization);

            float luxReading = LightSensorReader.getLux();
            // A negative reading other than the low sentinel means no reading is available yet. A
            // listener is then registered that updates the stored QOS row once a reading arrives,
            // as long as the pending QOS id is 0 or more.
            if (luxReading < 0 && luxReading != SdkConfig.getLowSentinel()) {
                // No reading yet; update the stored record once a reading is available
                LightSensorReader.startListening(AppConfig.getContext());
                LightSensorReader.setPendingListener(new LightSensorReader.LuxListener() {
                    @Override
                    public void onLuxAvailable(float lightReading, int sensorAccuracy) {
                        if(AppConfig.getPendingQosId() >= 0) {
                            Logger.error("AutomatedCollection",
                                    "UPDATING LIGHT READING AT: " + System.currentTimeMillis());
                            QosTable.updateLightReading(lightReading, sensorAccuracy, AppConfig.getPendingQosId());
                        }
                    }
                });
            } else {
                builder.setLightReading(luxReading);
                builder.setLightSensorAccuracy(LightSensorReader.getAccuracyStatus());
            }


            // After all values are gathered, tests for these triggers and for location changes are
            // dropped when a newer connection was recorded meanwhile.
            if (trig == TriggerType.ConnectionChange ||
                    trig == TriggerType.OnStart ||
                    trig == TriggerType.OnExport || trig == TriggerType.OnServiceStart) {

                if(AppConfig.getLastConnectionTime() > currentTimeInMillis) {
                    Logger.warning("AutomatedCollection",
                            "Dropping passsive test - QOS ts: " + String.valueOf(currentTimeInMillis) + " Conn SCTS: "
                                    + String.valueOf(AppConfig.getLastConnectionTime()));
                    return null;
                }
            }
            else if (trig == TriggerType.LocationChange) {
                if (AppConfig.getLastConnectionTime() > currentTimeInMillis) {
                    Logger.warning("AutomatedCollection",
                            "Dropping passsive QOS location test - QOS ts: " + String.valueOf(currentTimeInMillis) + " Conn SCTS: "
                                    + String.valueOf(AppConfig.getLastConnectionTime()));
                    return null;
                }
            }

            Logger.debug("AutomatedCollection",
                    "About to insert a passive QOS test triggered by: " + trig.name());

            // On API levels below 26 with no valid CPU load, the load is computed asynchronously,
            // so this insert may not include it yet.
            if (Build.VERSION.SDK_INT < 26 && AppConfig.getCpuLoad() < 0) {
                try {
                    AppConfig.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            AppConfig.setCpuLoad(DeviceMetrics.getCpuUsage());
                        }
                    });
                } catch (Exception e) {
                    Logger.logError("AutomatedCollection",
                            "Exception while submitting runnable to executor", e);
                }

            }
            // After the insert, the CPU load is marked for refresh again. Only successful
            // non-ConnectionEnd inserts update the passive time delta, so end markers do not
            // postpone the next passive test.
            boolean success = InsertDataHelper.insertQosWithCells(builder, cellInfoList, serviceStateSnapshot);
            refreshCpuLoad();
            if(!success)
                return null;
            else {
                if(trig != TriggerType.ConnectionEnd)
                    NetworkFilter.isTimeDeltaElapsed(AppConfig.getContext(), cts);

                return builder;
            }
        }
    }

    /**
     * Handles an upgrade or downgrade of the SDK version
     *
     * @param forceUpgrade if true the tables of the given database are recreated
     * @param database     the database to recreate tables in when forced
     * @return false if the database could not be recreated
     */
    protected static boolean checkAppVersionUpdate(boolean forceUpgrade, SQLiteDatabase database) {

        Logger.debug("AutomatedCollection", "Checking to see if app " +
                "version has updated.");
        String upgrade = "";


        // A stored version containing "0.0.0" is treated as a first run: the current version and
        // the install time are saved and no tables are touched.
        if (!forceUpgrade && UtilityFunctions.getSdkVersion(AppConfig.getContext(), "").contains("0.0.0")) {
            UtilityFunctions.setSdkVersion(AppConfig.getContext(), BuildInfo.getSdkVersion());
            PreferenceStorage.saveInstallTime(AppConfig.getContext());
            return true;
        }


        // forceUpgrade adds a label on its own, so a forced call with an unchanged version still
        // rebuilds the tables.
        if (forceUpgrade) {
            upgrade = "Forced ";
        }

        if (AutomatedCollection.isAppUpgraded(AppConfig.getContext())) {
            upgrade += "UPGRADE";
        } else if (AutomatedCollection.isAppDowngraded(AppConfig.getContext())) {
            upgrade += "DOWNGRADE";
        }

        if (upgrade.length() > 0) {
            Logger.error("AutomatedCollection", "Handling SDK " + upgrade);
            PreferenceStorage.saveInstallTime(AppConfig.getContext());
            // A forced upgrade drops and recreates the tables in the given database. Otherwise the
            // whole database is recreated, and a failure returns false.
            if (forceUpgrade) {
                DatabaseUtilities.dropAllTables(database);
                DbTables.createTables(database);
            } else {
                if (!DatabaseUtilities.recreateDatabase()) {
                    return false;
                }
            }

            // After the rebuild, the device creation date is reset, log flags are disabled, the
            // new version is stored, and preferences are cleared, reset, synced and migrated in
            // that order.
            PreferenceStore2.putString(AppConfig.getContext(), "DeviceCreationDate", "0");

            BaseLogger logSource = SdkRegistry.getSdk("TNATLogs");
            if(logSource != null) {
                logSource.setEnabledFlags(false, false);
            }


            UtilityFunctions.setSdkVersion(AppConfig.getContext(), BuildInfo.getSdkVersion());
            UtilityFunctions.clearSdkPrefs(AppConfig.getContext());
            UtilityFunctions.resetSdkState(AppConfig.getContext());
            PreferenceStore2.syncLocation(AppConfig.getContext());

            UtilityFunctions.migrateSharedPrefs(AppConfig.getContext());
        }
        return true;
    }

    /**
     * Stops the sdk and releases its resources.
     *
     * @param doPassiveTest true will insert a QOS record on this call if the SDK is running
     */
    static void stopSdkWithPassiveTest(boolean doPassiveTest, boolean uninitializeSDK) throws TUException {
        // stopNat runs before the context is cleared because it needs the context for its
        // broadcast. The passive test is inserted only when requested and the SDK is running.
        AppStateProvider.unregisterForegroundReceiver(AppConfig.getContext(), AppConfig.getSdkName());

        AutomatedCollection.stopNat(MonitorState.isRunning() && doPassiveTest, uninitializeSDK, true, false);

        UtilityFunctions.shutdownExecutors();

        // The context and DSC manager are cleared. startWithDeploymentKey, setUpNatFoundation and
        // dkCheckReceiver set the context again on the next start.
        AppConfig.setContext(null);

        AppConfig.setDscUpdateManager(null);
    }

    /**
     * Stops NAT
     *
     * @param insertPassiveTest true will insert a passive test on this call
     * @param isDBIssue         true if the database can't be used
     */
    protected static void stopNat(boolean insertPassiveTest, boolean uninitializeSDK,
                                  boolean broadcastStop, boolean isDBIssue) {
        try {
            Logger.debug("AutomatedCollection", "Attempting to stop NAT");

            // Running is cleared first so that concurrent test checks and timer callbacks exit
            // early. Then receivers, timers and tests are stopped before the database is touched.
            MonitorState.setRunning(false);
            AutomatedCollection.dscRequested = false;
            AutomatedCollection.stopReceivers();
            AutomatedCollection.connectionTracking = false;
            AutomatedCollection.cancelQosTimer();
            AutomatedCollection.cancelExportTimer();
            long now = System.currentTimeMillis();

            stopTests();
            TestHelpers.setCancelled(true);

            // If we have seen a fatal SQL error, we can't run any SQL.
            if (!isDBIssue && AppConfig.getDatabase() != null) {
                int cid = DatabaseUtilities.getAgeSeconds(UtilityFunctions.toUnixSeconds(now));

                if (insertPassiveTest) {
                    AutomatedCollection.insertPassiveTest(now, true,
                            TriggerType.OnStop, cid, null);
                }
            }

            // Location services are removed, the export flag is cleared, the database is closed
            // and the configuration is reset. An exception in any of these steps skips the rest of
            // them.
            LocationController.removeLocationServices();

            AppConfig.setExportInProgress(false);

            AppConfig.getDatabase().close();

            ConfigurationContainer.resetConfiguration();


        } catch (Exception e) {
            Logger.logErrorWithCode(LogLevel.WARNING.lowCode, "AutomatedCollection",
                    "Error in stop(): ", e);
        }

        // These steps run even when the stop block threw. A pending start request is forwarded
        // only when it has a key and the stop both uninitializes and broadcasts.
        if(uninitializeSDK) {
            MonitorState.setInitialized(false);
        }

        if(broadcastStop) {
            UtilityFunctions.broadcastStop(AppConfig.getContext(), true);
        }

        if(pendingDeploymentKey != null && uninitializeSDK && broadcastStop) {
            sendStartRequestBroadcast(
                    pendingDeploymentKey,
                    pendingReferrer,
                    pendingIsDK,
                    AppConfig.getContext()
            );

            pendingDeploymentKey = null;
            pendingReferrer = null;
        }
    }

    /**
     * unregisters receivers
     */
    private static void stopReceivers() {
        try {
            // The DSC and DK receivers are always unregistered. The rest only when
            // receiversRegistered is set, and a single try covers all of it, so an exception skips
            // the remaining steps and leaves the flag true.
            AutomatedCollection.unregisterDscRefreshReceiver();
            AutomatedCollection.unregisterDkCheckReceiver();

            if (receiversRegistered) {
                Logger.debug("AutomatedCollection", "stop receivers  ");

                AutomatedCollection.unregisterExportCompleteReceiver();
                AutomatedCollection.unregisterScreenReceivers();
                AutomatedCollection.unregisterHighPriorityReceiver();

                // The Wi-Fi scan receiver is unregistered under the same condition used to
                // register it.
                if (AppConfig.getConfig().collectingWifiScans && AppConfig.getWifiScanReceiver() != null) {
                    AppConfig.getContext().unregisterReceiver(AppConfig.getWifiScanReceiver());
                }

                ConnectivityReceiver.unregister(AppConfig.getContext());

                if (connectivityReceiverRegistered && connectivityReceiver != null) {
                    LocalBroadcaster.getInstance(AppConfig.getContext()).unregisterReceiver(connectivityReceiver);
                    connectivityReceiverRegistered = false;
                }

                AutomatedCollection.unregisterArchiveReceiver();
                TelephonyStrategy.getInstance().stopPhoneStateListener();
                receiversRegistered = false;
            }
        } catch (Exception e) {
            Logger.warning("AutomatedCollection", "Error stopping receivers");
        }
    }

    /**
     * Receiver used to schedule screen ON check
     */
    private static BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {

        // Throttled by isScreenCheckDue. The check time is stored before comparing connections, so
        // a failing comparison still waits a full interval.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (AutomatedCollection.isScreenCheckDue()) {

                    AutomatedCollection.setLastScreenCheckTime(System.currentTimeMillis());

                    if ( !AutomatedCollection.isConnectionTheSame()) {
                        AutomatedCollection.insertCurrentConnection();
                    }
                }
            } catch (Exception e) {
                Logger.logError("AutomatedCollection", "Error in screenOnDetectionReceiver.", e);
            }
        }
    };

    /**
     * receiver this is run when the device idle mode changes
     */
    private static BroadcastReceiver deviceIdleReceiver = new BroadcastReceiver() {
        // Not throttled: every idle mode change, entering or leaving, compares the connection and
        // records a new one if it differs.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!AutomatedCollection.isConnectionTheSame()) {
                    AutomatedCollection.insertCurrentConnection();
                }
            } catch (Exception e) {
                Logger.logError("AutomatedCollection", "Error in DeviceIdleDetectorRunnable.", e);
            }

        }
    };

    /**
     * Checks if the screen check interval has passed since the last screen check
     */
    static boolean isScreenCheckDue() {
        // Due once the stored time plus 900,000 ms has passed. A check stored at 1,000,000 is due
        // again from 1,900,000.
        return System.currentTimeMillis() >= PreferenceStorage.getLong(AppConfig.getContext(), screenCheckTimePref)
                + screenCheckInterval;
    }

    /**
     * Stores the time of the last screen ON check
     */
    static void setLastScreenCheckTime(long timestamp) {
        PreferenceStorage.putLong(AppConfig.getContext(), screenCheckTimePref, timestamp);
    }

    /**
     * Unregisters Screen State Receiver
     */
    private static void unregisterScreenReceivers() {
        try {
            if (screenReceiverRegistered) {

                // Uses the same API split as registration, so the receiver that was registered is
                // the one removed.
                if (Build.VERSION.SDK_INT < 23) {
                    AppConfig.getContext().unregisterReceiver(screenOnReceiver);
                } else {
                    AppConfig.getContext().unregisterReceiver(deviceIdleReceiver);
                }
                screenReceiverRegistered = false;
            }

        } catch (Exception e) {
            Logger.debug("AutomatedCollection", "Exception while unregistering BroadcastReceivers.");
        }
    }

    /**
     * Checks if an export should happen
     *
     * @param force if true the export interval and the network type are not checked
     */
    static boolean isExportDue(boolean force, boolean fromStart, boolean isFirstTimer) {
        // Under shouldExportLock, the time since the last successful export is compared with the
        // interval. The jittered interval applies after a failure, at start, on the first
        // successful export after a failure, or on the first timer run; otherwise the periodic
        // interval applies.
        synchronized (shouldExportLock) {
            //First we see if the expected time has passed
            long time = getTimeSinceExport(true);

            boolean lastExportFailed = PreferenceStorage.isLastExportFailed(AppConfig.getContext());
            boolean firstSuccessExportAfterFail = PreferenceStorage.isFirstSuccessExportAfterFail(AppConfig.getContext());

            long exportIntervalMS = (lastExportFailed
                    || fromStart
                    || firstSuccessExportAfterFail
                    || isFirstTimer ? AppConfig.getConfig().jitteredExportTimerFrequency : AppConfig.getConfig().periodicExportTimerFrequency) * 60 * 1000L;

            // An interval of 0 is always reached. For example, 240 minutes becomes 14,400,000 ms,
            // which must be multiplied by the configured threshold before the export counts as
            // due.
            boolean intervalReached = exportIntervalMS == 0
                    || time >= exportIntervalMS * SdkConfig.getThreshold();


            // Then we check if we have QOS records (with a threshold specified in
            // SdkConfig#getThreshold) or an archive from earlier available

            if (intervalReached || force) {
                // Exportable data means a non-empty QOS table or a non-empty TEMPZIP.zip archive
                // file in the app files directory.
                boolean qosEmpty = DatabaseUtilities.isTableEmpty(QosTable.TABLE_NAME);
                File archive = new File(AppConfig.getContext().getFilesDir() + "/TEMPZIP.zip");

                boolean shouldExport = false;
                boolean wifi = ConnectionInformation.isOnWifi(AppConfig.getContext(),
                        AppConfig.getConfig().qosEnabled);

                boolean mobile = ConnectionInformation.isOnMobileData(AppConfig.getContext());

                Logger.debug("AutomatedCollection-shouldExport", "isQoSEmpty: " + String.valueOf(qosEmpty) + ", Wifi:" + String.valueOf(wifi) + ", Mobile: " + String.valueOf(mobile));

                if (!qosEmpty) {
                    Logger.debug("AutomatedCollection-shouldExport",
                            "QOS for export are available.");
                    shouldExport = true;


                }
                else if (archive.exists() && archive.isFile() && archive.length() > 0) {

                    Logger.debug("AutomatedCollection-shouldExport",
                            "Archive available for export.");
                    shouldExport = true;
                }

                if (shouldExport) {
                    // There is info for export, set pending export
                    PreferenceStorage.setPendingExport(AppConfig.getContext(), true);

                    // Verify that we're on an export-eligible interface
                    if (force || (wifi && AppConfig.getConfig().exportOnWifi) ||
                            (mobile && AppConfig.getConfig().exportOnCellular)) {

                        return true;
                    } else {
                        Logger.debug("AutomatedCollection- shouldExport",
                                "Export not allowed. Wifi/Export:" + wifi + "/" + AppConfig.getConfig().exportOnWifi +
                                " Cell/Export:" + mobile + "/" + AppConfig.getConfig().exportOnCellular);
                    }
                    return false;
                } else {
                    // Nothing to export clears the pending flag, so a later Wi-Fi connection does
                    // not force the timer.
                    PreferenceStorage.setPendingExport(AppConfig.getContext(), false);
                }
            }

            return false;
        }
    }

    private static long getTimeSinceExport(boolean lastSuccessfulExport) {
        long lastExportTime;
        if (lastSuccessfulExport) {
            lastExportTime = PreferenceStorage.getLastExportTime(AppConfig.getContext());
        }
        else {
            lastExportTime = PreferenceStorage.getLastExportAttempt(AppConfig.getContext());
        }
        // A stored time of 0 yields the full epoch milliseconds, which exceeds any interval.
        return System.currentTimeMillis() - lastExportTime;
    }

    /**
     * Starts a database export, or queues it if the SDK is running
     *
     * @return true if the export was started or queued
     */
    static boolean exportDb(final boolean force, final boolean fromStart, boolean isFirstTimer) {
        synchronized (exportLock) {
            try {
                boolean midExport = AppConfig.isMidExport();
                boolean midArchive = AppConfig.isMidArchive();

                // A running export or archive rejects the request without sending an export
                // result.
                if (midExport || midArchive) {
                    Logger.debug("AutomatedCollection", "Mid export, Mid Archive " +
                            "aborting export " + "midExport= " + midExport +
                            " midArchive= " + midArchive);
                    return false;
                }



                if (!isExportDue(force, fromStart, isFirstTimer)) {
                    // A rejected request still broadcasts a failed result carrying fromStart, so
                    // listeners waiting for an export are notified.
                    ExportRunnable.sendExportResult(false, fromStart, false);
                    Logger.debug("AutomatedCollection", "Export rejected.");
                    return false;
                }

                Logger.debug("AutomatedCollection exportDb()", "shouldExport: " + true);
                long currentTime = System.currentTimeMillis();

                // The attempt time is recorded before the export starts. scheduleExportTimer
                // computes its remaining delay from this time.
                PreferenceStorage.setLastExportAttempt(AppConfig.getContext(), currentTime);

                // When collection is not running, the export starts directly. Otherwise
                // ExportRunnable is queued under "_E_DB" and the method returns the queue result.
                if (!MonitorState.isRunning()) {
                    AppConfig.setExportInProgress(true);
                    stopTests();
                    TestHelpers.setCancelled(true);

                    DeviceRecordBuilder.setTimestamp(UtilityFunctions.toUnixSeconds(currentTime));

                    // Close the open connection with the end timestamp
                    if(ConnectionTable.isConnectionOpen()
                            && ConnectionTable.updateEndTimestamp(
                                    UtilityFunctions.toUnixSeconds(currentTime)) == SdkConfig.getLowSentinel()) {
                        ExportRunnable.sendExportResult(false, fromStart, false);
                        return false;
                    }

                    // On API levels above 27 the database is closed before the export thread
                    // starts.
                    if(Build.VERSION.SDK_INT > 27) {
                        Logger.error("AutomatedCollection",
                                "CLOSING DB FOR EXPORT AT: " +
                                        System.currentTimeMillis());
                        AppConfig.getDatabase().close();
                    }

                    DatabaseExporter.startExportThread(
                            AppConfig.getContext(),
                            "TNData",
                            AppConfig.getDatabase(),
                            AppConfig.getDeploymentKey(),
                            fromStart
                    );

                    // Pending export and the in-progress flag are cleared once the thread has
                    // started, not when it finishes. The export-complete receiver clears the flag
                    // again on completion.
                    PreferenceStorage.setPendingExport(AppConfig.getContext(), false);
                    AppConfig.setExportInProgress(false);
                    return true;
                }


                Logger.debug("AutomatedCollection",
                        "Adding to Queue: Export Database at time:" + " " + currentTime);
                return NetworkQueueController.addToEndOfQueue(new ExportRunnable(force, fromStart, isFirstTimer),
                        "_E_DB");

            } catch (Exception e) {
                Logger.logError("AutomatedCollection",
                        "Exception happened during export request", e);
                AppConfig.setExportInProgress(false);
                return false;
            }
        }
    }

    /**
     * Checks to see if you are still connected to the same network
     *
     * @return true if you are still on the same network or it can't be determined
     */
    protected static boolean isConnectionTheSame() {
        try {
            Bundle infoBundle = ConnectionTable.getLastConnectionInfo();

            // No status means there is no usable last connection, so the connection is treated as
            // the same and no new record is forced.
            if (!infoBundle.getBoolean("status", false)) {
                return true;
            }

            String lastNetworkBssid = infoBundle.getString("C8");
            String lastCellId = infoBundle.getString("C6");
            String lastTechnology = infoBundle.getString("C1");
            String lastLocationAreaCode = infoBundle.getString("C7");
            String lastPhysicalCellId = infoBundle.getString("TC18");
            String lastScramblingCode = infoBundle.getString("TC22");
            String lastCellProfileId = infoBundle.getString("TC24");
            String lastBsic = infoBundle.getString("TC21");
            String lastChannel = infoBundle.getString("TC19");
            String lastBandwidth = infoBundle.getString("TC23");
            String connectionTypeCode = infoBundle.getString("C0");
            String lastMeteredness = infoBundle.getString("TC32");

            ConnectivityState currentNetworkType = ConnectionInformation.getConnectivityState(AppConfig.getContext());
            // A different connection type is always a change. A null type code makes parseInt
            // throw, which the catch treats as the same connection.
            if(Integer.parseInt(connectionTypeCode) != currentNetworkType.getRepNumber()) {
                return false;
            }

            switch (currentNetworkType){
                case WIFI:
                case WIFI_ROAMING: {
                    Context context = AppConfig.getContext();
                    WifiHelper wifiHelper = WifiHelper.getInstance(context);
                    WifiInfo wifiInfo = null;
                    try {
                        wifiInfo = wifiHelper.getConnectionInfo();
                    } catch (WifiManagerException ex) {
                        SdkRegistry.log(LogLevel.WARNING.highCode,
                                "AutomatedCollection",
                                "isConnectionTheSame TUWifiManagerException failed to get WifiInfo: "
                                        + ex.getMessage(),
                                ex);
                    }

                    // When Wi-Fi info is unavailable, the connection counts as changed, so a new
                    // record is inserted.
                    if (wifiInfo == null) {
                        return false;
                    }

                    return ConnectionInformation.getBssid(context, wifiInfo).equals(lastNetworkBssid);
                }
                // Mobile and call-only states compare every stored cell field through
                // isCellSameAsLast. All other types count as unchanged.
                case MOBILE:
                case MOBILE_ROAMING:
                case CALL_SERVICE_ONLY:
                case CALL_SERVICE_ONLY_ROAMING:
                    return ConnectionInformation.isCellSameAsLast(AppConfig.getContext(), currentNetworkType,
                            lastCellId, lastLocationAreaCode, lastTechnology, lastPhysicalCellId, lastScramblingCode, lastCellProfileId,
                            lastBsic, lastChannel, lastBandwidth, lastNetworkBssid, lastMeteredness);
                default:
                    return true;

            }
        } catch (Exception e) {
            // Errors return true, so a failed comparison never creates a connection record.
            Logger.logError("AutomatedCollection", "ERROR in isConnectionTheSame.", e);
            return true;
        }
    }

    /**
     * Clears the DB tables
     */
    private static void clearDb(long currentTimeInMillis) {
        Logger.debug("AutomatedCollection", "Clearing db.");
        // Tests are stopped before clearing and are not resumed here. The device row is
        // re-inserted so that the device table is never left empty.
        if (!testsStopped) {
            AutomatedCollection.stopTests();
        }
        DatabaseUtilityFunctions.clearDatabase(AppConfig.getDatabase(), true);
        Logger.debug("AutomatedCollection", "DB tables cleared.");
        AutomatedCollection.checkDeviceInfoNeeded(UtilityFunctions.toUnixSeconds(currentTimeInMillis));
    }

    /**
     * Starts or checks NAT when coming back into foreground
     *
     * @param context
     * @throws TUException
     */
    static void resumeSdkOnForeground(Context context, String deploymentKey) throws TUException {
        // Only runs when the app is in the foreground. An uninitialized SDK goes through the full
        // start path with its start receiver registered.
        if (AppStateProvider.isForeground()) {
            Logger.debug("AutomatedCollection", "resuming SDK on foreground re-entry");
            AppStateProvider.updateForegroundState(false, false);

            boolean isInitialized = true;
            try {
                AutomatedCollection.ensureInitialized();
            }
            catch(Exception e) {
                isInitialized = false;
            }

            if(!isInitialized) {
                SDKStandard.registerStartReceiver(context);
                AutomatedCollection.startWithDeploymentKey(deploymentKey, context,
                        false, false);
            }
            else {
                // For an initialized SDK, a required check re-registers the DK receiver before
                // starting the task, and a shutdown result stops, uninitializes and reports a
                // failure. If neither flag is set, nothing happens.
                Bundle bundle = AutomatedCollection.checkDeploymentKeyState(context, deploymentKey);

                if (bundle.getBoolean(AutomatedCollection.shouldCheckKey)) {

                    AutomatedCollection.registerDkCheckReceiver(context);
                    DeploymentKeyRegistration.startRegistrationTask(
                            context,
                            deploymentKey,
                            true,
                            false,
                            false);

                } else if (bundle.getBoolean(AutomatedCollection.shouldShutdownKey)) {
                    AutomatedCollection.stopSdkWithPassiveTest(false, true);
                    AutomatedCollection.sendInitializationBroadcast(context, false, false);
                }
            }
        }
    }

    /**
     * Closes a connection that is still open so that a new one can be inserted.
     *
     * @return false if the end timestamp of the open connection could not be updated
     */
    static boolean closeOpenConnection() {
        int cid = ConnectionTable.getLastConnectionId();
        // -1 means no connection row exists, so there is nothing to close.
        if (cid == -1) {
            return true;
        }
        // A connection belonging to another QOS record is closed with its own "C4" value.
        // Otherwise the last QOS time "CD" is used. The result is false only when the update
        // returns the low sentinel.
        if (ConnectionTable.getConnectionLongColumn(cid, "C5") == 0L) {
            // The connection is open; use the last QOS record to close it
            Bundle lastQos = QosTable.getLastConnectionInfo();
            int lastQosConnectionId = lastQos.getInt("CID", -1);
            long qosTime = lastQos.getLong("CD", -1L);

            if(lastQosConnectionId != cid) {
                return ConnectionTable.updateEndTimestamp(
                        ConnectionTable.getConnectionLongColumn(cid, "C4")) != SdkConfig.getLowSentinel();
            }

            return ConnectionTable.updateEndTimestamp(qosTime) != SdkConfig.getLowSentinel();
        }
        return true;
    }

    private static void refreshCpuLoad() {
        // Mark CPU load as pending update
        AppConfig.setCpuLoad(SdkConfig.getMidSentinel());

        if (Build.VERSION.SDK_INT > 25) {
            return;
        }

        try {
            AppConfig.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    AppConfig.setCpuLoad(DeviceMetrics.getCpuUsage());
                }
            });
        } catch (Exception e) {
            Logger.logError(
                    "AutomatedCollection",
                    "Exception while submitting runnable to executor(CPU1).",
                    e);
        }

    }

    /**
     * Starts a gps connection if we have location permission and checks if a location is available.
     *
     * @return true if a location can be used
     */
    protected static boolean isLocationValid() {
        // Location services connect when they are disconnected and access is granted. Without a
        // last known location the method tries to connect again and returns false. Otherwise the
        // location controller decides whether the location may be used.
        if (!GoogleLocationService.isConnected()
                && UtilityFunctions.hasLocationAccess(AppConfig.getContext(), false)) {

            LocationController.connect(AppStateProvider.isForeground());
        }

        boolean shouldRun = GoogleLocationService.hasLastKnownLocation();


        if (!shouldRun) {
            if (!GoogleLocationService.isConnected()
                    || !GoogleLocationService.isConnecting()) {
                LocationController.connect(AppStateProvider.isForeground());
            }
            Logger.debug("AutomatedCollection",
                    "Location issue! GPS connected:" + GoogleLocationService.isConnected()
                            + "Lat:" + LocationController.getLatitude()
                            + " Long:" + LocationController.getLongitude());
        }
        else {
            shouldRun = LocationController.isLocationAllowed();
        }
        return shouldRun;
    }

    protected static void refreshLocationFix() {
        LocationController.connect(AppStateProvider.isForeground());
    }

    private static boolean isAppUpgraded(Context cont) {
        // A missing stored version defaults to an empty string, so any real current version counts
        // as greater.
        String applicationVersion = BuildInfo.getSdkVersion();
        String previousVersion = UtilityFunctions.getSdkVersion(cont, "");

        return UtilityFunctions.isVersionGreater(applicationVersion, previousVersion);
    }

    /**
     * Unregisters archiveCompleteReceiver
     */
    private static void unregisterArchiveReceiver() {
        if (archiveReceiverRegistered && archiveCompleteReceiver != null) {
            LocalBroadcaster.getInstance(AppConfig.getContext()).unregisterReceiver(archiveCompleteReceiver);
            archiveReceiverRegistered = false;
        }
    }

    /**
     * A missing stored version defaults to the current version, so it never counts as a downgrade.
     */
    private static boolean isAppDowngraded(Context cont) {
        String applicationVersion = BuildInfo.getSdkVersion();
        String previousVersion = UtilityFunctions.getSdkVersion(cont, BuildInfo.getSdkVersion());

        return UtilityFunctions.isVersionLess(applicationVersion, previousVersion);
    }

    /**
     * Checks for device data of interest.
     * @param bundle
     * @return true if a change in the device data has occurred
     */
    private static boolean isDeviceInfoChanged(Context context, Bundle bundle) {
        try {
            TelephonyManager tm = TelephonyStrategy.getInstance().getTelephonyManager();
            PreferenceStore2.getSimManager(context).refreshSimInfo(tm);
        } catch (TelephonyException ignored) {}

        SimConfig currentSim = PreferenceStore2.getCurrentSim(context);
        // A SIM whose country and network codes are both the low sentinel, or both the mid
        // sentinel, never triggers a change.
        if ((currentSim.getMcc().equals(SdkConfig.getLowSentinelString()) &&
                currentSim.getMnc().equals(SdkConfig.getLowSentinelString())) ||
                (currentSim.getMcc().equals(SdkConfig.getMidSentinelString()) &&
                        currentSim.getMnc().equals(SdkConfig.getMidSentinelString()))
        ) {
            // Don't trigger db based on unknown or invalid sim
            return false;
        }

        // The change is decided by comparing the "TD24" value of the last device record with the
        // stored API key.
        return !bundle.getString("TD24").equals(PreferenceStore2.getApiKey(context));
    }

    /**
     * Checks that the UID has changed since the last device record
     * @param bundle lastRecord bundle containing key device fields
     * @return true if table is not empty and a change in UID has occurred
     */
    private static boolean isUidChanged(Context context, Bundle bundle) {
        boolean differsFromLastRecord, differsFromSession;
        String currentUid, currentSessionUid, lastRecordUid;
        currentSessionUid = DeviceIdentity.getDeviceId(context);
        currentUid = DeviceInfo.getDeviceId(context);
        // A missing session id falls back to the current id, so only a mismatch with the last
        // record can count.
        if(currentSessionUid == null)
            currentSessionUid = currentUid;

        // Don't trigger db insert if table is empty
        if (DatabaseUtilities.isTableEmpty(DeviceRecordBuilder.TABLE_NAME)) {
            return false;
        } else {
            lastRecordUid = bundle.getString("UID");
            differsFromLastRecord = !currentUid.equals(lastRecordUid);
            differsFromSession = !currentUid.equals(currentSessionUid);

            return differsFromLastRecord || differsFromSession;
        }
    }

    /**
     * Checks for system info of interest.
     * @param bundle
     * @return true if table is not empty and a change in systemInfo has occurred
     */
    private static boolean isSystemInfoChanged(Bundle bundle) {
        String currentSystemInfo = AppConfig.getSystemInfo();

        // Don't trigger db based on file when table is empty
        if (DatabaseUtilities.isTableEmpty(DeviceRecordBuilder.TABLE_NAME)) {
            return false;
        } else {
            // check if systemInfo has changed
            return !currentSystemInfo.equals(bundle.getString("TD54"));
        }
    }

    /**
     * Clears the DB if there are no QOS records, otherwise queues archiving of the DB
     */
    private static void archiveOrClearDb(Context context, long currentTimeInMillis) {
        // With no QOS rows there is nothing worth archiving, so the database is cleared and a
        // connection marked afterArchive is inserted at once.
        if (DatabaseUtilities.isTableEmpty(QosTable.TABLE_NAME)) {
            Logger.error("AutomatedCollection", "CLEARING DB DUE TO MISSING QOS.");
            clearDb(currentTimeInMillis);
            AutomatedCollection.insertConnectionInfo(currentTimeInMillis, null, false, true, false);
        } else if (NetworkQueueController.hasPendingDbOperation()) {
            Logger.error("AutomatedCollection", "EXPORT IN PROGRESS - Skipping archiving");
        } else {
            // resumeTests re-enables the network queue that stopTests disables before the archive
            // task is queued on it. ArchiveRunnable stops tests again itself.
            AutomatedCollection.resumeTests();

            PreferenceStorage.setArchivingInProgress(context, true);

            if(NetworkQueueController.acceleratedNetworkOperation(
                    new ArchiveRunnable(context), "_A_DB")) {

                Logger.debug("AutomatedCollection", "Adding to Queue: _A_DB");
            }
        }
    }

    static boolean checkTimeValid() {
        if (!UtilityFunctions.isTimeValid()) {
            try {
                AutomatedCollection.stopSdkWithPassiveTest(false, false);
            } catch (Exception e) {
                Logger.logError("AutomatedCollection", "Couldnt stop SDK after failed time validation " + e.getMessage(), e);
            }
            Logger.warning("AutomatedCollection",
                    "Could not get valid system time: " + System.currentTimeMillis());
            return false;
        }
        return true;
    }

    /**
     * Starts the database auto repair unless it is already running
     */
    protected static void startDbAutoRepair(DbError error) {
        if (!AppConfig.isDbRepairRunning()) {
            AppConfig.setDbRepairRunning(true);
            try {
                TestHelpers.setCancelled(true);
                DbErrorRepair.handleDbError(AppConfig.getContext(), error);
            } catch (Exception e) {
                Logger.logError("AutomatedCollection", "Exception while attempting to start DBAutoRepair.", e);
            }
        }
    }

    /**
     * Returns true only when a secondary cell change test was inserted. A new connection id resets
     * the previous state, so NSA already active on it counts as a transition.
     */
    static boolean handleServiceStateChange(ServiceStateData serviceState, boolean useOverrideNetworkType, int connID) {
        boolean started = false;
        if (lastNrConnectionId != connID) {
            nrNsaPrevious = false;
        }

        // With override network types, NSA means LTE shown as NR_NSA. Without them, it means the
        // NR state is CONNECTED.
        if ( (useOverrideNetworkType &&
                serviceState.getActualNetworkType() == NetworkTechnology.LTE &&
                serviceState.getDisplayedNetworkType() == ResultCodes.ModemState.NR_NSA) ||
                (!useOverrideNetworkType && serviceState.getNrState() == ResultCodes.DataConnectionState.CONNECTED) ) {
            nrNsaActive = true;
        } else {
            nrNsaActive = false;
        }

        if (nrNsaActive != nrNsaPrevious) {
            VideoRegistry.recordConnection(NetworkTechnology.LTE, ResultCodes.NrBearerResult.NOT_PERFORMED.getCode(),
                    nrNsaActive);
            if (AppConfig.getConfig().collectingSecondaryCellChangeTrigger) {
                // A stale connection id returns before nrNsaPrevious is updated, so the same
                // transition is detected again on the next call.
                if (connID != AppConfig.getConnectionId()) {
                    return false;
                }

                AutomatedCollection.insertPassiveTest(
                        System.currentTimeMillis(),
                        true,
                        TriggerType.OnSecondaryCellChange,
                        connID,
                        serviceState);
                lastNrConnectionId = connID;
                started = true;
            }
        }

        nrNsaPrevious = nrNsaActive;
        return started;
    }

    static void handleLiveDataConnection(ConnectionSnapshot connectionInfo) {
        try {
            // On Wi-Fi with a pending export and no failed last export, the export timer is
            // rescheduled to run immediately.
            if (UtilityFunctions.isWifiState(connectionInfo.getConnectionType()) &&
                    (PreferenceStorage.isPendingExport(AppConfig.getContext()) &&
                            !PreferenceStorage.isLastExportFailed(AppConfig.getContext()))) {

                // We need to force the export timer to recalculate its delay
                AutomatedCollection.scheduleExportTimer(false, true);
            }
            AutomatedCollection.insertConnectionInfo(connectionInfo.getTimestamp(), connectionInfo, false, false, false);

        } catch (Exception e) {
            Logger.logError("AutomatedCollection", "Error in handleLiveDataConnection", e);
        }
    }

    static void requestTest(boolean throughputRequested, boolean isVideoTest, long requestTimestamp,
                                TriggerType trigger) {
        // Entry point for test triggers. All gating happens in preTestCheck.
        AutomatedCollection.preTestCheck(throughputRequested, isVideoTest, requestTimestamp, trigger);
    }

    /**
     * Queued by archiveOrClearDb. It archives and clears the database, then broadcasts completion
     * after a 500 ms pause, always telling archiveCompleteReceiver whether an export was in
     * progress.
     */
    static final class ArchiveRunnable implements Runnable {
        private Context appContext;

        ArchiveRunnable(Context context) {
            this.appContext = context;
        }

        @Override
        public void run() {
            try {
                // The completion receiver is registered before the broadcast is sent, because it
                // removes itself each time.
                if (!archiveReceiverRegistered) {
                    IntentFilter archiveFilter = new IntentFilter(SdkConfig.getArchiveCompleteAction());
                    LocalBroadcaster.getInstance(AppConfig.getContext()).registerReceiver(
                            AutomatedCollection.archiveCompleteReceiver,
                            archiveFilter
                    );
                    archiveReceiverRegistered = true;
                }

                // During an export, no archiving or clearing happens, but completion is still
                // broadcast so that the archiving flag is cleared.
                boolean pendingExport = AppConfig.isMidExport();
                if (!pendingExport) {
                    AutomatedCollection.stopTests();
                    TestHelpers.setCancelled(true);

                    Logger.debug("AutomatedCollection", "ARCHIVE PROCESS START");
                    boolean isQosTableEmpty = DatabaseUtilities.isTableEmpty(QosTable.TABLE_NAME);
                    long nowInSeconds = UtilityFunctions.toUnixSeconds(System.currentTimeMillis());

                    // With QOS rows present, a ConnectionEnd passive test closes the session at
                    // the current second before the database is archived with the last export
                    // time.
                    if (!isQosTableEmpty) {
                        int cid = DatabaseUtilities.getAgeSeconds(nowInSeconds);
                        if (cid != -1) {
                            Logger.error("AutomatedCollection", "Connection END on ARCHIVE.");
                            AutomatedCollection.insertPassiveTest(
                                    nowInSeconds * 1000L,
                                    true,
                                    TriggerType.ConnectionEnd,
                                    cid,
                                    null);
                        }

                        DeviceRecordBuilder.setTimestamp(UtilityFunctions.toUnixSeconds(System.currentTimeMillis()));
                        // On API levels above 27 the database is closed before the archive copies
                        // it.
                        if(Build.VERSION.SDK_INT > 27) {
                            Logger.error("AutomatedCollection",
                                    "CLOSING DB FOR ARCHIVE AT: " +
                                            System.currentTimeMillis());
                            AppConfig.getDatabase().close();
                        }
                        long lastExportTime = UtilityFunctions.toUnixSeconds(
                                PreferenceStorage.getLastExportTime(AppConfig.getContext()));
                        if (!UtilityFunctions.archiveDatabase(appContext,
                                "TNData", lastExportTime)) {
                            Logger.warning("AutomatedCollection", "ArchiveExistingDBFile failed");
                        }

                    }
                    // Log flags are re-enabled after each archive, and the tables are cleared
                    // whether or not QOS rows existed.
                    BaseLogger logSource = SdkRegistry.getSdk("TNATLogs");
                    if(logSource != null) {
                        logSource.setEnabledFlags(true, true);
                    }

                    if (AppConfig.getDatabase() != null) {
                        DatabaseUtilityFunctions.clearDatabase(AppConfig.getDatabase(), true);
                    }
                }
                Thread.sleep(500L);
                // Let the receiver know archiving is done
                Intent archiveCompleted = new Intent(SdkConfig.getArchiveCompleteAction());
                archiveCompleted.putExtra("TNAT: EXPORT_IS_PENDING", pendingExport);
                LocalBroadcaster.getInstance(appContext).sendBroadcast(archiveCompleted);

            } catch (Exception e) {
                // A failure clears the archiving flag but sends no completion broadcast, so the
                // receiver stays registered.
                Logger.logError("AutomatedCollection", "Exception in Archive runnable.", e);
                PreferenceStorage.setArchivingInProgress(appContext, false);
            }
        }
    }
}
