package com.calldorado.sdk.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.calldorado.testing.SdkTestEnv;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Support for the measurement sub-SDK's tests. The sub-SDK is package-private, so its tests are in
 * its package (the files stay in the measurement test folder). Robolectric gives each test a new
 * Application but keeps static fields: reset() forgets the SDK's singletons and its thread.
 */
final class MeasurementEnv {
    private MeasurementEnv() {
    }

    static void reset(Context context) throws Exception {
        SdkHandler.quit();
        SdkTestEnv.forgetEarlierTests();
        SDKStandard.starting = false;
        SDKStandard.deploymentReceiverRegistered = false;
        MonitorState.setInitialized(false);
        MonitorState.setRunning(false);
        MonitorState.active = false;
        AppConfig.setContext(context);
        // the collection's connection state of an earlier test
        Field tracking = AutomatedCollection.class.getDeclaredField("connectionTracking");
        tracking.setAccessible(true);
        tracking.set(null, false);
        AppConfig.setLastConnectionTime(0);
        // the Android runtime sets it; the Device row needs it
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    /** reset(), then what the host's startDataCollection records, and a device with free storage. */
    static void resetForCollection(Context context) throws Exception {
        reset(context);
        PreferenceStore2.setDataEnabled(context, true);
        Environment.getDataDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
    }

    /** Stores the "tut" block of the remote configuration, where the SDK reads its server URLs. */
    static void setTut(Context context, JSONObject tut) {
        new PreferenceStore(context).put("tut", tut.toString());
    }

    /** The collection's current connection: the job, then the system's connectivity broadcast (a Connection row). */
    static boolean connect(Application app) throws Exception {
        AutomatedCollection.setUpNatFoundation(app, false);
        Robolectric.buildService(AnaSDKService.class).create().get().onStartJob(null);
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        pump(() -> !shadowOf(app).getReceiversForIntent(connectivity).isEmpty(), 10);
        app.sendBroadcast(connectivity.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()));
        boolean connected = pump(() -> !DatabaseUtilities.isTableEmpty(ConnectionTable.TABLE_NAME), 15);
        // the connection insert ends with stopTests(), which stops tests until the next resumeTests()
        AutomatedCollection.resumeTests();
        return connected;
    }

    /** Runs the main looper and lets its clock go on, 100 ms a step (20 ms for the SDK's threads), until done (at most seconds steps of the clock). */
    static boolean pump(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
