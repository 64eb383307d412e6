package com.calldorado.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.calldorado.Calldorado;
import com.calldorado.configs.Configs;
import com.calldorado.testing.SdkTestEnv;
import com.calldorado.testing.Views;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.ads.AdStubConfig;

/** What the ad tests share: a host that accepted the conditions and started the SDK, waits, views. */
final class AdTestSupport {
    private AdTestSupport() {
    }

    /** The ad stand-ins' own state: no unit answers no-fill unless a test says so, no SDK started. */
    static void resetAdStandIns() throws Exception {
        AdStubConfig.noFillUnitIds.clear();
        Field adSdkStarted = com.facebook.ads.AudienceNetworkAds.class.getDeclaredField("initialized");
        adSdkStarted.setAccessible(true);
        adSdkStarted.set(null, false);
    }

    /** The host accepts the EULA and privacy policy, then starts the SDK from its activity. */
    static Configs startAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(app, conditions);
        Calldorado.start(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        Configs configs = SdkTestEnv.awaitInit();
        assertTrue("SDK not initialized", configs.getClientConfig().isSdkInitialized());
        return configs;
    }

    /** Runs the main looper and the SDK's jobs until the condition holds (20 s at most). */
    static void await(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SdkTestEnv.runPendingJobs(RuntimeEnvironment.getApplication());
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The close control of the stand-in's full-screen ad shown over the root, or null. */
    static View interstitialClose(View root) {
        return Views.find(root, v -> AdStubConfig.CLOSE_DESCRIPTION.contentEquals(
                v.getContentDescription() == null ? "" : v.getContentDescription()));
    }
}
