/*
 * Runs the SDK's work after the host app is updated, and builds the request bundles sent to the
 * config server. packageReplaced is the entry point for an update: it reschedules the periodic
 * worker and deletes notification channels, then stops unless the SDK was initialized; otherwise
 * it clears stored ad and consent data, resets XML and dialog state, sets upgrade flags and hands
 * off to a job, a broadcaster or resumeUpgrade depending on OS level and target SDK. resumeInit
 * and resumeUpgrade both end in configRequest, which wraps createBundle in an Intent and starts
 * the communication worker. State is shared through the Configs objects held by the application
 * singleton, such as the server address pointer, cstid and the various "sent" flags that
 * createBundle reads and the response handlers update.
 */
package com.calldorado.util;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.core.AdInfo;
import app.core.ClidState;
import app.core.ClientPackages;
import app.core.CustomAdReport;
import app.core.ItemList;
import app.core.TargetingNameList;
import app.core.Logger;
import app.core.PackageFilter;
import app.core.PacemakerBroadcaster;
import app.core.RemoteConfigManager;
import app.core.ReportingClient;
import app.core.SettingsHandler;
import app.core.StatsDatabase;
import app.core.StatsDispatcher;

import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.receivers.chain.InitReceiver;
import com.calldorado.services.CalldoradoJobSchedulerService;
import com.calldorado.stats.PeriodicDauUmlautWorker;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.stats.StatsUtils;
import com.calldorado.util.history.HistoryUtil;
import com.calldorado.util.workmanagers.CalldoradoCommunicationWorker;
import com.calldorado.util.xml.CalldoradoXML;
import com.calldorado.util.xml.XMLAttributes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stateless holder of static helpers; all persistent state lives in the Configs reached through
 * the application singleton, so calls from different components see the same values.
 */
public class UpgradeUtil {
    public static final String TAG = "UpgradeUtil";

