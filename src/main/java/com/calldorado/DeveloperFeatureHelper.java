/*
 * Gives the host app static entry points into the SDK: nearly every method looks up
 * CalldoradoApplication.getInstance(context) and reads or writes its Configs, its local databases
 * or its color and icon customization objects. A search goes from startSearch to performSearch,
 * which either builds a local contact Search and stores it in the WIC or communication config, or
 * hands the raw number to ManualSearchManager and SearchReceiverWorker for a server lookup;
 * showLastCallScreen reuses that path when no stored search exists. Blocking helpers write
 * BlockDbHandler entries and WhitelistDbHandler rules, and executeBlockAction later hangs up or
 * mutes according to the stored block method. The other methods persist consent, targeting,
 * settings toggles, colors, icons, branding and dark mode. The only mutable static state is
 * dependencyError, which verifyDependency writes and checkDependencies reads right after each
 * call.
 */
package com.calldorado;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.CallController;
import app.core.CallInfo;
import app.core.ConfigSender;
import app.core.TargetingHelper;
import app.core.DemographicProfile;
import app.core.IconCustomization;
import core.LocalizedStrings;
import app.core.Logger;
import app.core.ManualSearchManager;
import app.core.PermissionHelper;
import app.core.PhoneState;
import app.core.SettingsBroadcastHandler;
import app.core.SettingsHandler;
import app.core.WhitelistDbHandler;

import com.calldorado.blocking.BlockDbHandler;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.configs.Configs;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.configs.FeatureConfig;
import com.calldorado.receivers.chain.SearchReceiverWorker;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.search.manual_search.LoadingActivity;
import com.calldorado.services.GoogleSyncService;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.third_party.CalldoradoThirdPartyAsync;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;
import com.calldorado.util.third_party.ThirdPartyListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Has only static members and keeps no instance state, so every call works on the application-wide
 * singletons reached through the passed Context.
 */
public class DeveloperFeatureHelper {

    /**
     * Used as the log tag and also appended to the label strings handed to setContact, setSearch
     * and sendConfigRequest; the targeting and account-id errors log under their own literal tags
     * instead.
     */
    private static final String TAG = "fKW";

    /**
     * Builds two things from the map: the conjunction of the EULA and privacy flags, passed to
     * acceptCalldorado, and a comma-terminated list of the accepted names, passed to
     * acceptConditions. For example {EULA=true, PRIVACY_POLICY=false} gives acceptConditions false
     * and the string "eula,". With both true the string is "eula,privacy," or "privacy,eula,",
     * depending on the map's iteration order. Keys other than these two are ignored. A stats event
     * is broadcast after both writes.
     */
    protected static void applyConditions(Context context, Map<Calldorado.Condition, Boolean> conditions) {
        boolean eulaAccepted = false;
        boolean privacyAccepted = false;
        String acceptedConditions = "";
        // A null or empty map leaves both flags false and the string empty, so the calls below
        // still run, with false and "".
        if (conditions == null || conditions.isEmpty()) {

        } else {
            for (Map.Entry<Calldorado.Condition, Boolean> entry : conditions.entrySet()) {
                if (entry.getKey() == Calldorado.Condition.EULA) {
                    eulaAccepted = entry.getValue();
                    if (eulaAccepted) {
                        acceptedConditions += "eula" + ",";
                    }
                }
                if (entry.getKey() == Calldorado.Condition.PRIVACY_POLICY) {
                    privacyAccepted = entry.getValue();
                    if (privacyAccepted) {
                        acceptedConditions += "privacy" + ",";
                    }
                }
            }
        }

        // Consent counts only when both conditions are true. A map that contains only one of the
        // keys leaves the other flag false.
        boolean acceptConditions = eulaAccepted && privacyAccepted;
        PermissionsUtil.acceptCalldorado(context, acceptConditions, false);
        // getConditions and hasAcceptedConditions test the permissions config with
        // contains("eula") and contains("privacy"), so the order of the names in this string does
        // not matter to them.
        PermissionsUtil.acceptConditions(context, acceptedConditions);
        StatsReceiver.broadcastStats(context, "On conditions accepted", null);
    }

    /**
     * Returns an empty map when the stored conditions string is null. Otherwise both keys are
     * always present, each true only if its name occurs as a substring. For example "eula," yields
     * EULA=true and PRIVACY_POLICY=false.
     */
    protected static Map<Calldorado.Condition, Boolean> getConditions(Context context) {
        Map<Calldorado.Condition, Boolean> conditions = new HashMap<>();

        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        if (configs.getPermissionsConfig().getAcceptedConditions() != null) {
            conditions.put(Calldorado.Condition.EULA, configs.getPermissionsConfig().getAcceptedConditions().contains("eula"));
            conditions.put(Calldorado.Condition.PRIVACY_POLICY, configs.getPermissionsConfig().getAcceptedConditions().contains("privacy"));
        }

        return conditions;
    }

    /**
     * True only when the stored string contains both "eula" and "privacy"; a null string gives
     * false.
     */
    public static boolean hasAcceptedConditions(Context context) {
        boolean accepted = false;
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        if (configs.getPermissionsConfig().getAcceptedConditions() != null) {
            accepted =
                    configs.getPermissionsConfig().getAcceptedConditions().contains("eula") &&
                            configs.getPermissionsConfig().getAcceptedConditions().contains("privacy");
        }

        return accepted;
    }

    /**
     * Writes the flag straight to the host app config; nothing else is notified here.
     */
    protected static void setCallerIdEnabled(Context context, boolean enabled) {
        CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().setCallerIdEnabled(enabled);
    }

    /**
     * The birth-date and gender checks only log errors; the values are saved unchanged whether or
     * not they pass. For example gender "Male" fails the exact, case-sensitive comparison with
     * "male" and "female", an error is logged, and "Male" is still stored. Keys missing from the
     * map leave the matching profile field null. The profile is saved under the group name
     * "developer".
     */
    protected static void setTargeting(Context context, HashMap<Calldorado.TargetingOption, String> targeting) {
        if (targeting.get(Calldorado.TargetingOption.BirthDate) != null) {
            if (TargetingHelper.parseDate(targeting.get(Calldorado.TargetingOption.BirthDate)) == null) {
                Logger.logError("CDO targeting", "Birthday cannot be parsed into a Calendar object. Please review the format of the birthday parameter");
            }
        }
        if (targeting.get(Calldorado.TargetingOption.Gender) != null && !targeting.get(Calldorado.TargetingOption.Gender).equals("male") && !targeting.get(Calldorado.TargetingOption.Gender).equals("female")) {
            Logger.logError("CDO targeting", "Gender has to be either 'male' or 'female'. Please review the format of the gender parameter");
        }

        DemographicProfile profile = new DemographicProfile();
        profile.birthDate = targeting.get(Calldorado.TargetingOption.BirthDate);
        profile.gender = targeting.get(Calldorado.TargetingOption.Gender);
        profile.education = targeting.get(Calldorado.TargetingOption.Education);
        profile.maritalStatus = targeting.get(Calldorado.TargetingOption.MaritalStatus);
        profile.householdIncome = targeting.get(Calldorado.TargetingOption.HouseholdIncome);
        profile.parentalStatus = targeting.get(Calldorado.TargetingOption.ParentalStatus);
        profile.interests = targeting.get(Calldorado.TargetingOption.Interests);

        CalldoradoApplication.getInstance(context).getTargetingStore().saveTargetingGroup(profile, "developer");
    }

