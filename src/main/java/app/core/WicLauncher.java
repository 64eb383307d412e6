/*
 * Puts a small badge in a system overlay window above other apps, at the spot where the badge was
 * last left, and makes a tap on it bring the aftercall screen back. launch builds the view and its
 * window parameters from the shared configs and wires the click. It then adds the window and hands
 * the window manager and view to SearchBadge, which also gets a lock-screen check with a delay
 * argument of 1000. If adding the window fails, the error is logged and nothing is shown.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.badge.BadgeView;
import com.calldorado.badge.SearchBadge;
import com.calldorado.configs.Configs;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.ViewUtil;

/**
 * Shows the back-to-aftercall badge in an overlay window (the overlay counterpart of the badge
 * mode of WicDialogActivity), at the position last saved for the badge. A tap brings the aftercall
 * back and removes the badge; SearchBadge keeps the window for its removal and lock-screen check.
 */
public class WicLauncher {
    private static final String TAG = "WicLauncher";

    public static void launch(final Activity activity) {
        // The application context is used for the badge, the window and the click, so the overlay
        // does not keep the launching activity.
        final Context context = activity.getApplicationContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        BadgeView badgeView = new BadgeView(context);
        // WRAP_CONTENT sizes the window to the badge, and FLAG_NOT_FOCUSABLE with
        // FLAG_NOT_TOUCH_MODAL lets keys and touches outside the badge pass to whatever lies
        // beneath.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewUtil.getWindowType(context),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // With END and CENTER_VERTICAL gravity, x is an offset inward from the end edge and y an
        // offset from the vertical centre; e.g. saved values 0 and 0 put the badge mid-height
        // against the end edge.
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        layoutParams.x = configs.getWicConfig().getLastBadgeX();
        layoutParams.y = configs.getWicConfig().getLastBadgeY();

        badgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CallerIdActivity.class);
                // NEW_TASK is needed because the start comes from an application context, and
                // REORDER_TO_FRONT brings an existing aftercall activity forward rather than
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
                SearchBadge.dismiss();
            }
        });

        // addView can throw, for example when the overlay window type is refused; the catch keeps
        // launch from failing its caller.
        try {
            windowManager.addView(badgeView, layoutParams);
            // Because these calls follow addView in the same block, SearchBadge is only given a
            // view that was actually added.
            SearchBadge.setBadgeWindow(windowManager, badgeView);
            SearchBadge.scheduleLockscreenCheck(context, 1000);
        } catch (Exception e) {
            AppLog.logErrorWithException(TAG, "could not add the badge window", e);
        }
    }
}