    /**
     * Upgrade sequence for a replaced package; the TAG parameter shadows the class constant, so
     * every log line and broadcast here carries the caller's tag.
     */
    public static void packageReplaced(final Context context, String TAG) {
        CalldoradoApplication cda = CalldoradoApplication.getInstance(context.getApplicationContext());
        Configs configs = cda.getConfigs();
        Logger.logDebug(TAG, "getCfgSrvHandshake " + configs.getClientConfig().isSrvHandshakeEnabled());
        Logger.logDebug(TAG, "isCalldoradoAccepted " + PermissionsUtil.isCalldoradoAccepted(context));

        //Refresh schedule on update
        PeriodicDauUmlautWorker.Scheduler.schedule(context);

        // Delete old notification channel ids
        deleteOldNotificationChannel(context);

        // The schedule refresh and channel deletion above run on every update, while everything
        // below runs only once the SDK has been initialized.
        if (!configs.getClientConfig().isSdkInitialized()) {
            Logger.logError(TAG, "cdo not initialized yet, skipping upgrade");
            return;
        }
        removeTCFValueFromPref(context);
        deleteFbAdCache(context);

        // Strips the dots from the version name and parses the remaining digits, so a name like
        // 5.9.1 becomes 591; this number is stored as the previous version at the end of the
        // method.
        int currentCalldoradoVersion = Integer.parseInt(cda.getVersionName().replaceAll("\\.", ""));

        Logger.logDebug(TAG, "currentCalldoradoVersion " + currentCalldoradoVersion);
        Logger.logDebug(TAG, "conf.getPreviousVersion() " + configs.getCommunicationConfig().getPreviousVersion());
        Logger.logDebug(TAG, "conf.isNewXMLLoaded() " + configs.getCommunicationConfig().isNewXmlLoaded());


        // With the handshake already done, the start call is marked as made.
        if (configs.getClientConfig().isSrvHandshakeEnabled()) {
            configs.getClientConfig().setCallDoradoStartCalled(true);
        }


        try {
            // Runs once across upgrades: the loaded flag is set before the XML work, so later
            // updates skip this block.
            if (!configs.getCommunicationConfig().isNewXmlLoaded()) {
                configs.getCommunicationConfig().setNewXmlLoaded(true);
                XMLAttributes xmlAttributes = XMLAttributes.getInstance(context);

                CalldoradoXML calldoradoXml = xmlAttributes.getXml(context);

                if (calldoradoXml != null) {
                    Logger.logDebug(TAG, "xml != null");
                    // Resetting the xlid to "0" makes createBundle report "0" as the xlid until a
                    // new XML id is stored.
                    calldoradoXml.setXlid("0");
                    xmlAttributes.resetXml(context);
                } else {

                    Logger.logDebug(TAG, "xml == null");
                    xmlAttributes.setXml(context, new CalldoradoXML("0", ""));
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }

        Logger.logDebug(TAG, "isCountryInEEA " + TelephonyUtil.isCountryInEEA(context));
        Logger.logDebug(TAG, "isEEAModeEnabled " + ClientConfig.isEeaEnabled(context));
        Logger.logDebug(TAG, "isEEATermsAccepted " + configs.getClientConfig().isEeaTermsAccepted());


        // Not yet accepted: the re-opt-in conditions decide whether the update schedules the
        // dialog; accepted: the re-activate conditions are checked, but only when every call and
        // contact setting is off.
        if (!PermissionsUtil.isCalldoradoAccepted(context)) {
            if (PermissionsUtil.isTriggerActivated(cda.getConfigs().getPermissionsConfig().getReOptinDialogConditions(), "update")) {
                PermissionsUtil.setDialogActivationDate(context, configs.getPermissionsConfig().getReOptinDialogConditions());
            }
        } else {
            // If permissions are already accepted but all call and/or contacts settings have been
            // disabled, set the dialog activation date again
            if(SettingsHandler.getInstance(context).allCallsAndContactsDisabled()) {
                if (PermissionsUtil.isTriggerActivated(cda.getConfigs().getPermissionsConfig().getReActivateDialogConditions(), "update")) {
                    PermissionsUtil.setDialogActivationDate(context, cda.getConfigs().getPermissionsConfig().getReActivateDialogConditions());
                }
            }
        }

        // Notification text is emptied before the aftercall notification list is rebuilt from the
        // configs.
        configs.getAftercallConfig().setNotificationText("");

        NotificationUtil.initAftercallNotificationList(configs);

        // Only a caller-id package re-sends the init broadcast at this point; the version check
        // below can send it again.
        if (PackageFilter.isCallerIdPackage(context.getPackageName())) {
            InitReceiver.sendInitBroadcast(context, TAG);
        }

        // Applies on API 28 and later when the previous version was stored below 5900000; only a
        // stored "2" is reset to "1", and a missing key reads as "1", so nothing is written then.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            if (configs.getCommunicationConfig().getPreviousVersion() < 5900000) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("newCallLogPermissionStatus", "1").equals("2")) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("newCallLogPermissionStatus", "1").commit();
                }
            }
        }

