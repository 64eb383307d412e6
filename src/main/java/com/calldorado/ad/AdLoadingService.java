/*
 * Runs an ad waterfall directly, without the job scheduler. The constructor passes its action to
 * loadAdForAction, which decides whether to load; loadAd then starts an AdScreenObserver with this
 * object as listener, or waits for a network and re-enters loadAdForAction. onAdLoadingFinished
 * queues a filled result that has a view, retries otherwise, and may schedule a TIMER job through
 * AdLoadingJobService. The waterfall-running flag and the priority queue belong to the application
 * and are shared with that job service, and finishService undoes the running state.
 */
package com.calldorado.ad;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AdLoadingListener;
import core.AppLog;
import app.core.PrefsUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.CdoNetworkManager;
import com.calldorado.util.GenericCompletedListener;
import com.calldorado.util.NetworkUtil;
import com.calldorado.util.WaterfallUtil;

public class AdLoadingService implements AdLoadingListener, CdoNetworkManager.CdoNetworkListener {
    public static final String TAG = "AdLoadingService";
    private Configs configs;
    private int maxRetries = 5;
    /**
     * retryCount is only ever raised, so the five retries are shared by all loads over the
     * object's life, not granted per load.
     */
    private int retryCount = 0;

    public class LocalBinder extends Binder {
    }

    private Context context;
    private CalldoradoApplication application;
    private int activeWaterfalls = 0;
    private GenericCompletedListener completedListener;

    /**
     * Nothing here assigns it, so every load, investigation record and timer delay uses RECOVERED,
     * whatever action was passed.
     */
    private AdResultSet.LoadedFrom loadedFrom = AdResultSet.LoadedFrom.RECOVERED;

    public AdLoadingService(Context context, String action) {
        new LocalBinder();
        this.context = context;
        application = CalldoradoApplication.getInstance(context);
        configs = application.getConfigs();

        // Loading starts inside the constructor, so every field above must be set before this
        // call.
        loadAdForAction(action);
    }

    private void loadAd() {
        if (NetworkUtil.isNetworkConnected(context)) {
            AppLog.logDebug(TAG, "loadAd started with network from " + loadedFrom.toString() + ", adPriorityQueue: " + application.getAdPriorityQueue());
            if (configs.getDebugConfig().isDebugConfig()) {
                AdStats.notifyAdClicked(context);
            }

            saveInvestigationTrigger();

            configs.getAdConfig().setLastKnownWaterfallStatus("Running...");
            configs.getAdConfig().setWaterfallLastStart(System.currentTimeMillis());

            // Set before the observer starts, so other triggers skip while this waterfall runs.
            application.setWaterfallRunning(true, TAG + " loadAd");

            Intent intent = new Intent("AD_DEBUG_BROADCAST_ACTION");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            activeWaterfalls++;
            AppLog.logDebug(TAG, "activeWaterfalls=" + activeWaterfalls);

            new AdScreenObserver(context, this, AdScreenObserver.CallDirection.INCOMING, loadedFrom);

        } else {
            AppLog.logDebug(TAG, "loadAd: no network");
            listenForNetwork();
        }
    }

    /**
     * Unlike the job service, this leaves INVESTIGATION_KEY_WATERFALL_ERROR untouched, so an older
     * error stays next to the new trigger.
     */
    private void saveInvestigationTrigger() {
        SharedPreferences preferences = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("INVESTIGATION_KEY_TRIGGER_NAME", loadedFrom.toString());
        editor.putLong("INVESTIGATION_KEY_TRIGGER_TIME_START", System.currentTimeMillis());
        editor.apply();
    }

    private void listenForNetwork() {
        CdoNetworkManager.getInstance(context, this).setupNetworkListener();
    }

    /**
     * The timer is the job service's TIMER job, and scheduling its id again keeps only the newest
     * timer.
     */
    private void scheduleTimerAlarm(long delay) {
        AdLoadingJobService.scheduleTimerAlarm(context, delay);
    }

