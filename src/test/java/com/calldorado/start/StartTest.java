/*
 * Each test starts a StubBackend, calls Calldorado.start and checks what the SDK stored and what
 * the backend recorded. Scenarios are an accepted config, a config the server rejects, a failed
 * init that is retried, and a switch the server sends for the partner library. A listener records
 * the SDK's loading callbacks into calls in the order they arrive, so a test can check both that a
 * callback came and which came first. The backend is stopped after every test.
 */
package com.calldorado.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.configs.Configs;
import com.calldorado.testing.SdkTestEnv;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.backend.StubBackend;

/** Calldorado.start -> init "config" request -> reply stored -> host callbacks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Holds "started", "finished", "error" and "initDone" in arrival order. A CopyOnWriteArrayList
     * lets the callbacks add to it while the test thread reads it with contains and indexOf.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private StubBackend backend;

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Registered before Calldorado.start in each test, so onLoadingStarted is recorded as well as
     * the later callbacks.
     */
    private void listen() {
        CalldoradoEventsManager.getInstance().setCalldoradoEventCallback(new CalldoradoEventsManager.CalldoradoEventCallback() {
            @Override
            public void onLoadingStarted() {
                calls.add("started");
            }

            @Override
            public void onLoadingFinished() {
                calls.add("finished");
            }

            @Override
            public void onLoadingError(String errorMessage) {
                calls.add("error");
            }
        });
    }

    @Test
    public void startStoresTheConfigReplyAndCallsTheHostBack() throws Exception {
        backend = SdkTestEnv.startBackend();
        listen();
        // The three-argument callback records "initDone"; the host callbacks are awaited
        // separately below.
        Calldorado.start(HostRun.hostActivity(), (success, permissions, grantResults) -> calls.add("initDone"));
        Configs configs = SdkTestEnv.awaitInit();
        Application app = RuntimeEnvironment.getApplication();

        // get(0) means the config command was the first request the backend received, not just one
        // of them.
        assertTrue(backend.commands().get(0).has("config"));
        assertTrue(configs.getClientConfig().isSrvHandshakeEnabled());
        assertTrue(backend.clientIds().contains(configs.getClientConfig().getGuid()));
        assertEquals(backend.statsUrl(), configs.getCommunicationConfig().getStatsUrl());
        assertEquals(150, configs.getCommunicationConfig().getSendStatsLimit());
        // Polled until the list is non-empty, because get(0) on the next line would throw on an
        // empty list.
        HostRun.await("card list", () -> !configs.getAftercallConfig().getCardList().getScreens().isEmpty());
        assertEquals("aftercall", configs.getAftercallConfig().getCardList().getScreens().get(0).getName());
        assertTrue(CalldoradoApplication.getInstance(app).getAdContainer().getAdZoneList().containsId("aftercall_enter_interstitial"));
        HostRun.await("host callbacks", () -> calls.contains("initDone") && calls.contains("finished"));
        // For a start followed by a finish, the assertion needs the index of "started" to be lower
        // than that of "finished".
        assertTrue(calls.indexOf("started") < calls.indexOf("finished"));
    }

    /** A config the server rejects (13: package in use) is not stored and the host is told. */
    @Test
    public void rejectedConfigIsNotStored() throws Exception {
        backend = SdkTestEnv.startBackend();
        backend.setConfigRet(13);
        listen();
        // Taken before start, so the assertions below read the same Configs object the SDK would
        // have written the reply into.
        Configs configs = CalldoradoApplication.getInstance(RuntimeEnvironment.getApplication()).getConfigs();
        Calldorado.start(HostRun.hostActivity());
        // The test waits for the toast, not awaitInit, because awaitInit only returns early once
        // the SDK is initialized and would spin for its full 60 s here.
        HostRun.await("the rejection", () -> ShadowToast.showedToast(
                "Dialhub - Package name already in use by another Dialhub account!"));

        assertFalse(configs.getClientConfig().isSrvHandshakeEnabled());
        assertFalse(configs.getClientConfig().isSdkInitialized());
        assertFalse(backend.clientIds().contains(configs.getClientConfig().getGuid()));
        // A rejected config must produce no "finished", so the host never hears of a completed
        // load.
        assertFalse(calls.contains("finished"));
    }

    /** An init the server failed (503) is sent again by the host's next start, once the server answers. */
    @Test
    public void startAfterAFailedInitSendsTheInitAgain() throws Exception {
        backend = SdkTestEnv.startBackend();
        // Every command reply is 503 until the status is set back to 200 below.
        backend.setCommandStatus(503);
        listen();
        Configs configs = CalldoradoApplication.getInstance(RuntimeEnvironment.getApplication()).getConfigs();
        Calldorado.start(HostRun.hostActivity());
        HostRun.await("the failed init", () -> calls.contains("error"));
        assertFalse(configs.getClientConfig().isSdkInitialized());

        // The second start runs against a healthy backend, and awaitInit then waits for the init
        // that was sent again.
        backend.setCommandStatus(200);
        Calldorado.start(HostRun.hostActivity());
        SdkTestEnv.awaitInit();
        assertTrue(configs.getClientConfig().isSdkInitialized());
        assertTrue(backend.clientIds().contains(configs.getClientConfig().getGuid()));
    }

    /** The server's umlaut connectivity-test switch reaches the partner insight library. */
    @Test
    public void umlautConnectivityTestSwitchReachesThePartnerLibrary() throws Exception {
        backend = SdkTestEnv.startBackend();
        JsonObject umlaut = new JsonObject();
        umlaut.addProperty("enabled", true);
        umlaut.addProperty("connectivity-test", true);
        // Adds an "umlaut" object to the config reply, with both "enabled" and "connectivity-test"
        // true.
        backend.setConfig("umlaut", umlaut);
        SdkTestEnv.startAccepted();

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences insight = RuntimeEnvironment.getApplication().getSharedPreferences("insight_settings", 0);
        // The test waits for the key to exist first, because getBoolean's default of false would
        // make a missing key look like a false switch.
        HostRun.await("the partner's switches", () -> insight.contains("connectivity_test_enabled"));
        assertTrue(insight.getBoolean("connectivity_test_enabled", false));
    }
}
