/*
 * Shared part of the ad-SDK stand-ins in stubs/java (Google Mobile Ads, Facebook Audience Network,
 * AppLovin MAX). Not a library class: it decides whether a stand-in request fills and draws the
 * plain placeholders the stand-ins show instead of real ads.
 *
 * A request answers no-fill when its ad unit / placement id is null or empty, is in
 * noFillUnitIds, or contains "nofill" (any case); every other request fills.
 * All answers are posted to the main looper, like the real SDKs' callbacks.
 */
package stubs.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AdStubConfig {

    /** Ad unit / placement ids that answer no-fill. Tests add and remove ids here. */
    public static final Set<String> noFillUnitIds = ConcurrentHashMap.newKeySet();

    /** Content description of the close control on a full-screen placeholder. */
    public static final String CLOSE_DESCRIPTION = "Close ad";

    private AdStubConfig() {
    }

    public static boolean isNoFill(String unitId) {
        return unitId == null || unitId.isEmpty() || noFillUnitIds.contains(unitId)
                || unitId.toLowerCase(Locale.ROOT).contains("nofill");
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** A solid-coloured view showing one word, standing where a real ad's creative would be. */
    public static TextView placeholder(Context context, String word, int color) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        return view;
    }

    /** Runs the action once, as soon as the view is attached to a window (an impression). */
    public static void whenAttached(final View view, final Runnable action) {
        if (view.isAttachedToWindow()) {
            post(action);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(action);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * Shows a full-screen placeholder over the activity that the context belongs to and runs
     * onShown; tapping its close control removes it and runs onDismissed. A context that belongs
     * to no activity has no window to show in: onShown and onDismissed then run one after the
     * other.
     */
    public static void showFullScreen(Context context, String word, int color,
                                      final Runnable onShown, final Runnable onDismissed) {
        final Activity activity = findActivity(context);
        if (activity == null) {
            post(() -> {
                onShown.run();
                onDismissed.run();
            });
            return;
        }
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setClickable(true);
        overlay.addView(placeholder(activity, word, color), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setText("X");
        close.setTextColor(Color.WHITE);
        close.setContentDescription(CLOSE_DESCRIPTION);
        int padding = dpToPx(activity, 12);
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(v -> {
            ViewGroup parent = (ViewGroup) overlay.getParent();
            if (parent != null) {
                parent.removeView(overlay);
                onDismissed.run();
            }
        });
        overlay.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        post(() -> {
            activity.addContentView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            onShown.run();
        });
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
