/*
 * Starts, stops and reports on three data-collection libraries: the SDK object from SDKFactory,
 * InsightCore, and the TenjinSDK class, which is reached only through reflection.
 * runThirdPartyLibraries is the entry point. It checks shouldRun, then posts initUmlaut and
 * initTutela to the main looper and calls initTenjin on the calling thread. Each init method
 * checks server flags in Configs and the user's accepted conditions before collection is switched
 * on, and switches services off when those checks fail. Separate static helpers keep a per-library
 * acceptance state in the private "third_party_prefs" SharedPreferences file, keyed "LS" plus the
 * library name.
 */
package com.calldorado;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AdvertisingIdTask;
import app.core.AppLog;
import app.core.PackageFilter;

import com.calldorado.android.R;
import com.calldorado.sdk.framework.SDKFactory;
import com.calldorado.sdk.framework.TUException;
import com.calldorado.configs.Configs;
import com.calldorado.stats.PeriodicDauTutelaWorker;
import com.calldorado.stats.PeriodicDauUmlautWorker;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jalralin.InsightCore;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class ThirdPartyLibraries {
    /**
     * Names iterated by hasUnacceptedLibrary and setAllLibraryStates; with this empty array both
     * loops run zero times, so hasUnacceptedLibrary returns false and setAllLibraryStates writes
     * nothing.
     */
    public static final String[] LIBRARY_NAMES = {};
    private static final String TAG = "ThirdPartyLibraries";
    private final Context context;
    /**
     * Receives the deployment-key status broadcast for the receiver registered in initTutela; any
     * exception, including from the SDK calls, is caught and only logged.
     */
    private final BroadcastReceiver tutelaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SDKFactory.getTheSDK();
                // A missing extra is read as false, so only an explicit true status triggers
                // unregistering and the advertising-id fetch.
                boolean activateStatus = intent
                        .getBooleanExtra("SdkDeploymentKeyStatusExtra", false);

                if (activateStatus) {

                    // Unregistering on the first true status means later status broadcasts are not
                    // handled, so the advertising-id lookup below runs at most once per
                    // registration.
                    SDKFactory.getTheSDK().unRegisterReceiver(context, tutelaReceiver);

                    final Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
                    // The advertising id is fetched asynchronously only when none is stored yet;
                    // an already stored id is left untouched.
                    if (TextUtils.isEmpty(configs.getAdConfig().getAdvertisingId())) {
                        new AdvertisingIdTask(context, TAG,
                                new AdvertisingIdTask.AdvertisingIdListener() {
                                    @Override
                                    public void onAdvertisingIdReceived(
                                            AdvertisingIdClient.Info info) {
                                        // A null Info leaves both stored values unchanged;
                                        // otherwise advertising is marked on exactly when
                                        // limit-ad-tracking is off, e.g. limit=true gives
                                        // setAdvertisingOn(false).
                                        if (info != null) {
                                            configs.getAdConfig().setAdvertisingId(
                                                    info.getId()
                                            );
                                            configs.getAdConfig().setAdvertisingOn(
                                                    !info.isLimitAdTrackingEnabled());
                                        }
                                    }
                                }).execute();
                    }

                }

            } catch (Exception e) {
                AppLog.error(TAG, "Tutela error " + e.getMessage());
            }

        }
    };
    /**
     * Source of every server flag and consent value read by the init, send and shouldRun methods;
     * it is read at call time, so changed values are seen on the next call.
     */
    private Configs configs;

    /**
     * Both arguments are stored as given; the stored context is used later for package info,
     * SharedPreferences and the SDK calls.
     */
    public ThirdPartyLibraries(Context context, Configs configs) {
        this.context = context;

        this.configs = configs;
    }


    /**
     * Returns true as soon as any listed library has state 0 (never stored, since getLibraryState
     * defaults to 0) or state 2; states 1 and 3 count as accepted here.
     */
    public static boolean hasUnacceptedLibrary(Context context) {
        for (String library : LIBRARY_NAMES) {
            int libState = getLibraryState(context, library);
            AppLog.debug(TAG, "hasNewUnacceptedLibrary: library = " + library + ", libState = " + libState);
            if (libState == 0 || libState == 2) {
                return true;
            }
        }
        return false;
    }

    public static int getLibraryState(Context context, String name) {
        // The key is "LS" followed by the name, so for name "X" the value lives under "LSX";
        // setLibraryState builds the same key.
        String key = "LS" + name;
        // getting the shared preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE);
        // Returns 0 when nothing was stored, which hasUnacceptedLibrary treats as unaccepted.
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Goes through setLibraryState, so invalid states are rejected and libraries already at state
     * 1 keep it.
     */
    public static void setAllLibraryStates(Context context, int state) {
        for (String library : LIBRARY_NAMES) {
            setLibraryState(context, library, state);
        }
    }

    /**
     * Uses the app-wide ThirdPartyLibraries from CalldoradoApplication rather than a new instance;
     * failures, including a missing instance, are only logged.
     */
    public static void disableForCcpa(Context context) {
        try {
            CalldoradoApplication.getInstance(context).getThirdPartyLibraries().disableAll();
            AppLog.error(Util.TAG, "ThirdParties disabled CCPA");
        } catch (Exception e) {
            AppLog.error(Util.TAG, "Failed to disabled ThirdParties for CCPA, error: " + e);
        }
    }

    /**
     * Only signals; the broadcast stays inside this app's process through LocalBroadcastManager,
     * and whatever stops or deletes data is done by receivers registered for that action.
     */
    public static void deleteMyDataInApp(Context fp) {
        try {
            Intent stopIntent = new Intent("CDO_SETTINGS_STOP_MY_DATA_APP");
            LocalBroadcastManager.getInstance(fp).sendBroadcast(stopIntent);
        } catch (Exception e) {
            AppLog.debug(TAG, "deleteMyDataInApp Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Stores the state of a library; valid states are 0 to 3 and a stored state of 1 is never overwritten.
     */
    public static void setLibraryState(Context context,
                                        String name,
                                        int state) {
        // Rejects anything outside 0..3 before touching preferences, e.g. state 5 is logged and
        // dropped.
        if (state != 0 &&
                state != 1 &&
                state != 2 &&
                state != 3) {
            AppLog.error(TAG, "setEulaAndPPState: Not a valid value.");
            return;
        }

        // A stored 1 is final: a later call with 0, 2 or 3 returns here, so setAllLibraryStates
        // cannot reset a library that reached state 1.
        if (getLibraryState(context, name) == 1) {
            return;
        }

        String key = "LS" + name;
        // getting the shared preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences("third_party_prefs",
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, state).apply();
    }

    /**
     * Switches every InsightCore service and the traceroute setting off in one pass; called from
     * initUmlaut only when InsightCore reports it is initialized, and from disableAll inside its
     * own try.
     */
    private void disableUmlaut() {
        InsightCore.setConnectivityTestEnabled(false);
        InsightCore.setCoverageMapperServiceEnabled(false);
        InsightCore.setVoiceServiceEnabled(false);
        InsightCore.setAppUsageServiceEnabled(false);
        InsightCore.setTrafficAnalyzerEnabled(false);
        InsightCore.setWifiScanServiceEnabled(false);
        InsightCore.setBackgroundTestServiceEnabled(false);
        InsightCore.getInsightSettings().setConnectivityTestTracerouteEnabled(false);
        AppLog.warn(TAG, "Umlaut is deactivated!");
    }

    /**
     * Starts collection only if the server flag, accepted conditions, the CCPA host config and a
     * target SDK of 33 or lower all allow it; otherwise stops a running instance. The DAU worker
     * is scheduled on both paths.
     */
    private void initTutela() {
        IntentFilter intentFilter;

        // Tutela is only to be run if the user has agreed to have their data collected
        boolean conditionsAccepted = DeveloperFeatureHelper.hasAcceptedConditions(this.context)
                && this.configs.getPermissionsConfig().getCcpaHostAppConfig();

        // targetSdkVersion is read from the application's own ApplicationInfo, so an app targeting
        // 34 always takes the else branch and any running collection is stopped.
        if (this.configs.getPermissionsConfig().getTutelaEnabled() &&
                conditionsAccepted &&
                context.getApplicationContext().getApplicationInfo().targetSdkVersion <= 33) {

            // Skips setup when the SDK object is null or already running, starting or scheduled,
            // so repeated calls do not register the receiver or initialize twice.
            if (SDKFactory.getTheSDK() != null && !isTutelaRunning(this.context)) {
                AppLog.debug(TAG, "Current tutela State: " + getTutelaState(this.context));

                // We need to register our receiver and intent for the Tutela app
                intentFilter = new IntentFilter();
                // The receiver listens for both action strings; only the boolean status extra on
                // the intent decides what it does.
                intentFilter.addAction("SdkDeploymentKeyBroadcast");
                intentFilter.addAction("SdkDeploymentKeyStatusExtra");

                // The receiver is registered before initialize so a status broadcast sent as a
                // result of initialization already finds it.
                SDKFactory.getTheSDK().registerReceiver(context.getApplicationContext(),
                        tutelaReceiver, intentFilter);

                try {
                    // initialize must come before startDataCollection; an exception from either is
                    // caught and logged, and the receiver stays registered.
                    SDKFactory.getTheSDK().initialize(
                            context.getApplicationContext(),
                            "YOUR_TUTELA_DEPLOYMENT_KEY"
                    );
                    SDKFactory
                            .getTheSDK()
                            .startDataCollection(context.getApplicationContext());

                    AppLog.debug(TAG, "Tutela initialized and starts data collection!");
                } catch (Exception e) {
                    AppLog.error(TAG, "Tutela error " + e.getMessage());
                }

            } else {
                // Reached both when the SDK object is null and when it is already active; nothing
                // is started in either case.
                AppLog.debug(TAG, "Tutela is running...");
            }
        } else {
            AppLog.warn(
                    TAG,
                    "Tutela not initialized. Here are the conditions: isTutelaEnabled = " +
                            this.configs.getPermissionsConfig().getTutelaEnabled() +
                            ", conditionsAccepted = " + conditionsAccepted +
                            " ,targetSdk should be <= 30 your target sdk = " +
                            context.getApplicationContext().getApplicationInfo().targetSdkVersion +
                            " ,getCCPA = " + this.configs.getPermissionsConfig().getCcpaHostAppConfig()
            );

            // Stops only an instance that is running, starting or scheduled; a TUException from
            // stopDataCollection is printed and logged, and the method goes on to schedule the
            // worker.
            if (SDKFactory.getTheSDK() != null && isTutelaRunning(this.context)) {
                try {
                    SDKFactory.getTheSDK().stopDataCollection(this.context);
                } catch (TUException e) {
                    e.printStackTrace();
                    AppLog.debug(TAG, "stop tutela error: " + e);
                }
                AppLog.warn(TAG, "Tutela is deactivated!");
            }
        }

        // Runs on every path through the method, including when collection was refused or stopped.
        PeriodicDauTutelaWorker.Scheduler.schedule(context.getApplicationContext());
    }

    /**
     * Calls getTheSDK() without a null check, so callers such as initTutela check for null first.
     */
    public static SdkRunningState getTutelaState(Context context) {

        String sdkRunningState = SDKFactory.getTheSDK().getRunningState(context);
        // Maps the SDK's running-state text onto the enum; the match is exact and case-sensitive.
        switch (sdkRunningState) {
            case "Scheduled":
                return SdkRunningState.SCHEDULED;
            case "Not Running":
                return SdkRunningState.NOT_RUNNING;
            case "Starting":
                return SdkRunningState.STARTING;
            case "Running":
                return SdkRunningState.RUNNING;
            case "Stopping":
                return SdkRunningState.STOPPING;
            // Any text not listed above is treated as NOT_RUNNING.
            default:
                return SdkRunningState.NOT_RUNNING;
        }
    }

    /**
     * STOPPING and NOT_RUNNING count as not running, so initTutela may start the SDK again while
     * it is still stopping.
     */
    public static boolean isTutelaRunning(Context context) {
        SdkRunningState sdkRunningState = getTutelaState(context);
        // SCHEDULED and STARTING count as running so collection is neither started twice nor left
        // running when it should stop.
        return sdkRunningState == SdkRunningState.RUNNING ||
                sdkRunningState == SdkRunningState.STARTING ||
                sdkRunningState == SdkRunningState.SCHEDULED;
    }

    /**
     * Local form of the running-state strings returned by the SDK; see getTutelaState for the
     * mapping.
     */
    public enum SdkRunningState {
        NOT_RUNNING,
        STARTING,
        RUNNING,
        STOPPING,
        SCHEDULED
    }
    // Umlaut Insight integration!
    /**
     * Initializes Umlaut when it is enabled from the server, otherwise switches off its services.
     */
    public void initUmlaut() {
        // The server flag decides between initializing InsightCore and switching off an instance
        // that is already initialized.
        if (configs.getCommunicationConfig().isUmlautEnabled()) {
            try {
                // Initialization uses the bundled raw insightconfig resource; an exception here or
                // below is logged and the remaining steps in the try are skipped.
                InsightCore.init(context.getApplicationContext(), R.raw.insightconfig);
                AppLog.info(TAG, "Umlaut init with GUID: "
                        + InsightCore.getGUID());

                // Umlaut is only to be run if the user has agreed to have their data collected
                boolean conditionsAccepted = DeveloperFeatureHelper.hasAcceptedConditions(context)
                        && configs.getPermissionsConfig().getCcpaHostAppConfig();
                AppLog.debug(TAG, "Umlaut Calldorado conditions accepted = "
                        + DeveloperFeatureHelper.hasAcceptedConditions(context)
                        + " ccpaAccepted = " +
                        configs.getPermissionsConfig().getCcpaHostAppConfig());

                // Without consent InsightCore is still initialized, but the per-service setters
                // are not called, so services keep whatever state InsightCore itself holds.
                if (conditionsAccepted) {
                    AppLog.debug(TAG, "Umlaut starts data collection!");
                    // Each service follows its own server flag, so the server can enable, for
                    // example, the wifi scan alone while the voice service stays off.
                    InsightCore.setConnectivityTestEnabled(configs.getCommunicationConfig().isUmlautConnectivityTest());
                    InsightCore.setCoverageMapperServiceEnabled(configs.getCommunicationConfig().isUmlautCoverageMapper());
                    InsightCore.setVoiceServiceEnabled(configs.getCommunicationConfig().isUmlautVoice());
                    InsightCore.setAppUsageServiceEnabled(configs.getCommunicationConfig().isUmlautAppUsage());
                    InsightCore.setTrafficAnalyzerEnabled(configs.getCommunicationConfig().isUmlautTrafficAnalyzer());
                    InsightCore.setWifiScanServiceEnabled(configs.getCommunicationConfig().isUmlautWifiScan());
                    InsightCore.setBackgroundTestServiceEnabled(configs.getCommunicationConfig().isUmlautBackgroundTest());
                    InsightCore.getInsightSettings()
                            .setConnectivityTestTracerouteEnabled(configs.getCommunicationConfig().isUmlautTraceRoute());

                } else {
                    AppLog.warn(TAG,
                            "Conditions not accepted for Umlaut to start datacollection");

                }
            } catch (Exception e) {
                AppLog.error(TAG, "Umlaut error " + e.getMessage());
            }
            // just to be on the safe side, check if Umlaut might still be running
        } else {
            try {
                // disableUmlaut runs only on an initialized InsightCore; the try covers
                // isInitialized itself throwing.
                if (InsightCore.isInitialized()) {
                    AppLog.warn(TAG, "Umlaut not initialized "
                            + "isUmlautEnabled from server = " + configs.getCommunicationConfig().isUmlautEnabled());

                    disableUmlaut();
                } else {
                    AppLog.debug(TAG, "Insight core not init'ed. Nothing to switch off");
                }
            } catch (Exception e) {
                AppLog.error(TAG, "Insightcore crashed. Ignore as it its not turned on " +
                        "from the server");
            }
        }

        // scheduled whether or not Umlaut runs
        PeriodicDauUmlautWorker.Scheduler.schedule(context.getApplicationContext());
    }

    /**
     * Runs the TenjinSDK start sequence at most once: after an onSuccess callback sets the
     * run-once flag, later calls return at the first check.
     */
    public void initTenjin() {
        // Any one of these blocks the start: the server flag off, the required conditions not
        // accepted, or the run-once flag already set.
        if (!configs.getCommunicationConfig().isTenjinEnabled()
                || !PermissionsUtil.conditionsAccepted(
                configs.getPermissionsConfig().getAcceptedConditions(),
                configs.getCommunicationConfig().getTenjinConditions())
                || configs.getCommunicationConfig().hasTenjinRunOnceFlag()) {
            AppLog.warn(TAG, "Tenjin not running. Here are the conditions: "
                    + "getTenjinEnabled = " + configs.getCommunicationConfig().isTenjinEnabled() + ", "
                    + "conditionsAccepted = " + PermissionsUtil.conditionsAccepted(
                    configs.getPermissionsConfig().getAcceptedConditions(),
                    configs.getCommunicationConfig().getTenjinConditions()
            )
                    + ", "
                    + "Has Tenjin run already " + configs.getCommunicationConfig().hasTenjinRunOnceFlag());
            return;
        }

        // The API key comes from the app manifest meta-data; when it cannot be read, every step
        // below ends in a log line and TenjinSDK is never called.
        String tenjinAPIKey = null;
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error(TAG, "Tenjin error " + e.getMessage());
        } catch (Exception e) {
        }

        Bundle bundle = null;
        if (ai != null) {
            bundle = ai.metaData;
        } else {
            AppLog.warn(TAG, "ApplicationInfo is null");
        }

        if (bundle != null) {
            // Bundle.getString returns null for a missing key, which leads to the "Tenjin key is
            // null" branch below.
            tenjinAPIKey = bundle.getString("com.calldorado.TenjinAPIKey");
        } else {
            AppLog.warn(TAG, "Tenjin metadata is null");
        }

        try {
            if (tenjinAPIKey != null) {
                // check if Tenjin exists through reflection
                if (!Util.canFindClassThroughReflection("com.tenjin.android.TenjinSDK")) {
                    AppLog.warn(TAG, "No Tenjin SDK class detected");
                    return;
                }

                if (!Util.canFindClassThroughReflection("com.tenjin.android.Callback")) {
                    AppLog.warn(TAG, "No Tenjin callback interface detected");
                    return;
                }

                AppLog.debug(TAG, "Tenjin detected in the app");

                // Reflection lets the host app leave the TenjinSDK library out without
                // class-loading failures here.
                Class tenjinClass = Util.getClassThroughReflection("com.tenjin.android.TenjinSDK");

                try {
                    Method getInstance = tenjinClass.getDeclaredMethod(
                            "getInstance",
                            Context.class,
                            String.class
                    );
                    // getInstance is static, so it is invoked with a null receiver, the context
                    // and the manifest key.
                    Object tenjinInstance = getInstance.invoke(null, context, tenjinAPIKey);

                    // sdkVersion is read only for logging, as a static field, hence get(null); a
                    // missing field throws and is caught, which also skips the start sequence.
                    Field version = tenjinInstance.getClass().getDeclaredField("sdkVersion");
                    version.setAccessible(true);
                    AppLog.debug(TAG, "Tenjin version = " + version.get(null));

                    // Setting up our Callback to Tenjin
                    Object callback = Proxy.newProxyInstance(
                            Class.forName("com.tenjin.android.Callback")
                                    .getClassLoader(),
                            new Class[]{Class.forName("com.tenjin.android.Callback")},
                            new InvocationHandler() {
                                // Every method invoked on the proxy reads the first three
                                // arguments as a Boolean, a Boolean and a Map before checking the
                                // method name.
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args)
                                        throws Throwable {
                                    final String methodName = method.getName();

                                    boolean clickedTenjinLink = (Boolean) args[0];
                                    boolean isFirstSession = (Boolean) args[1];
                                    Map<String, String> info = (Map<String, String>) args[2];
                                    // Only onSuccess is handled; any other method is logged and
                                    // answered with null.
                                    if ("onSuccess".equals(methodName)) {
                                        // Setting run-once before reading the response means a
                                        // later initTenjin returns early even if the loop below
                                        // throws.
                                        configs.getCommunicationConfig().setTenjinRunOnce(true);
                                        StringBuilder tenjinResponse = new StringBuilder();
                                        for (String key : info.keySet()) {
                                            tenjinResponse
                                                    .append("key=")
                                                    .append(key)
                                                    .append(";value=")
                                                    .append(info.get(key))
                                                    .append("\n");

                                            // Only the campaign_id entry is stored; every entry,
                                            // e.g. key "campaign_id" with value "42", becomes one
                                            // "key=campaign_id;value=42" line in the logged text.
                                            if ("campaign_id".equals(key)) {
                                                configs.getCommunicationConfig().setTenjinCampaignId(info.get(key));
                                            }
                                        }
                                        tenjinResponse.append("clickedTenjinLink=")
                                                .append(clickedTenjinLink)
                                                .append("\n");

                                        tenjinResponse.append("isFirstSession=")
                                                .append(isFirstSession)
                                                .append("\n");

                                        AppLog.debug(TAG, "Tenjin callback = \n"
                                                + tenjinResponse.toString());
                                        // The proxy returns a String built from the first
                                        // argument, e.g. "true tenjin is back!".
                                        return args[0] + " tenjin is back!";
                                    } else {
                                        AppLog.warn(TAG, "No callback with overriding " +
                                                "method called onSuccess");
                                    }
                                    return null;
                                }
                            });

                    // start the Tenjin SDK
                    Method getDeeplink = tenjinInstance.getClass().getDeclaredMethod(
                            "getDeeplink",
                            Class.forName("com.tenjin.android.Callback")
                    );
                    // Order matters: the callback is registered through getDeeplink, then optIn,
                    // then connect, so the response to connect can reach the proxy.
                    getDeeplink.invoke(tenjinInstance, callback);
                    tenjinClass.getMethod("optIn").invoke(tenjinInstance);
                    tenjinClass.getMethod("connect").invoke(tenjinInstance);
                } catch (Exception e) {
                    AppLog.error(TAG, "Tenjin error " + e.getMessage());
                }
            } else {
                AppLog.warn(TAG, "Tenjin key is null");
            }
        } catch (Exception e) {
            AppLog.warn(TAG, "Tenjin exception occurred");
        }
    }

    /**
     * Sends one named event through TenjinSDK. It uses the same enable and conditions gates as
     * initTenjin but not the run-once flag, so events can be sent after the start sequence has
     * finished.
     */
    public void sendEvent(TenjinEvent tenjinEvent) {
        // Unlike initTenjin, each missing piece below returns at once rather than falling through
        // to later checks.
        if (!configs.getCommunicationConfig().isTenjinEnabled()
                || !PermissionsUtil.conditionsAccepted(
                configs.getPermissionsConfig().getAcceptedConditions(),
                configs.getCommunicationConfig().getTenjinConditions())) {
            return;
        }

        String tenjinAPIKey = null;
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error(TAG, "Tenjin error " + e.getMessage());
        } catch (Exception e) {
        }

        Bundle bundle = null;
        if (ai != null) {
            bundle = ai.metaData;
        } else {
            AppLog.warn(TAG, "ApplicationInfo is null");
            // Without ApplicationInfo there is no metadata to read the key or the send flag from.
            return;
        }

        if (bundle != null) {
            tenjinAPIKey = bundle.getString("com.calldorado.TenjinAPIKey");
        } else {
            AppLog.warn(TAG, "Tenjin metadata bundle is null");
            return;
        }

        if (tenjinAPIKey == null) {
            AppLog.warn(TAG, "Tenjin key is null");
            return;
        }

        // A second manifest switch: the key alone is not enough, and a missing
        // "com.calldorado.SendTenjinEvent" entry reads as false.
        boolean sendingEvent =
                bundle.getBoolean("com.calldorado.SendTenjinEvent", false);
        if (!sendingEvent) {
            AppLog.warn(TAG, "Not sending tenjin event");
            return;
        }

        // check if Tenjin exists through reflection
        try {
            if (!Util.canFindClassThroughReflection("com.tenjin.android.TenjinSDK")) {
                AppLog.warn(TAG, "No Tenjin SDK class detected");
                return;
            }

            Class tenjinClass = Util.getClassThroughReflection("com.tenjin.android.TenjinSDK");

            Method getInstance = tenjinClass.getDeclaredMethod(
                    "getInstance",
                    Context.class,
                    String.class
            );
            Object tenjinInstance = getInstance.invoke(null, context, tenjinAPIKey);

            Method eventWithName = tenjinClass.getMethod(
                    "eventWithName",
                    String.class
            );

            String tenjinEventString = null;
            // Turns the enum into the event name string, e.g. FIRST_AFTERCALL becomes
            // "calldorado_first_aftercall".
            switch (tenjinEvent) {
                case IMPRESSION:
                    tenjinEventString = "calldorado_impression";
                    break;
                case FIRST_AFTERCALL:
                    tenjinEventString = "calldorado_first_aftercall";
                    break;
            }
            eventWithName.invoke(tenjinInstance, tenjinEventString);
            AppLog.debug(TAG, "Tenjin event " + tenjinEventString + " dispatched");
        } catch (Exception e) {
            AppLog.error(TAG, "Tenjin error " + e.getMessage());
        }
    }

    /**
     * Each library is stopped in its own try, so a failure while disabling InsightCore does not
     * prevent stopping the other SDK.
     */
    public void disableAll() {
        try {
            disableUmlaut();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // stopDataCollection is called without checking the running state; a null SDK or a failed
        // stop ends in the catch below.
        try {
            AppLog.warn(TAG, "Tutela is deactivated!");
            SDKFactory.getTheSDK().stopDataCollection(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context parameter is only paired with the log tag; all work uses the context given to
     * the constructor.
     */
    public void runThirdPartyLibraries(Context context, String from) {
        AppLog.verbose(TAG, "runThirdPartyLibraries from: " + from);

        // When shouldRun is false none of the three libraries is started, stopped or rescheduled
        // by this call.
        if(shouldRun()){
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Umlaut and Tutela are started on the main thread
            mainHandler.post(() -> {
                initUmlaut();

                initTutela();
            });
            // Runs synchronously on the calling thread, so the TenjinSDK start sequence may happen
            // before the posted initUmlaut and initTutela.
            initTenjin();
        }
    }

    /**
     * Returns false on API 26 to 28 when the package counts as an SMS package; otherwise returns
     * true only when the impersonated package equals the first app package name and the current
     * process name equals the package name.
     */
    public boolean shouldRun(){
        // On APIs 26, 27 and 28 the SMS package does not run third party libraries
        int currentApiVersion = Build.VERSION.SDK_INT;
        // O, O_MR1 and P are API levels 26, 27 and 28.
        if((currentApiVersion == Build.VERSION_CODES.O ||
                currentApiVersion == Build.VERSION_CODES.O_MR1 ||
                currentApiVersion == Build.VERSION_CODES.P) &&
                PackageFilter.isSmsPackage(context.getPackageName())) {
            return false;
        }

        // only this process may run third parties libraries
        return (configs.getClientConfig().getImpersonatedPackage()
                .equals(configs.getCommunicationConfig().getFirstAppPackageName()) && Util.processEqualsPackageName(context));
    }


    /**
     * Events that sendEvent maps to fixed TenjinSDK event names.
     */
    public enum TenjinEvent {
        IMPRESSION,
        FIRST_AFTERCALL
    }
}