    @SuppressLint("NewApi")
    private void broadcastAdResult() {
        ComponentName componentName = new ComponentName(context, CallerIdActivity.class);

        Intent intent = new Intent("AD_BROADCAST_ACTION");
        intent.setAction("AD_BROADCAST_ACTION");

        intent.setComponent(componentName);
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public void finishService() {
        AppLog.logDebug(TAG, "finishService: ");
        // Clears the shared flag, reports "waterfall_destroyed" when a waterfall never reported
        // back, and drops the network listener.
        synchronized (this) {

            application.setWaterfallRunning(false, TAG + " onDestroy");
            AppLog.logDebug(TAG, "activeWaterfalls: " + activeWaterfalls);

            if (activeWaterfalls > 0) {
                StatsReceiver.broadcastStats(context, "waterfall_destroyed", null);
            }
            CdoNetworkManager.getInstance(context, this).unregisterNetworkListener();
        }
    }

    public void loadAdForAction(String action) {
        configs = CalldoradoApplication.getInstance(context).getConfigs();
        if (configs.getDebugConfig().isDebugConfig() && CdoNetworkManager.getInstance(context, this).getNetworkModelsList() == null) {
            CdoNetworkManager.getInstance(context, this).readNetworkItemsStored();
        }
        // END_CALL loads only when no waterfall runs and the queue has room. No-fill entries do
        // not force a load here, and only this branch broadcasts AD_BROADCAST_START.
        if ("END_CALL_INTENT".equals(action)) {
            if (!application.isWaterfallRunning() && application.getAdPriorityQueue().size() < application.getAdPriorityQueue().getMaxSize()) {
                AdScreenObserver.broadcastEvent(context, "AD_BROADCAST_START");
                loadAd();
            } else {
                String message = "Skipping load from END_CALL_INTENT. \n currentAds=" + application.getAdPriorityQueue().size() +
                        ", bufferTotalSize=" + application.getAdPriorityQueue().getMaxSize();
                AppLog.logWarning(TAG, message);
            }
        } else if (!application.isWaterfallRunning() && (application.getAdPriorityQueue().size() < application.getAdPriorityQueue().getMaxSize() || application.getAdPriorityQueue().hasNoFillResults() || "TIMER_INTENT".equals(action) || "AFTERCALL_INTENT".equals(action))) {
            loadAd();
        } else {
            String message = "Skipping load. \n currentAds=" + application.getAdPriorityQueue().size() + ", bufferTotalSize=" + application.getAdPriorityQueue().getMaxSize() +
                    ", activeWaterfalls=" + activeWaterfalls +
                    ", containsNoFillResults=" + application.getAdPriorityQueue().hasNoFillResults() +
                    ", action=" + action;
            AppLog.logWarning(TAG, message);
            // Only this skip is saved as the waterfall error.
            PrefsUtil.setWaterfallError(context, message);
        }
    }


    @Override
    public void onAdLoadingFinished(AdResultSet adResultSet) {
        AppLog.logDebug(TAG, "onAdLoadingFinished: ");
        activeWaterfalls--;
        application.setWaterfallRunning(false, TAG + " onAdLoadingFinished");

        // A result counts only with a fill and a view; anything else calls loadAd again at once,
        // with no delay. Example: after five failures retryCount is 5, so the sixth failure
        // broadcasts AD_BROADCAST_NO_FILL.
        if (adResultSet != null && adResultSet.isFillResultSuccess() && adResultSet.hasView()) {
            application.getAdPriorityQueue().addSorted(context, adResultSet);
            broadcastAdResult();

        } else {
            if (retryCount < maxRetries) {
                retryCount++;
                loadAd();
            } else {
                AdScreenObserver.broadcastEvent(context, "AD_BROADCAST_NO_FILL");
            }
        }
        AppLog.logDebug(TAG, "onAdLoadingFinished adPriorityQueue size()=" + application.getAdPriorityQueue().size() +
                ", activeWaterfalls=" + activeWaterfalls);

        if (adResultSet != null) {
            if (adResultSet.getLoadedFrom() != AdResultSet.LoadedFrom.CALL && adResultSet.getLoadedFrom() != AdResultSet.LoadedFrom.SEARCH && configs.getAdConfig().getLoadType() == 4) {
                // The delay comes from the loadedFrom field, always RECOVERED here, not from the
                // result's own trigger as in the job service.
                scheduleTimerAlarm(adResultSet.getProfileModel().getAdTimeout(context, loadedFrom));
            }

            AppLog.logDebug(TAG, "onAdResult==" + adResultSet.toString());


            if (configs.getDebugConfig().isDebugConfig()) {
                if (completedListener != null) {
                    // Called with null, only in debug config and only for non-null results.
                    completedListener.onComplete(null);
                }
            }
        }
        // Runs for every result, including failures that are being retried.
        WaterfallUtil.handleWaterfallStatsAndStatus(context, adResultSet);
    }


    @Override
    public void onNetworkAvailable() {
        // Re-runs the load checks with loadedFrom's string form as the action, so they are applied
        // again once a network is back.
        loadAdForAction(loadedFrom.toString());
    }

    public void setDebugTime(long delay) {
        AppLog.logDebug(TAG, "Setting debug time to " + delay);

        // Only load type 4 uses timer jobs; for other types the delay is ignored.
        if (configs.getAdConfig().getLoadType() == 4) {
            scheduleTimerAlarm(delay);
        }
    }

    public void setCompletedListener(GenericCompletedListener completedListener) {
        this.completedListener = completedListener;
    }

    public int getActiveWaterfalls() {
        return activeWaterfalls;
    }

    public void restartListening() {
        listenForNetwork();
    }
}