    protected static void openSettings(final Activity activity) {
        boolean hasInterstitialOnSettingsEnter = false;
        // Any failure while reading the ad zone list, such as a missing container, leaves the flag
        // false and falls through to the no-history case below.
        try {
            hasInterstitialOnSettingsEnter = CalldoradoApplication.getInstance(activity).getAdContainer().getAdZoneList().containsId(
                    "settings_enter_interstitial"
            );
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }

        Intent settingsIntent = new Intent(activity, SettingsActivity.class);
        settingsIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
        // With FLAG_ACTIVITY_NO_HISTORY the settings activity is finished as soon as the user
        // leaves it. The flag is therefore added only when no "settings_enter_interstitial" zone
        // exists; when that zone is configured, the activity stays in the back stack.
        if (!hasInterstitialOnSettingsEnter) {
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        Logger.logDebug(TAG, "hasInterstitialOnSettingsEnter=" + hasInterstitialOnSettingsEnter + ", flags: " + settingsIntent.getFlags());
        // Copies the caller's "reactivation" extra, defaulting to false, so SettingsActivity sees
        // the same value the opening activity received.
        settingsIntent.putExtra("reactivation", activity.getIntent().getBooleanExtra("reactivation", false));
        activity.startActivity(settingsIntent);

    }

    /**
     * Sends no system broadcast: it packs the flags into an Intent and passes it straight to
     * SettingsBroadcastHandler.handleSettingsIntent. Some keys differ from the parameter names:
     * noAnswer becomes "redial", realtimeCallerId becomes "wic", unknownCall becomes
     * "unknown_caller", yourLocation becomes "location_enabled". The handler reads these keys, so
     * they must stay in step with it.
     */
    protected static void sendSettingsBroadcast(
            Context context,
            boolean realtimeCallerId,
            boolean realtimeCallerIdContacts,
            boolean noAnswer,
            boolean noAnswerContacts,
            boolean missedCall,
            boolean missedCallContacts,
            boolean completedCall,
            boolean completedCallContacts,
            boolean unknownCall,
            boolean yourLocation,
            boolean tutorials,
            boolean notifications) {

        Intent intent = new Intent();
        intent.putExtra("wic", realtimeCallerId);
        intent.putExtra("wic_in_contacts", realtimeCallerIdContacts);
        intent.putExtra("redial", noAnswer);
        intent.putExtra("redial_in_contacts", noAnswerContacts);
        intent.putExtra("missed_call", missedCall);
        intent.putExtra("missed_call_in_contacts", missedCallContacts);
        intent.putExtra("completed_call", completedCall);
        intent.putExtra("completed_call_in_contacts", completedCallContacts);
        intent.putExtra("unknown_caller", unknownCall);
        intent.putExtra("location_enabled", yourLocation);
        intent.putExtra("tutorials_enabled", tutorials);
        Logger.logDebug(TAG, "notification = " + notifications);
        intent.putExtra("notifications_enabled", notifications);
        // Restricts the intent to the host's own package.
        intent.setPackage(context.getApplicationContext().getPackageName());
        SettingsBroadcastHandler.handleSettingsIntent(context, intent);
    }

    /**
     * A null bundle changes nothing. The ad unit id and distribution partner id are written only
     * when present.
     */
    protected static void applyBundleConfig(Context context, Bundle bundle) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        if (bundle != null) {
            if (bundle.getString("adUnitId") != null) {
                configs.getAdConfig().setExternalAdUnitId(bundle.getString("adUnitId"));
            }
            if (bundle.getString("distributionPartnerId") != null) {
                configs.getCommunicationConfig().setDistributionPartnerId(bundle.getString("distributionPartnerId"));
            }
            // The language is written whenever the bundle is non-null, so a bundle without
            // "language" passes null to setLanguage.
            configs.getClientConfig().setLanguage(bundle.getString("language"));
        }
    }

    /**
     * The steps run in a fixed order: input validation, resetting ContactApi's contact with a TAG
     * label, the handshake check, then the search. Nothing is started when the number has input
     * errors, and the search runs only after the server handshake is enabled.
     */
    public static void startSearch(final Context context, CDOPhoneNumber phoneNumber, final CDOSearchProcessListener searchProcessListener, boolean wic) {
        if (TelephonyUtil.hasInputErrors(phoneNumber, searchProcessListener)) {
            Logger.logError(TAG, "Phone input errors");
            return;
        }

        ContactApi.getApi().setContact(null, false, TAG + " search()");
        final Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        // Searches run only after the handshake. Otherwise an error is logged and the listener, if
        // any, is told the search failed.
        if (configs.getClientConfig().isSrvHandshakeEnabled()) {
            Logger.logInfo(TAG, "Starting search - handshake ok");
            // Set before performSearch, so it is already in the communication config when either
            // search path reads it.
            configs.getCommunicationConfig().setBypassActionRec(true);
            performSearch(configs, phoneNumber, context, searchProcessListener, wic);
        } else {
            Logger.logError(TAG, "Not starting search - handshake not performed");
            try {
                // The exception only carries the message "Please initialize before searching" to
                // the listener; with no listener the log line above is the only trace.
                throw new RuntimeException("Please initialize before searching");
            } catch (RuntimeException e) {
                if (searchProcessListener != null) {
                    searchProcessListener.onSearchFailed(e.getMessage());
                }
            }
        }
    }


    /**
     * Checks the per-minute throttle first. With WRITE_CONTACTS granted it tries to build a local
     * Search from the device contacts. When that yields null, whether from a missing permission or
     * no match in createFromContact, the number goes to the server search through
     * SearchReceiverWorker. Without a listener, progress is shown by LoadingActivity. With a
     * listener, ManualSearchManager reports to it. The wic flag decides which config receives a
     * local result and whether PhoneState is updated.
     */
    private static void performSearch(
            Configs configs,
            CDOPhoneNumber phoneNumber,
            Context context,
            CDOSearchProcessListener searchProcessListener,
            boolean wic) {
        if (configs.getCommunicationConfig().canSearchNow()) {
            Search contactSearch = null;
            if (PermissionHelper.hasPermission(context, Manifest.permission.WRITE_CONTACTS)) {
                boolean isContact = false;
                String useThisNumber = phoneNumber.getPhoneNumber();
                Contact contact = null;
                String cleanNumber = "";
                // If splitPhoneNumber returns null, indexing numberParts[0] throws a
                // NullPointerException, which is caught here. cleanNumber then stays "" and
                // contact stays null, so the raw-number fallback below is used.
                try {
                    String[] numberParts = TelephonyUtil.splitPhoneNumber(
                            context,
                            phoneNumber.getPhoneNumber());
                    cleanNumber = numberParts[0];
                    Logger.logDebug(TAG, "cleanNumber = " + cleanNumber);
                    contact = ContactApi.getApi().getContact(
                            context,
                            cleanNumber);
                } catch (NullPointerException e) {
                }
                // A contact without a non-empty lookup key counts as no match. Only a match on the
                // clean number makes useThisNumber the clean number; otherwise the raw input
                // number is passed on. The raw-number lookup only decides isContact.
                if (contact == null || contact.getLookupKey() == null || contact.getLookupKey().isEmpty()) {
                    Contact rawNumberContact = ContactApi.getApi().getContact(
                            context,
                            phoneNumber.getPhoneNumber());
                    isContact = !(rawNumberContact == null || rawNumberContact.getLookupKey() == null || rawNumberContact.getLookupKey().isEmpty());
                } else {
                    isContact = true;
                    useThisNumber = cleanNumber;
                }
                Logger.logDebug(TAG, "isContact = " + isContact);
                // Receives both the clean number, which may be "" after a failed split, and the
                // chosen number. A null return sends control to the server-search branch below.
                contactSearch = Search.createFromContact(context, cleanNumber, useThisNumber, wic);
            }

            if (contactSearch == null) {
                Logger.logDebug(TAG, "contactSearch==null making a serversearch");
                if (searchProcessListener == null) {
                    Logger.logDebug(TAG, "searchProcessListener is null");
                    // Start loading activity
                    Intent intent = new Intent(context, LoadingActivity.class);
                    intent.putExtra("LOCAL_CONTACT", false);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    ManualSearchManager.getInstance(context).setSearchProcessListener(searchProcessListener);
                }

                // The manager receives the raw input number. PhoneState is updated only for
                // non-wic searches, so a wic search does not replace the number of the current
                // call.
                ManualSearchManager.getInstance(context).setSearchNumber(phoneNumber.getPhoneNumber());
                if(!wic) {
                    CalldoradoApplication.getInstance(context).getPhoneState().setPhoneNumber(phoneNumber.getPhoneNumber());
                }
                // Enqueues the actual lookup as background work, passing the raw number with the
                // flags false and true and the wic flag.
                SearchReceiverWorker.enqueueSearchWork(context,
                        phoneNumber.getPhoneNumber(), false, true, wic);

            } else {
                Logger.logDebug(TAG, "contactSearch=" + contactSearch.toString());
                // A wic search stores its result in the WIC config; any other goes to the
                // communication config. showLastCallScreen reads the communication config, so only
                // non-wic results are found there.
                if (wic) {
                    CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().setSearch(
                            contactSearch, TAG + " 1");
                } else {
                    CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setSearch(
                            contactSearch, TAG + " 2");
                }

                Search.notifySearchUpdate(context);
                // Only non-wic searches fill call details from the call log and set the formatted
                // number, both taken from the Search just built.
                if (!wic) {
                    CallController.getInstance(context).readCallDetailsFromLog(Search.getPhoneNumber(contactSearch), Search.getName(contactSearch));

                    CalldoradoApplication.getInstance(context).getPhoneState().setFormattedNumber(Search.getPhoneNumber(contactSearch));
                }

                if (searchProcessListener == null) {
                    // Start loading activity
                    Intent intent = new Intent(context, LoadingActivity.class);
                    // LOCAL_CONTACT=true tells LoadingActivity that the result is already stored
                    // locally.
                    intent.putExtra("LOCAL_CONTACT", true);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // The listener is registered before notifySearchSent and handleSearchSuccess
                    // so that both reach it. Both run synchronously here, since no network request
                    // is involved.
                    ManualSearchManager.getInstance(context).setSearchProcessListener(searchProcessListener);
                    ManualSearchManager.getInstance(context).notifySearchSent();
                    ManualSearchManager.getInstance(context).handleSearchSuccess(wic);

                }

            }
        } else {
            try {
                // The exception only prints a stack trace carrying the configured throttle. The
                // listener receives the fixed code "ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED", not
                // this message.
                throw new Exception("Search too fast - limited to " + configs.getCommunicationConfig().getSearchThrottle() + " a minute.");
            } catch (Exception e) {
                e.printStackTrace();
                if (searchProcessListener != null) {
                    searchProcessListener.onSearchFailed("ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED");
                }
            }
        }
    }

