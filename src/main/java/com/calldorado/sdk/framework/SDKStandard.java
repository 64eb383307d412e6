/*
 * Runs the analytics SDK's start-up, in which SDK copies that share stored state decide which one
 * may run collection. initialize posts SdkInitRunnable, which posts DataCollectionStarter, which
 * posts StartSdkTask, all through SdkHandler. StartSdkTask claims the shared initializing id,
 * backs off after a recent failure or when a copy ahead of it in priority ran recently, and then
 * either hands over through the "tusdk_44" and "tusdk_45" broadcasts or registers the key itself.
 * deploymentKeyReceiver takes the registration reply, stores the keys for reuse and retries a
 * failure up to twice. The static flags starting, broadcastRegistered,
 * deploymentReceiverRegistered and initBroadcastReceived are shared by every instance, task and
 * receiver.
 */
package com.calldorado.sdk.framework;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class SDKStandard implements AnalyticsSDK {

    /**
     * Service started directly below API 26 and scheduled as a job otherwise; below 26
     * isServiceRunningFor matches running services by this class's name.
     */
    private static Class serviceClass = AnaSDKService.class;
    /**
     * Set by packageStartReceiver on each delivery; the 13-second fallback in StartSdkTask stops
     * and restarts collection itself only while this is still false.
     */
    protected static boolean initBroadcastReceived = false;
    final static String LOG_TAG = SDKStandard.class.getName();
    /**
     * Default configuration; its referrer goes to SdkInitRunnable in initialize and is read again
     * in the API 26+ start path.
     */
    SDKConfig config = SDKConfig.builder().build();
    /**
     * Delay before each registration retry in milliseconds, indexed by the stored attempt count.
     * Its length, 2, is also the retry limit: attempt 0 waits 2000 ms, attempt 1 waits 4000 ms,
     * and the failure after that gives up.
     */
    private static final int[] retryDelays = {2000, 4000};
    /**
     * Action broadcast on the local broadcaster once the key and referrer are stored.
     */
    private String initCompleteAction = "SdkInitializationComplete";
    /**
     * Guards a key registration in flight: set just before DeploymentKeyRegistration is called,
     * cleared when the time check fails, when retries run out or by clearState. StartSdkTask
     * returns at once while it is set. volatile makes each write visible to other threads at once.
     */
    volatile static boolean starting = false;

    /**
     * Marks data collection enabled and, when SdkInitRunnable has stored an API key, queues
     * StartSdkTask at the front of the SdkHandler queue with that key and the stored R1 referrer,
     * as a non-deployment key.
     */
    final class DataCollectionStarter implements Runnable
    {
        private Context context;
        public DataCollectionStarter(Context aContext)
        {
            context=aContext;
        }

        @Override
        public void run() {
            // Written before the key check, so the flag is set even when no key is stored and
            // nothing starts.
            PreferenceStore2.setDataEnabled(context, true);

            String apiKey = PreferenceStore2.getApiKey(context);
            String referrer = PreferenceStore2.getR1(context);

            if (apiKey == null) {
                return;
            }

            // Exceptions from posting are dropped, so a failed post leaves collection enabled but
            // not started.
            try {
                SdkHandler.postTaskAtFrontOfQueue(new StartSdkTask(context, referrer, apiKey, false));
            } catch (Exception e) { }
        }
    }


    /**
     * Decides whether this SDK copy may start and, if so, starts it. The shared initializing id
     * works as a claim: the task takes it when it is free and releases it on the back-off returns
     * where it holds it. The task backs off for 48 hours after a stored failure time, and for 72
     * hours when a copy at or ahead of it in priority was last running and behaviour was recorded
     * recently or not at all.
     */
    final class StartSdkTask implements Runnable
    {
        private Context context;
        private String referrer;
        private String key;
        private boolean isDeploymentKey;

        StartSdkTask(Context context, String referrer, String key, boolean isDeploymentKey) {
            this.context = context;
            this.referrer = referrer;
            this.key = key;
            this.isDeploymentKey = isDeploymentKey;
        }
        @Override
        public void run() {
            try {
                // Another run already has a registration in flight, so this one does nothing, not
                // even claim the id.
                if(starting) {
                    return;
                }
                PreferenceStore2.checkLastRunningSdk(context);
                PreferenceStore2.resetIds(context);
                BuildInfo.getSdkId();
                // Identifier of this SDK build in the shared start order
                int id = 19;

                boolean canRun = true;

                // -1 means no copy holds the claim; taking it here lets the later checks see this
                // id as the claimant.
                if(PreferenceStore2.getInitializingSdkId(context) == -1) {
                    PreferenceStore2.setInitializingSdkId(context, id);
                }

                String lastFail = PreferenceStore2.getLastSdkFailTime(context);
                // The failure time is a millisecond string and an empty string means no failure. A
                // non-numeric value makes parseLong throw, and the outer catch ends the run
                // silently.
                if(lastFail != null && !lastFail.equals("")) {
                    long millis = Long.parseLong(lastFail);
                    // 172800000 ms is 48 hours, so a failure stored at T blocks starts until T +
                    // 48 h. Only a claim held by this id is released, so another copy's claim is
                    // kept.
                    if(System.currentTimeMillis() < millis + 172800000L) {
                        if(PreferenceStore2.getInitializingSdkId(context) == id) {
                            PreferenceStore2.setInitializingSdkId(context, -1);
                        }
                        return;
                    } else {
                        // Past the window the failure is forgotten and the start goes on.
                        PreferenceStore2.setLastSdkFailTime(context, "");
                    }
                }

                // Lists this id among the copies trying to start; addStartId skips duplicates.
                addStartId(context, id);

                // canRun compares this id with the current claimant; the rules for that live in
                // PreferenceStore2.
                if(!PreferenceStore2.canRun(context, id, PreferenceStore2.getInitializingSdkId(context))) {
                    int lastRunningSdkId = PreferenceStore2.getLastRunningSdkId(context);
                    ArrayList<String> priorityIds;
                    // indexOf gives -1 for an id missing from the sorted list, so a last running
                    // copy absent from it counts as ahead. Example: list ["12","19"], last running
                    // 12, this id 19: 0 <= 1, so this copy defers to 12.
                    if (lastRunningSdkId != -1 && (priorityIds = PreferenceStore2.getSortedPriorityIds(context)).indexOf(String.valueOf(lastRunningSdkId)) <= priorityIds.indexOf(String.valueOf(id))) {
                        long lastBehaviour = PreferenceStore2.getLastBehaviourTime(context);
                        // 259200000 ms is 72 hours. A missing behaviour time (-1) also defers;
                        // only once 72 hours pass after the recorded time does this copy reset the
                        // start list and last running id and enter itself again.
                        if(lastBehaviour == -1 || System.currentTimeMillis() < lastBehaviour + 259200000L) {
                            if (PreferenceStore2.getInitializingSdkId(context) == id) {
                                PreferenceStore2.setInitializingSdkId(context, -1);
                            }
                            return;
                        } else {
                            PreferenceStore2.setInitSdkIds(context, new ArrayList<String>());
                            PreferenceStore2.setLastRunningSdkId(context, -1);
                            addStartId(context, id);
                        }
                    } else {
                        // A last running copy behind this one in priority, or none at all, does
                        // not block it; only the id is recorded.
                        addStartId(context, id);
                    }
                }

                // Another copy may have taken the claim since the first check, in which case this
                // run stops. Otherwise the behaviour time is refreshed, which the 72-hour check
                // above reads.
                int initializingSdkId = PreferenceStore2.getInitializingSdkId(context);
                if (id == initializingSdkId || initializingSdkId == -1 ) {
                    PreferenceStore2.setLastBehaviourTime(context, System.currentTimeMillis());
                    PreferenceStore2.setInitializingSdkId(context, id);
                } else {
                    return;
                }


                // Something already runs the job or service. If the last runner is not this id,
                // this copy registers for "tusdk_45" and sends "tusdk_44" after 8 seconds, then
                // takes over itself after 13 seconds unless a "tusdk_45" broadcast arrived
                // meanwhile.
                if (isServiceRunningFor(context, false, false)) {
                    int sdkId = id;

                    if (PreferenceStore2.getLastRunningSdkId(context) != sdkId) {
                        // With no priority list there is nothing to hand over to, so the claim is
                        // dropped and nothing starts.
                        if (PreferenceStore2.getSortedPriorityIds(context).isEmpty()) {
                            PreferenceStore2.setInitializingSdkId(context, -1);
                        } else {
                            SdkHandler.postTaskDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Each delayed step checks the enabled flag again, so a
                                    // stopDataCollection call in the meantime cancels the
                                    // hand-over.
                                    if (PreferenceStore2.isDataEnabled(context)) {
                                        try {
                                            // Registered with the SdkHandler handler, so onReceive
                                            // runs on that thread alongside the posted tasks.
                                            IntentFilter intentFilter = new IntentFilter("tusdk_45");
                                            context.registerReceiver(packageStartReceiver, intentFilter, null, SdkHandler.getHandler());
                                            broadcastRegistered = true;
                                        } catch (Exception wx) {
                                            System.out.println("Unexpected exception during BroadcastReceiver registration.");
                                        }
                                        scheduleDelayedBroadcast(context, key, referrer, isDeploymentKey);
                                    }
                                }
                            }, 8000);

                            SdkHandler.postTaskDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs after the 8-second step and its broadcast delay (3200
                                    // or 50 ms); a delivery to packageStartReceiver in between
                                    // sets initBroadcastReceived and skips this fallback.
                                    if (!initBroadcastReceived && PreferenceStore2.isDataEnabled(context)) {
                                        UtilityFunctions.broadcastStop(context.getApplicationContext(), false);

                                        // State left by a different copy is cleared; if this copy
                                        // was the last runner, it only marks itself starting
                                        // again.
                                        if (BuildInfo.getSdkId() != PreferenceStore2.getLastRunningSdkId(context)) {
                                            clearState(context);
                                        } else {
                                            PreferenceStorage.setSdkState(context, "STARTING");
                                        }

                                        // Waits one second after the stop broadcast, then runs the
                                        // same start steps as the API 25 path below.
                                        SdkHandler.postTaskDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (isDeploymentKey) {
                                                        if (shouldSkipStart(context)) {
                                                            startWithDeploymentKey(context, key);
                                                        }
                                                    } else {
                                                        if (shouldSkipStart(context)) {
                                                            String previousKey = PreferenceStore2.getLastApiKey(context);
                                                            String previousDkKey = PreferenceStore2.getLastKnownDkKey(context);
                                                            // Reuse: when this same API key was registered
                                                            // before and a deployment key came back for it, that
                                                            // deployment key starts collection without a new
                                                            // registration.
                                                            if (previousKey != null && previousKey.equals(key) && previousDkKey != null && !previousDkKey.equals("")) {
                                                                startWithDeploymentKey(context, previousDkKey);
                                                            } else {
                                                                if (!starting) {
                                                                    starting = true;

                                                                    // A failed time check ends the attempt as
                                                                    // NOT_STARTED, tells the host the key failed and
                                                                    // clears starting so a later run can try again.
                                                                    if (!UtilityFunctions.isTimeValid()) {
                                                                        PreferenceStorage.setSdkState(context, "NOT_STARTED");
                                                                        sendDeploymentKeyStatus(context, false);
                                                                        starting = false;
                                                                        return;
                                                                    }

                                                                    // The reply receiver is added once per process;
                                                                    // deploymentReceiverRegistered keeps a second start
                                                                    // from adding it twice.
                                                                    if (!deploymentReceiverRegistered) {
                                                                        IntentFilter intentFilter = new IntentFilter("tusdk_14");
                                                                        LocalBroadcaster.getInstance(context).registerReceiver(deploymentKeyReceiver, intentFilter);
                                                                        deploymentReceiverRegistered = true;
                                                                    }

                                                                    // The registration reply arrives on
                                                                    // deploymentKeyReceiver as a "tusdk_14" broadcast.
                                                                    if (referrer != null) {
                                                                        DeploymentKeyRegistration.registerWithReferrer(context, key, referrer);
                                                                    } else {
                                                                        DeploymentKeyRegistration.registerKey(context, key);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }, 1000);
                                    }
                                }
                            }, 13000);
                        }
                        // Returns in both sub-cases: any waiting is done by the posted tasks, not
                        // by this run.
                        return;
                    } else {
                        // The last runner is this id. If the job or service is still there, this
                        // copy already runs, so the claim is released and nothing restarts.
                        boolean isRunning = isServiceRunningFor(context, true, true);

                        if (isRunning) {
                            PreferenceStore2.setInitializingSdkId(context, -1);
                            return;
                        } else {
                            // On API 26+ waitForStop decides canRun, and a false result ends the
                            // run at the canRun check below; on older versions a hand-over
                            // broadcast is scheduled and the start goes on.
                            if(Build.VERSION.SDK_INT > 25) {
                                canRun = UtilityFunctions.waitForStop(context);
                            } else {
                                scheduleDelayedBroadcast(context, key, referrer, isDeploymentKey);
                            }
                        }
                    }


                } else {
                    int sdkId = id;
                    int lastRunningSdkId = PreferenceStore2.getLastRunningSdkId(context);
                    // Nothing runs, but a different copy was recorded last; its leftover state is
                    // cleared before this one starts.
                    if (sdkId != lastRunningSdkId && lastRunningSdkId != -1) {
                        clearState(context);
                    }
                }

                if (!canRun) {
                    return;
                }
                PreferenceStorage.setSdkState(context, "STARTING");

                // Up to API 25 the key is registered at once; from 26 the running tracker is asked
                // first and the start waits 3 seconds for its answers.
                if (Build.VERSION.SDK_INT <= 25) {
                    if (isDeploymentKey) {
                        if (shouldSkipStart(context)) {
                            startWithDeploymentKey(context, key);
                        }
                    } else {
                        if (shouldSkipStart(context)) {
                            String previousKey = PreferenceStore2.getLastApiKey(context);
                            String previousDkKey = PreferenceStore2.getLastKnownDkKey(context);
                            if (previousKey != null && previousKey.equals(key) && previousDkKey != null && !previousDkKey.equals("")) {
                                startWithDeploymentKey(context, previousDkKey);
                            } else {
                                if (!starting) {
                                    starting = true;

                                    if (!UtilityFunctions.isTimeValid()) {
                                        PreferenceStorage.setSdkState(context, "NOT_STARTED");
                                        sendDeploymentKeyStatus(context, false);
                                        starting = false;
                                        return;
                                    }

                                    if (!deploymentReceiverRegistered) {
                                        IntentFilter intentFilter = new IntentFilter("tusdk_14");
                                        LocalBroadcaster.getInstance(context).registerReceiver(deploymentKeyReceiver, intentFilter);
                                        deploymentReceiverRegistered = true;
                                    }

                                    if (referrer != null) {
                                        DeploymentKeyRegistration.registerWithReferrer(context, key, referrer);
                                    } else {
                                        DeploymentKeyRegistration.registerKey(context, key);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    SdkRunningTracker.registerRunningReceiver(context);
                    SdkRunningTracker.setInitTimeoutPassed(false);
                    SdkRunningTracker.sendRunningRequest(context);
                    SdkHandler.postTaskDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // isCheckAllowed reflects what the tracker gathered after
                                // sendRunningRequest; when it is false the start is abandoned as
                                // NOT_STARTED and the tracker's receiver is dropped.
                                if(!SdkRunningTracker.isCheckAllowed()) {
                                    Log.w(LOG_TAG, "SDK start aborted #E2");
                                    PreferenceStorage.setSdkState(context, "NOT_STARTED");
                                    SdkRunningTracker.unregisterRunningReceiver(context);
                                } else {
                                    if (isDeploymentKey) {
                                        if (shouldSkipStart(context)) {
                                            startWithDeploymentKey(context, key);
                                        }
                                    } else {
                                        try {
                                            // Reads the referrer from config, not the one this
                                            // task was built with.
                                            String referrer = config.getReferrer();
                                            if (shouldSkipStart(context)) {
                                                String previousKey = PreferenceStore2.getLastApiKey(context);
                                                String previousDkKey = PreferenceStore2.getLastKnownDkKey(context);
                                                if (previousKey != null && previousKey.equals(key) && previousDkKey != null && !previousDkKey.equals("")) {
                                                    startWithDeploymentKey(context, previousDkKey);
                                                } else {
                                                    if (!starting) {
                                                        starting = true;

                                                        if (!UtilityFunctions.isTimeValid()) {
                                                            PreferenceStorage.setSdkState(context, "NOT_STARTED");
                                                            sendDeploymentKeyStatus(context, false);
                                                            starting = false;
                                                        } else {
                                                            if (!deploymentReceiverRegistered) {
                                                                IntentFilter intentFilter = new IntentFilter("tusdk_14");
                                                                LocalBroadcaster.getInstance(context).registerReceiver(deploymentKeyReceiver, intentFilter);
                                                                deploymentReceiverRegistered = true;
                                                            }

                                                            if (referrer != null) {
                                                                DeploymentKeyRegistration.registerWithReferrer(context, key, referrer);
                                                            } else {
                                                                DeploymentKeyRegistration.registerKey(context, key);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            Log.e(LOG_TAG, "SDK Intialization failed: #E1: " + e.getMessage());
                                            SdkRunningTracker.unregisterRunningReceiver(context);
                                        }
                                    }
                                }

                                // Marks the wait over whether or not the start went ahead; an
                                // exception before it skips this and the catch leaves the state
                                // NOT_STARTED.
                                SdkRunningTracker.setInitTimeoutPassed(true);
                            } catch (Exception e) {
                                PreferenceStorage.setSdkState(context, "NOT_STARTED");
                                Log.w(LOG_TAG, "SDK start aborted #E3");
                            }
                        }
                    }, 3000);
                }
            } catch (Exception e) { }
        }
    }

    /**
     * First step after initialize, run on the SdkHandler thread: copies the stored enabled flag
     * into AppConfig, stores key and referrer where DataCollectionStarter reads them, announces
     * completion, and starts collection only when the flag was already set.
     */
    final class SdkInitRunnable implements Runnable
    {
        private Context context;
        private String apiKey;
        private String referrer;

        public SdkInitRunnable(Context context, String apiKey, String referrer) {
            this.context = context;
            this.apiKey = apiKey;
            this.referrer = referrer;
        }

        @Override
        public void run() {
            // The flag comes from PreferenceStore2, where startDataCollection and
            // stopDataCollection set it, so their last choice decides whether collection starts
            // here.
            AppConfig.setDataCollectionEnabled(PreferenceStore2.isDataEnabled(context));
            // Stored before DataCollectionStarter is posted, because it reads both back.
            PreferenceStore2.setApiKey(context, apiKey);
            PreferenceStore2.setR1(context, referrer);

            Intent intent = new Intent(initCompleteAction);

            // A null broadcaster skips the announcement; the start still goes on.
            LocalBroadcaster broadcaster = LocalBroadcaster.getInstance(context, context.getMainLooper());
            if (broadcaster != null) {
                broadcaster.sendBroadcast(intent);
            }

            if (AppConfig.isDataCollectionEnabled()) {
                SdkHandler.postTaskAtFrontOfQueue(new DataCollectionStarter(context));
            }
        }
    }

    /**
     * True while packageStartReceiver is registered with the context; checked so it is registered
     * and unregistered at most once.
     */
    static boolean broadcastRegistered = false;

    /**
     * Sends "tusdk_44" with the key, referrer, key type, package name and SDK id, after 3200 ms on
     * API 26+ or 50 ms below. It goes through Context.sendBroadcast, not the local broadcaster, so
     * receivers outside this process can get it; packageStartReceiver acts only on a "tusdk_45"
     * broadcast whose "tusdk_49" extra names this package.
     */
    private static void scheduleDelayedBroadcast(Context context, String key, String referrer, boolean isDeploymentKey) {
        if(Build.VERSION.SDK_INT > 25) {
            SdkHandler.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("tusdk_44");
                    intent.putExtra("tusdk_46", key);
                    intent.putExtra("tusdk_47", referrer);
                    intent.putExtra("tusdk_48", isDeploymentKey);
                    intent.putExtra("tusdk_49", context.getPackageName());
                    intent.putExtra("tusdk_63", BuildInfo.getSdkId());
                    context.sendBroadcast(intent);
                }
            }, 3200);
        } else {
            SdkHandler.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("tusdk_44");
                    intent.putExtra("tusdk_46", key);
                    intent.putExtra("tusdk_47", referrer);
                    intent.putExtra("tusdk_48", isDeploymentKey);
                    intent.putExtra("tusdk_49", context.getPackageName());
                    intent.putExtra("tusdk_63", BuildInfo.getSdkId());
                    context.sendBroadcast(intent);
                }
            }, 50);
        }
    }

    /**
     * Below API 26 starts the service directly and logs any failure; from 26 hands the service
     * class to SdkRunningTracker to be scheduled as a job.
     */
    protected static void startService(Context context)
    {

        if(Build.VERSION.SDK_INT < 26) {
            try {
                context.startService(new Intent(context.getApplicationContext(), serviceClass));
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error Starting AnalyticsSDK service: " + e.getMessage());
            }
        } else
        {
            SdkRunningTracker.scheduleRunningJob(context, serviceClass);
        }
    }

    /**
     * Receives "tusdk_45" on the SdkHandler thread and, one second later, starts this copy with
     * the key, referrer and key type carried in the intent.
     */
    static final BroadcastReceiver packageStartReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                // Set before the package check, so any delivery, even one for another package,
                // cancels the 13-second fallback.
                initBroadcastReceived = true;
                // A missing "tusdk_49" extra gives null, and the resulting exception is dropped by
                // the outer catch.
                if(intent.getStringExtra("tusdk_49").equals(context.getPackageName())) {
                    // Unregisters itself on the first matching delivery so later broadcasts are
                    // not handled again.
                    if(broadcastRegistered) {
                        if(packageStartReceiver != null) {
                            context.unregisterReceiver(packageStartReceiver);
                        }
                        broadcastRegistered = false;
                    }
                    final String key = intent.getStringExtra(SdkConfig.getDeploymentKeyExtra());
                    final String referrer = intent.getStringExtra(SdkConfig.getReferrerExtra());
                    final boolean isDeploymentKey = intent.getBooleanExtra(SdkConfig.getIsDkExtra(), false);
                    if(BuildInfo.getSdkId() != PreferenceStore2.getLastRunningSdkId(context)) {
                        clearState(context);
                    } else {
                        PreferenceStorage.setSdkState(context, "STARTING");
                    }
                    SdkHandler.postTaskDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isDeploymentKey) {
                                    if (shouldSkipStart(context)) {
                                        startWithDeploymentKey(context, key);
                                    }
                                } else {
                                    if (shouldSkipStart(context)) {
                                        String previousKey = PreferenceStore2.getLastApiKey(context);
                                        String previousDkKey = PreferenceStore2.getLastKnownDkKey(context);
                                        if (previousKey != null && previousKey.equals(key) && previousDkKey != null && !previousDkKey.equals("")) {
                                            startWithDeploymentKey(context, previousDkKey);
                                        } else {
                                            if (!starting) {
                                                starting = true;

                                                if (!UtilityFunctions.isTimeValid()) {
                                                    PreferenceStorage.setSdkState(context, "NOT_STARTED");
                                                    sendDeploymentKeyStatus(context, false);
                                                    starting = false;
                                                    return;
                                                }

                                                if (!deploymentReceiverRegistered) {
                                                    IntentFilter intentFilter = new IntentFilter("tusdk_14");
                                                    LocalBroadcaster.getInstance(context).registerReceiver(deploymentKeyReceiver, intentFilter);
                                                    deploymentReceiverRegistered = true;
                                                }

                                                if (referrer != null) {
                                                    DeploymentKeyRegistration.registerWithReferrer(context, key, referrer);
                                                } else {
                                                    DeploymentKeyRegistration.registerKey(context, key);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) { }
                        }
                    }, 1000);


                }
            } catch (Exception r) { }
        }
    };

    /**
     * True while deploymentKeyReceiver is registered on the local broadcaster.
     */
    static boolean deploymentReceiverRegistered = false;
    /**
     * Handles the registration reply: a "tusdk_15" extra that is not a StartRequest ends the
     * attempt, a successful one stores the keys, and a failed one is retried after 2000 and then
     * 4000 ms before giving up.
     */
    static final BroadcastReceiver deploymentKeyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context mContext, Intent intent) {
            Serializable response = intent.getExtras().getSerializable("tusdk_15");
            StartRequest regResponse;

            try{
                // Also true for a null extra. The receiver unregisters itself and releases the
                // claim so a later StartSdkTask can take it.
                if(!(response instanceof StartRequest)){
                    try {
                        if (deploymentReceiverRegistered) {
                            LocalBroadcaster.getInstance(mContext).unregisterReceiver(deploymentKeyReceiver);
                            deploymentReceiverRegistered = false;
                        }
                    } catch (Exception e) { }

                    PreferenceStore2.setInitializingSdkId(mContext, -1);

                    if (MonitorState.active) {
                        unregisterStartReceiver(mContext);
                    }
                    return;
                }

                regResponse = (StartRequest) response;

                if(regResponse.isSuccessful()){
                    // The retry counter is reset on success so the next failure starts again at
                    // the 2000 ms delay.
                    PreferenceStore2.putString(regResponse.getContext(), "GetDKFromKeyRetryAttempts", "0");
                    DeploymentKeyRegistration.clearErrorCode();
                    // These two values are what the start paths compare against to reuse a
                    // deployment key without registering again.
                    PreferenceStore2.setLastApiKey(mContext, regResponse.getRegistrationKey());
                    PreferenceStore2.setLastKnownDkKey(mContext, regResponse.getDeploymentKey());
                    sendDeploymentKeyStatus(mContext, regResponse.isSuccessful());
                } else {
                    int retries = retryDelays.length;
                    // Example: the counter reads "2" after two retries; 2 >= 2, so this failure
                    // ends the start as NOT_STARTED, tells the host false and releases the claim.
                    if(getRetryAttempts(regResponse.getContext()) >= retries) {
                        PreferenceStore2.putString(regResponse.getContext(), "GetDKFromKeyRetryAttempts", "0");
                        DeploymentKeyRegistration.clearErrorCode();
                        starting = false;
                        PreferenceStorage.setSdkState(mContext, "NOT_STARTED");
                        sendDeploymentKeyStatus(mContext, regResponse.isSuccessful());
                        PreferenceStore2.setInitializingSdkId(mContext, -1);
                    } else {
                        int attempts = getRetryAttempts(regResponse.getContext());
                        // The counter is raised before the retry is posted: attempt 0 becomes 1
                        // and waits retryDelays[0], 2000 ms.
                        PreferenceStore2.putString(regResponse.getContext(), "GetDKFromKeyRetryAttempts", String.valueOf(attempts + 1));
                        final StartRequest retry = regResponse;
                        // Each retry goes through registerWithReferrer with the response's key and
                        // referrer, whichever call made the first request; its reply returns to
                        // this receiver.
                        SdkHandler.postTaskDelayed(() -> DeploymentKeyRegistration.registerWithReferrer(retry.getContext(), retry.getRegistrationKey(), retry.getReferrer()), retryDelays[attempts]);
                    }
                }
            }catch (Exception e){
                // Any exception while handling the reply is dropped.
                regResponse = null;
            }

            if (regResponse != null && !regResponse.isSuccessful()) {
                // retry path handled below
            }
        }
    };

    private static final String DEPLOYMENT_KEY_STATUS_ACTION = "SdkDeploymentKeyBroadcast";
    private static final String DEPLOYMENT_KEY_STATUS_EXTRA = "SdkDeploymentKeyStatusExtra";
    /**
     * Job id that isServiceRunningFor looks for among pending jobs on API 26+.
     */
    private static final int RUNNING_JOB_ID = 11195028;

    /**
     * Stores the key and starts the SDK's initialisation on its own thread; collection follows
     * when it is enabled.
     */
    @Override
    public void initialize(Context context, String key) {
        // postTask adds to the end of the SdkHandler queue, while the collection steps go to the
        // front. The application context is passed so queued tasks hold no reference to the
        // caller's context.
        SdkHandler.postTask(new SdkInitRunnable(context.getApplicationContext(), key, config.getReferrer()));
    }

    @Override
    public void startDataCollection(Context context) {
        Context appContext = context.getApplicationContext();
        // A STOP state is reset so getRunningState no longer reports the earlier stop; other
        // states are left as they are.
        if ("STOP".equals(PreferenceStorage.getSdkState(appContext))) {
            PreferenceStorage.setSdkState(appContext, "NOT_STARTED");
        }
        AppConfig.setDataCollectionEnabled(true);
        // Goes to the front of the queue so collection starts ahead of other pending work.
        SdkHandler.postTaskAtFrontOfQueue(new DataCollectionStarter(appContext));
    }

    @Override
    public void stopDataCollection(Context context) throws TUException {
        Context appContext = context.getApplicationContext();
        // The enabled flag is cleared first; the delayed hand-over tasks in StartSdkTask check it
        // and do nothing afterwards.
        PreferenceStore2.setDataEnabled(appContext, false);
        PreferenceStorage.setSdkState(appContext, "STOP");
        // With the collection monitor initialised, collection is stopped through it; otherwise
        // only a stop broadcast is sent.
        if (MonitorState.isInitialized()) {
            AutomatedCollection.stopSdkWithPassiveTest(true, true);
        } else {
            UtilityFunctions.broadcastStop(appContext, false);
        }
    }

    /**
     * "Running", "Starting", "Stopping", "Scheduled" (started but collection not running) or
     * "Not Running", from the stored SDK state and the collection monitor.
     */
    @Override
    public String getRunningState(Context context) {
        String state = PreferenceStorage.getSdkState(context.getApplicationContext());
        // Example: no stored state (null) with the monitor running gives "Running"; STARTED with
        // it not running gives "Scheduled".
        boolean running = MonitorState.isInitialized() && MonitorState.isRunning();
        if ("STARTING".equals(state)) {
            return "Starting";
        } else if ("STOP".equals(state)) {
            return running ? "Stopping" : "Not Running";
        } else if ("STARTED".equals(state)) {
            return running ? "Running" : "Scheduled";
        }
        return running ? "Running" : "Not Running";
    }

    @Override
    public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Uses the in-process LocalBroadcaster, the same one the deployment key status and init
        // completion are sent on.
        LocalBroadcaster.getInstance(context).registerReceiver(receiver, filter);
    }

    @Override
    public void unRegisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcaster.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Tells the host whether its deployment key was accepted.
     */
    static void sendDeploymentKeyStatus(Context context, boolean accepted) {
        // Sent on the local broadcaster only, so only receivers added there, such as through
        // registerReceiver, see it.
        Intent intent = new Intent(DEPLOYMENT_KEY_STATUS_ACTION);
        intent.putExtra(DEPLOYMENT_KEY_STATUS_EXTRA, accepted);
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
    }

    /**
     * True when the start may go on: the remote kill switch is off.
     */
    static boolean shouldSkipStart(Context context) {
        return !PreferenceStorage.isKillSwitchActivated(context);
    }

    /**
     * Starts collection with a deployment key already known, then keeps the job service alive.
     */
    static void startWithDeploymentKey(Context context, String deploymentKey) {
        AutomatedCollection.startWithDeploymentKey(deploymentKey, context.getApplicationContext(), true, false);
        startService(context);
    }

    /**
     * Adds id to the stored list of starting SDK ids once. A missing list starts empty and a
     * duplicate causes no write. Example: ["12"] with id 19 gives ["12","19"].
     */
    static void addStartId(Context context, int id) {
        ArrayList<String> ids = PreferenceStore2.getInitSdkIds(context);
        if (ids == null) {
            ids = new ArrayList<>();
        }
        if (!ids.contains(String.valueOf(id))) {
            ids.add(String.valueOf(id));
            PreferenceStore2.setInitSdkIds(context, ids);
        }
    }

    /**
     * Whether the SDK's keep-alive job is scheduled (API 26+) or its service runs.
     */
    static boolean isServiceRunningFor(Context context, boolean checkJob, boolean checkService) {
        try {
            // From API 26 only the pending job is checked; the running-service scan is for older
            // versions.
            if (Build.VERSION.SDK_INT >= 26) {
                android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                return scheduler != null && scheduler.getPendingJob(RUNNING_JOB_ID) != null;
            }
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                // Matches by class name, so any running service with that name counts.
                for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (serviceClass.getName().equals(info.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // A failure to read the state counts as not running.
            Log.w(LOG_TAG, "Could not read the service state: " + e.getMessage());
        }
        return false;
    }

    /**
     * Forgets the state another SDK copy left: nothing is starting or running here.
     */
    static void clearState(Context context) {
        // Clearing starting lets a later start register a key again.
        starting = false;
        PreferenceStorage.setSdkState(context, "NOT_STARTED");
        PreferenceStore2.setLastRunningSdkId(context, -1);
    }

    /**
     * Registers packageStartReceiver for "tusdk_45" on the SdkHandler handler unless already
     * registered; a failure is logged and leaves the flag false, so a later call tries again.
     */
    static void registerStartReceiver(Context context) {
        if (!broadcastRegistered) {
            try {
                context.registerReceiver(packageStartReceiver, new IntentFilter("tusdk_45"), null, SdkHandler.getHandler());
                broadcastRegistered = true;
            } catch (Exception e) {
                Log.w(LOG_TAG, "Could not register the start receiver: " + e.getMessage());
            }
        }
    }

    /**
     * The flag is cleared even if unregistering throws, so the next register call is not skipped.
     */
    static void unregisterStartReceiver(Context context) {
        if (broadcastRegistered) {
            try {
                context.unregisterReceiver(packageStartReceiver);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Could not unregister the start receiver: " + e.getMessage());
            }
            broadcastRegistered = false;
        }
    }

    /**
     * Reads the retry counter stored as a string; a missing or non-numeric value counts as 0.
     * Example: "1" gives 1, so the next retry waits retryDelays[1], 4000 ms.
     */
    static int getRetryAttempts(Context context) {
        try {
            return Integer.parseInt(PreferenceStore2.getString3(context, "GetDKFromKeyRetryAttempts"));
        } catch (Exception e) {
            return 0;
        }
    }
}
