/*
 * Runs one QoS test pass and builds its NetworkSnapshot, and offers thin entry points for video
 * tests and traceroute checks. runQosTest holds a static lock for the whole pass, so concurrent
 * callers run one after another. It starts a light-sensor read, stamps last-test times in
 * preferences and runs the UDP server-response test, then the optional throughput and
 * ping/traceroute tests, and finally fills in timing, success and light fields. The lux and
 * accuracy fields are shared with luxListener, which LightSensorReader may call mid-test. Each
 * entry point first clears the cancelled flag.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.os.Bundle;
import android.telephony.CellInfo;

import java.util.List;

final class QosTestRunner {

    private static final Object lock = new Object();
    private static float lux = SdkConfig.getMidSentinel(); // Set in runQosTest() from LightSensorReader.getLux() or the lux listener
    private static int accuracy = SdkConfig.getMidSentinel(); // Set in runQosTest() from LightSensorReader.getAccuracyStatus() or the lux listener

    /**
     * LightSensorReader calls this once with its next reading, on the sensor handler thread and
     * without taking lock. A reading delivered during the pass therefore replaces the stale or
     * sentinel values read at the start.
     */
    private static LightSensorReader.LuxListener luxListener = (sensorReading, accuracyStatus) -> {
        lux = sensorReading;
        accuracy = accuracyStatus;
    };

    static NetworkSnapshot runQosTest(Context context, ConnectivityState networkType, long startTime, ThroughputTestConfig testConfig, int connectionId, int trigger, boolean testTp, SignalInfo signalInfo, List<CellInfo> cellInfoList, boolean includeLocation) {
        // Reset before the lock is taken, so a cancellation left over from an earlier run does not
        // abort this one.
        TestHelpers.setCancelled(false);

        synchronized (lock) {
            LightSensorReader.startListening(context);
            // These values are the sentinel values unless a reading under 5 seconds old exists.
            // Registering the pending listener afterwards lets a newer reading overwrite them
            // before they are copied into the result.
            lux = LightSensorReader.getLux();
            accuracy = LightSensorReader.getAccuracyStatus();
            LightSensorReader.setPendingListener(luxListener);

            // startTime is converted the same way as System.currentTimeMillis() is at the end, and
            // this one seconds value feeds every time-since calculation and last-test write below.
            long unixStartTime = UtilityFunctions.toUnixSeconds(startTime);
            if (trigger == TriggerType.ConnectionChange.getCode()) {
                NetworkFilter.saveLastQosConnTime(context, unixStartTime);
            }
            NetworkSnapshot result = new NetworkSnapshot(true);
            result.setQosStartTime(unixStartTime);

            // The time-since values are read before the preference writes below, which store
            // unixStartTime as the new last test time.
            result.setTimeSinceLastSRTest(NetworkFilter.getSecondsSinceSrTest(AppConfig.getContext(), unixStartTime));

            if (testTp) {
                result.setTimeSinceLastTPTest(NetworkFilter.getSecondsSinceQosTest(AppConfig.getContext(), unixStartTime));
                // Mobile states write the key ending in 2 and other states the key ending in 1, so
                // the two kinds of network keep separate last-test times.
                PreferenceStore2.putLong(context, UtilityFunctions.isMobileState(networkType) ? "last_qos_test_2" : "last_qos_test_1", unixStartTime);
            } else {
                PreferenceStore2.putString(context, "TTQoS: LAST_SERVER_RESPONSE_TEST_TIME", Long.toString(unixStartTime));
                PreferenceStore2.putLong(context, UtilityFunctions.isMobileState(networkType) ? "last_sr_test_2" : "last_sr_test_1", unixStartTime);
            }
            String[] serverConfig = TestConfiguration.getTestServerParams(testConfig);

            result.setSignalStrength(signalInfo);
            TestHelpers.populateSnapshot(result, context, networkType, cellInfoList, includeLocation);

            TestHelpers.setQosRunning(context, true);

            QosTester qosTester = new QosTester();

            result.setSrResult(qosTester.runUdpTest(testConfig, serverConfig[2]));
            // A cancelled server-response result makes the whole pass return null, and the
            // remaining tests and result fields are skipped.
            if (result.getSrResult().isCancelled()) {
                return null;
            }

            // The post-delay is applied only when another test follows the server-response test.
            if (testTp || testConfig.getIcmpConfig().isPingEnabled() || testConfig.getIcmpConfig().isTracerouteEnabled()) {
                TestHelpers.pause(testConfig.getSrPostDelay());
            }
            if (testTp) {
                result.setTpResult(QosTester.runQosTest(context, testConfig, serverConfig, result));
            } else {
                result.setTpResult(new SpeedTestResult());
            }

            // The service state is filled from the download throughput status only if earlier
            // steps did not already populate it.
            if (!result.getServiceStateInfoPopulated()) {
                TestHelpers.populateSpeedStatus(result, context, result.getSpeedTestResult().getDownloadTPStatus());
            }

            PingTracerouteResult pingTracerouteResult;
            // Ping and traceroute are skipped when the speed test was cancelled or when neither is
            // enabled; an empty PingTracerouteResult is stored instead.
            if (!result.getSpeedTestResult().isCancelled()
                    && (testConfig.getIcmpConfig().isPingEnabled()
                    || testConfig.getIcmpConfig().isTracerouteEnabled())) {
                pingTracerouteResult = qosTester.runPingTest(testConfig.getIcmpConfig());
            } else {
                pingTracerouteResult = new PingTracerouteResult();
            }
            result.setPingResult(pingTracerouteResult);

            // Any single success is enough. For example, a failed speed test with a successful UDP
            // test still sets success to true.
            boolean testSuccess = result.getSpeedTestResult().isSuccess() || result.getSrResult().isSuccess() || pingTracerouteResult.isIcmpCompleted();

            result.setQosEndTime(UtilityFunctions.toUnixSeconds(System.currentTimeMillis()));
            result.setSuccess(testSuccess);
            result.setConnectionId(connectionId);
            result.setTestTrigger(trigger);
            TestHelpers.populateNetworkType(result, networkType);

            // Copied last so that a reading delivered through luxListener during the tests is
            // included.
            result.setLightReading(lux);
            result.setLightSensorAccuracy(accuracy);

            return result;
        }
    }

    /**
     * Does not take lock and marks QoS as not running before handing off, so it can run while
     * runQosTest holds the lock.
     */
    static VideoMetrics runVideoTest(Context context, VideoTestConfig config, String trackingEvents, String callId, boolean isWifi) {
        TestHelpers.setCancelled(false);
        TestHelpers.setConnectivityListener(null);
        TestHelpers.setQosRunning(context, false);

        QosTester qosTester = new QosTester();
        return qosTester.runVideoTest(context, config, trackingEvents, callId, isWifi);
    }

    static Bundle runNetworkCheck(IcmpConfig icmpConfig, String host, String serverAddress) {
        TestHelpers.setCancelled(false);

        new QosTester();
        return QosTester.runTraceroute(icmpConfig, host, serverAddress);
    }
}
