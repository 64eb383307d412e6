/*
 * A one-shot global layout listener that places the call overlay window once its layout has been
 * measured. On the first onGlobalLayout() with a pending layout, it pins the window params to the
 * right edge at a vertical offset taken from the WIC config and sets a translucent animation. It
 * then asks the controller to refresh its frame layout and attaches a touch listener, and
 * afterwards unregisters itself from the given observer. The pending flag stops the setup from
 * running twice if another layout pass arrives first.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.ui.wic.WICController;
import com.calldorado.ui.wic.WicLayoutBase;
import com.calldorado.ui.wic.WicTouchListener;

public class WicTreeObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String logTag = WicTreeObserver.class.getSimpleName();
    private Context context;
    private final GestureDetector gestureDetector;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ConstraintLayout layout;
    private WICController controller;
    /**
     * Set by the caller to request the one-time setup, and cleared on first use.
     */
    private boolean pending;
    /**
     * The observer this listener was added to, kept so the listener can remove itself.
     */
    private ViewTreeObserver observer;


    public WicTreeObserver(Context context, GestureDetector gestureDetector, WindowManager windowManager, WindowManager.LayoutParams layoutParams, ConstraintLayout layout, WicLayoutBase wicLayoutBase, WICController controller, boolean pending, ViewTreeObserver observer) {

        AppLog.logDebug(logTag, "WICTreeObserver()");
        this.context = context;
        this.gestureDetector =gestureDetector;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.layout = layout;
        this.controller = controller;
        this.pending = pending;
        this.observer = observer;

    }


    @SuppressLint("ClickableViewAccessibility")

    @Override
    public void onGlobalLayout() {


        AppLog.logDebug(logTag, "onGlobalLayout()");
        if (layout != null && pending) {
            // Cleared first, so later layout passes do nothing more even if the removal below
            // never happens.
            pending = false;
            Configs cfg = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
            AppLog.logDebug(logTag, "isCfgWindowLastLocationSetFromWIC() = " + cfg.getWicConfig().getWindowLastWicLocationSetFromWic());
            KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            boolean isPhoneLocked = myKM.inKeyguardRestrictedInputMode();
            AppLog.logDebug(logTag, "isPhoneLocked " + isPhoneLocked);

            // With gravity END and CENTER_VERTICAL, y = 0 centers the window vertically on the
            // right edge, and y becomes an offset from that center.
            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            layoutParams.y = 0;

            // After the first showing, the last stored position replaces the centered default.
            if (!cfg.getWicConfig().getFirstTimeWic())
                layoutParams.y = cfg.getWicConfig().getWindowLastWicLocation();

            AppLog.logDebug(logTag, "wic start lp.y = " + layoutParams.y + ", lp.x = " + layoutParams.x + ", cfg.isFirstTimeWic()=" + cfg.getWicConfig().getFirstTimeWic());

            layoutParams.windowAnimations = android.R.style.Animation_Translucent;
            // The params are changed in place above, so this call has to come after those changes.
            controller.updateFrameLayout();

            // The touch listener is built from the same gesture detector, window manager, params
            // and layout, and is attached only when the controller has a layout base.
            if (controller.getWicLayoutBase() != null) {
                layout.setOnTouchListener(new WicTouchListener(context, true, gestureDetector, windowManager, null,
                        layoutParams, layout));
            }


        }
        // Runs on every call, pending or not. isAlive() is checked because removing a listener
        // from a dead ViewTreeObserver throws IllegalStateException.
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }
    }
}
