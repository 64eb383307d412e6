package com.calldorado.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calldorado.testing.SdkTestEnv;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the start tests share: a host activity, and waiting while the SDK's workers run. */
final class HostRun {
    private HostRun() {
    }

    static Activity hostActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper and the SDK's jobs until the condition holds (30 s at most). */
    static void await(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lets the SDK run for a while (main looper, jobs and background workers). */
    static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            SdkTestEnv.runPendingJobs(RuntimeEnvironment.getApplication());
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }
}
