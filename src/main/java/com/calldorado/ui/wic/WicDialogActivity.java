/*
 * Shows a floating call-information panel, or a small pulsing badge, in a window that can appear
 * over the lock screen, and lets other components control it through local broadcasts. onCreate
 * picks either a BadgeView wrapped in a FrameLayout or the view supplied by the WIC controller,
 * places it in the root layout, and registers one receiver for six actions. The first global
 * layout then positions the window and attaches either drag handling (badge) or fling and touch
 * handling (panel). Incoming actions can close the window, swap in a quick-SMS dialog, re-add the
 * panel, make the window focusable, or start a number search guarded by searchStarted. The static
 * instance and the smsMode flag are shared state, and smsMode blocks every close request.
 */
package com.calldorado.ui.wic;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.AppLog;
import app.core.PrefsUtil;
import app.core.WindowDragListener;

import com.calldorado.CalldoradoApplication;
import com.calldorado.DeveloperFeatureHelper;
import com.calldorado.android.R;
import com.calldorado.badge.BadgeView;
import com.calldorado.configs.Configs;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.ui.BaseActivity;
import com.calldorado.util.DeviceUtil;

/**
 * Activity hosting the WIC window; its window attributes are changed in place through windowParams
 * rather than through a WindowManager.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class WicDialogActivity extends BaseActivity
{
    private static final String LOG_TAG = WicDialogActivity.class.getSimpleName();
    /**
     * Class-wide lock taken in searchFromWic so that checking and setting searchStarted happen as
     * one step, even across activity instances.
     */
    public static final Object searchLock = new Object();
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to the same activity, so
     * a newer instance created before the old one is destroyed keeps its reference.
     */
    static WicDialogActivity instance;
    private boolean smsMode;

    /**
     * Either a FrameLayout holding a BadgeView or the controller's view; the panel path casts it
     * to ConstraintLayout when attaching the touch listener.
     */
    ViewGroup wicContainer;
    /**
     * Within this class it is only ever set to true, so each activity instance starts at most one
     * search from here.
     */
    public boolean searchStarted = false;
    Window window;
    /**
     * One attributes object shared by setupPosition, the SMS dialog and the drag listener; edits
     * take effect only after window.setAttributes.
     */
    WindowManager.LayoutParams windowParams;
    RelativeLayout rootLayout;
    private DialogLayout smsDialogLayout;

    public static WicDialogActivity getInstance(){
        return instance;
    }

    /**
     * Read from the "isBadge" extra in onCreate and defaults to false.
     */
    boolean badgeMode;

    /**
     * Scales the root between 100% and 90% around its centre, reversing without end; each
     * half-cycle lasts 500 ms.
     */
    private void startPulseAnimation() {
        ScaleAnimation grow = new ScaleAnimation(1f, .90f, 1f, .90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(300);
        grow.setDuration(500);
        grow.setRepeatCount(ScaleAnimation.INFINITE);
        grow.setRepeatMode(ScaleAnimation.REVERSE);
        grow.setInterpolator(new AccelerateDecelerateInterpolator());

        rootLayout.startAnimation(grow);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLog.logDebug(LOG_TAG, "onCreate");

        window = getWindow();
        // FLAG_WATCH_OUTSIDE_TOUCH delivers the ACTION_OUTSIDE events used by dispatchTouchEvent,
        // and FLAG_NOT_TOUCH_MODAL lets touches outside the window reach whatever is behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // From API 27 the activity methods are used alongside the window flags for showing over
        // the keyguard and waking the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        instance = this;

        badgeMode = getIntent().getBooleanExtra("isBadge", false);
        setContentView(R.layout.cdo_wic_activity);
        // Outside touches are handled in dispatchTouchEvent through finishWic instead, so smsMode
        // and the badge fade-out still apply.
        setFinishOnTouchOutside(false);

        windowParams = window.getAttributes();

        rootLayout = findViewById(R.id.rootDialogView);

        CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(this);
        AppLog.logDebug(LOG_TAG, "isBadgeActivity = " + badgeMode);

        if (badgeMode) {
            // Badge mode drops FLAG_LAYOUT_NO_LIMITS, which keeps the badge window inside the
            // screen bounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            wicContainer = new FrameLayout(getApplicationContext());
            ((FrameLayout)wicContainer).addView(new BadgeView(getApplicationContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            startPulseAnimation();
        } else {
            AppLog.logDebug(LOG_TAG,"act wic 1");
            // The controller owns this view and may return null, in which case nothing is added
            // and no layout listener is set.
            wicContainer = calldoradoApplication.getWicController().getWicView();
        }

        // All six actions share one receiver, which onDestroy unregisters with a single call.
        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(this);

        localBroadcastManager
                .registerReceiver(broadcastReceiver,
                        new IntentFilter("stop_activity"));

        localBroadcastManager
                .registerReceiver(broadcastReceiver,
                        new IntentFilter("send_sms"));

        localBroadcastManager
                .registerReceiver(broadcastReceiver,
                        new IntentFilter("sms_status")
                );

        localBroadcastManager
                .registerReceiver(broadcastReceiver,
                        new IntentFilter("open_keyboard"));

        localBroadcastManager
                .registerReceiver(broadcastReceiver,
                        new IntentFilter("restart_wic"));

        localBroadcastManager
                .registerReceiver(broadcastReceiver,
                        new IntentFilter("start_search")
                );
        AppLog.logDebug(LOG_TAG, "wicContainerLayout = " + wicContainer);

        if (wicContainer != null)
        {
            // A view can have only one parent, and addView would throw if the reused view were
            // still attached to an earlier layout.
            if (wicContainer.getParent() != null)
            {
                ((ViewGroup) wicContainer.getParent()).removeView(wicContainer);
            }

            rootLayout.removeAllViews();

            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

            rootLayout.addView(wicContainer, layoutParams);

            rootLayout.setKeepScreenOn(true);

            // Positioning waits for the first layout pass, when the root has been measured.
            rootLayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new WicLayoutListener());
        }
        // The extra defaults to true, so the creation time is recorded only when a caller passes
        // false.
        if (getIntent() != null
                &&
                !getIntent().getBooleanExtra("enableWicStats", true)) {
            PrefsUtil.markInvestigationTime(this, "INVESTIGATION_KEY_WIC_CREATED");
        }

        AppLog.logDebug(LOG_TAG, "onCreate: keyguard on " + isKeyguardOn() +", interactive=" +
                isDeviceInteractive() + ", interactive+nokeyguard " +
                isDeviceInteractiveNoKeyguard());


        if (!isDeviceInteractiveNoKeyguard()){
            AppLog.logInfo(LOG_TAG,"onCreate: setting user listener");

        }
    }

    /**
     * Example: panel mode, not first use, saved location 300: y is first set from the "yLocation"
     * extra, then replaced by 300, with gravity RIGHT and x = 5. In badge mode y and x both come
     * from the saved badge position. The bookmarked argument is only logged.
     */
    public void setupPosition(boolean bookmarked, boolean viewPortraitDismiss){


        AppLog.logDebug(LOG_TAG, "setupPosition: , "+bookmarked);
        Configs cfg = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs();
        AppLog.logDebug(LOG_TAG, "isCfgWindowLastLocationSetFromWIC() = " + cfg.getWicConfig().getWindowLastWicLocationSetFromWic());
        rootLayout.getWidth();

        ViewGroup.LayoutParams layoutParams;
        // The centred branch sets full width and x = 0, but the y override further down still
        // applies to it.
        if (viewPortraitDismiss) {
            windowParams.gravity = Gravity.CENTER;
            windowParams.x = 0;
            layoutParams = new ViewGroup.LayoutParams(DeviceUtil.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT);
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        } else {
            windowParams.y = getIntent().getIntExtra("yLocation", 0);
            windowParams.gravity = Gravity.RIGHT;
            windowParams.x = 5;
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        // The container is re-added so that the new layout params take effect; any failure is only
        // logged.
        try {
            rootLayout.removeView(wicContainer);
            rootLayout.addView(wicContainer, layoutParams);
        } catch (Exception e) {
            AppLog.logDebug(LOG_TAG, "could not add Wic: " + e.getMessage());
        }

        // On first use of the panel, y keeps the value taken from the intent extra.
        if (!badgeMode && !cfg.getWicConfig().getFirstTimeWic()) {
            AppLog.logDebug(LOG_TAG, "cfg.getCfgWindowLastWICLocation() = " + cfg.getWicConfig().getWindowLastWicLocation());
            windowParams.y = cfg.getWicConfig().getWindowLastWicLocation();
        } else if (badgeMode == true){


            windowParams.y = cfg.getWicConfig().getLastBadgeY();
            windowParams.x = cfg.getWicConfig().getLastBadgeX();

        }

        window.setAttributes(windowParams);
    }

    /**
     * While smsMode is set, finishWic ignores every close request (back, outside tap, fling,
     * stop_activity) until sms_status clears it. The quick-SMS DialogLayout is built on first
     * use: a chosen message sends sms_status, cancelling puts the WIC back.
     */
    private void showSmsDialog() {
        smsMode = true;
        AppLog.logDebug(LOG_TAG, "Starting sms dialog.");


        rootLayout.removeAllViews();
        AppLog.logDebug(LOG_TAG, "sendSms smsDialogLayout: " + smsDialogLayout);
        // The dialog is created once and reused on later send_sms broadcasts.
        if (smsDialogLayout == null) {
            smsDialogLayout = new DialogLayout(this, false, new DialogHandler.SMSCallback() {
                @Override
                public void onMessageSelected(String message) {
                    // The receiver clears smsMode on sms_status before calling finishWic, so the
                    // window closes after a message is chosen.
                    LocalBroadcastManager.getInstance(WicDialogActivity.this).sendBroadcast(new Intent("sms_status"));
                }

                @Override
                public void onCancelled() {
                    // Undoes the dialog setup: smsMode is cleared, the panel is re-added, right
                    // gravity is restored and touches outside pass through again.
                    smsMode = false;
                    restartWic();
                    windowParams.gravity = Gravity.RIGHT;
                    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    window.setAttributes(windowParams);
                }
            });
        }

        if (smsDialogLayout != null) {
            // Clearing FLAG_NOT_TOUCH_MODAL makes the window modal, so touches outside no longer
            // reach other windows while the dialog is shown.
            windowParams.gravity = Gravity.CENTER;
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setAttributes(windowParams);
            if (smsDialogLayout.getParent() != null) {
                ((ViewGroup) smsDialogLayout.getParent()).removeView(smsDialogLayout);
            }
            // Fully transparent background, so only the dialog's own content is visible.
            smsDialogLayout.setBackgroundColor(0x00000000);
            rootLayout.addView(smsDialogLayout);
        }

    }


    /**
     * Re-adds the panel with plain wrap-content params, not the params that setupPosition
     * assigned.
     */
    private void restartWic(){
        AppLog.logDebug(LOG_TAG, "restartWic");
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        rootLayout.removeAllViews();
        if (wicContainer != null)
        {

            if (wicContainer.getParent() != null)
            {
                ((ViewGroup) wicContainer.getParent()).removeView(wicContainer);
            }

            rootLayout.addView(wicContainer, layoutParams);
        }
    }
    /**
     * Clearing FLAG_NOT_FOCUSABLE lets the window take focus so the soft keyboard can attach to
     * its fields.
     */
    public void openKeyboard() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Back is consumed and routed through finishWic, so it is ignored while the SMS dialog is
        // open.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finishWic("onKeyDown");
            return true;
        }
        AppLog.logDebug(LOG_TAG, "onKeyDown: "+keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The argument only labels the log line. In badge mode the window fades to transparent over
     * 200 ms and finish runs after the same 200 ms delay on the calling thread's looper.
     */
    public void finishWic(String log){

        if (smsMode) return;
        AppLog.logDebug(LOG_TAG, "finishWic from "+log);

        if (badgeMode) {
            View decorView = window.getDecorView();

            ObjectAnimator alpha = ObjectAnimator.ofFloat(decorView, "alpha", 0f);
            alpha.setDuration(200);
            alpha.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.logDebug(LOG_TAG,"finish()0");
                    finish();
                }
            }, 200);
        } else {
            AppLog.logDebug(LOG_TAG,"finish()1");
            finish();
        }
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Badge mode only: the window starts invisible and fades in over 200 ms, matching the 200 ms
     * fade-out in finishWic.
     */
    final void fadeInDecorView() {
        if (badgeMode) {
            Window w = window;
            w.getDecorView().setAlpha(0.0f);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(w.getDecorView(), "alpha", 1f);
            alpha.setDuration(200);
            alpha.setStartDelay(2);
            alpha.start();
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        AppLog.logDebug(LOG_TAG,"finish()2");
        // Exit animation only; no enter animation is supplied for the activity underneath.
        overridePendingTransition(0, R.anim.cdo_slide_out);

    }


    @Override
    protected void onDestroy()
    {
        PrefsUtil.markInvestigationTime(this, "INVESTIGATION_KEY_WIC_DESTROYED");

        // Detaches the controller's view so that a later activity can attach it again.
        if (rootLayout != null && wicContainer != null)
        {
            rootLayout.removeView(wicContainer);

        }

       LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(broadcastReceiver);

        if (instance == this) {
            instance = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        AppLog.logDebug(LOG_TAG, "onUserLeaveHint: " );

    }

    /**
     * One-shot listener that removes itself first, so later layout passes do not reposition the
     * window or add touch listeners again.
     */
    class WicLayoutListener
            implements ViewTreeObserver.OnGlobalLayoutListener
    {

        @Override
        public void onGlobalLayout()
        {
            rootLayout.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
            // Passes the controller's minimized state as the bookmarked flag and always takes the
            // non-centred branch.
            setupPosition(CalldoradoApplication.getInstance(getBaseContext()).getWicController().isMinimized(),false);

            fadeInDecorView();

            if(badgeMode) {
                // Badge mode uses a drag listener that moves the window through the shared
                // windowParams.
                rootLayout.setOnTouchListener(new WindowDragListener(instance, window, windowParams, wicContainer));
            }else {
                // A completed fling on the panel calls finishWic through FlingCallbackAdapter.
                GestureDetector detector = new GestureDetector(WicDialogActivity.this, new WicFlingListener(WicDialogActivity.this, WicDialogActivity.this.wicContainer,
                        new FlingCallbackAdapter()));
                // No WindowManager is passed and useWindowManager is false; the listener receives
                // the window and its shared params instead.
                rootLayout.setOnTouchListener(
                        new RootTouchListener(WicDialogActivity.this, false, detector, null, WicDialogActivity.this.window, WicDialogActivity.this.windowParams, (ConstraintLayout) WicDialogActivity.this.wicContainer)
                );
            }
        }

        class FlingCallbackAdapter implements WicFlingListener.FlingCallback
        {
            @Override
            public void onFlingDone()
            {
                dialogActivity.finishWic("fling");
            }
        }

        class RootTouchListener extends WicTouchListener
        {

            RootTouchListener(Context context, boolean useWindowManager, GestureDetector detector, WindowManager windowManager, Window window, WindowManager.LayoutParams windowParams, ConstraintLayout wicLayout)
            {
                super(context, useWindowManager, detector, windowManager, window, windowParams, wicLayout);
            }

        }

        /**
         * Holds the outer activity so the nested fling callback can call finishWic.
         */
        final WicDialogActivity dialogActivity;

        WicLayoutListener()
        {
            this.dialogActivity = WicDialogActivity.this;
        }
    }


    private BroadcastReceiver broadcastReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "stop_activity":
                            AppLog.logDebug(LOG_TAG, "onReceive: stop_activity");
                            // LOG_TAG is passed only as the log label for this close.
                            finishWic(LOG_TAG);
                            break;
                        case "send_sms":
                            AppLog.logDebug(LOG_TAG, "onReceive: send_sms");
                            showSmsDialog();
                            break;
                        case "start_search":
                            AppLog.logDebug(LOG_TAG, "onReceive: start_search, " +intent.getStringExtra("number"));
                            searchFromWic(intent);
                            break;
                        case "sms_status":
                            AppLog.logDebug(LOG_TAG, "onReceive: sms_status");

                           // Cleared before finishWic, which returns at once while smsMode is set.
                           smsMode = false;


                            finishWic("BROADCAST_ACTION_CHANGE_SMS_STATUS");

                            break;
                        case "open_keyboard":
                            AppLog.logDebug(LOG_TAG, "onReceive: open_keyboard");
                            openKeyboard();

                            break;
                        case "restart_wic":
                            AppLog.logDebug(LOG_TAG, "onReceive: restart_wic");
                            restartWic();
                            break;
                        default:
                            break;
                    }
                }
            };
    /**
     * Locks on the activity and on the class-wide searchLock, so two start_search broadcasts
     * cannot both start a search.
     */
    public synchronized void searchFromWic(Intent intent) {
        synchronized (searchLock) {
            if (!searchStarted) {
                AppLog.logDebug(LOG_TAG, "searchFromWic");
                searchStarted = true;

                // The number comes from the "number" extra of the start_search broadcast.
                DeveloperFeatureHelper.startSearch(this, new CDOPhoneNumber(intent.getStringExtra("number")), null, false);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch outside the window closes the WIC
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            finishWic("dispatchTouchEvent");
                AppLog.logDebug(LOG_TAG, "dispatchTouchEvent: Detected outside touch.");


            // After closing, it returns false without passing the outside event to the default
            // handling.
            return false;

        }
        return super.dispatchTouchEvent(event);
    }
}
