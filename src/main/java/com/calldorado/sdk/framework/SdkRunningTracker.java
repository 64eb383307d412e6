package com.calldorado.sdk.framework;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

final class SdkRunningTracker {

    private static boolean receiverRegistered = false;
    private static boolean initTimeoutPassed = false;
    private static long requestTimestamp = 0;
    private static boolean checkAllowed = true;

    private static BroadcastReceiver runningReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Broadcasts sent by this package itself are ignored
            if (intent.getStringExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA") != null && intent.getStringExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA").equals(context.getPackageName())) {
                return;
            } else {
                if (intent.getAction().equals("REQUEST_SDK_RUNNING_ACTION")) {
                    long timestamp = intent.getLongExtra("REQUEST_SDK_RUNNING_TS_EXTRA", requestTimestamp);
                    if (timestamp < requestTimestamp) {
                        unregisterRunningReceiver(context);
                        checkAllowed = false;
                        if (initTimeoutPassed) {
                            if (MonitorState.isRunning()) {
                                try {
                                    AutomatedCollection.exportDb(false, true, false);
                                } catch (Exception e) {
                                    Log.e("SdkRunningTracker", "Database export failed on request", e);
                                }
                            } else {
                                if (hasPendingJob(context, false)) {
                                    cancelRunningJob(context);
                                } else {
                                    MonitorState.requestStop(true);
                                }
                            }
                        }
                    } else {
                        sendRunningResponse(context);
                    }
                } else if (intent.getAction().equals("RESPONSE_SDK_RUNNING_ACTION")) {
                    long timestamp = intent.getLongExtra("REQUEST_SDK_RUNNING_TS_EXTRA", requestTimestamp);
                    if (timestamp < requestTimestamp) {
                        unregisterRunningReceiver(context);
                        checkAllowed = false;
                        if (initTimeoutPassed) {
                            if (MonitorState.isRunning()) {
                                try {
                                    AutomatedCollection.exportDb(false, true, false);
                                } catch (Exception e) {
                                    Log.e("SdkRunningTracker", "Database export failed on response", e);
                                }
                            } else {
                                if (hasPendingJob(context, false)) {
                                    cancelRunningJob(context);
                                } else {
                                    MonitorState.requestStop(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    protected static void setInitTimeoutPassed(boolean initTimeoutPassed) {
        SdkRunningTracker.initTimeoutPassed = initTimeoutPassed;
    }

    protected static boolean isCheckAllowed() {
        return checkAllowed;
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected static void scheduleRunningJob(Context context, Class receiver) {
        JobScheduler js = context.getSystemService(JobScheduler.class);
        if (js != null) {
            js.cancel(11195028);
            ComponentName component = new ComponentName(context, receiver);
            JobInfo.Builder builder = new JobInfo.Builder(11195028, component);
            builder.setPeriodic(900000L);
            js.schedule(builder.build());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected static boolean hasPendingJob(Context context, boolean checkSelfOnly) {
        try {
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            if (jobScheduler == null) {
                return true;
            }

            JobInfo pendingJob = jobScheduler.getPendingJob(11195028);
            if (pendingJob != null) {
                if (!checkSelfOnly) {
                    return true;
                } else {
                    // Only a job scheduled for our own service counts
                    if (pendingJob.toString().contains(AnaSDKService.class.getName())) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected static void cancelRunningJob(Context context) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                if (jobScheduler != null) {
                    jobScheduler.cancel(11195028);
                    unregisterRunningReceiver(context);
                }
            }
        } catch (Exception e) {
        }
    }

    protected static void registerRunningReceiver(Context context) {
        BuildInfo.check();
        if (!receiverRegistered) {
            checkAllowed = true;
            IntentFilter intentFilter = new IntentFilter("REQUEST_SDK_RUNNING_ACTION");
            intentFilter.addAction("RESPONSE_SDK_RUNNING_ACTION");
            context.getApplicationContext().registerReceiver(runningReceiver, intentFilter, null, SdkHandler.getHandler());

            requestTimestamp = System.currentTimeMillis();
            receiverRegistered = true;
        }
    }

    protected static void unregisterRunningReceiver(Context context) {
        if (receiverRegistered) {
            requestTimestamp = 0;
            context.getApplicationContext().unregisterReceiver(runningReceiver);
            receiverRegistered = false;
        }
    }

    protected static void sendRunningRequest(Context context) {
        Intent intent = new Intent("REQUEST_SDK_RUNNING_ACTION");
        intent.putExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA", context.getPackageName());
        intent.putExtra("REQUEST_SDK_RUNNING_TS_EXTRA", requestTimestamp);
        context.sendBroadcast(intent);
    }

    protected static void sendRunningResponse(Context context) {
        Intent intent = new Intent("RESPONSE_SDK_RUNNING_ACTION");
        intent.putExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA", context.getPackageName());
        intent.putExtra("REQUEST_SDK_RUNNING_TS_EXTRA", requestTimestamp);
        intent.putExtra("REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA", MonitorState.isRunning());
        context.sendBroadcast(intent);
    }

    public static interface SdkRunningListener {
        public void onRunningStateChanged(boolean requestResult);
        public void onRequestSent();
        public void onTimeout();
        public void onReset();
    }

    private static SdkRunningListener listener = null;
    protected static void setListener(SdkRunningListener object) {
        listener = object;
    }

    protected static SdkRunningListener getListener() {
        return listener;
    }
}
