/*
 * Chooses which active network test to run when a trigger fires, queues it on
 * NetworkQueueController and checks its result before it is stored. scheduleTest, serialized on
 * lock, picks a throughput test through pickThroughputTest and isTestRunnable, otherwise a server
 * response run of the default config, otherwise a passive record, and it may add a video test
 * through scheduleVideoTest and pickVideoTest. When they run, the queued ThroughputTestTask and
 * VideoTestTask recheck the connection id and quotas, capture radio and location state, run the
 * test through QosTestRunner and store the result. A successful server response can queue a
 * RouteTestTask, whose trace route then updates the stored QoS row. insertQosResult and
 * passesSanityFilter reject results that arrive while monitoring is off, with no connection row,
 * or too soon after a similar test.
 */
package com.calldorado.sdk.framework;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Schedules throughput, server response, video and route tests on NetworkQueueController and filters their
 * results before they are stored. scheduleTest calls are serialized on lock.
 */
final class QosTestScheduler {

    /**
     * Handles a <code>QosResult</code> produced by a {@link TriggerType#ConnectionChange}: while on mobile data and
     * in a connected state, a service state change is recorded.
     * @param qosResult the received <code>QosResult</code>.
     */
    static void handleConnectionChange(NetworkSnapshot qosResult) {
        // Mobile data is checked before the null check, so on any other connection type the call
        // does nothing.
        if (ConnectionInformation.isOnMobileData(AppConfig.getContext()) && qosResult != null) {
            if (qosResult.getTestTrigger() == TriggerType.ConnectionChange.getValue()
                    && qosResult.getNrState() == (ResultCodes.DataConnectionState.CONNECTED.getValue())) {
                // Only the service state comes from the result. Modem state is always
                // NOT_PERFORMED and technology UNKNOWN, and the result's connection id is passed
                // through.
                AutomatedCollection.handleServiceStateChange(new ServiceStateData((qosResult.getDeviceServiceState()), ResultCodes.DataConnectionState.CONNECTED,
                        ResultCodes.ModemState.NOT_PERFORMED, NetworkTechnology.UNKNOWN), false, qosResult.getConnectionId());
            }
        }
    }

    /**
     * inserts received NetworkSnapshot entry along with provided neighbouring cells and ServiceStateSnapshot information
     * into the database.
     *
     * @param qosResult           the received <code>QosResult</code> containing the test results.
     * @param cellsList           the list of neighbouring <code>CellInfo</code> elements.
     * @param serviceStateHandler information regarding network.
     *
     * @return <code>true</code> if the row was successfully inserted in to the table.
     */
    static boolean insertQosResult(NetworkSnapshot qosResult, List<CellInfo> cellsList,
                                   ServiceStateSnapshot serviceStateHandler) {
        try {
            // Each early return yields false, so ThroughputTestTask then skips the follow-up route
            // test and connection change handling.
            if (!MonitorState.isRunning()) {
                return false;
            }

            // On API 26 and above, the running-tracker listener, when one is registered, gets
            // onReset before the insert is attempted.
            if (Build.VERSION.SDK_INT > 25 && SdkRunningTracker.getListener() != null) {
                SdkRunningTracker.getListener().onReset();
            }
            // An empty connection table leaves no connection row to link the result to, so the
            // result is dropped.
            if (DatabaseUtilities.isTableEmpty(ConnectionTable.TABLE_NAME)) {
                return false;
            }
            Logger.d("TNAT_SDK_ActiveMeasurements", "QoS results in, attempting to insert. ReceivedData hasTP=" +
                    (qosResult.getSpeedTestResult().getDownloadTPStatus() != TestStatus.NOT_PERFORMED.getValue()) + ", at Time: " + System.currentTimeMillis());

            // The filter works on the result's own start time and trigger, not on the current
            // clock.
            if (passesSanityFilter(qosResult.getQosStartTime(), qosResult.getTestTrigger())) {
                return InsertDataHelper.insertQosWithCells(qosResult, cellsList, serviceStateHandler);
            } else {
                Logger.e("TNAT_SDK_ActiveMeasurements", "Failed passesQoSSanityFilter");
                return false;
            }
        } catch (Exception e) {
            // Any exception is logged under code 190, and the method falls through to return
            // false.
            Logger.errorWithCode(190, "TNAT_SDK_ActiveMeasurements", "Error in QoS Update Receiver", e);
        }
        return false;
    }

    /**
     * this method checks the time difference between the start of the test and the last test according to pre-set threshold
     * in the app configuration.
     *
     * @param QoSTestStartTimeInSeconds the test's start timestamp.
     * @param Test_Trigger              the test's trigger.
     * @return <code>true</code> if the test passes the pre-set sanity check.
     */