    // Runs the account id and dependency checks
    public static void runStartupChecks(Context context) {
        // Neither check throws to the caller: both only log, so startup continues even when ids or
        // dependencies are missing.
        checkAccountIds(context);
        checkDependencies(context);

    }

    /**
     * Only logs: an error naming the host app appears when either the account id or the app id is
     * null or empty. No value is changed.
     */
    private static void checkAccountIds(Context context) {
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        String accountId = app.getConfigs().getClientConfig().getAccountId();
        String appId = app.getConfigs().getClientConfig().getAppId();

        Logger.logDebug(TAG, "SoftCheck()" +
                "   accountId = " + accountId +
                ",      apId = " + appId);

        if (accountId == null || accountId.isEmpty() || appId == null || appId.isEmpty()) {
            Logger.logError("Calldorado", "Unless running " + AppUtils.getHostAppName(context) + " for the first time, please check Build.Gradle for having setup Calldorado IDs correctly.");
        }
    }

    /**
     * Holds the message from the most recent verifyDependency call. checkDependencies resets it at
     * the start and reads it right after each failed verification.
     */
    private static String dependencyError = "";

    private static void checkDependencies(Context context) {
        dependencyError = "";
        // A fixed list of group:artifact:version coordinates, split on commas into three entries.
        String DEPENDENCY_LIST_GRADLE = "com.google.android.gms:play-services-ads:22.1.0,com.facebook.android:audience-network-sdk:6.12.0,com.applovin:applovin-sdk:11.9.0";
        List<String> dependencyList = Arrays.asList(DEPENDENCY_LIST_GRADLE.split(","));

        ArrayList<String> newList = new ArrayList<>();
        newList.addAll(dependencyList);

        Logger.logDebug(TAG, "dependencyList.size() = " + newList.size() +
                ",     dependencyList = " + newList.toString());

        for (String dependency : newList) {
            String version = "";
            if (dependency != null && dependency.contains(":")) {
                // The version keeps everything from the last colon on, including the colon.
                version = dependency.substring(dependency.lastIndexOf(":"));
            }

            // The ads and audience-network coordinates are reduced to the switch keys "dfp" and
            // "facebook". Any other entry keeps its full coordinate, reaches the default case in
            // verifyDependency and counts as verified. So the third entry never produces an error.
            String name = dependency;
            if (name.startsWith("facebook") || name.startsWith("com.facebook.android:audience-network-sdk")) {
                name = "facebook";
            } else if (name.startsWith("dfp") || name.startsWith("com.google.android.gms:play-services-ads")) {
                name = "dfp";
            }

            Logger.logDebug(TAG, "dependency name = " + name);

            // On failure the message is logged. The exception is thrown and caught at once, so the
            // loop still checks the remaining entries.
            boolean dependencyVerified = verifyDependency(name, version);
            if (!dependencyVerified) {
                Logger.logError(TAG, "Exception thrown: " + dependencyError);
                try {
                    throw new RuntimeException(dependencyError);
                } catch (final Exception e) {

                }
            }
        }
    }

    /**
     * Writes dependencyError before checking, even if the class is then found. For "dfp" with
     * version ":1.0" the message ends with "compile
     * 'com.google.android.gms:play-services-ads:1.0'". The version keeps its leading colon, which
     * joins it to the artifact name. Unknown names return true and leave an explanatory message.
     */
    private static boolean verifyDependency(String dependencyName, String version) {
        boolean result = false;
        String errorPrefix = "Missing dependency discovered. Please add following dependency to Gradle file: ";
        String className = "";

        switch (dependencyName) {
            case "dfp":
                className = "com.google.android.gms.ads.admanager.AdManagerAdView";
                dependencyError = errorPrefix + "compile 'com.google.android.gms:play-services-ads" + version + "'";
                result = isClassAvailable(className, dependencyName);
                break;
            case "facebook":
                className = "com.facebook.ads.NativeAd";
                dependencyError = errorPrefix + "compile 'com.facebook.android:audience-network-sdk" + version + "'";
                result = isClassAvailable(className, dependencyName);
                break;
            default:
                dependencyError = "Unknown dependency. A case for this particular dependency should be set up by the Calldorado team. Provider = " + dependencyName;
                result = true;
                break;
        }

        return result;
    }

    /**
     * Class.forName loads and initializes the class. ClassNotFoundException is an Exception and is
     * caught, so a missing library gives false rather than a crash.
     */
    private static boolean isClassAvailable(String className, String provider) {

        try {
            Logger.logDebug(TAG, "Testing for dependency: " + provider + " by checking presence of class: " + className);
            Class.forName(className);
            return true;
        } catch (Exception e) {
            Logger.logDebug(TAG, "Failed to find local class: " + className);
            return false;
        }

    }

