package com.calldorado.aftercall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calldorado.testing.SdkTestEnv;
import com.calldorado.testing.Views;
import com.calldorado.ui.aftercall.CallerIdActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the after-call tests share: the activities the SDK starts, opened as the system opens them, and taps. */
final class Aftercall {
    private Aftercall() {
    }

    /** The next activity the SDK started, waiting for it; its intent. */
    static Intent nextStarted(Class<?> activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        SdkTestEnv.await(activity.getSimpleName(), () -> {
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