    static boolean passesSanityFilter(long QoSTestStartTimeInSeconds, int Test_Trigger) {


        // A connection start time equal to the low sentinel means no connection is recorded, so no
        // test is accepted.
        long latestConnectionStartTime = ConnectionTable.getLastStartTime();
        if (latestConnectionStartTime == SdkConfig.getLowSentinel()) {
            return false;
        }
        // The test and connection timestamps are compared directly, so a test that started before
        // the latest connection is rejected.
        if (QoSTestStartTimeInSeconds < latestConnectionStartTime) {
            return false;
        }

        // With no previous QoS row, the test is accepted without any spacing checks.
        long latestQosStartTime = QosTable.getLastQosStartTime();
        if (latestQosStartTime == SdkConfig.getLowSentinel()) {
            return true;
        }

        int qosTestTrigger = QosTable.getLastQosTrigger();
        // A stored last trigger of -1 also skips every further check.
        if (qosTestTrigger == -1) {
            return true;
        } else if (qosTestTrigger != TriggerType.OnEnteringForeground.getValue()) {
            if (QoSTestStartTimeInSeconds < latestQosStartTime) {
                return false;
            }

        }

        // fromValue may return null. A null old trigger, or two different triggers, skips the
        // spacing check and accepts the test.
        TriggerType newTriggerType = TriggerType.fromValue(Test_Trigger);
        TriggerType oldTriggerType = TriggerType.fromValue(qosTestTrigger);

        if (oldTriggerType != null && oldTriggerType.equals(newTriggerType)) {
            int minimumDifference;
            // Only these three triggers have a minimum spacing. Repeated tests of any other
            // trigger are accepted.
            switch (newTriggerType) {
                case OnServerResponseTimer:
                    minimumDifference = AppConfig.getConfig().serverResponseTestFrequency;
                    break;
                case OnThroughputTimer:
                    minimumDifference = AppConfig.getConfig().throughputTestFrequency;
                    break;
                case LocationChange:
                    minimumDifference = AppConfig.getConfig().locationTestTimeDelta;
                    break;
                default:
                    return true;

            }
            // Example: the last OnThroughputTimer test started at 1000 and throughputTestFrequency
            // is 3600. A new OnThroughputTimer test at 4000 gives a diff of 3000, which is below
            // 3600, so it is rejected. At 4600 the diff equals 3600 and the test passes.
            long diff = QoSTestStartTimeInSeconds - latestQosStartTime;

            // The diff == 0 check rejects a same-time duplicate even when the configured spacing
            // is zero or negative.
            if (diff < minimumDifference || diff == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only scheduleTest synchronizes on this lock. ThroughputTestTask.run also calls scheduleTest,
     * so concurrent triggers cannot interleave their picks and queue additions.
     */
    private static final Object lock = new Object();

    private static VideoTestConfig pickVideoTest(int previousVTestHash, int vTestCounter) {
        VideoTestConfig videoTestToRun = null;
        // An empty video test list yields null and skips the shuffle.
        if (AppConfig.getConfig().videoTests.size() == 0) {
            return videoTestToRun;
        }

        // Seeding with elapsed realtime and shuffling the shared config list in place makes the
        // first runnable entry a random pick. The list stays in shuffled order for later readers.
        final Random rng = new Random(SystemClock.elapsedRealtime());
        Collections.shuffle(AppConfig.getConfig().videoTests, rng);

        // the second pass ignores the consecutive run limit
        for (int randomAttemptNumber = 0; randomAttemptNumber < 2; randomAttemptNumber++) {
            // isRector is true only on the second pass, where the consecutive run check below is
            // bypassed.
            boolean isRector = randomAttemptNumber == 1;

            for (final VideoTestConfig videoTest : AppConfig.getConfig().videoTests) {

                boolean isRunnable = true;
                // The checks run in order, and the first one that fails marks the test unrunnable.
                // DASH and HLS tests each need their media source flag.
                if (videoTest.isStreamingType() && !AppConfig.getConfig().dashMediaSourceAvailable)  {
                    isRunnable = false;
                }else if (videoTest.isHls() && !AppConfig.getConfig().hlsMediaSourceAvailable)  {
                    isRunnable = false;
                } else if (!isRector && previousVTestHash == videoTest.getConfigHash()
                        && vTestCounter >= videoTest.getVideoTestConsecutiveMax() && videoTest.getVideoTestConsecutiveMax() != 0) {
                    // The consecutive limit applies only when this test has the previous test's
                    // hash, its counter has reached the max and the max is non-zero. Example: with
                    // max 3, counter 3 and the same hash, the test is skipped on the first pass,
                    // but it can still be chosen on the second pass if nothing else qualifies.
                    isRunnable = false;
                } else if (!NetworkFilter.isNetworkTypeAllowed(videoTest.getVideoNetworkTypeFilter(),
                        AppConfig.getConnectionType(), AppConfig.getNetworkTechnology())) {
                    isRunnable = false;
                } else if (!NetworkFilter.matchesMccMncAndSsid(
                        videoTest.getVideoMccCountryFilter(), videoTest.getVideoMccMncFilter(),
                        videoTest.getVideoSsidFilter())) {
                    isRunnable = false;
                } else if (!UtilityFunctions.isInLocationFilter(videoTest.getVideoLocationFilter(), true)) {
                    isRunnable = false;
                } else if (!UsageLimits.checkVideoQuota(
                        AppConfig.getContext(), videoTest.getVideoTestSize(), false)) {
                    // This video quota check passes false; VideoTestTask.run repeats the check
                    // with true just before the test.
                    isRunnable = false;
                }
                if (isRunnable) {
                    // Setting the outer counter to 2 ends both loops after the break, so the first
                    // runnable test in shuffled order is returned.
                    randomAttemptNumber = 2;
                    videoTestToRun = videoTest;
                    break;
                }
            }
        }
        return videoTestToRun;
    }

    private static ThroughputTestConfig pickThroughputTest() {
        try {
            // Without conditional configs, only the default config is considered, and it is
            // returned only if isTestRunnable accepts it.
            if (AppConfig.getConfig().conditionalConfigs == null || AppConfig.getConfig().conditionalConfigs.isEmpty()) {
                return !isTestRunnable(AppConfig.getConfig().defaultConfig)
                        ? null : AppConfig.getConfig().defaultConfig;
            }

            // Shuffling in place makes the first runnable conditional config a random choice. The
            // default config is not used as a fallback on this path.
            final Random rng = new Random(SystemClock.elapsedRealtime());
            Collections.shuffle(AppConfig.getConfig().conditionalConfigs,
                    rng);
            for (final ThroughputTestConfig testContainer
                    : AppConfig.getConfig().conditionalConfigs) {
                if (!isTestRunnable(testContainer)) {
                    continue;
                }
                return testContainer;
            }
            return null;
        } catch (final Exception e) {
            // Any exception is logged and treated as no runnable test.
            Logger.error("TNAT_SDK_ActiveMeasurements",
                    "Error trying to find a dynamic test: " + e.getMessage(),
                    e);
        }
        return null;
    }

    public static final class ThroughputTestTask implements Runnable {

        /**
         * The fields are fixed at scheduling time. connectionId is compared with the current
         * connection id at run time, so a test queued for an older connection is dropped.
         */
        private boolean isThroughputTest;
        private int trigger;
        private int connectionId;
        private ThroughputTestConfig testToRun;

        ThroughputTestTask(boolean isThroughputTest, int connectionId, int trigger,
                           ThroughputTestConfig testToRun) {
            this.isThroughputTest = isThroughputTest;
            this.trigger = trigger;
            this.connectionId = connectionId;
            this.testToRun = testToRun;
        }

        @Override
        public final void run() {
            // Most guards below return without storing anything. The quota failures instead
            // reschedule or record a passive result.
            if (this.testToRun == null) {
                return;
            }

            // A true result from checkAndRefreshDK aborts the run.
            if (DeploymentKeyRegistration.checkAndRefreshDK(AppConfig.getContext())) {
                return;
            }

            // This timestamp serves both the connection-time guard and the fallback and passive
            // records below.
            final long currentTimeMillis = System.currentTimeMillis();
            if (!UtilityFunctions.isInLocationFilter(this.testToRun.getLocationFilter(), true)) {
                return;
            }
            // For start, service start and connection change triggers, a clock reading earlier
            // than the last connection time aborts the run.
            if (trigger == TriggerType.OnStart.getValue() || trigger == TriggerType.ConnectionChange.getValue() ||
                    trigger == TriggerType.OnServiceStart.getValue()) {
                if (currentTimeMillis < AppConfig.getLastConnectionTime()) {
                    return;
                }
            }

            try {
                if (this.connectionId != AppConfig.getConnectionId()) {
                    return;
                }

                if (TestConfiguration.isStopRunningTests()) {
                    return;
                }

                if (this.isThroughputTest) {

                    // Throughput tests check the budget for the full test size plus the server
                    // response packets. When that fails, scheduleTest is called with fallbackTest
                    // true, which queues a server-response-only test ahead of others, and this run
                    // ends.
                    if (!UsageLimits.canSendTestPacketsForSize(AppConfig.getContext(),
                            testToRun.getThroughputTestSize(), testToRun.getNumberOfServerResponseTestPackets(),

                            testToRun.getServerResponseTestPacketSize(), true)) {
                        //Check fallback
                        QosTestScheduler.scheduleTest(connectionId, false, true, false,  true,
                                trigger, currentTimeMillis);
                        return;
                    }

                    // A failed monthly quota update is only logged; the throughput test still
                    // runs.
                    if (!StorageQuotaChecker.
                            isWithinQuota(AppConfig.getContext(), testToRun, true)) {
                        Logger.warn("TNAT_SDK_ActiveMeasurements",

                                "Failed to decrease monthly quota for test size: " +
                                        this.testToRun.getThroughputTestSize().name());
                    }

                    // The test's last run time is stored under its id in unix seconds before the
                    // test starts, so it is set even if the run fails later.
                    QosTestPreferences.setLastTestTime(AppConfig.getContext(),
                            this.testToRun.getId(), UtilityFunctions.toUnixSeconds(
                                    System.currentTimeMillis()));

                } else {
                    // Without packet budget, the server response test is replaced by a passive
                    // record for this trigger and connection.
                    if (!UsageLimits.canSendTestPackets(AppConfig.getContext(),
                            testToRun.getNumberOfServerResponseTestPackets(),

                            testToRun.getServerResponseTestPacketSize())) {
                        AutomatedCollection.insertPassiveTest(currentTimeMillis, true, TriggerType.fromValue(trigger), connectionId, null);
                        return;
                    }
                }
                final long testStartTimeMillis = System.currentTimeMillis();
                // manager stays null if TelephonyStrategy throws, and the later lookups receive
                // null.
                TelephonyManager manager = null;
                try {
                    manager = TelephonyStrategy.getInstance().getTelephonyManager();
                } catch (TelephonyException e) {
                    // the test runs without a telephony manager
                }

                List<CellInfo> cellsList = null;
                // Neighbouring cells are read only with location access. Otherwise cellsList stays
                // null through the signal lookup, the test and the insert.
                boolean hasLocationAccess = UtilityFunctions.hasLocationAccess(AppConfig.getContext(), true);
                if (hasLocationAccess) {
                    cellsList = ConnectionInformation.getAllCellInfos(AppConfig.getContext(), manager);
                }
                final ServiceStateSnapshot serviceStateHandler = ConnectionInformation.getServiceState(AppConfig.getContext());
                // Signal, service state and location are captured before the test runs, so the
                // stored result reflects conditions at its start.
                final SignalInfo signalInfo = ConnectionInformation.getSignalStrengthInfo(AppConfig.getContext(), AppConfig.getConnectionType(),
                        AppConfig.getNetworkTechnology(), manager, cellsList, serviceStateHandler, AppConfig.getLastConnectionTime(),
                        AppConfig.getServiceStateTimestamp(), AppConfig.getDataStateTimestamp());

                final String locationArray = LocationController.getLocationString();
                final int locationAge = LocationController.getAccuracy();
                final int locationUpToDate = LocationController.getLocationState();
                final TelephonyManager finalManager = manager;
                List<CellRecord> cellInfoList = null;

                // Visible cells are gathered only when SCI on passive is enabled and an SCI insert
                // is due at the test start time; otherwise the result gets a null list.
                boolean doCellReport = AppConfig.getConfig().sciOnPassiveEnabled && NetworkFilter.isSciInsertDue(AppConfig.getContext(), UtilityFunctions.toUnixSeconds(testStartTimeMillis));
                if (doCellReport) {
                    cellInfoList = ConnectionInformation.getCellInfoList(AppConfig.getContext(), AppConfig.getNetworkTechnology(),
                            finalManager, cellsList);
                }

                final int[] permissionsGrantedStatus = UtilityFunctions.getPermissionStates();
                // Entries 0 and 1 of the permission states give the location precision value, and
                // the whole array is also stored on the result.
                int locationAccuracy = UtilityFunctions.getLocationPrecisionState(permissionsGrantedStatus[0], permissionsGrantedStatus[1]);

                try {
                    // On API 26 and above, the listener gets onTimeout before the test;
                    // insertQosResult later calls onReset on it.
                    if (Build.VERSION.SDK_INT > 25 && SdkRunningTracker.getListener() != null) {
                        SdkRunningTracker.getListener().onTimeout();
                    }
                    final NetworkSnapshot qosResult = QosTestRunner.runQosTest(AppConfig.getContext(), AppConfig.getConnectionType(),
                            testStartTimeMillis, testToRun, connectionId, trigger,
                            this.isThroughputTest, signalInfo, cellsList, hasLocationAccess);

                    // A null result from runQosTest means nothing is stored.
                    if (qosResult != null) {

                        qosResult.setLocationArray(locationArray);

                        qosResult.setLocationAge(locationAge);
                        qosResult.setLocationUpToDate(locationUpToDate);
                        qosResult.setVisibleCells(cellInfoList);
                        qosResult.setLocationAccuracy(locationAccuracy);

                        qosResult.setPermissionsGrantedStatus(permissionsGrantedStatus);


                        // The route test and connection change handling follow only a successful
                        // insert.
                        if (insertQosResult(qosResult, cellsList, serviceStateHandler)) {
                            // A route test is queued ahead of other work only when the server
                            // response succeeded and ICMP is enabled. It targets the host IP and
                            // name from the server response, and the cancel flag is cleared first.
                            if (qosResult.getSrResult().isSuccess() && this.testToRun.getIcmpConfig().isEnabled()) {
                                TestHelpers.setCancelled(false);
                                NetworkQueueController.acceleratedNetworkOperation(new RouteTestTask(this.
                                        connectionId, this.testToRun.getIcmpConfig(), qosResult.getSrResult().getSrHostIP(),
                                        qosResult.getSrResult().getSrHostName()), "_TR");
                            }
                            handleConnectionChange(qosResult);
                        }
                    }
                } catch (Exception e) {
                    // This handler catches errors from the test and the insert. Errors from the
                    // earlier guards reach the outer handler, which logs the same message.
                    Logger.error("TNAT_SDK_ActiveMeasurements", "" +
                            " TP error #1", e);
                }
            } catch (final Exception e2) {
                Logger.error("TNAT_SDK_ActiveMeasurements", "" +
                        " TP error #1", e2);
            }
        }
    }

    /**
     * Queues a throughput, server response or video test according to the associated trigger and test
     * related info; without a test to run, a passive result is inserted.
     *
     * @param connectionId           the connection's identifier.
     * @param previousHadThroughput  whether a throughput test is requested.
     * @param previousHadServerResp  whether a server response test is requested.
     * @param previousHadVideo       whether a video test is requested.
     * @param fallbackTest           whether the server response test is queued ahead as a fallback.
     * @param testTrigger            the trigger associated with the test.
     * @param testCollectionTimeInMs the timestamp associated with the test.
     */
    static void scheduleTest(int connectionId, boolean previousHadThroughput,
                             boolean previousHadServerResp, boolean previousHadVideo, boolean fallbackTest,
                             int testTrigger, long testCollectionTimeInMs) {
        synchronized (lock) {
            try {
                // A connection change test is dropped unless its collection time equals the latest
                // connection time, so a stale connection change schedules nothing.
                if (testTrigger == TriggerType.ConnectionChange.getValue()) {
                    if (testCollectionTimeInMs != AppConfig.getLastConnectionTime()) {
                        return;
                    }
                }
                ThroughputTestConfig dynamicTestToRun = null;
                // When a connection change test is due, both flags are cleared, so this call ends
                // in the passive branch plus any video test.
                if (NetworkFilter.isConnectionChangeTestDue(testTrigger, testCollectionTimeInMs)) {
                    previousHadThroughput = false;
                    previousHadServerResp = false;
                }
                // A throughput test is picked only when requested and the TP_DELTA interval has
                // elapsed at the collection time. If no test is picked, a requested server
                // response test is tried next.
                if (previousHadThroughput && NetworkFilter.isTestDue(AppConfig.getContext(),
                        UtilityFunctions.toUnixSeconds(testCollectionTimeInMs), TestType.TP_DELTA)) {
                    // throughput test due, pick a runnable test
                    dynamicTestToRun = pickThroughputTest();
                }

                if (dynamicTestToRun != null) {
                    // Each picked config gets a fresh IcmpConfig built from the current config
                    // before it is queued.
                    dynamicTestToRun.setIcmpConfig(new IcmpConfig(AppConfig.getConfig()));
                    Logger.d("TNAT_SDK_ActiveMeasurements",
                            "Adding to Queue: Throughput test at time: " + System.currentTimeMillis());

                    NetworkQueueController.addToEndOfQueue(new ThroughputTestTask(true,
                            connectionId, testTrigger, dynamicTestToRun), "_TP");
                } else if (previousHadServerResp) {
                    // The server response test reuses the shared default config object, so
                    // setIcmpConfig changes it for every later user.
                    final ThroughputTestConfig serverResponseTest = AppConfig.getConfig().defaultConfig;
                    serverResponseTest.setIcmpConfig(new IcmpConfig(AppConfig.getConfig()));

                    if (NetworkFilter.canRunTest(serverResponseTest, AppConfig.getContext(), UtilityFunctions.toUnixSeconds(testCollectionTimeInMs))) {
                        Logger.d("TNAT_SDK_ActiveMeasurements",
                                "Adding to Queue: Server Response test at time: " + System.currentTimeMillis());
                        // A fallback test jumps ahead through acceleratedNetworkOperation and
                        // returns at once, which skips the video scheduling below.
                        if (fallbackTest) {
                            NetworkQueueController.acceleratedNetworkOperation(new ThroughputTestTask(false, connectionId, testTrigger, serverResponseTest), "_SR");
                            return;
                        }
                        NetworkQueueController.addToEndOfQueue(new ThroughputTestTask(false, connectionId, testTrigger, serverResponseTest), "_SR");
                    } else {
                        // When canRunTest refuses, a passive record takes the test's place,
                        // without connection change handling.
                        AutomatedCollection.insertPassiveTest(testCollectionTimeInMs, true, TriggerType.fromValue(testTrigger), connectionId, null);
                    }

                } else {
                    // With no active test, the inserted passive result goes to
                    // handleConnectionChange, which acts only on connected mobile data connection
                    // change results.
                    handleConnectionChange(AutomatedCollection.insertPassiveTest(testCollectionTimeInMs,
                            true, TriggerType.fromValue(testTrigger), connectionId, null));
                }
                // Video is scheduled whichever branch ran above, unless the method returned early.
                if (previousHadVideo) {
                    scheduleVideoTest(testCollectionTimeInMs, connectionId);
                }

            } catch (Exception e) {
                // The logged throughput flag may already have been cleared by the connection
                // change check above.
                Logger.error("TNAT_SDK_ActiveMeasurements", "Error occurred while doing QoS with. Had_TP?: " + previousHadThroughput, e);
            }
        }
    }

    public static final class VideoTestTask implements Runnable {
        /**
         * lastVideoTestId and lastVideoRunCounter are the stored hash and counter read when the
         * task was queued; run uses them to update the consecutive run counter.
         */
        private int connectionId;
        private VideoTestConfig videoConfig;
        private int lastVideoTestId;
        private int lastVideoRunCounter;

        VideoTestTask(int connectionId, VideoTestConfig videoConfig, int lastVideoTestId,
                      int lastVideoRunCounter) {
            this.connectionId = connectionId;
            this.videoConfig = videoConfig;
            this.lastVideoTestId = lastVideoTestId;
            this.lastVideoRunCounter = lastVideoRunCounter;
        }

        @Override
        public final void run() {

            // A true result from checkAndRefreshDK aborts the run.
            if (DeploymentKeyRegistration.checkAndRefreshDK(AppConfig.getContext())) {
                return;
            }

            // The task is dropped if the connection changed since it was queued, the video list is
            // now empty or the SDK has stopped.
            if (connectionId != AppConfig.getConnectionId() ||
                    AppConfig.getConfig().videoTests.size() == 0 || TestHelpers.isSdkStopped()) {

                return;
            }

            final boolean isOnWiFi = UtilityFunctions.isWifiState(AppConfig.getConnectionType());

            try {
                final long currentTimeMillis = System.currentTimeMillis();

                // The quota check runs before any state is written, so a refused quota leaves the
                // counters untouched.
                if (!UsageLimits.checkVideoQuota(AppConfig.getContext(), videoConfig.getVideoTestSize(), true)) {
                    return;
                }

                // A different hash stores the new hash with count 1. The same hash with max 0
                // keeps the count at 1, and otherwise the count grows by one. Example: a previous
                // count of 2 with the same hash and max 3 stores 3, so pickVideoTest skips this
                // test on its first pass next time.
                if (lastVideoTestId != videoConfig.getConfigHash()) {
                    PreferenceStorage.putInt(AppConfig.getContext(), "v_test0",
                            videoConfig.getConfigHash());
                    PreferenceStorage.putInt(AppConfig.getContext(), "v_test1", 1);

                } else {
                    if (videoConfig.getVideoTestConsecutiveMax() == 0) {
                        PreferenceStorage.putInt(AppConfig.getContext(), "v_test1", 1);
                    } else {
                        PreferenceStorage.putInt(AppConfig.getContext(), "v_test1", (lastVideoRunCounter + 1));
                    }
                }

                // A VideoStart passive row marks the start, and its id and time are read back from
                // AppConfig right after.
                AutomatedCollection.insertPassiveTest(currentTimeMillis, true, TriggerType.VideoStart,
                        connectionId, null);

                final int qosTestStartId = AppConfig.getVideoStartId();
                final long qosStartTimestamp = AppConfig.getVideoStartTime();
                final long requestedQosTimestamp = UtilityFunctions.toUnixSeconds(currentTimeMillis);
                // The stored start time must equal currentTimeMillis in unix seconds; otherwise
                // the row read back is not taken as this test's start.
                if (requestedQosTimestamp != qosStartTimestamp) {
                    Logger.e("TNAT_SDK_ActiveMeasurements", "V TEST: QOS START TIMESTAMP MISMATCH: " + currentTimeMillis + ", " + qosStartTimestamp);
                    // On a mismatch, the reserved video bytes are given back before the test is abandoned.
                    UsageLimits.recordVideoUsage(AppConfig.getContext(), videoConfig.getVideoTestSize());
                    return;
                }

                // The last video test time is saved under a WiFi or cellular key, chosen by the
                // connection state read before the test.
                NetworkFilter.saveLastTestTime(AppConfig.getContext(),
                        UtilityFunctions.toUnixSeconds(currentTimeMillis), isOnWiFi ? "last_vtest_wifi" : "last_vtest_cell");

                final VideoMetrics videoMetrics =

                        QosTestRunner.runVideoTest(AppConfig.getContext(),
                                videoConfig, AppConfig.getConfig().videoLinkRetrievalUrl, AppConfig.getDeploymentKey(), isOnWiFi);

                // A null result, or an SDK stop during the test, drops the run without an end row.
                if (videoMetrics == null || TestHelpers.isSdkStopped()) {
                    Logger.e("TNAT_SDK_ActiveMeasurements", "Video END DROPPED - On SDK STOP/EXPORT");
                    return;
                }

                final long videoEndTimeMillis = System.currentTimeMillis();
                AutomatedCollection.insertPassiveTest(videoEndTimeMillis, true, TriggerType.VideoEnd,
                        AppConfig.getConnectionId(), null);

                final int videoEndId = AppConfig.getVideoEndId();
                int qosEndId = videoEndId;
                // An end id equal to the start id aborts without saving any metrics.
                if (videoEndId == qosTestStartId) {
                    Logger.error("TNAT_SDK_ActiveMeasurements", "Incorrect QOS IDs.");
                    return;
                }

                final long endTimeMillisQos = AppConfig.getVideoEndTime();
                final long requestEndQosTimestamp = UtilityFunctions.toUnixSeconds(videoEndTimeMillis);

                // An end time mismatch only sets the end id to the low sentinel; the metrics are
                // still saved.
                if (requestEndQosTimestamp != endTimeMillisQos) {
                    Logger.e("TNAT_SDK_ActiveMeasurements", "V TEST: QOS END NOT INSERTED TIMESTAMP MISMATCH: " + videoEndTimeMillis + ", " + endTimeMillisQos);
                    qosEndId = SdkConfig.getLowSentinel();
                }

                videoMetrics.setQosStartId(qosTestStartId);
                videoMetrics.setQosEndId(qosEndId);
                videoMetrics.setStartTimestamp(qosStartTimestamp);
                videoMetrics.setEndTimestamp(UtilityFunctions.toUnixSeconds(videoEndTimeMillis));
                // Quota totals, remaining amounts and the cellular quota period start are
                // attached, so the stored row records the quota state at test end.
                videoMetrics.setVideoTotalQuota(AppConfig.getConfig().videoTestMonthlyCellularQuota);
                videoMetrics.setVideoWifiTotalQuota(AppConfig.getConfig().videoTestMonthlyWifiQuota);
                videoMetrics.setVideoRemainingQuota(DataQuotaManager.getRemainingQuota(AppConfig.getContext(), AppConfig.getConfig().videoTestMonthlyCellularQuota,
                        "CurrentMonthlyCellUsageVIDEO"));
                videoMetrics.setVideoWifiRemainingQuota(DataQuotaManager.getRemainingQuota(AppConfig.getContext(),
                        AppConfig.getConfig().videoTestMonthlyWifiQuota, "w_limit_1"));
                videoMetrics.setVideoQuotaStart(UtilityFunctions.toUnixSeconds(
                        DataQuotaManager.getStartTime(AppConfig.getContext(),
                                "MonthlyCellQuotaVidStartTime")));

                // The insert runs through the single-thread DB operation helper rather than on the
                // network queue.
                InsertDataHelper.executeDBOperationOnSingleThread(new VideoInsertTask(videoMetrics));

            } catch (final Exception e) {
                Logger.error("TNAT_SDK_ActiveMeasurements", "V Test Exception.", e);
            }
        }
    }

    public static final class RouteTestTask implements Runnable {
        private int connectionId;
        /**
         * params, ipAddress and hostName come from the ICMP config and the server response result
         * that queued this route test.
         */
        private IcmpConfig params;
        private String ipAddress;
        private String hostName;

        RouteTestTask(int connectionId, IcmpConfig params, String ipAddress, String hostName) {
            this.connectionId = connectionId;
            this.params = params;
            this.ipAddress = ipAddress;
            this.hostName = hostName;
        }

        @Override
        public final void run() {
            try {
                if (this.connectionId != AppConfig.getConnectionId()) {
                    return;
                }
                // Each guard drops the route test if the connection changed, tests were stopped or
                // the SDK stopped.
                if (TestConfiguration.isStopRunningTests()) {
                    return;
                }
                if (TestHelpers.isSdkStopped()) {
                    return;
                }

                final Bundle runNetworkCheck = QosTestRunner.runNetworkCheck(this.params,
                        this.ipAddress, this.hostName);
                if (runNetworkCheck == null) {
                    return;
                }
                // Missing keys fall back to ERROR status, an empty array string and the low
                // sentinel hop.
                final int status = runNetworkCheck.getInt("ttqos_9", TestStatus.ERROR.getValue());
                final String traceRouteHops = runNetworkCheck.getString("ttqos_8", SdkConfig.getEmptyArrayString());
                final int highestHop = runNetworkCheck.getInt(SdkConfig.getQosKey7(),
                        SdkConfig.getLowSentinel());


                // The trace route is written only while the connection id matches the first QoS
                // connection id. The row updated is named by the second entry, read when the DB
                // task runs.
                if (this.connectionId == AppConfig.getQosConnectionIds()[0] && !TestHelpers.isSdkStopped()) {
                    InsertDataHelper.executeDBOperationOnSingleThread(new Runnable() {
                        private String capturedString;
                        private int capturedStatus;
                        private int capturedHighestHop;

                        {
                            // The instance initializer copies the final locals into fields that
                            // the DB task reads later.
                            this.capturedString = traceRouteHops;
                            this.capturedStatus = status;
                            this.capturedHighestHop = highestHop;
                        }

                        @Override
                        public final void run() {
                            QosTable.updateTraceRoute(this.capturedString, this.capturedStatus,
                                    this.capturedHighestHop, AppConfig.getQosConnectionIds()[1]);
                        }
                    });

                }
            } catch (final Exception e) {
                Logger.error("TNAT_SDK_ActiveMeasurements", "Runnable error: TR ", e);
            }
        }
    }

    /**
     * checks whether the given test may run on the current connection, location and usage quotas.
     *
     * @param testContainer the test to check.
     * @return <code>true</code> if the test may run.
     */
    private static boolean isTestRunnable(ThroughputTestConfig testContainer) {
        // A test needs WiFi, judged with the qosEnabled flag, or mobile data.
        if (!ConnectionInformation.isOnWifi(AppConfig.getContext(), AppConfig.getConfig().qosEnabled) && !ConnectionInformation.isOnMobileData(AppConfig.getContext())) {
            return false;
        }
        // The standby bucket is read once and used only for the bucket interval check.
        final int i = AppConfig.getStandbyBucket();

        // The filters run in this order, and the first failure returns false.
        if (!NetworkFilter.isNetworkTypeAllowed(
                testContainer.getNetworkTypeFilter(), AppConfig.getConnectionType(), AppConfig.getNetworkTechnology())) {
            return false;
        }
        if (!NetworkFilter.matchesMccMncAndSsid(
                testContainer.getMccCountryFilter(), testContainer.getMccMncFilter(),
                testContainer.getSsidTestFilter())) {
            return false;
        }
        if (!UtilityFunctions.isInLocationFilter(testContainer.getLocationFilter(), true)) {
            return false;
        }
        if (!StorageQuotaChecker.isWithinBucketInterval(
                AppConfig.getContext(), UtilityFunctions.toUnixSeconds(
                        System.currentTimeMillis()), testContainer, i)) {
            return false;
        }
        // These quota checks pass false, whereas ThroughputTestTask.run passes true when it
        // rechecks them.
        if (!UsageLimits.canSendTestPacketsForSize(
                AppConfig.getContext(), testContainer.getThroughputTestSize(),
                testContainer.getNumberOfServerResponseTestPackets(), testContainer.getServerResponseTestPacketSize(), false)) {
            return false;
        }

        if (!StorageQuotaChecker.isWithinQuota(
                AppConfig.getContext(), testContainer, false)) {
            return false;
        }
        return true;
    }

    static void scheduleVideoTest(long testCollectionTimeInMs, int connectionId) {
        // Nothing is scheduled when the video list is empty or the VIDEO_DELTA interval has not
        // elapsed at the collection time.
        if (AppConfig.getConfig().videoTests.size() > 0) {
            if (NetworkFilter.
                    isTestDue(
                            AppConfig.getContext(),
                            UtilityFunctions.
                                    toUnixSeconds(testCollectionTimeInMs),
                            TestType.VIDEO_DELTA)) {
                // The stored hash and counter default to 0 when absent, and the same values go to
                // both pickVideoTest and the task.
                final int previousVideoTestHash = PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "v_test0", 0);
                final int previousVideoRunCounter = PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "v_test1", 0);
                final VideoTestConfig qosVideo = pickVideoTest(previousVideoTestHash, previousVideoRunCounter);
                if (qosVideo != null) {
                    // The cancel flag is cleared before the video test is queued.
                    TestHelpers.setCancelled(false);
                    Logger.d("TNAT_SDK_ActiveMeasurements", "Adding to Queue: VIDEO test at time: " + System.currentTimeMillis());

                    NetworkQueueController.addToEndOfQueue(new VideoTestTask(connectionId,
                            qosVideo, previousVideoTestHash, previousVideoRunCounter), "_V");
                } else {
                    Logger.d("TNAT_SDK_ActiveMeasurements", "No V Config available.");
                }
            }
        }
    }
}
