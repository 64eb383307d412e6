/*
 * Checks that a deployment key refused by a local stub licence server reaches the host as a
 * broadcast and leaves the SDK not running. setUp resets the SDK's static state and stores the
 * stub's registration and deployment-check URLs in the remote configuration block, so the SDK's
 * key check goes to the stub. tearDown stops the stub.
 */
package com.calldorado.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.measurement.DeploymentKeyServer;

/** The host's control of the measurement SDK through SDKFactory / AnalyticsSDK. */
@RunWith(RobolectricTestRunner.class)
public class HostControlTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeploymentKeyServer keyServer = new DeploymentKeyServer();

    @Before
    public void setUp() throws Exception {
        MeasurementEnv.reset(app);
        keyServer.start();
        MeasurementEnv.setTut(app, new JSONObject().put("tutRegistrationUrl", keyServer.getRegistrationUrl())
                .put("tutDeploymentCheckUrl", keyServer.getDeploymentCheckUrl()));
    }

    @After
    public void tearDown() {
        keyServer.stop();
    }

    /** The host starts with its API key; the licence server refuses it and the host hears so. */
    @Test
    public void refusedKeyReachesTheHostsBroadcast() throws Exception {
        List<Boolean> statuses = new ArrayList<>();
        AnalyticsSDK sdk = SDKFactory.getTheSDK();
        sdk.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra defaults to true, so a broadcast without it would be recorded as an
                // accepted key and fail the check below.
                statuses.add(intent.getBooleanExtra("SdkDeploymentKeyStatusExtra", true));
            }
        }, new IntentFilter("SdkDeploymentKeyBroadcast"));

        sdk.initialize(app, "YOUR_TUTELA_DEPLOYMENT_KEY");
        sdk.startDataCollection(app);
        // Pumps at most 300 looper steps of 100 ms, stopping as soon as the first status arrives.
        assertTrue(MeasurementEnv.pump(() -> !statuses.isEmpty(), 30));

        // Exactly one broadcast has arrived by now, and it carries false.
        assertEquals(List.of(false), statuses);
        // the first attempt and its two retries, all refused
        assertEquals(3, keyServer.getRequests().size());
        DeploymentKeyServer.Request first = keyServer.getRequests().get(0);
        assertEquals(DeploymentKeyServer.REGISTRATION_PATH, first.path);
        // The first request's form-encoded body starts with the apiKey field holding the key given
        // to initialize.
        assertTrue(first.bodyText(), first.bodyText().startsWith("apiKey=YOUR_TUTELA_DEPLOYMENT_KEY&"));
        assertEquals("Not Running", sdk.getRunningState(app));

        // Stopping still records STOP even though collection never ran.
        sdk.stopDataCollection(app);
        assertEquals("STOP", PreferenceStorage.getSdkState(app));
        assertEquals("Not Running", sdk.getRunningState(app));
    }
}
