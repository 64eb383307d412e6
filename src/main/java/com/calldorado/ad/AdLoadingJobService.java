/*
 * Runs one ad waterfall per scheduled job. scheduleAdLoadingJob turns the trigger name into a job
 * id, and onStartJob turns that id back into an intent name and a LoadedFrom, so a trigger
 * survives the trip only through matching switch entries. onStartJob either waits for a network,
 * starts an AdScreenObserver with this service as listener, or finishes at once. The observer's
 * result arrives in onAdLoadingFinished, which queues and broadcasts it, may schedule a TIMER job,
 * and finishes the job. The waterfall-running flag and the priority queue live on the application
 * and are shared with AdLoadingService.
 */
package com.calldorado.ad;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AdLoadingListener;
import core.AppLog;
import app.core.PrefsUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;
import com.calldorado.util.CdoNetworkManager;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.NetworkUtil;
import com.calldorado.util.WaterfallUtil;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AdLoadingJobService extends JobService implements AdLoadingListener, CdoNetworkManager.CdoNetworkListener {
    private static final String TAG = AdLoadingJobService.class.getSimpleName();
    private CalldoradoApplication application;
    private Configs configs;

    private JobParameters jobParameters;
    private boolean needsReschedule = false;
    private NetworkModelList networkModelList;

    /**
     * Raised in loadAd and lowered in onAdLoadingFinished; a positive value in onDestroy means a
     * waterfall never reported back.
     */
    private int activeWaterfalls = 0;

    /**
     * Each trigger has a fixed id, and JobScheduler replaces a pending job with the same id.
     * Repeated triggers of one kind therefore collapse into one job, while different triggers can
     * be pending side by side.
     */
    public static void scheduleAdLoadingJob(Context context, String source) {
        if (!WaterfallUtil.canStart(context, false)) {
            return;
        }

        AppLog.logDebug(TAG, "scheduleAdLoadingJob from " + source);

        ComponentName componentName = new ComponentName(context, AdLoadingJobService.class);
        // A minimum latency and deadline of 1 ms make the job run almost at once. The 10 s
        // exponential backoff applies when jobFinished asks for a reschedule, and the job is not
        // kept across reboots.
        JobInfo.Builder builder = new JobInfo.Builder(getJobIdForIntent(source), componentName)
                .setBackoffCriteria(10000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .setPersisted(false);

        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            if (jobScheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS) {
                AppLog.logDebug(TAG, "jobScheduler success");
            } else {
                // A failed schedule is only reported as an event; no load happens for this
                // trigger.
                IntentUtil.sendFirebaseEventIfPossible(context, "service_scheduling_failed", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            }
        } else {
            IntentUtil.sendFirebaseEventIfPossible(context, "service_scheduler_null", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            AppLog.logError(TAG, "Jobscheduler is null");
        }
    }

    /**
     * Uses the same ids as getJobIdForIntent. END_CALL has no case here, so it falls to 3520.
     */
    public static int getJobIdForLoadedFrom(AdResultSet.LoadedFrom loadedFrom) {
        switch (loadedFrom) {
            case INIT_SDK:
                return 2000;
            case UPGRADE:
                return 3000;
            case TIMER:
                return 4000;
            case CALL:
                return 5000;
            case SEARCH:
                return 6000;
            case RECOVERED:
                return 7000;
            default:
                return 3520;
        }
    }

    /**
     * Example: "START_CALL_INTENT" gives 5000, which onStartJob maps back to "START_CALL_INTENT"
     * and CALL; any unknown string gives 3520, which comes back as "default" and RECOVERED.
     */
    private static int getJobIdForIntent(String action) {
        switch (action) {
            case "INIT_SDK_INTENT":
                return 2000;
            case "UPGRADE_INTENT":
                return 3000;
            case "TIMER_INTENT":
                return 4000;
            case "START_CALL_INTENT":
                return 5000;
            case "SEARCH_INTENT":
                return 6000;
            case "SERVICE_RECOVERED_INTENT":
                return 7000;
            case "END_CALL_INTENT":
                return 8000;
            default:
                return 3520;
        }
    }

    /**
     * Inverse of getJobIdForIntent. Keep the three tables in step when adding a trigger.
     */
    private static String getIntentNameForJobId(int jobId) {
        switch (jobId) {
            case 2000:
                return "INIT_SDK_INTENT";
            case 3000:
                return "UPGRADE_INTENT";
            case 4000:
                return "TIMER_INTENT";
            case 5000:
                return "START_CALL_INTENT";
            case 6000:
                return "SEARCH_INTENT";
            case 7000:
                return "SERVICE_RECOVERED_INTENT";
            case 8000:
                return "END_CALL_INTENT";
            default:
                return "default";
        }
    }

    /**
     * Unknown ids, 3520 among them, fall to RECOVERED, so the job still loads with a valid
     * trigger.
     */
    private static AdResultSet.LoadedFrom getLoadedFromForJobId(int jobId) {
        switch (jobId) {
            case 2000:
                return AdResultSet.LoadedFrom.INIT_SDK;
            case 3000:
                return AdResultSet.LoadedFrom.UPGRADE;
            case 4000:
                return AdResultSet.LoadedFrom.TIMER;
            case 5000:
                return AdResultSet.LoadedFrom.CALL;
            case 6000:
                return AdResultSet.LoadedFrom.SEARCH;
            case 7000:
                return AdResultSet.LoadedFrom.RECOVERED;
            case 8000:
                return AdResultSet.LoadedFrom.END_CALL;
            default:
                return AdResultSet.LoadedFrom.RECOVERED;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every later callback uses these two fields, so they are set here, before any job starts.
        application = CalldoradoApplication.getInstance(this);
        configs = application.getConfigs();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Kept so the asynchronous callbacks below can finish this job.
        jobParameters = params;
        final String intentAction = getIntentNameForJobId(params.getJobId());
        AdResultSet.LoadedFrom loadedFrom = getLoadedFromForJobId(params.getJobId());
        AppLog.logInfo(TAG, "onStartJob from " + intentAction + ",      loadedFrom = " + loadedFrom);


        if (configs.getDebugConfig().isDebugConfig() && networkModelList == null) {
            CdoNetworkManager.getInstance(this, this).readNetworkItemsStored();
        }

        // Without a network the job stays open (true is returned below) until onNetworkAvailable
        // finishes it and schedules a SERVICE_RECOVERED job.
        if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
            AppLog.logDebug(TAG, "onStartJob: No network! Listen to network updated.");
            CdoNetworkManager.getInstance(this, this).setupNetworkListener();
        } else if (!application.isWaterfallRunning() && (application.getAdPriorityQueue().size() < application.getAdPriorityQueue().getMaxSize() || application.getAdPriorityQueue().hasNoFillResults() || "TIMER_INTENT".equals(intentAction))) {
            AdScreenObserver.broadcastEvent(this, "AD_BROADCAST_START");
            loadAd(loadedFrom);
        } else {
            String message = "Skipping load. \n currentAds=" + application.getAdPriorityQueue().size() +
                    ", activeWaterfalls=" + activeWaterfalls +
                    ", containsNoFillResults=" + application.getAdPriorityQueue().hasNoFillResults() +
                    ", action=" + intentAction;
            AppLog.logWarning(TAG, message);
            PrefsUtil.setWaterfallError(this, message);
            // A skipped job finishes without asking for a retry.
            jobFinished(params, false);
        }

        // Returning true tells the system work may continue; every branch finishes the job either
        // here or in a later callback.
        return true;
    }

    private void loadAd(AdResultSet.LoadedFrom loadedFrom) {
        AppLog.logDebug(TAG, "loadAd started with network from " + loadedFrom.toString() + ", adPriorityQueue: " + application.getAdPriorityQueue());
        if (configs.getDebugConfig().isDebugConfig()) {
            AdStats.notifyAdClicked(this);
        }

        configs.getAdConfig().setWaterfallLastStart(System.currentTimeMillis());
        configs.getAdConfig().setLastKnownWaterfallStatus("Running...");

        // Set before the observer starts, so triggers that arrive meanwhile see a running
        // waterfall and skip.
        application.setWaterfallRunning(true, TAG + " loadAd");
        activeWaterfalls++;
        AppLog.logDebug(TAG, "activeWaterfalls=" + activeWaterfalls);


        saveInvestigationTrigger(loadedFrom);

        new AdScreenObserver(this, this, AdScreenObserver.CallDirection.INCOMING, loadedFrom);
    }

    private void saveInvestigationTrigger(AdResultSet.LoadedFrom loadedFrom) {
        SharedPreferences preferences = getSharedPreferences("investigation_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("INVESTIGATION_KEY_TRIGGER_NAME", loadedFrom.toString());
        // Clears the previous error, so any error recorded afterwards belongs to this trigger.
        editor.putString("INVESTIGATION_KEY_WATERFALL_ERROR", "");
        editor.putLong("INVESTIGATION_KEY_TRIGGER_TIME_START", System.currentTimeMillis());
        editor.apply();
    }

    @Override
    public void onAdLoadingFinished(AdResultSet adResultSet) {
        activeWaterfalls--;
        // The flag is cleared before queueing, so the next trigger may start a load.
        application.setWaterfallRunning(false, TAG + " onAdLoadingFinished");
        application.getAdPriorityQueue().addSorted(this, adResultSet);
        broadcastAdResult(adResultSet);

        // A null result counts as no fill.
        if (adResultSet == null || !adResultSet.isFillResultSuccess()) {
            AdScreenObserver.broadcastEvent(this, "AD_BROADCAST_NO_FILL");
        }

        AppLog.logDebug(TAG, "onAdLoadingFinished adPriorityQueue size()=" + application.getAdPriorityQueue().size() +
                ", activeWaterfalls=" + activeWaterfalls);

        if (adResultSet != null) {
            // With load type 4, results not from a call or search schedule a TIMER job after the
            // profile's timeout, and that job's result schedules the next one, so loading repeats
            // on its own.
            if (adResultSet.getLoadedFrom() != AdResultSet.LoadedFrom.CALL && adResultSet.getLoadedFrom() != AdResultSet.LoadedFrom.SEARCH && configs.getAdConfig().getLoadType() == 4) {
                scheduleTimerAlarm(this, adResultSet.getProfileModel().getAdTimeout(this, adResultSet.getLoadedFrom()));
            }
            // A failed fill asks for a reschedule, which follows the backoff set when the job was
            // scheduled.
            jobFinished(jobParameters, !adResultSet.isFillResultSuccess());
        } else {
            jobFinished(jobParameters, true);
        }
        WaterfallUtil.handleWaterfallStatsAndStatus(this, adResultSet);

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        AppLog.logInfo(TAG, "onStopJob");
        application.setWaterfallRunning(false, TAG + " onStopJob");

        if (CalldoradoApplication.getInstance(getApplicationContext()).isWaterfallRunning()
                && !CalldoradoApplication.getInstance(getApplicationContext()).getAdPriorityQueue().isFull()) {
            if (needsReschedule) {
                AppLog.logDebug(TAG, "onDestroy: rescheduling schedular.");
                scheduleAdLoadingJob(getApplicationContext(), AdResultSet.LoadedFrom.RECOVERED.toString());
            }
        }

        // Dropping the listener keeps onNetworkAvailable from finishing a job the system has
        // already stopped.
        CdoNetworkManager.getInstance(this, this).unregisterNetworkListener();

        // Returning false tells the system not to reschedule the stopped job.
        return false;
    }

    /**
     * The timer is a TIMER job after the delay. Scheduling its id again replaces any earlier
     * timer, so only the latest delay stays pending.
     */
    static void scheduleTimerAlarm(Context context, long delay) {
        // Unlike scheduleAdLoadingJob, this skips the WaterfallUtil.canStart check and sets no
        // backoff or deadline, so only the delay bounds the start.
        JobInfo timerJob = new JobInfo.Builder(getJobIdForIntent("TIMER_INTENT"), new ComponentName(context, AdLoadingJobService.class))
                .setMinimumLatency(delay)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(timerJob);

    }

    private void broadcastAdResult(AdResultSet adResultSet) {
        ComponentName componentName = new ComponentName(this, CallerIdActivity.class);

        Intent intent = new Intent("AD_BROADCAST_ACTION");
        // The result travels as an extra, so receivers get it together with the event.
        intent.putExtra("AD_BROADCAST_EXTRA", adResultSet);

        intent.setComponent(componentName);
        intent.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        AppLog.logInfo(TAG, "onDestroy");
        application.setWaterfallRunning(false, TAG + " onDestroy");

        CdoNetworkManager.getInstance(this, this).unregisterNetworkListener();
        AppLog.logDebug(TAG, "activeWaterfalls = " + activeWaterfalls);
        // A positive count means a waterfall started here ended without onAdLoadingFinished, which
        // is reported as "waterfall_destroyed".
        if (activeWaterfalls > 0) {
            StatsReceiver.broadcastStats(this, "waterfall_destroyed", null);
        }
        super.onDestroy();
    }

    @Override
    public void onNetworkAvailable() {
        // Finishes the waiting job without retry and schedules a fresh SERVICE_RECOVERED job (id
        // 7000, LoadedFrom RECOVERED), which runs the load checks again now that a network is up.
        CdoNetworkManager.getInstance(this, this).unregisterNetworkListener();
        if (jobParameters != null) {
            jobFinished(jobParameters, false);
        }
        scheduleAdLoadingJob(getApplicationContext(), "SERVICE_RECOVERED_INTENT");
    }
}
