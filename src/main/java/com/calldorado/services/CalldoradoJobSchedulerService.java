package com.calldorado.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import app.core.Logger;
import app.core.PacemakerBroadcaster;

import com.calldorado.CalldoradoApplication;
import com.calldorado.receivers.chain.InitReceiver;

/**
 * The SDK's jobs on Android 8+ for apps that target it, where a background service may not be
 * started: job 1 runs the init (the INITSDK broadcast, as InitService does); job 2 resumes an app
 * upgrade once this device's id is confirmed (DeviceIdReceiver resumes it for this caller).
 */
public class CalldoradoJobSchedulerService extends JobService {
    private static final String TAG = CalldoradoJobSchedulerService.class.getSimpleName();
    public static final int JOB_INIT = 1;
    public static final int JOB_UPGRADE = 2;

    /**
     * Runs the job as soon as the system allows.
     */
    public static void startJob(Context context, int jobId) {
        schedule(context, new JobInfo.Builder(jobId, new ComponentName(context, CalldoradoJobSchedulerService.class))
                .setOverrideDeadline(0)
                .build());
    }

    /**
     * Runs the job once the device has a network, as the job then talks to the server.
     */
    public static void scheduleJob(Context context, int jobId) {
        schedule(context, new JobInfo.Builder(jobId, new ComponentName(context, CalldoradoJobSchedulerService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    private static void schedule(Context context, JobInfo jobInfo) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            Logger.logError(TAG, "no JobScheduler, job " + jobInfo.getId() + " not scheduled");
            return;
        }
        int result = jobScheduler.schedule(jobInfo);
        Logger.logDebug(TAG, "job " + jobInfo.getId() + " scheduled, result " + result);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.logDebug(TAG, "onStartJob " + params.getJobId());
        switch (params.getJobId()) {
            case JOB_INIT:
                InitReceiver.sendInitBroadcast(this, TAG);
                break;
            case JOB_UPGRADE:
                CalldoradoApplication.getInstance(this).getConfigs().getClientConfig().setAwaitingDeviceId(true);
                new PacemakerBroadcaster(this, TAG, "com.calldorado.android.intent.CDOID");
                break;
            default:
                Logger.logWarning(TAG, "unknown job " + params.getJobId());
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