        // These flags mark setup and upgrade as handled and make the next call and aftercall after
        // the upgrade send their first-event stats.
        configs.getPermissionsConfig().setPermissionCheckRunning(false);
        configs.getCommunicationConfig().setInitialSetupDone(true);
        configs.getCommunicationConfig().setUpgradeHandled(true);
        configs.getClientConfig().setShouldSendFirstCallAfterUpgrade(true);
        configs.getClientConfig().setShouldSendFirstAfterCallAfterUpgrade(true);
        // Three paths: device and target at API 26 or later schedule the upgrade job; an API 26 or
        // later device with an older target uses the broadcaster; older devices run resumeUpgrade
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && DeviceUtil.getTargetSdk(context) >= Build.VERSION_CODES.O) {
            CalldoradoJobSchedulerService.scheduleJob(context, CalldoradoJobSchedulerService.JOB_UPGRADE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Device runs Android O or later but app targets an API below 26
            new PacemakerBroadcaster(context, TAG, null);
        } else {
            resumeUpgrade(context);
        }

        // Compares the first three digits of the stored previous version with 420; e.g. 4200000
        // gives 4,2,0 against 4,2,0 and counts as lesser or equal, while 591 does not. A match
        // turns the handshake off, clears bpid and re-sends init so a new ad list is requested.
        if (isVersionLesserOrEqual(configs.getCommunicationConfig().getPreviousVersion(), 420, TAG)) {
            configs.getClientConfig().setSrvHandshakeEnabled(false);
            Logger.logDebug(TAG, "Requesting new ad list");
            cda.getAdContainer().setBpid("");
            InitReceiver.sendInitBroadcast(context, TAG);
        }

        // Reports the local stats count before stats of type 150 are cleared and the update
        // broadcast is sent.
        logNumberOfStats(context);

        StatsUtils.clearStatsOfType(context, 150);
        StatsReceiver.broadcastStats(context, "client_update", null);

        StatsUtils.setupStatsWorker(context);

        // Two stat events go out: one named "Update" and one named by the caller's tag.
        StatsDispatcher.dispatchStatEvent(context, "Update");

        StatsDispatcher.dispatchStatEvent(context, TAG);

        HistoryUtil.captureHistory(context);

        // Stored last, so every previous-version check above still sees the value from before this
        // update.
        configs.getCommunicationConfig().setPreviousVersion(currentCalldoradoVersion);

        RemoteConfigManager.getInstance(context);

        // Copies the active-user timestamp from the stats database into the communication config.
        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setLastActiveTimestamp(StatsDatabase.getInstance(context).getActiveUserTimestamp(context,1));
    }

    /**
     * On API 26 and later, deletes every channel the app has registered, not just specific ones;
     * below API 26 it does nothing.
     */
    private static void deleteOldNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                notificationManager.deleteNotificationChannel(channel.getId());
            }
        }
    }

    /**
     * Exact consent value compared by removeTCFValueFromPref; only a stored string equal to it
     * triggers removal.
     */
    static String oldConsentString = "BOaKcpuOaKcpuABABBENCA-AAAAc4AAABAAAAAAAAAIAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";

    /**
     * Removes the stored consent keys and sets tcf_removed, but only when the stored string
     * matches the constant; when the key is missing it defaults to "", no match occurs, the flag
     * stays unset and the check repeats on the next update.
     */
    private static void removeTCFValueFromPref(Context context) {
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        if (!preferences.getBoolean("tcf_removed", false) && preferences.getString("IABConsent_ConsentString", "").equals(oldConsentString)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("IABConsent_ConsentString");
            editor.remove("IABConsent_SubjectToGDPR");
            editor.remove("IABConsent_CMPPresent");
            editor.remove("IABConsent_ParsedVendorConsents");
            editor.remove("IABConsent_ParsedPurposeConsents");
            editor.putBoolean("tcf_removed", true);
            editor.apply();
        }
    }

    /**
     * Compares only the first three decimal digits, most significant first; e.g. 591 against 600
     * is lesser since 5 < 6, and equal prefixes give false. newVersion needs at least three digits
     * for the substrings, while a previous version under three digits counts as lesser without
     * comparison.
     */
    private static boolean isVersionLesser(int previousVersion, int newVersion, String TAG) {
        boolean isVersionLesser = false;
        String oldVersionString = String.valueOf(previousVersion);
        if (oldVersionString.length() >= 3) {
            int previousFirstDigit = Integer.parseInt(Integer.toString(previousVersion).substring(0, 1));
            int newFirstDigit = Integer.parseInt(Integer.toString(newVersion).substring(0, 1));
            int previousSecondDigit = Integer.parseInt(Integer.toString(previousVersion).substring(1, 2));
            int newSecondDigit = Integer.parseInt(Integer.toString(newVersion).substring(1, 2));
            int previousThirdDigit = Integer.parseInt(Integer.toString(previousVersion).substring(2, 3));
            int newThirdDigit = Integer.parseInt(Integer.toString(newVersion).substring(2, 3));
            if (previousFirstDigit < newFirstDigit ||
                    (previousFirstDigit == newFirstDigit && previousSecondDigit < newSecondDigit) ||
                    (previousFirstDigit == newFirstDigit && previousSecondDigit == newSecondDigit && previousThirdDigit < newThirdDigit)) {
                isVersionLesser = true;
            }
        } else {
            isVersionLesser = true; // versions with fewer than three digits count as lesser
        }
        Logger.logDebug(TAG, "Version is lesser = " + isVersionLesser);

        return isVersionLesser;
    }

    /**
     * Same three-digit comparison as isVersionLesser but the third digit uses <=, so equal
     * prefixes return true; digits after the third are ignored, so 4209999 against 420 also
     * returns true.
     */
    private static boolean isVersionLesserOrEqual(int previousVersion, int newVersion, String TAG) {
        boolean isVersionLesserOrEqual = false;
        String oldVersionString = String.valueOf(previousVersion);
        if (oldVersionString.length() >= 3) {
            int previousFirstDigit = Integer.parseInt(Integer.toString(previousVersion).substring(0, 1));
            int newFirstDigit = Integer.parseInt(Integer.toString(newVersion).substring(0, 1));
            int previousSecondDigit = Integer.parseInt(Integer.toString(previousVersion).substring(1, 2));
            int newSecondDigit = Integer.parseInt(Integer.toString(newVersion).substring(1, 2));
            int previousThirdDigit = Integer.parseInt(Integer.toString(previousVersion).substring(2, 3));
            int newThirdDigit = Integer.parseInt(Integer.toString(newVersion).substring(2, 3));
            if (previousFirstDigit < newFirstDigit ||
                    (previousFirstDigit == newFirstDigit && previousSecondDigit < newSecondDigit) ||
                    (previousFirstDigit == newFirstDigit && previousSecondDigit == newSecondDigit && previousThirdDigit <= newThirdDigit)) {
                isVersionLesserOrEqual = true;
            }
        } else {
            isVersionLesserOrEqual = true; // versions with fewer than three digits count as lesser
        }
        Logger.logDebug(TAG, "Version is lesser = " + isVersionLesserOrEqual);

        return isVersionLesserOrEqual;
    }

    /**
     * Install and last-update times are equal only when the package was never updated; if the
     * package lookup fails the user is treated as new.
     */
    public static boolean isNewUser(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * @return the number of milliseconds passed since the app was first installed
     */
    public static long msSinceFirstInstall(Context context) {
        // Computed as (firstInstallTime - now) * -1, i.e. now - firstInstallTime; e.g. install at
        // 1000 and now 5000 gives 4000. A failed lookup returns 0.
        long result;
        try {
            result = (context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).firstInstallTime - System.currentTimeMillis())
                    * -1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }

        return result;
    }


    /**
     * Empties two ad-network preference files outright after logging a few of their keys; commit
     * writes synchronously, so the files are cleared before the upgrade steps that follow.
     */
    @SuppressLint("ApplySharedPref")
    private static void deleteFbAdCache(Context context) {
        SharedPreferences fbAdPref = context.getSharedPreferences(
                "FBAdPrefs", Context.MODE_PRIVATE);
        if (fbAdPref != null) {
            if (fbAdPref.contains("deviceIdHash")) {
                Logger.logDebug(TAG, "FB deviceIdHash: " + fbAdPref.getString("deviceIdHash", "Non existent"));
            }
            fbAdPref.edit().clear().commit();
        }

        SharedPreferences fbFeatureConfigAdPref = context.getSharedPreferences(
                "com.facebook.ads.FEATURE_CONFIG", Context.MODE_PRIVATE);
        if (fbFeatureConfigAdPref != null) {
            if (fbFeatureConfigAdPref.contains("adnw_enable_exoplayer")) {
                Logger.logDebug(TAG, "FB adnw_enable_exoplayer=" + fbFeatureConfigAdPref.getString("adnw_enable_exoplayer", "Non existent"));
            }
            if (fbFeatureConfigAdPref.contains("ios_load_app_store_in_background_enabled")) {
                Logger.logDebug(TAG, "FB ios_load_app_store_in_background_enabled=" + fbFeatureConfigAdPref.getString("ios_load_app_store_in_background_enabled", "Non existent"));
            }
            if (fbFeatureConfigAdPref.contains("adnw_android_video_caching_enabled")) {
                Logger.logDebug(TAG, "FB adnw_android_video_caching_enabled=" + fbFeatureConfigAdPref.getString("adnw_android_video_caching_enabled", "Non existent"));
            }
            fbFeatureConfigAdPref.edit().clear().commit();
        }
    }

    /**
     * Round-robin host pick: the pointer is advanced before use and wraps to 0, then saved; e.g.
     * with 3 hosts and pointer 2, 3 >= 3 wraps to index 0. Each call moves the pointer, and the
     * host list must be non-empty for get to succeed.
     */
    private static String getHost(Context context) {
        CalldoradoApplication cda = CalldoradoApplication.getInstance(context.getApplicationContext());
        Configs conf = cda.getConfigs();
        int currentHostIndex = conf.getCommunicationConfig().getServerAddressPointer();
        List<String> hosts = conf.getCommunicationConfig().getServerAddressList();

        if (++currentHostIndex >= hosts.size()) {
            currentHostIndex = 0;
        }

        String host = hosts.get(currentHostIndex);
        conf.getCommunicationConfig().setServerAddressPointer(currentHostIndex);

        return host;
    }

    /**
     * Builds the request parameters for a server command; calling it advances the server address
     * pointer through getHost.
     */
    public static Bundle createBundle(Context context, String command) {
        Bundle bundle = new Bundle();
        bundle.putString("host", getHost(context));
        CalldoradoApplication cda = CalldoradoApplication.getInstance(context.getApplicationContext());
        String clid = cda.getConfigs().getClientConfig().getGuid();
        // A null, "0" or "bx-" prefixed guid counts as no registered id: the initial guid is used
        // instead and identity fields for the package, app and account are added.
        if (clid == null || "0".equals(clid) || clid.startsWith("bx-")) {
            clid = cda.getConfigs().getClientConfig().getGuidInit();
            Logger.logDebug(TAG, "createBundle CLID (guid) = " + clid);
            bundle.putString("package", cda.getConfigs().getClientConfig().getImpersonatedPackage());
            bundle.putString("am", cda.getAppModel());
            bundle.putString("av", cda.getAppVersion());
            bundle.putString("diid", cda.getConfigs().getClientConfig().getSdkKey());
            bundle.putString("acid", cda.getConfigs().getClientConfig().getAccountId());
            bundle.putString("name", AppUtils.getHostAppName(context));
            bundle.putInt("api-level", cda.getApiLevel());

        }

        // clid here may be the initial guid chosen above.
        bundle.putString("clid", clid);
        bundle.putString("bnid", cda.getBnid());
        // Without package info the server receives "0" as pkid.
        if (cda.getConfigs().getHostAppConfig().getPackageInfo() != null) {
            bundle.putString("pkid", cda.getConfigs().getHostAppConfig().getPackageInfo().getPkid());
        } else {
            bundle.putString("pkid", "0");
        }
        bundle.putString("sdks", "com.google.android.gms:play-services-ads:22.1.0,com.facebook.android:audience-network-sdk:6.12.0,com.applovin:applovin-sdk:11.9.0");
        bundle.putString("apid", cda.getConfigs().getClientConfig().getAppId());
        bundle.putString("rseq", cda.getConfigs().getCommunicationConfig().nextRseq());
        bundle.putString("adid", cda.getConfigs().getCommunicationConfig().getAdidString());
        Logger.logDebug(TAG, "sending to server adid or cdoid " + cda.getConfigs().getCommunicationConfig().getAdidString());
        bundle.putString("advid", cda.getConfigs().getAdConfig().getAdvertisingId());
        bundle.putString("bpid", cda.getAdContainer().getBpid());
        bundle.putBoolean("addt", cda.getConfigs().getCommunicationConfig().isCfgBannerTesting());
        bundle.putString("said", cda.getConfigs().getCommunicationConfig().getServerAddressId());
        // premium is the inverse of the show-ads setting.
        bundle.putBoolean("premium", !cda.getConfigs().getAdConfig().isShowAds());
        bundle.putString("suid", cda.getConfigs().getCommunicationConfig().getBillingInfoString());
        bundle.putString("fuid", cda.getConfigs().getAftercallConfig().getFollowUpLists().getFuid());
        bundle.putString("taid", cda.getTargetingStore().getTargetingId());
        bundle.putString("mcc", cda.getMcc(context.getApplicationContext()));
        bundle.putString("mnc", cda.getMnc(context.getApplicationContext()));
        bundle.putString("command", command);
        bundle.putString("spid", cda.getScreenPriorityManager().getScreenPrioId());
        // The setting state is sent only when the client and server state ids differ and clid is
        // longer than three characters without the "bx-" prefix; resumeUpgrade increments cstid,
        // which makes the ids differ.
        if (cda.getConfigs().getCommunicationConfig().getCstid() != cda.getConfigs().getCommunicationConfig().getSstid() && clid != null && clid.length() > 3 && !clid.substring(0, 3).equals("bx-")) {
            ClidState clidState = new ClidState();
            clidState.setCstId(cda.getConfigs().getCommunicationConfig().getCstid());
            clidState.setClid(clid);
            clidState.setActive(true);
            clidState.setScreen(cda.getConfigs().getHostAppConfig().getSettings());
            bundle.putString("setting", ClidState.toJson(clidState).toString());
        }

        // A change list is sent when its cclid differs from the server's sclid, and the
        // packageRemovedOrCleared preference is set at the same time, before any reply arrives.
        if (cda.getConfigs().getHostAppConfig().getChangeList() != null && cda.getConfigs().getHostAppConfig().getChangeList().getCclid() != cda.getConfigs().getCommunicationConfig().getSclid()) {
            bundle.putString("changelist", ClientPackages.toJson(cda.getConfigs().getHostAppConfig().getChangeList()).toString());
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("packageRemovedOrCleared", true).apply();
        }

        XMLAttributes xmlAttribs = XMLAttributes.getInstance(context);
        // Defaults to "0" when no XMLAttributes instance is available.
        String xlid = "0";
        if (xmlAttribs != null) {
            xlid = xmlAttribs.getXlid();
        }
        bundle.putString("xlid", xlid);

        // Parallel lists: the name and version at the same index belong to the same targeting
        // list; both stay empty when no name lists are stored.
        ArrayList<String> listNames = new ArrayList<>();
        ArrayList<String> listVersions = new ArrayList<>();


        ItemList nameLists = cda.getTargetingStore().getNameLists();


        if (nameLists != null) {

            for (TargetingNameList nameList : nameLists.getItems()) {
                listNames.add(nameList.getName());
                listVersions.add(nameList.getVersion());
            }

        }
        bundle.putStringArrayList("list_names", listNames);

        bundle.putStringArrayList("list_vers", listVersions);

        bundle.putString("store_id", cda.getConfigs().getClientConfig().getStoreId());

        // Until the referral is marked sent, each bundle carries it, re-puts av and api-level
        // (overwriting any values set earlier) and adds the app version.
        if (!cda.getConfigs().getCommunicationConfig().isGooglePlayReferralSent()) {


            bundle.putString("google_referral", cda.getConfigs().getCommunicationConfig().getGooglePlayReferral());
            bundle.putString("av", cda.getAppVersion());
            bundle.putInt("api-level", cda.getApiLevel());
            // This call sets the app-version-sent flag, so the check below adds nothing more
            // unless the call failed.
            addAppVersionToBundle(bundle, context);
        }

        if (cda.getConfigs().getAdConfig().getExternalAdUnitId() != null) {
            bundle.putString("externalAdUnitId", cda.getConfigs().getAdConfig().getExternalAdUnitId());
        }

        if (cda.getConfigs().getCommunicationConfig().getDistributionPartnerId() != null) {
            bundle.putString("distributionPartnerId", cda.getConfigs().getCommunicationConfig().getDistributionPartnerId());
        }

        // Included only while the campaign id exists and has not been confirmed;
        // setValuesForSuccessfullResponse sets the confirmation.
        if (cda.getConfigs().getCommunicationConfig().getTenjinCampaignId() != null && !cda.getConfigs().getCommunicationConfig().isTenjinCampaignIdSent()) {
            bundle.putString("tenjinCampaignId", cda.getConfigs().getCommunicationConfig().getTenjinCampaignId());
        }

        if (!cda.getConfigs().getCommunicationConfig().isAppVersionSent()) {
            addAppVersionToBundle(bundle, context);
        }

        return bundle;
    }

    /**
     * Marks the app version as sent when the bundle is built, not when the server answers; any
     * exception is printed and swallowed, leaving the flag unset so the next bundle retries.
     */
    private static void addAppVersionToBundle(Bundle bundle, Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appVersionName = pInfo.versionName;
            int appVersionCode = pInfo.versionCode;
            bundle.putString("appVersionName", appVersionName);
            bundle.putInt("appVersionCode", appVersionCode);
            // Remember that the app version has been sent
            CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setAppVersionSent(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a "config" bundle, adds the caller as "from" and hands the Intent to the
     * communication worker; failures to start the worker are printed and ignored.
     */
    public static void configRequest(Context context, String from) {
        Logger.logDebug(TAG, "configRequest from: " + from);
        final Intent serviceIntent = new Intent();
        serviceIntent.putExtras(createBundle(context, "config"));
        serviceIntent.putExtra("from", from);
        try {
            CalldoradoCommunicationWorker.Companion.startWorker(context, serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does anything only before the handshake: resets cstid to 0, requests config tagged "install"
     * and starts SDK loading; with the handshake done it only logs.
     */
    public static void resumeInit(final Context context, Intent intent) {
        CalldoradoApplication cda = CalldoradoApplication.getInstance(context.getApplicationContext());
        Configs configs = cda.getConfigs();
        if (!configs.getClientConfig().isSrvHandshakeEnabled()) {
            configs.getCommunicationConfig().setCstid(0);
            configRequest(context, "install");
            CalldoradoEventsManager.getInstance().startLoadingSDK();
            Logger.logDebug(TAG, "handshake is false");
        } else {
            Logger.logDebug(TAG, "handshake is true");
        }
    }

    /**
     * Increments cstid so createBundle includes the setting state, marks an upgrade as pending and
     * sends a config request tagged "update"; ad load type 4 also schedules the ad loading job.
     */
    public static void resumeUpgrade(Context context) {
        CalldoradoApplication cda = CalldoradoApplication.getInstance(context.getApplicationContext());
        Configs configs = cda.getConfigs();
        configs.getCommunicationConfig().setCstid(configs.getCommunicationConfig().getCstid() + 1);
        configs.getCommunicationConfig().setUpgradePending(true);
        configRequest(context, "update");
        if (configs.getAdConfig().getLoadType() == 4) {
            com.calldorado.ad.AdLoadingJobService.scheduleAdLoadingJob(context, "UPGRADE_INTENT");
        }
    }

    /**
     * Confirms the campaign id only when the server response contains "tenjin-campaign-id"; null
     * context or response leaves the flag unchanged.
     */
    public static void setValuesForSuccessfullResponse(Context context, JSONObject command) {
        if (context != null && command != null && command.has("tenjin-campaign-id")) {
            CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setTenjinCampaignIdSent(true);
        }
    }

    /**
     * Returns early only when a guid exists and the handshake is enabled; otherwise checks the
     * referrer first and starts the init service whatever the referral response is.
     */
    public static void tryHandshakeAgainIfMissing(final Context context, final String from) {
        CalldoradoApplication cda = CalldoradoApplication.getInstance(context);
        Configs configs = cda.getConfigs();
        if (!TextUtils.isEmpty(configs.getClientConfig().getGuid()) && configs.getClientConfig().isSrvHandshakeEnabled()) {
            return;
        }
        Logger.logDebug(TAG, "tryHandshakeAgainIfMissing from " + from);
        //Make sure referrer is checked for first handshake
        CampaignUtil.checkReferrer(context, new CampaignUtil.ReferralListener() {
            @Override
            public void onReferralResponse(String referralResponse) {
                CalldoradoPermissionHandler.startInitService(context, UpgradeUtil.TAG);
            }
        });
    }

    /**
     * Does nothing unless stats are enabled; reports the number of events in the local stats
     * database as a custom number tagged "local_db_event_count".
     */
    private static void logNumberOfStats(Context context) {
        CalldoradoApplication cda = CalldoradoApplication.getInstance(context);
        Configs configs = cda.getConfigs();
        if (configs.getCommunicationConfig().isStatsEnabled()) {
            String appVersion = null;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Concatenation with "" turns a null version name into the text "null"; a failed
                // lookup leaves appVersion null.
                appVersion = "" + pInfo.versionName;
                Logger.logDebug(TAG, "appVersion = " + appVersion);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String appId = null;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                appId = "" + pInfo.packageName;
                Logger.logDebug(TAG, "appId = " + appId);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            //log the number of stats collected in a local field "local_db_event_count"

            AdInfo adInfo = new AdInfo("cdo", "local_db_event_count", null, null, null, 0);
            int totalNumberOfExistingStats = StatsDatabase.getInstance(context).getEventCount();
            Logger.logDebug(TAG, "totalNumberOfExistingStats: " + totalNumberOfExistingStats);

            adInfo.setCustomNumber(totalNumberOfExistingStats);

            // The MCC string is parsed into an Integer for the report, together with the guid, SDK
            // version and the app values read above.
            CustomAdReport customAdReport = new CustomAdReport(configs.getClientConfig().getGuid(), cda.getVersionName(), appVersion, adInfo, Integer.valueOf(cda.getMcc(context)), appId);
            ReportingClient.saveAndDispatch(context, customAdReport);
        }
    }

    /**
     * Stores the version code and returns false only when it is strictly greater than the last
     * stored one; e.g. stored 10 and current 11 stores 11 and returns false, and a second call for
     * 11 returns true. A failed lookup leaves versionCode at 0, which counts as a duplicate unless
     * the stored value is negative.
     */
    public static boolean isDuplicateUpgrade(Context context) {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getConfigs().getClientConfig();
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
            Logger.logDebug(TAG, "isDuplicateUpgrade versionCode = " + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionCode > clientConfig.getLastUpgradeVersion()) {
            clientConfig.setLastUpgradeVersion(versionCode);
            return false;
        }
        return true;
    }
}
