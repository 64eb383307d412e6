package com.calldorado.aftercall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calldorado.Calldorado;
import com.calldorado.testing.SdkTestEnv;
import com.calldorado.testing.Views;
import com.calldorado.ui.aftercall.CallerIdActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the after-call tests share: a host that accepted the conditions and started the SDK, waits, views. */
final class Aftercall {
    private Aftercall() {
    }

    /** The host accepts the EULA and privacy policy and starts the SDK; returns once it is initialized. */
    static void startAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(app, conditions);
        Calldorado.start(Robolectric.buildActivity(Activity.class).setup().get());
        SdkTestEnv.awaitInit();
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

    /** The next activity the SDK started, waiting for it; its intent. */
    static Intent nextStarted(Class<?> activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        await(activity.getSimpleName(), () -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static CallerIdActivity open(Intent intent) {
        CallerIdActivity activity = Robolectric.buildActivity(CallerIdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the view showing this text, or its nearest clickable parent. */
    static void tap(View root, String text) {
        View view = Views.withText(root, text);
        assertTrue("no view shows " + text, view != null);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
