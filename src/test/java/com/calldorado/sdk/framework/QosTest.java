package com.calldorado.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import stubs.measurement.DownloadServer;
import stubs.measurement.UdpEchoServer;
import stubs.measurement.UploadServer;

/** The QoS test cycle (server response, throughput, ping, traceroute) and its quotas. */
@RunWith(RobolectricTestRunner.class)
public class QosTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UdpEchoServer echo = new UdpEchoServer();
    private final DownloadServer download = new DownloadServer(300_000);
    private final UploadServer upload = new UploadServer();

    @Before
    public void setUp() throws Exception {
        MeasurementEnv.resetForCollection(app);
        // a device that counts its traffic
        ShadowTrafficStats.setTotalRxBytes(1);
        ShadowTrafficStats.setTotalTxBytes(1);
        echo.start(UdpEchoServer.SDK_PORT);
        download.start();
        upload.start();
        // the settings the default test is built from: the stub endpoints, the smallest test
        PreferenceStore2.putString(app, "DownloadURL", download.getBaseUrl());
        PreferenceStore2.putString(app, "UploadURL", upload.getUploadUrl());
        PreferenceStore2.putString(app, "ServerResponseURL", echo.getHost());
        PreferenceStorage.putString(app, "i_test2", echo.getHost());
        QoSTestSettings.setServerResponseTestDelayBetweenPackets(0);
        QoSTestSettings.setThroughputTestSize(ThroughputTestSize.MICRO_TEST);
    }

    @After
    public void tearDown() {
        echo.stop();
        download.stop();
        upload.stop();
    }

    private static int queryInt(String sql) {
        try (Cursor rows = AppConfig.getDatabase().rawQuery(sql, null)) {
            return rows.moveToFirst() ? rows.getInt(0) : -1;
        }
    }

    /**
     * From where ThroughputTestTask's licence check hands over: the run against the stubs is stored
     * as a QoS row; ping and traceroute end in their own error states (no ping binary here).
     */
    @Test
    public void qosRunAgainstTheStubsIsStored() throws Exception {
        assertTrue(MeasurementEnv.connect(app));
        AppConfig.setConfig(new ConfigurationContainer());
        ThroughputTestConfig test = AppConfig.getConfig().defaultConfig;
        test.setIcmpConfig(new IcmpConfig(AppConfig.getConfig()));
        ServiceStateSnapshot serviceState = ConnectionInformation.getServiceState(app);
        SignalInfo signal = ConnectionInformation.getSignalStrengthInfo(app, AppConfig.getConnectionType(),
                AppConfig.getNetworkTechnology(), null, null, serviceState, AppConfig.getLastConnectionTime(),
                AppConfig.getServiceStateTimestamp(), AppConfig.getDataStateTimestamp());

        NetworkSnapshot result = QosTestRunner.runQosTest(app, AppConfig.getConnectionType(), System.currentTimeMillis(),
                test, AppConfig.getConnectionId(), TriggerType.OnThroughputTimer.getValue(), true, signal, null, false);

        assertTrue(result.getSrResult().isSuccess());
        assertEquals(QoSTestSettings.getNumberOfServerResponseTestPackets(), echo.getEchoedCount());
        assertEquals(TestStatus.COMPLETED.getCode(), result.getSpeedTestResult().getDownloadTPStatus());
        assertEquals(TestStatus.COMPLETED.getCode(), result.getSpeedTestResult().getUploadTPStatus());
        assertEquals("/micro_test", download.getRequests().get(0).path);
        assertEquals(100_000, upload.getRequests().get(0).bodyLength);
        assertEquals(TestStatus.ERROR.getCode(), result.getPingResult().getIcmpTestStatus());

        // what the task adds before it stores the result
        result.setLocationArray(LocationController.getLocationString());
        result.setPermissionsGrantedStatus(UtilityFunctions.getPermissionStates());
        assertTrue(QosTestScheduler.insertQosResult(result, null, serviceState));
        assertTrue(MeasurementEnv.pump(() -> queryInt("SELECT COUNT(*) FROM QoS") == 1, 10));
        assertEquals(TestStatus.ERROR.getCode(), queryInt("SELECT TQ54 FROM QoS"));

        // the route test queued after a stored row: every probe fails, so the TTL runs out
        new QosTestScheduler.RouteTestTask(AppConfig.getConnectionId(), test.getIcmpConfig(),
                result.getSrResult().getSrHostIP(), result.getSrResult().getSrHostName()).run();
        assertTrue(MeasurementEnv.pump(() -> queryInt("SELECT TQ95 FROM QoS")
                == TestStatus.TRACEROUTE_TTL_EXCEEDED.getCode(), 10));
    }

    /** A throughput test that no longer fits the monthly quota is refused and counts nothing. */
    @Test
    public void quotaRefusesATestThatDoesNotFit() throws Exception {
        AppConfig.setConfig(new ConfigurationContainer());
        long quota = AppConfig.getConfig().monthlyCellularQuota;
        DataQuotaManager.getRemainingQuota(app, quota, DataQuotaManager.CELL_USAGE_KEY);
        PreferenceStorage.putLong(app, DataQuotaManager.CELL_USAGE_KEY, quota - 300_000);

        assertFalse(UsageLimits.canSendTestPacketsForSize(app, ThroughputTestSize.MICRO_TEST, 20, 1, true));
        assertEquals(300_000, DataQuotaManager.getRemainingQuota(app, quota, DataQuotaManager.CELL_USAGE_KEY));
        // the server response test still fits and is counted
        assertTrue(UsageLimits.canSendTestPackets(app, 20, 1));
        assertEquals(299_980, DataQuotaManager.getRemainingQuota(app, quota, DataQuotaManager.CELL_USAGE_KEY));
    }
}
