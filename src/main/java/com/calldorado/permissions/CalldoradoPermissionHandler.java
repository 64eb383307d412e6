package com.calldorado.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import app.core.LocalizedStrings;
import app.core.Logger;
import app.core.RemoteConfigManager;
import app.core.SettingsHandler;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.DeveloperFeatureHelper;
import com.calldorado.configs.DebugConfig;
import com.calldorado.configs.Configs;
import com.calldorado.services.CalldoradoJobSchedulerService;
import com.calldorado.services.InitService;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.stats.StatsUtils;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.UpgradeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;

public class CalldoradoPermissionHandler {

    public static final String logTag = "CalldoradoPermissionHandler";
    private static ArrayList<String> devPermissions;
    private static Calldorado.FullCallback fullCallback;
    private static Calldorado.OverlayCallback overlayCallback;
    private static boolean permissionCheckRunning = false;
    private static boolean fromSearch = false;
    private static Context appContext;

    /***
     * Initiates the calldorado service by running permission check
     */
    public static void initCalldorado(Context mContext, Bundle extras, Calldorado.FullCallback initCallback) {
        final String tag = logTag;
        Logger.logDebug(tag, "initCalldorado()...");
        if(mContext == null) {
            Logger.logError("Calldorado", "Start calldorado called with illegal null parameters. Calldorado not starting.");
            return;
        }

        Configs configs = CalldoradoApplication.getInstance(mContext).getConfigs();
        DebugConfig.applyStoredQwcb(mContext);

        //check if this is an update initCall. If it is, packageReplaced needs to be called
        try {
            int previousVersion = configs.getCommunicationConfig().getPreviousVersion();
            // The version name with its dots removed is read as a number, e.g. "6.4.12" gives
            // 6412. A non-numeric name throws, the exception is caught, and the upgrade step is
            // skipped.
            int currentVersion = Integer.parseInt(CalldoradoApplication.getInstance(mContext).getVersionName().replace(".", ""));
            Logger.logDebug(tag, "initCalldorado: previousVersion: " + previousVersion + ", currentVersion: " + currentVersion);
            if (previousVersion != currentVersion) {
                UpgradeUtil.packageReplaced(mContext, tag);
            }
        } catch (Exception e) {
            Logger.logDebug(logTag, "initCalldorado: "+e.getMessage());
        }
        StatsReceiver.broadcastStats(mContext, "sdk_init_call", null);
        StatsUtils.checkStatsHandling(mContext, "Initialize CDO");

        appContext = mContext.getApplicationContext();

        DeveloperFeatureHelper.runStartupChecks(mContext);
        Logger.logDebug(logTag, "initCalldorado: Starting CDO from this class: "+mContext.getClass().getSimpleName());
        if(extras != null) {
            String adUnitId = extras.getString("adUnitId");
            if(adUnitId != null) {
                configs.getAdConfig().setExternalAdUnitId(adUnitId);
            }

            String distributionPartnerId = extras.getString("distributionPartnerId");
            if(distributionPartnerId != null) {
                configs.getCommunicationConfig().setDistributionPartnerId(distributionPartnerId);
            }

            // Bundle.getString returns null for a missing key, so the language is overwritten with
            // null when the extras omit it.
            configs.getClientConfig().setLanguage(extras.getString("language"));
        }

        fullCallback = initCallback;
        overlayCallback = null;
        StatsReceiver.broadcastStats(mContext, "cdo start", null);
        // The remaining init steps run only once the referrer check reports back.
        CampaignUtil.checkReferrer(mContext, new CampaignUtil.ReferralListener() {
            @Override
            public void onReferralResponse(String referral) {
                startInitService(mContext, tag);

                setInitConfigParams(mContext);

                handleOptInAndPermissions(mContext);
            }
        });
    }

    /**
     * During the normal initCall, this invoke a callback to the publisher
     * @param callback the callback that is called
     */
    public static void setInitFullCallback(Calldorado.FullCallback callback) {
        fullCallback = callback;
    }

