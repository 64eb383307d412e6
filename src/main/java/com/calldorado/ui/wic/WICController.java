/*
 * Drives the lifetime of the WIC for one call. create picks an overlay layout or an
 * activity-launched one from the server config, makes the view visible and sends shown and
 * active-user stats; destroy tears it down again. Overlay teardown is split: destroy asks the
 * layout to destroy itself and posts message 1 to a main-thread handler, whose callback removes
 * the view from the WindowManager and drops the layout reference. The activity path instead
 * launches WicDialogActivity after a configured delay and stops it with a local broadcast. The
 * context and the layout reference are shared by these methods and are set only in create.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.AppLog;
import app.core.PrefsUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.receivers.ForegroundService;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.TelephonyUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WICController
{
    private static final String TAG = "WICController";
    public static final String SEARCH_FROM_WIC = "searchFromWic";
    private String initPhoneNumber;
    /**
     * Starts from the stored config value and is written back to it on each toggle.
     */
    private boolean minimized;
    private boolean animationFlag = false;
    private boolean searchFlag = false;
    private Context context;
    /**
     * Bound to the main looper, so the hide callback runs on the UI thread whichever thread calls
     * destroy.
     */
    private final Handler handler;
    private boolean acIsShown = false;
    private boolean acWasBlocked = false;
    private boolean wicCreated = false;
    /**
     * Null until create chooses a mode, and set back to null by the hide callback.
     */
    private WicLayoutBase wicLayoutBase = null;
    /**
     * Selects the destroy path; the overlay branch of create sets it to true and startActivityWic
     * sets it to false.
     */
    private boolean isOverlayWic = true;

    public WICController()
    {
        handler = new Handler(Looper.getMainLooper(), new HideMessageCallback());

        minimized = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().getWicMinimized();
    }

    // Makes the wic view visible if it isn't shown yet
    private void setWICVisible()
    {
        if (wicLayoutBase != null
                && wicLayoutBase.getWicView() != null)
        {
            AppLog.debug(TAG, "containerLl view is not null");
            // isShown is also false when the view is not attached or an ancestor is hidden; only
            // this view's own visibility is changed.
            if (!wicLayoutBase.getWicView().isShown())
            {
                AppLog.debug(TAG, "containerLl view is not null 2222");
                wicLayoutBase.getWicView().setVisibility(View.VISIBLE);
            }
        }
    }

    // Minimizes or expands the wic
    public void minimizeOrExpand()
    {
        // The flag is flipped and persisted only when a layout exists; release is then called on
        // that layout.
        if (wicLayoutBase != null)
        {
            minimized = !minimized;
            // Persist the state so a new controller starts with it
            CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setWicMinimized(minimized);
        }
        if (wicLayoutBase != null) wicLayoutBase.release();

    }

    /**
     * Presets the opposite value so the toggle lands on the requested one: passing true sets
     * false, which the toggle turns into true. With no layout the toggle is skipped, and the flag
     * stays at the opposite value.
     */
    public void minimizeOrExpand(boolean setMinimize)
    {
        minimized = !setMinimize;
        minimizeOrExpand();
    }

    public boolean isMinimized()
    {
        return minimized;
    }

    public void create(final Context ctx)
    {
        // Blocks a second create until destroy clears the flag.
        if (wicCreated) return;

        context = ctx;
        acIsShown = false;
        acWasBlocked = false;
        CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context);
        Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();

        PrefsUtil.markInvestigationTime(context, "INVESTIGATION_KEY_WIC_STARTED");

        // A hide still queued from an earlier destroy runs now, on that destroy's layout, so it
        // cannot remove the new view.
        if (handler.hasMessages(1))
        {
            handler.removeMessages(1);
            // dispatchMessage calls the callback synchronously on the current thread, so the old
            // teardown finishes before anything below reads or replaces wicLayoutBase.
            handler.dispatchMessage(handler.obtainMessage(1));
        }


        AppLog.debug("INCOMING: " + TAG, ctx.getPackageName());
        // Returns with wicCreated still false, so a later create can try again; the context and
        // the AC flags have already been reset.
        if (calldoradoApplication.getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_IDLE)
        {
            AppLog.warn(TAG, "Phone State is IDLE! Not creating the WIC!");
            return;
        }
        boolean created = false;
        // Overlay mode wins when both modes are enabled.
        if (configs.getWicConfig().isOverlayWicEnabled(ctx))
        {
            AppLog.debug(TAG, "using overlay wic");
            isOverlayWic = true;
            wicLayoutBase = new WicLayoutBase(ctx, this, true);
            wicLayoutBase.useOldWic();
            created = true;
        } else if (configs.getWicConfig().isActivityWicEnabled(ctx))
        {
            AppLog.debug(TAG, "using activity wic");
            wicLayoutBase = new WicLayoutBase(ctx, this, false);
            wicLayoutBase.onResume();
            startActivityWic(false, calldoradoApplication);
            created = true;
        } else
        {
            AppLog.debug(TAG, "WIC not configured to display from the server ");
        }

        setWICVisible();

        // Each check reads the phone state again: ringing adds wic_c_shown and off-hook adds
        // wic_d_shown.
        if (created)
        {
            // wic_a_shown is sent for every created WIC.
            if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_RINGING)
            {
                StatsReceiver.broadCastWicClickEvent(context, "wic_c_shown");
            }
            if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK)
            {
                StatsReceiver.broadCastWicClickEvent(context, "wic_d_shown");
            }
            StatsReceiver.broadCastWicClickEvent(context, "wic_a_shown");
        }

        // Set even when neither mode was configured, so further create calls return early until
        // destroy runs.
        wicCreated = true;

        StatsReceiver.broadcastActiveUserOldPing(context);
         // The newer active-user ping is sent below API 29 (Q) or when overlay permission is
         // granted; the older ping is always sent.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(context)) {
            StatsReceiver.broadcastActiveUserPing(context);
        }

        PrefsUtil.markInvestigationTime(context, "INVESTIGATION_KEY_WIC_CREATED");
    }


    public void updateFrameLayout()
    {
        if (wicLayoutBase != null)
        {
            wicLayoutBase.updateFrameWindow();
        }
    }

    public void hideRevealView()
    {
        if (wicLayoutBase != null)
        {
            wicLayoutBase.restoreWic();
        }
    }

    /**
     * Stores isSecondWic in the default shared preferences and in the intent, picks a delay, and
     * starts WicDialogActivity from a one-shot Timer thread.
     */
    public void startActivityWic(final boolean isSecondWic, final CalldoradoApplication calldoradoApplication)
    {
        AppLog.debug(TAG, "startActivityWic()");
        if (context == null)
        {
            AppLog.error(TAG, "no wic, null context - isSecondWic = " + isSecondWic);
            return;
        }
        isOverlayWic = false;
        // commit writes synchronously, so the value is stored before the timer fires.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("enableWicStats", isSecondWic).commit();

        int delay = 0;

        // The locked-screen delay applies only to the first WIC of an incoming call while the
        // device is locked; every other case uses the default delay.
        if (calldoradoApplication.getPhoneState().isIncomingCall() && !isSecondWic &&TelephonyUtil.isDeviceLocked(context))
        {
            delay = calldoradoApplication.getConfigs().getWicConfig().getLockedScreenWicDelay();
        } else
        {
            delay = calldoradoApplication.getConfigs().getWicConfig().getDefaultWicDelay();
        }

        AppLog.debug(TAG, "startActivityWic - isSecondWic = " + isSecondWic);
        final Timer timer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                final Intent showIntent = new Intent(context, WicDialogActivity.class);
                showIntent.putExtra("enableWicStats", isSecondWic);
                // NEW_TASK is needed because the context need not be an Activity.
                showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_FROM_BACKGROUND);
                context.startActivity(showIntent);
                if (!isSecondWic)
                {
                    ForegroundService.saveTimestamp(context, "INVESTIGATION_KEY_WIC_STARTED");
                }
                // Cancelling inside the task ends the Timer's thread after its single run.
                timer.cancel();

            }
        };

        timer.schedule(task, delay);

    }

    public WicLayoutBase getWicLayoutBase()
    {
        return wicLayoutBase;
    }

    public ViewGroup getWicView()
    {
        if (wicLayoutBase != null)
        {
            return wicLayoutBase.getWicView();
        }
        return null;
    }

    /**
     * Ignored when no layout exists, so the flag cannot be set before create builds one.
     */
    public void setAcShown(boolean isShown)
    {
        if (wicLayoutBase != null)
        {
            acIsShown = isShown;
        }
    }

    public boolean isAcShown()
    {
        return acIsShown;
    }

    public void setAcWasBlocked()
    {
        this.acWasBlocked = true;
    }

    public boolean acWasBlocked()
    {
        return acWasBlocked;
    }

    public void destroy(final boolean smsShouldShow, String from)
    {

        AppLog.debug(TAG, "Destroy from " + from + ",       isOverlayWic = " + isOverlayWic);
        // Cleared first, whichever path follows, so create is allowed again.
        wicCreated = false;
        if (isOverlayWic)
        {


            if (wicLayoutBase != null && wicLayoutBase.getWicView() != null)
            {
                wicLayoutBase.destroy();
                if (wicLayoutBase != null)
                {
                    // The actual view removal is deferred to the handler; a create that comes
                    // before it runs flushes it synchronously.
                    handler.sendEmptyMessage(1);
                }
            } else
            {
                AppLog.debug(TAG, " view was already null");
            }
        } else
        {
            // The stop_activity local broadcast is sent only when a context exists and the config
            // still enables the activity mode.
            if (context != null && CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().isActivityWicEnabled(context))
            {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_activity"));
            }
        }
    }

    public void setAnimationFlag(boolean animFlag)
    {
        this.animationFlag = animFlag;
    }

    public boolean getSearchFlag()
    {
        return searchFlag;
    }

    public boolean isWicCreated()
    {
        return wicCreated;
    }


    /**
     * Handles only message 1. Returning false, for any other message or when no layout is left,
     * lets Handler fall back to its own handleMessage.
     */
    private final class HideMessageCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message message)
        {

            final int what = message.what;
            AppLog.debug(TAG, "hide:" + (what == 1 ? "true" : "false"));
            switch (what)
            {
                case 1:
                {
                    if (wicLayoutBase != null && wicLayoutBase.getWicView() != null)
                    {

                        try
                        {
                            // Any exception from removeView, such as for a view no longer
                            // attached, is ignored so the cleanup below still runs.
                            WindowManager windowManager = (WindowManager)
                                    context.getSystemService(Context.WINDOW_SERVICE);
                            windowManager.removeView(wicLayoutBase.getWicView());
                        } catch (Exception e)
                        {

                        }
                        // Hides the view and its container, clears the container, removes the
                        // layout from the WindowManager through its own method, and drops the
                        // reference so later calls see no WIC.
                        if (wicLayoutBase != null
                                && wicLayoutBase.getWicView() != null)
                        {
                            wicLayoutBase.getWicView().setVisibility(View.GONE);
                            wicLayoutBase.getWmContainer().setVisibility(View.GONE);
                        }
                        if (wicLayoutBase != null)
                        {
                            wicLayoutBase.setWmContainerLayout(null);
                            wicLayoutBase.removeFromWindowManager();
                            wicLayoutBase = null;
                        }
                        AppLog.debug(TAG, "Incoming view was shown and " +
                                "now is gone from callback. All the" +
                                " other handler callbacks were removed if any were present.");
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