    /**
     * Below Android Q the flags are stored directly. Passing "whiteblacklist" sets the
     * white/blacklist flag; any other name, including null, is stored as the host block activity.
     * From Q on, RoleManager, added in API 29, is used: the state is stored only when the
     * call-screening role exists and is held by the app. Otherwise only a debug line is logged and
     * the request has no effect.
     */
    protected static void setCallBlocking(Context context, boolean state, String activityName) {
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            app.getConfigs().getFeaturesConfig().setBlockingActivated(state);
            if (activityName != null && activityName.equals("whiteblacklist")) {
                app.getConfigs().getFeaturesConfig().setWhiteBlacklistBlockingActivated(state);
            } else {
                app.getConfigs().getFeaturesConfig().setHostAppBlockActivity(activityName);
            }
        } else {
            RoleManager roleMgr = context.getSystemService(RoleManager.class);

            if (roleMgr.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) {
                if (roleMgr.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
                    app.getConfigs().getFeaturesConfig().setCallScreeningBlockingActivated(state);
                } else {
                    Logger.logDebug(TAG, "activateCallBlocking: you need to accept Call Screen Role to enable call blocking on this device");
                }
            }
        }
    }

    /**
     * Returns {"", ""} when splitPhoneNumber returns null, so callers such as isNumberBlocked
     * always get a two-element array instead of null.
     */
    protected static String[] splitNumber(Context context, String number) {
        String[] numberParts = new String[]{"", ""};
        String[] splitResult = TelephonyUtil.splitPhoneNumber(context, number);
        if (splitResult != null) {
            numberParts = splitResult;
        }
        return numberParts;
    }

    protected static void blockNumber(Context context, String numberPrefix, String baseNumber, String name) {
        BlockDbHandler blockDbHandler = BlockDbHandler.getInstance(context);
        // Block entries use type 4 and prefix rules type 3. exists() is checked first so
        // repeated calls insert no duplicate. Failures are printed and never reported to the
        // caller.
        BlockObject blockObject = new BlockObject(numberPrefix, baseNumber, 4, name);
        try {
            if (!blockDbHandler.exists(blockObject)) {
                blockDbHandler.insert(blockObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected static void unblockNumber(Context context, String numberPrefix, String baseNumber) {
        BlockDbHandler blockDbHandler = BlockDbHandler.getInstance(context);
        // Same constructor values as blockNumber apart from the name, so this describes the entry
        // inserted there.
        BlockObject blockObject = new BlockObject(numberPrefix, baseNumber, 4, null);
        try {
            if (blockDbHandler.exists(blockObject)) {
                Logger.logDebug(TAG, "Removing blocked number fro CDO");
                blockDbHandler.delete(blockObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same exists-then-insert pattern as blockNumber, so repeated calls add one entry;
     * the entry carries a null name.
     */
    protected static void blockNumbersStartingWith(Context context, String numberPrefix, String baseNumber) {
        BlockDbHandler blockDbHandler = BlockDbHandler.getInstance(context);
        BlockObject blockObject = new BlockObject(numberPrefix, baseNumber, 3, null);

        try {
            if (!blockDbHandler.exists(blockObject)) {
                blockDbHandler.insert(blockObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any block type other than Mute, null included, is stored as "HangUp". executeBlockAction
     * compares with "HangUp" exactly and treats every other value as mute, so these two strings
     * must stay in step.
     */
    protected static void setBlockMethod(Context context, Calldorado.BlockType blocktype) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        if (blocktype == Calldorado.BlockType.HangUp) {
            configs.getFeaturesConfig().setHowToBlock("HangUp");
        } else if (blocktype == Calldorado.BlockType.Mute) {
            configs.getFeaturesConfig().setHowToBlock("Mute");
        } else {
            configs.getFeaturesConfig().setHowToBlock("HangUp");
        }
    }

    protected static void setBlockInternationalNumbers(Context context, boolean state) {
        CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().setWillBlockInternationals(state);
    }

    protected static void setBlockHiddenNumbers(Context context, boolean state) {
        CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().setWillBlockHidden(state);
    }

    /**
     * The contacts-and-whitelist flag can be true only while block-all-but-whitelist is on. For
     * example (false, true) stores false for both flags.
     */
    protected static void setBlockingState(Context context, boolean blockAllActivated, boolean contactsActivated) {
        FeatureConfig featureConfig = CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig();
        featureConfig.setBlockAllButWhitelistActivated(blockAllActivated);
        if (blockAllActivated) {
            featureConfig.setBlockAllButContactsAndWhitelistActivated(contactsActivated);
        } else {
            featureConfig.setBlockAllButContactsAndWhitelistActivated(false);
        }
    }

    /**
     * Saves a type-4 CallInfo without first checking entryExists, so duplicate handling is left to
     * saveEntry. Exceptions are printed and not passed on.
     */
    protected static void addBlockRule(Context context, String number, String name, String note, boolean enabled, int state, int profileId) {
        WhitelistDbHandler whitelistDbHandler = WhitelistDbHandler.getInstance(context);
        CallInfo callInfo = new CallInfo(number, name, 4, note, enabled, state, profileId);

        try {
            whitelistDbHandler.saveEntry(callInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes only when entryExists matches a CallInfo built from these arguments, with a null
     * note; failures are printed and not reported.
     */
    protected static void removeBlockRule(Context context, String number, String name, boolean enabled, int count, int state) {
        WhitelistDbHandler whitelistDbHandler = WhitelistDbHandler.getInstance(context);
        CallInfo callInfo = new CallInfo(number, name, 4, null, enabled, count, state);
        try {
            if (whitelistDbHandler.entryExists(callInfo)) {
                Logger.logDebug(TAG, "Removing blocked number fro CDO");
                whitelistDbHandler.deleteEntry(callInfo);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splits the number first. An unparsable number becomes {"", ""}, and that pair is what
     * shouldBlockArray checks.
     */
    protected static boolean isNumberBlocked(Context context, String number) {
        String[] numberParts = splitNumber(context, number);
        BlockDbHandler blockDbHandler = BlockDbHandler.getInstance(context);
        return blockDbHandler.shouldBlockArray(numberParts);
    }

    /**
     * Formats each row as "id;name;number". Java string concatenation turns a null name into
     * "null", and a null number is written as "null" explicitly. For example id 7 with null name
     * and number "123" gives "7;null;123".
     */
    protected static ArrayList<String> getBlockedNumbers(Context context) {
        BlockDbHandler blockDbHandler = BlockDbHandler.getInstance(context);
        List<BlockObject> blockObjectList = blockDbHandler.getAll();

        ArrayList<String> stringList = new ArrayList<>();

        for (int i = 0; i < blockObjectList.size(); i++) {
            String entry = blockObjectList.get(i).getId() + ";" + blockObjectList.get(i).getName() + ";";
            if (blockObjectList.get(i).getNumber() == null) {
                entry += "null";
            } else {
                entry += blockObjectList.get(i).getNumber();
            }
            stringList.add(entry);
        }
        return stringList;
    }

    /**
     * Each rule becomes "title;number;note;enabled;count;state", with a null note written as
     * "null". For example title "t", number "555", null note, enabled, count 0, state 1 gives
     * "t;555;null;true;0;1".
     */
    protected static ArrayList<String> getBlockRules(Context context, int profileId) {
        WhitelistDbHandler whitelistDbHandler = WhitelistDbHandler.getInstance(context);
        List<CallInfo> list = whitelistDbHandler.getEntriesForProfile(profileId);

        ArrayList<String> stringList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            String entry = list.get(i).getTitle() + ";" + list.get(i).getPhoneNumber() + ";";
            if (list.get(i).getNote() == null) {
                entry += "null";
            } else {
                entry += list.get(i).getNote();
            }
            entry += ";";
            entry += list.get(i).isEnabled() + ";";
            entry += list.get(i).getCount() + ";";
            entry += "" + list.get(i).getState();

            stringList.add(entry);
        }
        return stringList;
    }


    protected static void setWhitelistActiveProfile(Context context, int profile) {
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        app.getConfigs().getFeaturesConfig().setWhitelistActiveProfile(profile);
    }

    protected static int getWhitelistActiveProfile(Context context) {
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        return app.getConfigs().getFeaturesConfig().getWhitelistActiveProfile();
    }

    /**
     * Removes every rule stored for the profile in one call; any failure is printed and not passed
     * on.
     */
    protected static void removeBlockRulesForProfile(Context context, int profileId) {
        WhitelistDbHandler whitelistDbHandler = WhitelistDbHandler.getInstance(context);
        try {
            whitelistDbHandler.deleteByProfile(profileId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the number in the second constructor slot, with the literal "100" in the first, type
     * 3 and enabled false. removeWhitelistRule builds its CallInfo with the same constructor
     * values.
     */
    protected static void addWhitelistRule(Context context, String number, String note, int count, int state) {
        WhitelistDbHandler whitelistDbHandler = WhitelistDbHandler.getInstance(context);
        CallInfo callInfo = new CallInfo("100", number, 3, note, false, count, state);
        try {
            whitelistDbHandler.saveEntry(callInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike removeBlockRule, calls deleteEntry without an entryExists check; what happens on no
     * match is up to the handler.
     */
    protected static void removeWhitelistRule(Context context, String number, String note, int count, int state) {
        WhitelistDbHandler whitelistDbHandler = WhitelistDbHandler.getInstance(context);
        CallInfo callInfo = new CallInfo("100", number, 3, note, false, count, state);
        try {
            whitelistDbHandler.deleteEntry(callInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes all fields straight to editEntry. Which row changes is decided by the handler, and
     * failures are only printed.
     */
    protected static void updateBlockRule(Context context, String newNumber, String name, String note, boolean enabled, int count, int state) {
        WhitelistDbHandler whitelistDbHandler = WhitelistDbHandler.getInstance(context);
        try {
            whitelistDbHandler.editEntry(newNumber, name, note, enabled, count, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless classic blocking or call-screening blocking is switched on.
     */
    protected static void executeBlockAction(Context context) {
        boolean isBlockEnabled = CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().isBlockingActivated();
        boolean isCallScreeningBlockEnabled = CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().isCallScreeningBlockingActivated();
        if (isBlockEnabled || isCallScreeningBlockEnabled) {
            CalldoradoApplication.getInstance(context).getPhoneState();
            CallController callController = CallController.getInstance(context);
            String blockMethod = CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getHowToBlock();
            Logger.logDebug(TAG, "blockMethod = " + blockMethod);
            // The constant is written first, so a null block method is not dereferenced and leads
            // to muting. Only the exact string "HangUp" ignores the call; any other value mutes
            // it.
            if ("HangUp".equals(blockMethod)) {
                callController.ignoreCall();
            } else {
                callController.muteCall(true);
            }
        }
    }

    public static String getVersionName(Context context) {
        return CalldoradoApplication.getInstance(context).getVersionName();
    }

    /**
     * Shows a two-button dialog with localized texts and the yes label in upper case. Yes
     * dismisses the dialog and broadcasts the "user_consent_revoked_by_user" stats event. No only
     * dismisses the dialog if it is still showing.
     */
    protected static void showDeleteDataDialog(final Activity activity) {
        CustomizationUtil.showMaterialDesignDialog(
                activity,
                LocalizedStrings.getInstance(activity).title,
                LocalizedStrings.getInstance(activity).message,
                LocalizedStrings.getInstance(activity).noText,
                LocalizedStrings.getInstance(activity).yesText.toUpperCase(),
                new CustomizationUtil.MaterialDialogListener() {
                    @Override
                    public void onButtonYes(Dialog dialog) {
                        Logger.logDebug(TAG, "callback yes on delete info dialog  = delete");

                        dialog.dismiss();
                        StatsReceiver.broadcastStats(activity, "user_consent_revoked_by_user", null);
                    }

                    @Override
                    public void onButtonNo(Dialog dialog) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Logger.logDebug(TAG, "callback no on delete info dialog  = cancel");
                    }
                }
        );
    }

    protected static boolean isShowAds(Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isShowAds();
    }

    protected static void openAdSettings(Activity activity) {
        IntentUtil.takeUserToGoogleAdSettings(activity);
    }

    /**
     * Every event sent here carries the "inapp" label.
     */
    protected static void broadcastInAppStats(Context context, String event) {
        StatsReceiver.broadcastStats(context, event, "inapp");
    }

    /**
     * Without READ_CONTACTS it requests four permissions and returns at once; the callback
     * re-enters only when READ_CONTACTS and READ_PHONE_STATE are both granted. With a stored
     * communication-config Search, the caller-id screen opens directly. Otherwise the number comes
     * from the newest call-log row when READ_CALL_LOG is granted, or from PhoneState when it is
     * not, and a new search starts through Calldorado.search.
     */
    public static final void showLastCallScreen(final Context context) {
        ContactApi.getApi().setContact(null, false, TAG + " showLastCallScreen()");
        final CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        Search contactSearch = app.getConfigs().getCommunicationConfig().getSearch();
        PhoneState phoneState = app.getPhoneState();
        String phoneNumber = phoneState.getPhoneNumber();
        Logger.logDebug(TAG, "phoneNumber 1 = " + phoneNumber);
        if (PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            permissions.add(Manifest.permission.CALL_PHONE);
            permissions.add(Manifest.permission.WRITE_CONTACTS);
            permissions.add(Manifest.permission.READ_CONTACTS);

            Calldorado.requestPermissions(context, permissions, false, new Calldorado.FullCallback() {
                @Override
                public void onInitDone(boolean permissionsDone, String[] permissionNames, int[] grantResults) {
                    // Re-entering only after both grants means the READ_CONTACTS check above
                    // passes on the second pass, so the request is not repeated. If either
                    // permission is refused, nothing further happens.
                    if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                            PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        showLastCallScreen(context);
                    }
                }
            });
            return;
        }

        boolean isContact = false;
        Contact contact = null;
        String[] numberParts = TelephonyUtil.splitPhoneNumber(context, phoneNumber);
        if (numberParts != null && numberParts.length > 0) {
            String cleanNumber = numberParts[0];
            Logger.logDebug(TAG, "cleanNumber = " + cleanNumber);
            contact = ContactApi.getApi().getContact(
                    context,
                    cleanNumber);
        }
        if (contact == null || contact.getLookupKey() == null || contact.getLookupKey().isEmpty()) {
            Contact rawNumberContact = ContactApi.getApi().getContact(
                    context,
                    phoneNumber);
            isContact = !(rawNumberContact == null || rawNumberContact.getLookupKey() == null || rawNumberContact.getLookupKey().isEmpty());
        } else {
            isContact = true;
        }
        int callType = phoneState.isIncomingCall() ? 2 : 3;

        Logger.logDebug(TAG, "isContact = " + isContact + " callType = " + callType);

        if (contactSearch != null) {
            startCallerIdActivity(context);
        } else {
            if (PermissionChecker.checkSelfPermission(
                    context,
                    Manifest.permission.READ_CALL_LOG)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without call-log access the number saved in PhoneState is the only source. An
                // empty or null number shows a toast instead of starting a search.
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    Calldorado.search(context, new CDOPhoneNumber(phoneNumber));
                } else {
                    Toast.makeText(context, "No information about last call available", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            Cursor cursor = null;

            try {
                // Only the number column is read, and sorting by DATE descending makes the first
                // row the most recent call. If the log is empty, phoneNumber keeps the PhoneState
                // value.
                String[] queryCols = { CallLog.Calls.NUMBER };


                cursor = context
                        .getApplicationContext()
                        .getContentResolver()
                        .query(CallLog.Calls.CONTENT_URI, queryCols, null, null, CallLog.Calls.DATE + " DESC");
                if (cursor != null) {
                    int numberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                    if (cursor.moveToFirst()) {
                        phoneNumber = cursor.getString(numberColumn);
                        Logger.logInfo(TAG, "phoneNumber 2 =" + phoneNumber);
                    }
                } else {
                    Logger.logWarning(TAG, "Cursor was null, not querying");
                }

            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                // The cursor is closed in finally, so it is released even when the query throws
                // SQLException.
                if (cursor != null) {
                    cursor.close();
                } else {
                    Logger.logWarning(TAG, "Cursor was null, not closing");
                }
            }
            Calldorado.search(context, new CDOPhoneNumber(phoneNumber));

        }
    }

    /**
     * Schedules ad loading unless the ad load type is 3, then starts CallerIdActivity only while
     * the phone is idle. During a call it broadcasts the "don't start" stats event instead. Any
     * exception from startActivity is printed and swallowed.
     */
    private static void startCallerIdActivity(final Context context) {
        final CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        if (app.getConfigs().getAdConfig().getLoadType() != 3) {
            com.calldorado.ad.AdLoadingJobService.scheduleAdLoadingJob(context, "SEARCH_INTENT");
        }
        Logger.logInfo(TAG, "Ad loaded - starting activity!");
        final Intent intent = new Intent(context, CallerIdActivity.class);
        // Both extras tell CallerIdActivity that the host, through this helper, asked for it.
        intent.putExtra("triggerAcFromHost", true);
        intent.putExtra("from", "DeveloperFeatureHandler");
        // The host may pass an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        if (CalldoradoApplication.getInstance(context.getApplicationContext()).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_IDLE) {
            try {
                Logger.logDebug(TAG, "Starting calleridactivity");
                StatsReceiver.broadCastStartActivity(context);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            StatsReceiver.broadCastDontStartActivity(context);
            Logger.logDebug(TAG, "Skipping start of activity");
        }
    }


    /**
     * Hands the bundle and the activation flag to the client config in one call.
     */
    public static void saveBundleSettings(Context context, Bundle settings, boolean activateCalldorado) {
        CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().putBundle(settings, activateCalldorado);
    }

    /**
     * Only the key "logLevelString" is handled; any other key is ignored without notice.
     */
    public static void applyStringSettingFromHost(Context context, String key, String value) {
        if (key.equals("logLevelString")) {
            final CalldoradoApplication app = CalldoradoApplication.getInstance(context);
            app.getConfigs().getCommunicationConfig().setLogLevelString(value);
            return;
        }
    }

    /**
     * Returns whatever the client config builds from the given bundle; nothing is stored.
     */
    public static Bundle getBundleSettings(Context context, Bundle settings) {
        return CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().getConfigBundle(settings);
    }

    /**
     * Starts from a new ColorCustomization built from the configs, not from the app's current
     * customization, sets three values and replaces the app's object. Unlike applyColorMap, colors
     * set earlier on the current customization object are not carried over.
     */
    protected static void applyColors(Context context, int infoBottomTextIcon, int infoBottomLeftBg, int infoBottomRightBg) {
        ColorCustomization colors = new ColorCustomization(CalldoradoApplication.getInstance(context).getConfigs());
        colors.setInfoBottomTextIcon(infoBottomTextIcon);
        colors.setInfoBottomRightBg(infoBottomRightBg);
        colors.setInfoBottomLeftBg(infoBottomLeftBg);
        CalldoradoApplication.getInstance(context).setColorCustomization(colors);
    }

    /**
     * Same pattern as applyColors: a new customization from the configs with the two WIC colors
     * set, replacing the current one.
     */
    protected static void applyWicColors(Context context, int wicTextAndIcon, int wicBgColor) {
        ColorCustomization colors = new ColorCustomization(CalldoradoApplication.getInstance(context).getConfigs());
        colors.setWicBgColor(wicBgColor);
        colors.setWicTextAndIconColor(wicTextAndIcon);
        CalldoradoApplication.getInstance(context).setColorCustomization(colors);
    }

    /**
     * Edits the app's current ColorCustomization in place, changing only the colors whose keys are
     * present, then stores it back. For example {MainColor=null, ThemeColor=0xFF0000} sets the
     * main color to 0 and the main accent to 0xFF0000 and leaves all other colors as they were.
     */
    protected static void applyColorMap(Context context, HashMap<Calldorado.ColorElement, Integer> colorMap) {
        ColorCustomization colors = null;
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        if (colorMap != null) {
            colors = app.getColorCustomization();

            for (Map.Entry<Calldorado.ColorElement, Integer> entry : colorMap.entrySet()) {
                // Null values are replaced with 0 in the caller's map itself, so the map is
                // changed. This also keeps intValue() on ThemeColor from throwing a
                // NullPointerException.
                if (entry.getValue() == null) {
                    entry.setValue(0);
                }
            }

            if (colorMap.containsKey(Calldorado.ColorElement.AftercallBgColor)) {
                colors.setAcBg(colorMap.get(Calldorado.ColorElement.AftercallBgColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.CardBgColor)) {
                colors.setCardBg(colorMap.get(Calldorado.ColorElement.CardBgColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.CardTextColor)) {
                colors.setCardHeaderText(colorMap.get(Calldorado.ColorElement.CardTextColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.AftercallAdSeparatorColor)) {
                colors.setAdSeparatorColor(colorMap.get(Calldorado.ColorElement.AftercallAdSeparatorColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.InfoTopTextIconColor)) {
                colors.setInfoTopTextIcon(colorMap.get(Calldorado.ColorElement.InfoTopTextIconColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.InfoTopBgColor)) {
                colors.setInfoTopBg(colorMap.get(Calldorado.ColorElement.InfoTopBgColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.InfoBottomTextIconColor)) {
                colors.setInfoBottomTextIcon(colorMap.get(Calldorado.ColorElement.InfoBottomTextIconColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.InfoBottomRightBgColor)) {
                colors.setInfoBottomRightBg(colorMap.get(Calldorado.ColorElement.InfoBottomRightBgColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.InfoBottomLeftBgColor)) {
                colors.setInfoBottomLeftBg(colorMap.get(Calldorado.ColorElement.InfoBottomLeftBgColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.InfoCircleBorderColor)) {
                colors.setInfoCircleBorder(colorMap.get(Calldorado.ColorElement.InfoCircleBorderColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.InfoCircleBgColor)) {
                colors.setInfoCircleBg(colorMap.get(Calldorado.ColorElement.InfoCircleBgColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.InfoCircleImageColor)) {
                colors.setInfoCircleImage(colorMap.get(Calldorado.ColorElement.InfoCircleImageColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.AftercallStatusBarColor)) {
                colors.setStatusBar(colorMap.get(Calldorado.ColorElement.AftercallStatusBarColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.CardSecondaryColor)) {
                colors.setCardSecondaryColor(colorMap.get(Calldorado.ColorElement.CardSecondaryColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.DialogBgColor)) {
                colors.setDialogBg(colorMap.get(Calldorado.ColorElement.DialogBgColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.DialogHeaderTextColor)) {
                colors.setDialogHeaderText(colorMap.get(Calldorado.ColorElement.DialogHeaderTextColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.DialogSummaryTextColor)) {
                colors.setDialogSummaryText(colorMap.get(Calldorado.ColorElement.DialogSummaryTextColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.WICTextAndIconColor)) {
                colors.setWicTextAndIconColor(colorMap.get(Calldorado.ColorElement.WICTextAndIconColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.WICBgColor)) {
                colors.setWicBgColor(colorMap.get(Calldorado.ColorElement.WICBgColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.DialogButtonTextColor)) {
                colors.setDialogButtonTextColor(colorMap.get(Calldorado.ColorElement.DialogButtonTextColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.ThemeColor)) {
                colors.setMainAccentColor(colorMap.get(Calldorado.ColorElement.ThemeColor).intValue());
            }
            if (colorMap.containsKey(Calldorado.ColorElement.TabIconColor)) {
                colors.setTabIconColor(colorMap.get(Calldorado.ColorElement.TabIconColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.TabIconSelectedColor)) {
                // Several keys map to setters with different names: TabIconSelectedColor sets the
                // default color, CardTextColor the card header text, and FeatureBgColor and
                // MainTextColor the background and text colors.
                colors.setDefaultColor(colorMap.get(Calldorado.ColorElement.TabIconSelectedColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.MainColor)) {
                colors.setMainColor(colorMap.get(Calldorado.ColorElement.MainColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.ToolbarColor)) {
                colors.setToolbarColor(colorMap.get(Calldorado.ColorElement.ToolbarColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.FeatureBgColor)) {
                colors.setBackgroundColor(colorMap.get(Calldorado.ColorElement.FeatureBgColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.MainTextColor)) {
                colors.setTextColor(colorMap.get(Calldorado.ColorElement.MainTextColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.NavigationColor)) {
                colors.setNavigationColor(colorMap.get(Calldorado.ColorElement.NavigationColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.AccentColor)) {
                colors.setAccentColor(colorMap.get(Calldorado.ColorElement.AccentColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.TabIconButtonTextColor)) {
                colors.setTabIconButtonTextColor(colorMap.get(Calldorado.ColorElement.TabIconButtonTextColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.SelectedTabIconColor)) {
                colors.setSelectedTabIconColor(colorMap.get(Calldorado.ColorElement.SelectedTabIconColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.FeatureViewCloseColor)) {
                colors.setFeatureViewCloseColor(colorMap.get(Calldorado.ColorElement.FeatureViewCloseColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.NativeFieldToolbarColor)) {
                colors.setNativeFieldToolbarColor(colorMap.get(Calldorado.ColorElement.NativeFieldToolbarColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.NativeFieldCloseColor)) {
                colors.setNativeFieldCloseColor(colorMap.get(Calldorado.ColorElement.NativeFieldCloseColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.DarkAccentColor)) {
                colors.setAccentDarkColor(colorMap.get(Calldorado.ColorElement.DarkAccentColor));
            }
            if (colorMap.containsKey(Calldorado.ColorElement.FeatureButtonColor)) {
                colors.setFeatureButtonsColor(colorMap.get(Calldorado.ColorElement.FeatureButtonColor));
            }
        }

        app.setColorCustomization(colors);
    }

    /**
     * Updates the app's current IconCustomization only for keys present in the map, turning each
     * drawable name into a resource id through resolveDrawableId, then stores the object back.
     */
    protected static void applyIconMap(Context context, HashMap<Calldorado.IconElement, String> iconMap) {
        IconCustomization icons = null;
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        if (iconMap != null) {
            icons = app.getIconCustomization();

            if (iconMap.containsKey(Calldorado.IconElement.GreetingsCard)) {
                icons.setGreetingsCard(resolveDrawableId(context, iconMap, Calldorado.IconElement.GreetingsCard));
            }
            if (iconMap.containsKey(Calldorado.IconElement.SummaryCard)) {
                icons.setSummaryCard(resolveDrawableId(context, iconMap, Calldorado.IconElement.SummaryCard));
            }
            if (iconMap.containsKey(Calldorado.IconElement.AddressCard)) {
                icons.setAddressCard(resolveDrawableId(context, iconMap, Calldorado.IconElement.AddressCard));
            }
            if (iconMap.containsKey(Calldorado.IconElement.AlternativeBusinessCard)) {
                icons.setAlternativeBusinessCard(resolveDrawableId(context, iconMap, Calldorado.IconElement.AlternativeBusinessCard));
            }
            if (iconMap.containsKey(Calldorado.IconElement.MissedCallCard)) {
                icons.setMissedCallCard(resolveDrawableId(context, iconMap, Calldorado.IconElement.MissedCallCard));
            }
            if (iconMap.containsKey(Calldorado.IconElement.EmailCard)) {
                icons.setEmailCard(resolveDrawableId(context, iconMap, Calldorado.IconElement.EmailCard));
            }
            if (iconMap.containsKey(Calldorado.IconElement.HistoryCard)) {
                icons.setHistoryCard(resolveDrawableId(context, iconMap, Calldorado.IconElement.HistoryCard));
            }
            if (iconMap.containsKey(Calldorado.IconElement.RateBusinessCard)) {
                icons.setRateBusinessCard(resolveDrawableId(context, iconMap, Calldorado.IconElement.RateBusinessCard));
            }
            if (iconMap.containsKey(Calldorado.IconElement.HelpUsIdentifyCard)) {
                icons.setHelpUsIdentifyCard(resolveDrawableId(context, iconMap, Calldorado.IconElement.HelpUsIdentifyCard));
            }
            if (iconMap.containsKey(Calldorado.IconElement.SearchOnGoogleCard)) {
                icons.setSearchOnGoogleCard(resolveDrawableId(context, iconMap, Calldorado.IconElement.SearchOnGoogleCard));
            }
            if (iconMap.containsKey(Calldorado.IconElement.WarnYourFriendsCard)) {
                icons.setWarnYourFriendsCard(resolveDrawableId(context, iconMap, Calldorado.IconElement.WarnYourFriendsCard));
            }
            if (iconMap.containsKey(Calldorado.IconElement.CallAction)) {
                icons.setCallAction(resolveDrawableId(context, iconMap, Calldorado.IconElement.CallAction));
            }
            if (iconMap.containsKey(Calldorado.IconElement.SaveContactAction)) {
                icons.setSaveContactAction(resolveDrawableId(context, iconMap, Calldorado.IconElement.SaveContactAction));
            }
            if (iconMap.containsKey(Calldorado.IconElement.EditContactAction)) {
                icons.setEditContactAction(resolveDrawableId(context, iconMap, Calldorado.IconElement.EditContactAction));
            }
            if (iconMap.containsKey(Calldorado.IconElement.MessageAction)) {
                icons.setMessageAction(resolveDrawableId(context, iconMap, Calldorado.IconElement.MessageAction));
            }
            if (iconMap.containsKey(Calldorado.IconElement.QuickMessageAction)) {
                icons.setQuickMessageAction(resolveDrawableId(context, iconMap, Calldorado.IconElement.QuickMessageAction));
            }
            if (iconMap.containsKey(Calldorado.IconElement.SettingsAction)) {
                icons.setSettingsAction(resolveDrawableId(context, iconMap, Calldorado.IconElement.SettingsAction));
            }
            if (iconMap.containsKey(Calldorado.IconElement.BackToAftercallAction)) {
                icons.setBackToAftercallAction(resolveDrawableId(context, iconMap, Calldorado.IconElement.BackToAftercallAction));
            }
        }
        app.setIconCustomization(icons);
    }

    /**
     * Looks the name up as a drawable in the host's package. A null value returns -1 without a
     * lookup, and an exception during the lookup returns 0. getIdentifier itself returns 0 when no
     * resource has that name.
     */
    private static int resolveDrawableId(Context context, HashMap<Calldorado.IconElement, String> iconMap, Calldorado.IconElement element) {
        String pkgName = context.getPackageName();
        int id = -1;
        if (iconMap.get(element) != null) {
            try {
                id = context.getResources().getIdentifier(iconMap.get(element), "drawable", pkgName);
            } catch (Exception ex) {
                id = 0;
                ex.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Every value is null, so resolveDrawableId returns -1 for each listed element that
     * applyIconMap handles.
     */
    public static void clearIcons(Context context) {
        HashMap<Calldorado.IconElement, String> iconMap = new HashMap<>();

        iconMap.put(Calldorado.IconElement.GreetingsCard, null);
        iconMap.put(Calldorado.IconElement.SummaryCard, null);
        iconMap.put(Calldorado.IconElement.AddressCard, null);
        iconMap.put(Calldorado.IconElement.MissedCallCard, null);
        iconMap.put(Calldorado.IconElement.EmailCard, null);
        iconMap.put(Calldorado.IconElement.HistoryCard, null);
        iconMap.put(Calldorado.IconElement.FavouriteCard, null);
        iconMap.put(Calldorado.IconElement.RateBusinessCard, null);
        iconMap.put(Calldorado.IconElement.HelpUsIdentifyCard, null);
        iconMap.put(Calldorado.IconElement.SearchOnGoogleCard, null);
        iconMap.put(Calldorado.IconElement.WarnYourFriendsCard, null);
        iconMap.put(Calldorado.IconElement.AlternativeBusinessCard, null);

        applyIconMap(context, iconMap);
    }

    /**
     * Unlike clearIcons, the values are empty strings, so each goes through getIdentifier instead
     * of the null shortcut.
     */
    public static void clearIconPaths(Context context) {
        HashMap<Calldorado.IconElement, String> iconMap = new HashMap<>();

        iconMap.put(Calldorado.IconElement.GreetingsCard, "");
        iconMap.put(Calldorado.IconElement.SummaryCard, "");
        iconMap.put(Calldorado.IconElement.AddressCard, "");
        iconMap.put(Calldorado.IconElement.MissedCallCard, "");
        iconMap.put(Calldorado.IconElement.EmailCard, "");
        iconMap.put(Calldorado.IconElement.HistoryCard, "");
        iconMap.put(Calldorado.IconElement.FavouriteCard, "");
        iconMap.put(Calldorado.IconElement.RateBusinessCard, "");
        iconMap.put(Calldorado.IconElement.HelpUsIdentifyCard, "");
        iconMap.put(Calldorado.IconElement.SearchOnGoogleCard, "");
        iconMap.put(Calldorado.IconElement.WarnYourFriendsCard, "");
        iconMap.put(Calldorado.IconElement.AlternativeBusinessCard, "");

        applyIconMap(context, iconMap);
    }

    /**
     * Acts only when the new config is non-null and not equal to the stored one. It is kept as the
     * temporary config and then a config request is sent, so identical repeated calls send
     * nothing.
     */
    public static void setHostAppConfig(Context context, HostAppDataConfig hostAppDataConfig) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        if (hostAppDataConfig != null && !hostAppDataConfig.equals(configs.getHostAppConfig().getHostAppDataConfig())) {
            configs.getHostAppConfig().setTempHostAppDataConfig(hostAppDataConfig);
            ConfigSender configSender = new ConfigSender();
            configSender.sendConfigRequest(context, TAG);
        }
    }

    public static HostAppDataConfig getHostAppConfig(Context context) {

        return CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().getHostAppDataConfig();
    }

    /**
     * The brand id is always written: -1 when the name is empty or branding is disabled, the
     * resource id when found, and 0 when getIdentifier finds no match. An empty name therefore
     * resets the brand to -1.
     */
    public static void setLogoDrawable(Context context, String drawableName) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        String pkgName = context.getPackageName();
        int id = -1;
        if (!TextUtils.isEmpty(drawableName) && configs.getAftercallConfig().isBrandingEnabled()) {
            try {
                id = context.getResources().getIdentifier(drawableName, "drawable", pkgName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        configs.getAftercallConfig().setAftercallBrand(id);
    }

    /**
     * Starts from the current settings and overrides only the toggles present in the map; a null
     * map does nothing. CALLER_ID_FOR_CONTACTS recomputes all four contacts flags from the updated
     * base flags. Without it, the contacts flags keep their current values: with contacts and
     * missed calls enabled, {MISSED_CALL=false} sends missed-call false but missed-call-contacts
     * true.
     */
    protected static void applySettingsToggles(Context context, Map<Calldorado.SettingsToggle, Boolean> toggles) {
        if (toggles != null) {
            SettingsHandler settingsHandler = SettingsHandler.getInstance(context);
            // Real-time caller id starts from hasAnyCallSetting, and each contacts flag requires
            // both its base setting and the global contacts setting.
            boolean mRealtime = settingsHandler.hasAnyCallSetting();
            boolean mRealtimeContacts = settingsHandler.hasAnyCallSetting() && settingsHandler.isContactsEnabled();
            boolean mMissedCalls = settingsHandler.isMissedCallsEnabled();
            boolean mMissedCallsContacts = settingsHandler.isMissedCallsEnabled() && settingsHandler.isContactsEnabled();
            boolean mDismissedCalls = settingsHandler.isDismissedCallsEnabled();
            boolean mDismissedCallsContacts = settingsHandler.isDismissedCallsEnabled() && settingsHandler.isContactsEnabled();
            boolean mCompletedCalls = settingsHandler.isCompletedCallsEnabled();
            boolean mCompletedContacts = settingsHandler.isCompletedCallsEnabled() && settingsHandler.isContactsEnabled();
            boolean mUnknownCallers = settingsHandler.isUnknownCallsEnabled();
            boolean mYourLocation = settingsHandler.isYourLocationEnabled();
            boolean mTutorials = settingsHandler.isTutorialsEnabled();
            boolean mNotificationsEnabled = settingsHandler.isShowReminderEnabled();

            if (toggles.containsKey(Calldorado.SettingsToggle.REAL_TIME_CALLER_ID)) {
                mRealtime = toggles.get(Calldorado.SettingsToggle.REAL_TIME_CALLER_ID);
            }

            if (toggles.containsKey(Calldorado.SettingsToggle.MISSED_CALL)) {
                mMissedCalls = toggles.get(Calldorado.SettingsToggle.MISSED_CALL);
            }

            if (toggles.containsKey(Calldorado.SettingsToggle.COMPLETED_CALL)) {
                mCompletedCalls = toggles.get(Calldorado.SettingsToggle.COMPLETED_CALL);
            }

            if (toggles.containsKey(Calldorado.SettingsToggle.NO_ANSWER_CALL)) {
                mDismissedCalls = toggles.get(Calldorado.SettingsToggle.NO_ANSWER_CALL);
            }

            if (toggles.containsKey(Calldorado.SettingsToggle.UNKNOWN_CALL)) {
                mUnknownCallers = toggles.get(Calldorado.SettingsToggle.UNKNOWN_CALL);
            }

            if (toggles.containsKey(Calldorado.SettingsToggle.LOCATION_ENABLED)) {
                mYourLocation = toggles.get(Calldorado.SettingsToggle.LOCATION_ENABLED);
            }

            if (toggles.containsKey(Calldorado.SettingsToggle.TUTORIALS_ENABLED)) {
                mTutorials = toggles.get(Calldorado.SettingsToggle.TUTORIALS_ENABLED);
            }

            if (toggles.containsKey(Calldorado.SettingsToggle.NOTIFICATION_REMINDERS)) {
                mNotificationsEnabled = toggles.get(Calldorado.SettingsToggle.NOTIFICATION_REMINDERS);
                Logger.logDebug(TAG, "mNotificationsEnabled = " + mNotificationsEnabled);
            }

            if (toggles.containsKey(Calldorado.SettingsToggle.CALLER_ID_FOR_CONTACTS)) {
                boolean forContacts = toggles.get(Calldorado.SettingsToggle.CALLER_ID_FOR_CONTACTS);
                mRealtimeContacts = mRealtime && forContacts;
                mMissedCallsContacts = mMissedCalls && forContacts;
                mDismissedCallsContacts = mDismissedCalls && forContacts;
                mCompletedContacts = mCompletedCalls && forContacts;
            }

            // Argument order matters: the NO_ANSWER_CALL value fills the noAnswer parameters,
            // which sendSettingsBroadcast stores under "redial".
            sendSettingsBroadcast(context, mRealtime, mRealtimeContacts, mDismissedCalls,
                    mDismissedCallsContacts, mMissedCalls, mMissedCallsContacts, mCompletedCalls,
                    mCompletedContacts, mUnknownCallers, mYourLocation, mTutorials, mNotificationsEnabled);
        }
    }

    /**
     * Any exception from startService is printed and swallowed, for example the
     * IllegalStateException that newer Android versions throw for background service starts.
     */
    public static void startGoogleSync(Context context) {
        try {
            Intent intent = new Intent(context, GoogleSyncService.class);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the enabled flag and the address separately; the address is stored even when the flag
     * is false.
     */
    public static void setSupportEmail(Context context, boolean active, String email) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        configs.getHostAppConfig().setSupportEmailPublisherEnabled(active);
        configs.getHostAppConfig().setSupportEmailAddress(email);
    }

    /**
     * Stores the cleaner on the application, then sends the local "CLEANER_CLASS_SET_ACTION"
     * broadcast so an open settings screen can react to it.
     */
    public static void setThirdPartyCleaner(@NonNull Context context, @NonNull CalldoradoThirdPartyCleaner calldoradoThirdPartyCleaner) {
        CalldoradoApplication.getInstance(context).setThirdPartyCleaner(calldoradoThirdPartyCleaner);
        ComponentName component = new ComponentName(context, SettingsActivity.class);
        final Intent settingsIntent = new Intent("CLEANER_CLASS_SET_ACTION");
        settingsIntent.setComponent(component);
        settingsIntent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(settingsIntent);
    }

    /**
     * Each call creates and runs a new async task with the flag true, reporting to the given
     * listener.
     */
    public static void runThirdPartyCleanup(Context context, ThirdPartyListener thirdPartyListener) {
        new CalldoradoThirdPartyAsync(context, true, thirdPartyListener).execute();
    }

    /**
     * The communication config is written before the local "DARK_MODE_EVENT" is sent, so receivers
     * of that event that read the config see the new value. The SettingsHandler flag is written
     * last.
     */
    public static void setDarkMode(Context context, Boolean activated) {
        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setDarkModeUI(activated);

        Intent darkModeEventIntent = new Intent("DARK_MODE_EVENT");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(darkModeEventIntent);

        SettingsHandler.getInstance(context).setDarkModeEnabled(activated);
    }

    /**
     * Reads the client config flag that forces the test ad server.
     */
    public static boolean isTestAdServerForced(@NotNull Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().isTestAdServerForced();
    }

    /**
     * Returns the CCPA value held in the permissions config for the host app.
     */
    public static boolean isCcpaAccepted(Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs().getPermissionsConfig().getCcpaHostAppConfig();
    }
}