    /**
     * Starts the init job (Android O targets) or the InitService, unless init has already started
     * @param from the caller, used for logging
     */
    public static void startInitService(Context mContext, String from) {
        Logger.logDebug(logTag, "startInitService: " + from);
        Configs configs = CalldoradoApplication.getInstance(mContext).getConfigs();
        SharedPreferences prefs = mContext.getSharedPreferences("conversion_prefs", Context.MODE_PRIVATE);
        // The first-start stat is sent at most once per install, guarded by a preference. The flag
        // is written with commit so it is on disk before continuing. The campaign stat goes only
        // to non-organic users, but the flag is set either way.
        if(!prefs.getBoolean("firstCdoInitSent", false)
                && configs.getPermissionsConfig().isOptInEnabled()) {
            if(!CampaignUtil.isOrganicUser(mContext)) {
                StatsReceiver.broadcastStats(mContext, "first_sdk_start_call_campaign", null);
            }
            prefs.edit().putBoolean("firstCdoInitSent", true).commit();
        }
        // When init is already marked as started, neither the job nor the service is launched. A
        // failed init reply clears the mark (CommunicationEndWorker), so a later call sends it again.
        if(!configs.getClientConfig().isCallDoradoStartCalled()) {
            if (DeviceUtil.isRunningAndTargetingO(mContext)) {
                Logger.logDebug(logTag, "startInitService: Starting jobschedular service");
                CalldoradoJobSchedulerService.startJob(mContext, CalldoradoJobSchedulerService.JOB_INIT);
            } else {
                Logger.logDebug(logTag, "startInitService: Starting old init service");
                InitService.launch(mContext, logTag);
            }
        }
    }

    /**
     * sets the default params to config
     */
    public static void setInitConfigParams(Context mContext) {
        Configs configs = CalldoradoApplication.getInstance(mContext).getConfigs();
        configs.getClientConfig().setCallDoradoStartCalled(true);
        configs.getPermissionsConfig().setLastPermissionCheck(System.currentTimeMillis());
        RemoteConfigManager.getInstance(mContext);
        configs.getCommunicationConfig().setDarkModeUI(SettingsHandler.getInstance(mContext).isDarkModeEnabled());
    }

    /**
     * handles the opt-in flow of the calldorado service
     */
    public static void handleOptInAndPermissions(Context mContext) {
        Configs configs = CalldoradoApplication.getInstance(mContext).getConfigs();
        SharedPreferences prefs = mContext.getSharedPreferences("conversion_prefs", Context.MODE_PRIVATE);
        // Below API 23 permissions are granted at install, so this stat is sent once, guarded by
        // its own preference flag.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                && configs.getPermissionsConfig().isOptInEnabled()
                && !prefs.getBoolean("permissionsGrantedByDefault", false)) {
            StatsReceiver.broadcastStats(mContext, "permissions_granted_by_default", null);
            prefs.edit().putBoolean("permissionsGrantedByDefault", true).commit();
        }

        if (configs.getPermissionsConfig().shouldShowOptInDialog() && mContext instanceof Activity) {
            new AlertDialog.Builder(mContext)
                    .setTitle(LocalizedStrings.getInstance(mContext).otherHasCompletedCalls)
                    .setMessage(LocalizedStrings.getInstance(mContext).otherHasNoAnswer)
                    .setPositiveButton(android.R.string.ok, null).show();
        }

        handlePermissionsAndSetup(mContext);
    }

    public static void handleOptInAndPermissions(Context mContext, Calldorado.FullCallback calldoradoFullCallback) {
        fullCallback = calldoradoFullCallback;
        handleOptInAndPermissions(mContext);
    }

    /**
     * Sends an empty callback when the context is not an activity
     */
    public static void handlePermissionsAndSetup(Context mContext) {
        String tag = logTag;
        Logger.logDebug(tag, "handlePermissions() -added permissions version2... ");
        boolean isOptInAccepted = CalldoradoApplication.getInstance(mContext).getConfigs().getClientConfig().isOptInAccepted();

        // An Activity context goes through the permission check, which answers the callback;
        // other contexts receive an empty one.
        if (!(mContext instanceof Activity)) {
            Logger.logDebug(tag, "Not handling optin since context is not an activity 2");
            sendCallback(mContext, new String[0], new int[0], "context check 2");
        } else {
            handlePermissions(mContext, isOptInAccepted);
        }
    }

    public static void setActivationDate(Context mContext, String showDays) {
        Configs configs = CalldoradoApplication.getInstance(mContext).getConfigs();

        Calendar calendar = Calendar.getInstance();
        // Null sets the activation time to Long.MAX_VALUE, a point no current time can reach.
        if(showDays == null) {
            calendar.setTimeInMillis(Long.MAX_VALUE);
            configs.getPermissionsConfig().setReOptinActivationDate(calendar.getTimeInMillis());
            Logger.logDebug(logTag, "setActivationDate = " + calendar.getTime().toString());
            return;
        }
        ArrayList<Integer> listOfDates = PermissionsUtil.getShowDays(showDays);
        // Only the first offset in the list is applied, added in days to now. An empty list leaves
        // the stored activation time unchanged.
        for(Integer date: listOfDates) {
            calendar.add(Calendar.DATE, date);
            configs.getPermissionsConfig().setReOptinActivationDate(calendar.getTimeInMillis());
            Logger.logDebug(logTag, "setActivationDate = " + calendar.getTime().toString());

            break;

        }
    }

    /**
     * Checks if everything but screen overlay permission is granted
     */
    public static boolean haveAllPermissionsExceptOverlay(@NonNull final Context mActivity) {
        ArrayList<String> startupPermissionList = new ArrayList<>();
        startupPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        startupPermissionList.add(Manifest.permission.WRITE_CONTACTS);
        startupPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Returns false at the first permission that is missing.
        for (String s : startupPermissionList) {
            if (!PermissionHelper.hasPermission(mActivity, s)){
                return false;
            }
        }
        return true;
    }

    /**
     * The permission check method. If the device runs API >= 23 and the apps targetSdk is >= 23,
     * it requests the calldorado permissions:
     * READ_CALL_LOG (API >= 28),
     * READ_PHONE_STATE,
     * WRITE_CONTACTS and
     * ACCESS_COARSE_LOCATION
     * together with the permissions requested by the publisher.
     *
     * Otherwise it either starts the auto start check or sends an empty callback
     * @param mContext The context used for accessing certain system resources in the method
     * @param willIncludeCalldoPermissions A boolean representing whether the permissions following the request
     *                                   include the cdo permissions or only others from the publisher
     */
    public static void handlePermissions(Context mContext, boolean willIncludeCalldoPermissions) {
        // Computed once up front because every branch below needs it to choose between the
        // auto-start check and an empty callback.
        boolean shouldCheckAutoStart = AutoStartHelper.shouldCheckAutoStart(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isFullscreen = DisplayMode.StockAndroid == DisplayMode.FullScreen;

            String tag = logTag;
            Logger.logDebug(tag, "Handling permissions");
            if (DeviceUtil.getTargetSdk(mContext) >= Build.VERSION_CODES.M) {
                Logger.logDebug(tag, "targetSDK >= 23 so requesting/checking for permissions");

                // One status character per permission, in the order READ_PHONE_STATE,
                // WRITE_CONTACTS, ACCESS_COARSE_LOCATION (see getPermissionIndex). Judging by
                // permissionGrantedOrMayNotAskAgain, '2' means do not ask again.
                String permissionDeniedStatus = PreferenceManager.getDefaultSharedPreferences(mContext).getString("permissionDeniedDoNotAskAgainStatus", "000");
                String newCallLogDeniedStatus =  PreferenceManager.getDefaultSharedPreferences(mContext).getString("newCallLogPermissionStatus", "0");

                ArrayList<String> permissionList = new ArrayList();
                // The calldorado permissions are added only when the client is enabled, the caller
                // asked for them, and the context is not the SettingsActivity.
                if (CalldoradoApplication.getInstance(mContext).getConfigs().getClientConfig().isOptInAccepted() && willIncludeCalldoPermissions && !(mContext instanceof SettingsActivity)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        permissionList.add(Manifest.permission.READ_CALL_LOG);

                        // temporarily add the new call log permission status to permissionDeniedDoNotAskAgainStatus
                        permissionDeniedStatus =  newCallLogDeniedStatus + permissionDeniedStatus;
                    }

                    permissionList.add(Manifest.permission.READ_PHONE_STATE);
                    permissionList.add(Manifest.permission.WRITE_CONTACTS);
                    permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                // Publisher permissions already in the list are skipped. Each added one gets a '0'
                // status if the string is shorter than the list, so charAt(i) below never runs
                // past the end.
                if(devPermissions != null) {
                    for (int i = 0; i < devPermissions.size(); i++) {
                        if(permissionList.contains(devPermissions.get(i))) {
                            continue;
                        }
                        permissionList.add(devPermissions.get(i));
                        if (permissionDeniedStatus.length() < permissionList.size()) {
                            permissionDeniedStatus = permissionDeniedStatus + "0";
                        }
                    }
                }

                // Starts as a full copy. Entries are removed when marked '2', or when marked '0'
                // or '1' and already granted. Any other status character leaves the permission in
                // place.
                ArrayList<String> askAgainPermissionList = (ArrayList<String>) permissionList.clone();

                for (int i = 0; i < permissionList.size(); i++) {
                    if (permissionDeniedStatus.charAt(i) == '2') {
                        askAgainPermissionList.remove(permissionList.get(i));
                    }
                    else if (permissionDeniedStatus.charAt(i) == '0') {
                        if (PermissionHelper.hasPermission(mContext.getApplicationContext(), permissionList.get(i))) {
                            askAgainPermissionList.remove(permissionList.get(i));
                        }
                    }
                    else if (permissionDeniedStatus.charAt(i) == '1') {
                        if (PermissionHelper.hasPermission(mContext.getApplicationContext(), permissionList.get(i))) {
                            askAgainPermissionList.remove(permissionList.get(i));
                        }
                    }
                }

                Logger.logDebug(tag, "handlePermissons() askAgainPermissionList=" + askAgainPermissionList.toString());
                if(willIncludeCalldoPermissions) {
                    if (!fromSearch && PermissionsUtil.shouldRequestOverlay(mContext)) {
                        // Added after the ask-again list is built, so the overlay action never
                        // appears there and has no status character of its own.
                        permissionList.add(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    }
                }
                // The callback is sent without showing the activity only when nothing is left to
                // ask and either READ_PHONE_STATE is missing, or no auto-start check is due and
                // either the WIC config is enabled or overlays can already be drawn.
                if (askAgainPermissionList.isEmpty() && (!PermissionHelper.hasPermission(mContext, Manifest.permission.READ_PHONE_STATE) || (!shouldCheckAutoStart && (CalldoradoApplication.getInstance(mContext).getConfigs().getWicConfig().isOverlayWicEnabled(mContext) || Settings.canDrawOverlays(mContext))))) {
                    Logger.logDebug(tag, "sending a callback with no feedback on permissions");
                    sendCallback(mContext, new String[0], new int[0], "handlePermissions() 1");
                } else {
                    Logger.logDebug(tag, "handlePermissions()  One or more permissions missing: permissionList.size() = " + permissionList.size() + ",      packageName = " + mContext.getPackageName() + ",     askAgainPermissionList.size = " + askAgainPermissionList.size());
                    startPermissionCheck(mContext, null, permissionList, willIncludeCalldoPermissions, isFullscreen, askAgainPermissionList, shouldCheckAutoStart, false);
                }
            } else if(shouldCheckAutoStart) {
                // Target below 23 means runtime permissions are granted at install, so only the
                // auto-start step can be shown. Null lists plus shouldOnlyAskForAutoRun ask for
                // nothing else.
                startPermissionCheck(mContext, null, null, willIncludeCalldoPermissions, true, null, true, true);
                
            } else {
                sendCallback(mContext, new String[0], new int[0], "handlePermissions() 2");
            }
        } else if(shouldCheckAutoStart) {
            startPermissionCheck(mContext, null, null, willIncludeCalldoPermissions, true, null, true, true);
        } else {
            sendCallback(mContext, new String[0], new int[0], "handlePermissions() 3");
        }
    }

    /**
     * Handles the overlay permission
     */
    public static void handleOverlayPermission(Context mContext, Calldorado.OverlayCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String tag = logTag;
            Logger.logDebug(tag, "Handling overlay permission");

            if (DeviceUtil.getTargetSdk(mContext) >= Build.VERSION_CODES.M) {
                ArrayList<String> permissionList = new ArrayList();

                // The callback must be non-null; every path calls it directly. It is stored only
                // when the overlay screen has to be shown, and answered later through
                // sendCallback.
                if(!PermissionsUtil.isPermissionOnManifest(mContext, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    Logger.logError(tag, "overlay permission not present in the manifest");
                    callback.onPermissionFeedback(false);
                    return;
                }

                if (!Settings.canDrawOverlays(mContext)) {
                    overlayCallback = callback;
                    permissionList.add(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    startPermissionCheck(mContext, null, permissionList, false, false, null, false, false);
                } else {
                    callback.onPermissionFeedback(true);

                }
            } else {
                // Apps targeting below 23 get the overlay permission at install, so it is reported
                // as granted.
                callback.onPermissionFeedback(true);
            }
        } else {
            callback.onPermissionFeedback(true);
        }
    }

    /**
     * A method handling the starting of a PermissionCheckActivity.
     * @param mContext The context for creating and starting the activity
     * @param customPermissionsList Custom permissions that are not managed by calldorado
     * @param permissionList The permissions to request
     * @param willIncludeCalldoPermissions whether the calldorado permissions are part of the request
     * @param requestPermissionsInActivity passed on as the requestPermissionActivity extra
     * @param askAgainPermissionList The permissions that may still be asked for
     * @param shouldAskForAutoRun whether the auto start permission should be asked for
     * @param shouldOnlyAskForAutoRun whether the auto start permission is the only one to ask for
     */
    public static void startPermissionCheck(Context mContext, ArrayList<PermissionHelper> customPermissionsList, ArrayList<String> permissionList, boolean willIncludeCalldoPermissions, boolean requestPermissionsInActivity, ArrayList<String> askAgainPermissionList, boolean shouldAskForAutoRun, boolean shouldOnlyAskForAutoRun) {
        Intent mIntent = new Intent(mContext, PermissionCheckActivity.class);
        mIntent.putExtra("requestPermissionActivity", requestPermissionsInActivity);
        mIntent.putExtra("willIncludeCalldoPermissions", willIncludeCalldoPermissions);
        mIntent.putExtra("callerPackageName", mContext.getPackageName());
        mIntent.putExtra("calldoradoPermissions", permissionList);
        mIntent.putExtra("customPermissions", customPermissionsList);
        mIntent.putExtra("askAgainPermissionList", askAgainPermissionList);
        mIntent.putExtra("fromSearch", fromSearch);
        mIntent.putExtra("shouldAskForAutoRun", shouldAskForAutoRun);
        mIntent.putExtra("shouldOnlyAskForAutoRun", shouldOnlyAskForAutoRun);
        mIntent.putExtra("from", logTag);
        // The config may mark a check as active. That blocks a new activity only when
        // permissionCheckRunning is false, and requestPermissions sets it to true, so requests
        // made through it still go ahead.
        if (CalldoradoApplication.getInstance(mContext).getConfigs().getPermissionsConfig().getPermissionCheckRunning() && !permissionCheckRunning) {
            Logger.logError(logTag, "Permission check already running and only one instance can be active at a time ");
            return;
        }
        // NEW_TASK is required to start an activity from a non-Activity context such as the stored
        // application context.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // appContext, stored by initCalldorado, takes precedence over the caller's context.
        if(appContext != null) {
            appContext.startActivity(mIntent);
        } else {
            mContext.startActivity(mIntent);
        }
    }

    /**
     * Delivers the result of a permission or screen overlay request to the registered callback
     */
    public static void sendCallback(Context mContext, String[] permissionNames, int[] permissionStatus, String from) {
        String tag = logTag;
        Logger.logDebug(tag, "returning Callback data to local app.   permissionNames = " + Arrays.toString(permissionNames) + ",      permissionStatus = " + Arrays.toString(permissionStatus) + ",     from: " + from);

        boolean isOptInAccepted = false;
        if (CalldoradoApplication.getInstance(mContext) != null) {
            isOptInAccepted = CalldoradoApplication.getInstance(mContext).getConfigs().getClientConfig().isOptInAccepted();
        }

        // Each callback is cleared after it fires, so one result is delivered once. The full
        // callback takes precedence, so a pending overlay callback is answered only when no full
        // callback is set.
        if(fullCallback != null) {
            fullCallback.onInitDone(isOptInAccepted, permissionNames, permissionStatus);
            fullCallback = null;
        } else if(overlayCallback != null) {
            // The overlay result comes from the first status entry only. A null or empty array
            // reports false.
            if( permissionStatus != null && permissionStatus.length > 0 && permissionStatus[0] == PackageManager.PERMISSION_GRANTED) {
                overlayCallback.onPermissionFeedback(true);
            } else {
                overlayCallback.onPermissionFeedback(false);
            }
            overlayCallback = null;
        } else {
            Logger.logDebug(tag, "All callbacks are null. sending callback aborted");
        }

    }

    /**
     * returns the index of a permission from a string
     * ex: 0 if Manifest.permission.READ_PHONE_STATE
     * ex: 1 if Manifest.permission.WRITE_CONTACTS
     * ex: 2 if Manifest.permission.ACCESS_COARSE_LOCATION
     * otherwise -1
     */
    public static int getPermissionIndex(String permission) {
        // These indexes address characters of the "permissionDeniedDoNotAskAgainStatus"
        // preference. Changing the order breaks handlePermissions and
        // permissionGrantedOrMayNotAskAgain. A null permission throws.
        if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            return 0;
        }
        if (permission.equals(Manifest.permission.WRITE_CONTACTS)) {
            return 1;
        }
        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return 2;
        }
        return -1;
    }

    /**
     * Returns whether we should request permissions depending on the Android version and targetSdk
     */
    public static boolean shouldRequestPermissions(Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && DeviceUtil.getTargetSdk(mContext) >= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }


    /**
     * Method used to check the current status of the required permissions
     * @param mActivity The context for getting the default shared preferences
     * @return Returns true if the required permissions have been either allowed or set with the do not ask again flag
     *         Returns false if any permission has been denied or not been asked for yet
     */
    public static boolean permissionsWereHandled(Context mActivity) {
        // Above 27, i.e. API 28 and up, READ_CALL_LOG must also be handled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            if (permissionGrantedOrMayNotAskAgain(mActivity, Manifest.permission.WRITE_CONTACTS) &&
                    permissionGrantedOrMayNotAskAgain(mActivity, Manifest.permission.READ_PHONE_STATE) &&
                    permissionGrantedOrMayNotAskAgain(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    permissionGrantedOrMayNotAskAgain(mActivity, Manifest.permission.READ_CALL_LOG)) {
                return true;
            }
        } else {
            if (permissionGrantedOrMayNotAskAgain(mActivity, Manifest.permission.WRITE_CONTACTS) &&
                    permissionGrantedOrMayNotAskAgain(mActivity, Manifest.permission.READ_PHONE_STATE) &&
                    permissionGrantedOrMayNotAskAgain(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method used to check if the permission has a status set from the permission check activity
     * @param permission The individual permission string for checking if the current permission status is true or not
     * @return Returns true if the permission is granted, set as do not ask again or not on the manifest
     *         Returns false otherwise
     */
    public static boolean permissionGrantedOrMayNotAskAgain(Context mActivity, String permission) {
        //assume shouldn't ask again if its not a permission we don't have
        String permissionDeniedDoNotAskAgainStatus = "1";

        // The stored string must be at least three characters long, or charAt throws for an index
        // past its end.
        if (CalldoradoPermissionHandler.getPermissionIndex(permission) != -1) {
            permissionDeniedDoNotAskAgainStatus = String.valueOf(PreferenceManager.getDefaultSharedPreferences(mActivity).getString("permissionDeniedDoNotAskAgainStatus", "000").charAt(CalldoradoPermissionHandler.getPermissionIndex(permission)));
        }

        // On API 28 and up the call log status lives in its own preference, not in the
        // three-character string.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && permission.equals(Manifest.permission.READ_CALL_LOG)) {
            permissionDeniedDoNotAskAgainStatus =  PreferenceManager.getDefaultSharedPreferences(mActivity).getString("newCallLogPermissionStatus", "0");
        }

        // Returns false only when the permission is not granted, not marked '2', and declared in
        // the manifest. For example, a denied WRITE_CONTACTS with status "010" gives false.
        if (PermissionChecker.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED && !permissionDeniedDoNotAskAgainStatus.equals("2") && PermissionsUtil.isPermissionOnManifest(mActivity, permission)) {
            return false;
        }
        return true;
    }

    public static void setFromSearch(boolean fromSearch) {
        CalldoradoPermissionHandler.fromSearch = fromSearch;
    }

    /**
     * The publisher's permissions are kept in a static field and are also added by later
     * handlePermissions calls.
     */
    public static void requestPermissions(Context mContext, ArrayList<String> permissions, boolean willIncludeCdoPermissions, Calldorado.FullCallback initCallback) {
        fullCallback = initCallback;
        permissionCheckRunning = true;
        devPermissions = permissions;
        handlePermissions(mContext, willIncludeCdoPermissions);
    }

    public enum DisplayMode {
        FullScreen,
        StockAndroid;
    }

    public static boolean hasPermission(Context mContext, String permission){
        boolean resultRuntime = com.calldorado.permissions.PermissionHelper.hasPermission(mContext.getApplicationContext(), permission);
        return resultRuntime;
    }

}
