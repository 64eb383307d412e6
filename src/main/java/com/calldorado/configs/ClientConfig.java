/*
 * Keeps client-side SDK settings as fields that mirror two SharedPreferences stores. The
 * constructor opens the private "cdo_config_client" file, and loadFromPrefs copies its keys into
 * fields. The GUID, account ID and EEA-terms flag come instead from ConfigBase's fallbackPrefs.
 * Setters update the field first and then write through putValue, which picks one of the two
 * stores by its last argument, so plain getters return the cached field without reading disk
 * again. A few getters derive or re-read their values, later accessors use prefs directly with no
 * field, and the bundle helpers copy arbitrary keys in and out.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core.ScreenSet;
import app.core.SettingsHandler;
import app.core.Logger;
import app.core.SettingType;

import com.calldorado.CalldoradoApplication;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.util.Util;
import com.calldorado.util.crypt.SecurePreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Client configuration kept in shared preferences.
 */
public class ClientConfig extends ConfigBase {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "a86";
    /**
     * Cached account ID. An empty value makes getAccountId derive one through Util.getAccountId;
     * it is persisted in fallbackPrefs under "accountID".
     */
    private String accountId = "";
    /**
     * When true, getImpersonatedPackage, getAccountId and getAppId return the matching
     * impersonation field instead of the client's own value. No setter exists here, so it changes
     * only through loadFromPrefs.
     */
    private boolean manhattanImpersonationEnabled;
    private boolean srvHandshakeEnabled = false;
    private boolean smsPermissionDeniedForever = false;
    private boolean optInAccepted = false;
    private boolean reportIssueMenu = false;
    /**
     * "0" marks that no initial ID has been generated yet; getGuid checks for it before creating a
     * "bx-" prefixed UUID.
     */
    private String guidInit = "0";
    /**
     * "0" means no GUID is assigned; getGuid then looks at guidInit.
     */
    private String guid = "0";
    private String appId = "";
    private boolean callDoradoStartCalled = false;
    private boolean eeaTermsAccepted;
    private boolean sdkInitialized = false;
    /**
     * Null when no language was stored, because loadFromPrefs reads it with a null default.
     */
    private String language;
    /**
     * Holds the last Setting built by getSetting and is overwritten on every call.
     */
    private Setting setting = null;
    private String storeId;
    private boolean hasAppPriority;
    private boolean eulaAccepted = false;
    private String promptedForEulaVersion = "";
    private long promptedForEulaTime = 0L;
    /**
     * Any positive value counts as "prompt ignored" in isEulaRequired.
     */
    private long eulaPromptIgnoredTime = 0L;
    private String settingsManuallyChangedInVersion = "";
    private boolean winbackAttemptInProgress = false;
    private long winbackStartTime = 0L;
    private boolean testAdServerForced = false;
    private boolean shouldSendFirstCallAfterUpgrade;
    private boolean shouldSendFirstAfterCallAfterUpgrade;
    /**
     * -1 is the value kept until an upgrade version has been stored.
     */
    private int lastUpgradeVersion = -1;
    private int adClicksToday = 0;
    private int lastAftercallDayNumber = 0;
    private boolean adClickLimitReached = false;
    private boolean fineLocationPermissionPrompted;
    private String manhattanImpersonationAppName;
    private String manhattanImpersonationPackage;
    private String manhattanImpersonationAppId;
    private String manhattanImpersonationAccountId;

    /**
     * Loads all fields immediately after opening the file. If a NullPointerException escapes, a
     * stats event is broadcast instead and every field keeps its declared default.
     */
    public ClientConfig(Context c) {
        super(c);
        try {
            this.prefs = c.getSharedPreferences("cdo_config_client",
                    Context.MODE_PRIVATE);
            // Must run after prefs is assigned, since every read in loadFromPrefs goes through
            // that field.
            loadFromPrefs();
        } catch (NullPointerException e) {
            StatsReceiver.broadcastStats(c,  "NL_ECClientConfig.java_ClientConfig", null);
        }
    }

    /**
     * Reads the app's own manifest meta-data and returns false only when "com.calldorado.EEAMode"
     * is exactly "disable". The comparison is case-sensitive, so "Disable" still yields true. Any
     * failure, including a null metaData bundle throwing NullPointerException, is caught and
     * leaves the default true.
     */
    public static boolean isEeaEnabled(Context c) {
        boolean activeButNotVisibleBlockingEnabled = true;
        try {
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(),
                    PackageManager.GET_META_DATA);
            activeButNotVisibleBlockingEnabled = !"disable"
                    .equals(ai.metaData.getString("com.calldorado.EEAMode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activeButNotVisibleBlockingEnabled;
    }

    /**
     * Defaults the other way from isEeaEnabled. Only the exact meta-data value "enable" turns it
     * on. A missing key, any other text, or an exception leaves it false.
     */
    public static boolean isActiveButNotVisibleBlockingEnabled(Context c) {
        boolean activeButNotVisibleBlockingEnabled = false;
        try {
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(),
                    PackageManager.GET_META_DATA);
            activeButNotVisibleBlockingEnabled = "enable"
                    .equals(ai.metaData.getString("com.calldorado.activeButNotVisibleBlockingEnabled"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activeButNotVisibleBlockingEnabled;
    }

    /**
     * Each setter here has side effects beyond storing its own value. For example,
     * setEeaTermsAccepted(true) also runs acceptEula, which marks eulaAccepted true, and setGuid
     * writes to fallbackPrefs rather than prefs.
     */
    private void persistAll() {
        //Persist the current values of all fields that are not saved yet.
        setStoreId(storeId);

        setOptInAccepted(optInAccepted);
        setGuid(guid);
        setAppId(appId);
        setSrvHandshakeEnabled(srvHandshakeEnabled);
        setAccountId(accountId);
        setEeaTermsAccepted(eeaTermsAccepted);
        setCallDoradoStartCalled(callDoradoStartCalled);
    }

    public boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /**
     * Stored under "sdkIsInitialized" in prefs, the same key that loadFromPrefs and
     * importSecurePrefs read.
     */
    public void setSdkInitialized(boolean sdkInitialized) {
        this.sdkInitialized = sdkInitialized;
        putValue("sdkIsInitialized", sdkInitialized, true, false);
    }

    /**
     * Builds a new Setting from the SettingsHandler singleton on every call rather than from
     * stored fields, then caches it in setting. Each "Contacts" variant is the call-type toggle
     * ANDed with the contacts toggle. For example, missed calls on with contacts off gives
     * missedCall=true and missedCallContacts=false.
     */
    public Setting getSetting() {
        Setting tmpSetting = null;
        SettingsHandler tmpSH = SettingsHandler.getInstance(context);

        boolean noAnswer = tmpSH.isDismissedCallsEnabled();
        boolean noAnswerContacts = tmpSH.isDismissedCallsEnabled() && tmpSH.isContactsEnabled();
        boolean missedCall = tmpSH.isMissedCallsEnabled();
        boolean missedCallContacts = tmpSH.isMissedCallsEnabled() && tmpSH.isContactsEnabled();
        boolean completedCall = tmpSH.isCompletedCallsEnabled();
        boolean completedCallContacts = tmpSH.isCompletedCallsEnabled() && tmpSH.isContactsEnabled();
        boolean unknownCaller = tmpSH.isUnknownCallsEnabled();
        boolean contactEnabled = tmpSH.isYourLocationEnabled();
        boolean allowTutorials = tmpSH.isTutorialsEnabled();
        boolean showReminders = tmpSH.isShowReminderEnabled();

        // The arguments are positional booleans, so their order must match the Setting
        // constructor's parameter order exactly.
        tmpSetting = new Setting(
                noAnswer, noAnswerContacts,
                missedCall, missedCallContacts,
                completedCall, completedCallContacts,
                unknownCaller, contactEnabled,
                allowTutorials, showReminders);
        setting = tmpSetting;
        return tmpSetting;
    }

    /**
     * Writes only five toggles into SettingsHandler: dismissed, missed, completed, unknown and
     * contacts. The notification state is only logged. For each type, the given flag is then
     * recorded. A disabled type passes a one-element array to setFlags, while an enabled type
     * passes the flag alone to setFlag.
     */
    public void saveSettings(Setting settings, SettingFlag settingFlag) {
        Logger.logDebug(TAG, "Save settings    notification = " + settings.isNotificationsEnabled());
        SettingsHandler tmpSH = SettingsHandler.getInstance(context);
        tmpSH.setDismissedCallsEnabled(settings.isNoAnswer());
        tmpSH.setMissedCallsEnabled(settings.isMissedCall());
        tmpSH.setCompletedCallsEnabled(settings.isCompletedCall());
        tmpSH.setUnknownCallsEnabled(settings.isUnknownCaller());
        tmpSH.setContactsEnabled(settings.isContactEnabled());
        if (!settings.isNoAnswer()) {
            tmpSH.setFlags(new SettingType("DismissedCalls"), new SettingFlag[]{settingFlag});
        } else {
            tmpSH.setFlag(new SettingType("DismissedCalls"), settingFlag);
        }
        if (!settings.isMissedCall()) {
            tmpSH.setFlags(new SettingType("MissedCalls"), new SettingFlag[]{settingFlag});
        } else {
            tmpSH.setFlag(new SettingType("MissedCalls"), settingFlag);
        }
        if (!settings.isCompletedCall()) {
            tmpSH.setFlags(new SettingType("CompletedCalls"), new SettingFlag[]{settingFlag});
        } else {
            tmpSH.setFlag(new SettingType("CompletedCalls"), settingFlag);
        }
        if (!settings.isUnknownCaller()) {
            tmpSH.setFlags(new SettingType("UnknownCalls"), new SettingFlag[]{settingFlag});
        } else {
            tmpSH.setFlag(new SettingType("UnknownCalls"), settingFlag);
        }
        if (!settings.isContactEnabled()) {
            tmpSH.setFlags(new SettingType("Contacts"), new SettingFlag[]{settingFlag});
        } else {
            tmpSH.setFlag(new SettingType("Contacts"), settingFlag);
        }
    }

    public void setReportIssueMenu(boolean reportIssueMenu) {
        this.reportIssueMenu = reportIssueMenu;
        putValue("report-issue-menu", reportIssueMenu, true, false);
    }

    public boolean isReportIssueMenu() {
        return reportIssueMenu;
    }

    public void setTestAdServerForced(boolean testAdServerForced) {
        this.testAdServerForced = testAdServerForced;
        putValue("isTestAdServerForced", testAdServerForced, true, false);
    }

    public boolean isTestAdServerForced() {
        return testAdServerForced;
    }

    /**
     * Routes the write to fallbackPrefs when useFallbackPersistence is true and to the main prefs
     * otherwise. The key, value and persist flag go unchanged to ConfigBase.putValue.
     */
    void putValue(String key, Object value, boolean persist, boolean useFallbackPersistence) {
        ConfigBase.putValue(key, value, persist, useFallbackPersistence ? fallbackPrefs : prefs);
    }

    /**
     * Most reads use the field's current value as the default, so a missing key keeps the declared
     * initial value. A few use fixed defaults instead: optInAccepted falls back to true, while
     * reportIssueMenu and smsPermissionDeniedForever fall back to false. eeaTermsAccepted, guid
     * and accountId come from fallbackPrefs; everything else comes from prefs.
     */
    void loadFromPrefs() {
        // Configuration fields:
        this.smsPermissionDeniedForever = prefs.getBoolean("smsPermissionDeniedForever", false);
        this.manhattanImpersonationEnabled = prefs.getBoolean("isManhattanImpersonationsEnabled", false);
        // An absent key counts as accepted, because the default here is true.
        this.optInAccepted = prefs.getBoolean("cfgIsOptInAccepted", true);
        // The field has no initializer, so on the first load with no stored key this is false.
        this.eeaTermsAccepted = fallbackPrefs.getBoolean("isEEATermsAccepted", eeaTermsAccepted);
        this.callDoradoStartCalled = prefs.getBoolean("hasCalldoradoStartBeenCalled", this.callDoradoStartCalled);
        this.srvHandshakeEnabled = prefs.getBoolean("cfgSrvHandshakeEX", this.srvHandshakeEnabled);
        this.guid = fallbackPrefs.getString("cfgGuid", this.guid);
        this.language = prefs.getString("useLanguage", null);
        Logger.logDebug(TAG, "cfgGuid = " + guid);
        this.manhattanImpersonationAppName = prefs.getString("manhattanImpersonationAppName", "");
        this.manhattanImpersonationPackage = prefs.getString("manhattanImpersonationPackage", "");
        this.manhattanImpersonationAppId = prefs.getString("manhattanImpersonationAppId", "");
        this.manhattanImpersonationAccountId = prefs.getString("manhattanImpersonationAccountId", "");
        // Read, but the value is not kept
        prefs.getInt("manhattanImpersonationIconResourceId", 0);
        this.appId = prefs.getString("apid", this.appId);
        this.accountId = fallbackPrefs.getString("accountID", this.accountId);
        this.sdkInitialized = prefs.getBoolean("sdkIsInitialized", this.sdkInitialized);
        this.reportIssueMenu = prefs.getBoolean("report-issue-menu", false);
        this.storeId = prefs.getString("storeId", "");
        this.eulaAccepted = prefs.getBoolean("isEulaAccepted", eulaAccepted);
        this.promptedForEulaVersion = prefs.getString("promptedForEulaInVersion", promptedForEulaVersion);
        this.promptedForEulaTime = prefs.getLong("promptedForEulaTime", promptedForEulaTime);
        this.settingsManuallyChangedInVersion = prefs.getString("settingsManuallyChangedInVersion",
                settingsManuallyChangedInVersion);
        this.winbackStartTime = prefs.getLong("winbackStartTime", winbackStartTime);
        this.winbackAttemptInProgress = prefs.getBoolean("isWinbackAttemptInProgress", winbackAttemptInProgress);
        this.eulaPromptIgnoredTime = prefs.getLong("eulaPromptIgnoredTime", eulaPromptIgnoredTime);
        this.hasAppPriority = prefs.getBoolean("hasAppPriority", hasAppPriority);
        this.testAdServerForced = prefs.getBoolean("isTestAdServerForced", testAdServerForced);
        this.shouldSendFirstCallAfterUpgrade = prefs.getBoolean("shouldSendFirstCallAfterUpgradeStat", shouldSendFirstCallAfterUpgrade);
        this.shouldSendFirstAfterCallAfterUpgrade = prefs.getBoolean("shouldSendFirstAfterCallAfterUpgradeStat", shouldSendFirstAfterCallAfterUpgrade);
        this.lastUpgradeVersion = prefs.getInt("lastUpgradeVersion", lastUpgradeVersion);
        this.adClicksToday = prefs.getInt("adClicksToday", adClicksToday);
        this.lastAftercallDayNumber = prefs.getInt("lastAftercallDayNumber", lastAftercallDayNumber);
        this.adClickLimitReached = prefs.getBoolean("isAdClickLimitReached", adClickLimitReached);
        this.fineLocationPermissionPrompted = prefs.getBoolean("hasFineLocationPermissionBeforeLaunchingSettings", fineLocationPermissionPrompted);

        // This key holds the JSON string that setViewPagerLists produces with ScreenSet.toJson.
        String followup = prefs.getString("ViewPagerLists", null);
        Logger.logDebug(TAG, "followup json = " + followup);
        // The parsed lists are not kept; on failure an empty set is built
        if (null == followup) {
            // A null stored string and a failed parse both end by constructing an empty ScreenSet.
            // Only the non-null branch attempts a parse, and success returns early.
            try {
                new ScreenSet();
                return;
            } catch (Exception e) {
            }
        } else {
            try {
                // Malformed text makes the JSONObject constructor throw; the exception is
                // swallowed and control reaches the final new ScreenSet.
                ScreenSet.fromJson(new JSONObject(followup));
                return;
            } catch (Exception e) {
            }
        }
        new ScreenSet();
    }

    /**
     * Migrates values out of a version-1 SecurePreferences store by re-saving each through its
     * setter, so they land in the current stores. Any other oldVersion does nothing. Most defaults
     * are the current fields, so keys absent from the old store keep what loadFromPrefs set.
     * Opt-in defaults to true, EEA terms to false and language to null, so an absent language key
     * stores null.
     */
    @Override
    void importSecurePrefs(SecurePreferences sp, int oldVersion) {
        if (oldVersion == 1) {
            this.setOptInAccepted(sp.getBoolean("cfgIsOptInAccepted", true));
            this.setCallDoradoStartCalled(sp.getBoolean("hasCalldoradoStartBeenCalled", callDoradoStartCalled));
            this.setSrvHandshakeEnabled(sp.getBoolean("cfgSrvHandshakeEX", srvHandshakeEnabled));
            this.setGuid(sp.getString("cfgGuid", guid));
            this.setLanguage(sp.getString("useLanguage", null));
            // guidInit has no setter, so it is assigned and written here directly with persist set
            // to true.
            this.guidInit = sp.getString("cfgGuidInit", guidInit);
            putValue("cfgGuidInit", guidInit, true, false);
            this.setAccountId(sp.getString("accountID", this.accountId));
            this.setAppId(sp.getString("apid", appId));
            // A true value also triggers acceptEula(true), which marks eulaAccepted true as well.
            setEeaTermsAccepted(sp.getBoolean("isEEATermsAccepted", false));
            this.setSdkInitialized(sp.getBoolean("sdkIsInitialized", this.isSdkInitialized()));
        }
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
        putValue("useLanguage", language, true, false);
    }

    public String getManhattanImpersonationAppName() {
        return manhattanImpersonationAppName;
    }

    /**
     * Returns the stored impersonation package only while impersonation is enabled; otherwise it
     * returns the running app's own package name.
     */
    public String getImpersonatedPackage() {
        if (this.manhattanImpersonationEnabled) return manhattanImpersonationPackage;
        else return context.getPackageName();
    }

    /**
     * Returns a constant false; no stored state affects it.
     */
    public boolean isNeverEnabled() {
        return false;
    }

    /**
     * Impersonation takes precedence. Otherwise an empty cached ID is derived once through
     * Util.getAccountId and cached in the field without being persisted. The result is then
     * re-read from fallbackPrefs with the cached ID only as the default, so a stored "accountID"
     * wins over a freshly derived one.
     */
    public String getAccountId() {
        if (manhattanImpersonationEnabled) return manhattanImpersonationAccountId;
        else if (TextUtils.isEmpty(accountId))
            accountId = Util.getAccountId(context);
        return fallbackPrefs.getString("accountID", accountId);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
        // The true last argument sends this to fallbackPrefs, where loadFromPrefs and getAccountId
        // read it.
        putValue("accountID", accountId, true, true);
    }

    public boolean isOptInAccepted() {
        return this.optInAccepted;
    }

    public boolean isSmsPermissionDeniedForever() {
        return smsPermissionDeniedForever;
    }

    public void setSmsPermissionDeniedForever(boolean smsPermissionDeniedForever) {
        this.smsPermissionDeniedForever = smsPermissionDeniedForever;
        putValue("smsPermissionDeniedForever", smsPermissionDeniedForever, true, false);
    }

    public void setOptInAccepted(boolean optInAccepted) {
        Logger.logDebug(TAG, "cfgIsOptInAccepted = " + optInAccepted);
        this.optInAccepted = optInAccepted;
        putValue("cfgIsOptInAccepted", optInAccepted, true, false);
    }

    /**
     * There are three outcomes. If guid is not "0", the method returns the fallbackPrefs "cfgGuid"
     * value, defaulting to the field. If guid is "0" and prefs already hold a guidInit, control
     * falls through to that same read, which yields the stored cfgGuid or "0". If guid is "0" and
     * no guidInit exists, a "bx-" plus random UUID string is generated, cached and returned.
     */
    public String getGuid() {
        if ("0".equals(this.guid)) {
            guidInit = prefs.getString("cfgGuidInit", this.guidInit);
            if ("0".equals(guidInit)) {
                guidInit = "bx-" + UUID.randomUUID().toString();
                // Written to prefs with persist set to false, whereas importSecurePrefs writes the
                // same key with true.
                putValue("cfgGuidInit", guidInit, false, false);
                return guidInit;
            }
        }
        return fallbackPrefs.getString("cfgGuid", this.guid);
    }

    /**
     * A null argument is ignored, leaving both the field and the store unchanged. Any other value
     * goes to fallbackPrefs.
     */
    public void setGuid(@NonNull String guid) {
        if (guid != null) {
            this.guid = guid;
            putValue("cfgGuid", guid, true, true);
        }
    }

    public String getGuidInit() {
        return guidInit;
    }

    /**
     * Works like getAccountId, except that the derived or cached value is returned directly with
     * no re-read from storage.
     */
    public String getAppId() {
        if (manhattanImpersonationEnabled) return manhattanImpersonationAppId;
        else if (TextUtils.isEmpty(this.appId))
            appId = Util.getAppId(context);
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
        // Stored under "apid" in prefs, the key that loadFromPrefs and importSecurePrefs use.
        putValue("apid", appId, true, false);
    }

    public boolean isSrvHandshakeEnabled() {
        return this.srvHandshakeEnabled;
    }

    public void setSrvHandshakeEnabled(boolean srvHandshakeEnabled) {
        this.srvHandshakeEnabled = srvHandshakeEnabled;
        putValue("cfgSrvHandshakeEX", srvHandshakeEnabled, true, false);
    }

    public boolean isEeaTermsAccepted() {
        return eeaTermsAccepted;
    }

    /**
     * Accepting also calls acceptEula(true), which sets eulaAccepted too. Passing false clears
     * only the EEA flag and leaves eulaAccepted unchanged.
     */
    public void setEeaTermsAccepted(boolean eeaTermsAccepted) {
        this.eeaTermsAccepted = eeaTermsAccepted;
        putValue("isEEATermsAccepted", eeaTermsAccepted, true, true);
        if (eeaTermsAccepted) {
            acceptEula(true);
        }
    }

    public boolean hasAppPriority() {
        return hasAppPriority;
    }

    /**
     * Persisted under "hasAppPriority" in prefs; loadFromPrefs reads that key back into
     * hasAppPriority.
     */
    public void setAppPriority(boolean b) {
        hasAppPriority = b;
        putValue("hasAppPriority", hasAppPriority, true, false);
    }

    public boolean shouldSendFirstCallAfterUpgrade() {
        return this.shouldSendFirstCallAfterUpgrade;
    }

    public void setShouldSendFirstCallAfterUpgrade(boolean b) {
        this.shouldSendFirstCallAfterUpgrade = b;
        putValue("shouldSendFirstCallAfterUpgradeStat", shouldSendFirstCallAfterUpgrade, true, false);
    }

    public void setLastAftercallDayNumber(int dayNumber) {
        this.lastAftercallDayNumber = dayNumber;
        putValue("lastAftercallDayNumber", lastAftercallDayNumber, true, false);
    }

    public int getLastAftercallDayNumber() {
        return this.lastAftercallDayNumber;
    }

    /**
     * The caller supplies the full count; nothing here increments it or resets it by day.
     */
    public void setAdClicksToday(int clickedToday) {
        this.adClicksToday = clickedToday;
        putValue("adClicksToday", adClicksToday, true, false);
    }

    public int getAdClicksToday() {
        return this.adClicksToday;
    }

    public void setAdClickLimitReached(boolean reached) {
        this.adClickLimitReached = reached;
        putValue("isAdClickLimitReached", adClickLimitReached, true, false);
    }

    public boolean isAdClickLimitReached() {
        return this.adClickLimitReached;
    }

    public void setFineLocationPermissionPrompted(boolean prompted) {
        this.fineLocationPermissionPrompted = prompted;
        putValue("hasFineLocationPermissionBeforeLaunchingSettings", fineLocationPermissionPrompted, true, false);
    }

    public boolean isFineLocationPermissionPrompted() {
        return this.fineLocationPermissionPrompted;
    }

    public boolean shouldSendFirstAfterCallAfterUpgrade() {
        return this.shouldSendFirstAfterCallAfterUpgrade;
    }

    public void setShouldSendFirstAfterCallAfterUpgrade(boolean b) {
        this.shouldSendFirstAfterCallAfterUpgrade = b;
        putValue("shouldSendFirstAfterCallAfterUpgradeStat", shouldSendFirstAfterCallAfterUpgrade,
                true, false);
    }

    /**
     * Returns true whenever the application is not in EEA mode. In EEA mode, if
     * promptedForEulaTime is positive, the result is eeaTermsAccepted OR eulaAccepted OR a
     * positive eulaPromptIgnoredTime; otherwise it is just eeaTermsAccepted. For example, in EEA
     * mode with a prompt time of 5000, nothing accepted and an ignored time of 0, the result is
     * false.
     */
    public boolean isEulaRequired() {
        return CalldoradoApplication.getInstance(context).isEeaMode()
                ? promptedForEulaTime > 0
                ? eeaTermsAccepted || eulaAccepted || eulaPromptIgnoredTime > 0
                : eeaTermsAccepted : true;
    }

    public boolean isEulaAccepted() {
        return eulaAccepted;
    }

    /**
     * Sets both flags to the same value, writing the EEA flag to fallbackPrefs and the EULA flag
     * to prefs. It assigns eeaTermsAccepted directly rather than calling setEeaTermsAccepted,
     * which would call back into this method.
     */
    public void acceptEula(boolean eulaAccepted) {
        this.eeaTermsAccepted = eulaAccepted;
        putValue("isEEATermsAccepted", eulaAccepted, true, true);
        this.eulaAccepted = eulaAccepted;
        putValue("isEulaAccepted", eulaAccepted, true, false);
    }

    public long getEulaPromptIgnoredTime() {
        return this.eulaPromptIgnoredTime;
    }

    public void setEulaPromptIgnoredTime(long promptTime) {
        this.eulaPromptIgnoredTime = promptTime;
        putValue("eulaPromptIgnoredTime", eulaPromptIgnoredTime, true, false);
    }

    public long getPromptedForEulaTime() {
        return this.promptedForEulaTime;
    }

    /**
     * Any positive stored value makes isEulaRequired take its "already prompted" branch.
     */
    public void setPromptedForEulaTime(long promptedForEulaInVersion) {
        this.promptedForEulaTime = promptedForEulaInVersion;
        putValue("promptedForEulaTime", promptedForEulaTime, true, false);
    }

    /**
     * Set only by loadFromPrefs; this class has no setter for it.
     */
    public String getPromptedForEulaVersion() {
        return this.promptedForEulaVersion;
    }

    public void setSettingsManuallyChangedInVersion(String changedInVersion) {
        this.settingsManuallyChangedInVersion = changedInVersion;
        putValue("settingsManuallyChangedInVersion", settingsManuallyChangedInVersion, true, false);
    }

    /**
     * Active only while the flag is set and no more than 2 hours (7,200,000 ms) have passed since
     * winbackStartTime. For example, a start three hours ago returns false even though the flag
     * stays true, because nothing here clears it. A clock moved backwards gives a negative
     * difference and counts as active.
     */
    public boolean isWinbackAttemptActive() {
        try {
            if (!this.winbackAttemptInProgress) {
                return false;
            }
            if (System.currentTimeMillis() - winbackStartTime > 2L * 3600L * 1000L) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The start time is recorded only when turning the attempt on; turning it off leaves the
     * previous time stored.
     */
    public void setWinbackAttemptInProgress(boolean winbackAttemptInProgress) {
        this.winbackAttemptInProgress = winbackAttemptInProgress;
        putValue("isWinbackAttemptInProgress", winbackAttemptInProgress, true, false);
        if (winbackAttemptInProgress) {
            winbackStartTime = System.currentTimeMillis();
            putValue("winbackStartTime", winbackStartTime, true, false);
        }
    }

    public boolean isCallDoradoStartCalled() {
        return callDoradoStartCalled;
    }

    public void setCallDoradoStartCalled(boolean callDoradoStartCalled) {
        this.callDoradoStartCalled = callDoradoStartCalled;
        putValue("hasCalldoradoStartBeenCalled", callDoradoStartCalled, true, false);
    }

    /**
     * Dumps only the main prefs file, sorted by key through a TreeMap, with a blank line before
     * each entry. Values stored only in fallbackPrefs, such as the GUID, do not appear. The local
     * prefs variable shadows the field.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Entire client config:" + "\n");
        TreeMap<String, ?> prefs = new TreeMap<String, Object>(this.prefs.getAll());
        Set ref = prefs.entrySet();
        Iterator it = ref.iterator();
        while (it.hasNext()) {
            Map.Entry val = (Map.Entry) it.next();
            sb.append("\n");
            sb.append(val.getKey() + "=" + val.getValue() + "\n");
        }
        return sb.toString();
    }

    /**
     * Built from cached fields rather than from disk. Some labels differ from the storage keys;
     * for example, guid is printed as cfgClid although it is stored as cfgGuid.
     */
    public String describeConfig() {
        StringBuilder sb = new StringBuilder();
        sb.append("smsPermissionDeniedForever = " + smsPermissionDeniedForever).append("\n");
        sb.append("cfgIsOptInAcceptede = " + optInAccepted).append("\n");
        sb.append("hasCalldoradoStartBeenCalled = " + callDoradoStartCalled).append("\n");
        sb.append("cfgSrvHandshake = " + srvHandshakeEnabled).append("\n");
        sb.append("cfgClid = " + guid).append("\n");
        sb.append("useLanguage = " + language).append("\n");
        sb.append("apid = " + appId).append("\n");
        sb.append("sdkIsInitialized = " + sdkInitialized).append("\n");
        sb.append("cfgShouldShowReportIssue = " + reportIssueMenu).append("\n");
        sb.append("isTestAdServerForced = " + testAdServerForced).append("\n");
        sb.append("adClicksToday = " + adClicksToday).append("\n");
        sb.append("lastAftercallDayNumber = " + lastAftercallDayNumber).append("\n");
        sb.append("isAdClickLimitReached = " + adClickLimitReached).append("\n");
        sb.append("hasFineLocationPermissionBeforeLaunchingSettings = " + fineLocationPermissionPrompted).append("\n");
        return sb.toString();
    }

    /**
     * Returns a fixed literal; no stored value affects it.
     */
    public String getSdkKey() {
        return "YOUR_SDK_KEY";
    }

    public String getStoreId() {
        return storeId;
    }
    public void setStoreId(String str) {
        this.storeId = str;
        putValue("storeId", storeId, true, false);
    }

    public int getLastUpgradeVersion() {
        return lastUpgradeVersion;
    }

    /**
     * Passes persist as false, unlike most setters here.
     */
    public void setLastUpgradeVersion(int version) {
        this.lastUpgradeVersion = version;
        putValue("lastUpgradeVersion", lastUpgradeVersion, false, false);
    }

    /**
     * Copies each entry whose key and value are non-null into storage. removeExisting is forwarded
     * as putValue's useFallbackPersistence argument, so true routes every entry to fallbackPrefs
     * and false to prefs. Cached fields are not refreshed, so field-backed getters keep their old
     * values until loadFromPrefs runs again.
     */
    public void putBundle(Bundle b, boolean removeExisting) {
        final boolean persistToDisk = true;
        if (this.prefs == null || b == null) {
            return;
        }
        Set<String> keys = b.keySet();
        for (String key : keys) {
            if (key != null && b.get(key) != null) {
                putValue(key, b.get(key), persistToDisk, removeExisting);
                try {
                    Logger.logDebug(TAG, "Successfully inserted config=" + key + ", with value=" + b.get(key).toString());
                } catch (NullPointerException npEx) {
                    npEx.printStackTrace();
                }
            } else {
                Logger.logWarning(TAG, "Key or bundle obj null");
            }
        }
    }

    /**
     * Treats the incoming bundle as a query: its keys choose which prefs entries to return, and
     * each value's type chooses the typed getter. For example, a key "adClicksToday" with Integer
     * 0 is read through getInt and returned with putInt. A null or String value is read through
     * getString. Any other type, such as Double, leaves the stored value null and is logged and
     * skipped.
     */
    public Bundle getConfigBundle(Bundle b) {
        Bundle result = new Bundle();
        if (this.prefs == null || b == null) {
            return result;
        }
        // Returns the empty result before persistAll, so an empty query writes nothing.
        if (b.keySet().size() <= 0) {
            return result;
        }
        // Flushes cached fields first so the reads below see them. Values that persistAll routes
        // to fallbackPrefs, such as guid and accountId, are still found only if prefs also holds
        // those keys.
        persistAll();
        Set<String> keys = b.keySet();
        for (String key : keys) {
            if (key != null && this.prefs.contains(key)) {
                Object storedValue = null;
                Object extra = b.get(key);
                if (extra != null && !(extra instanceof String)) {

                    if (extra instanceof Boolean) {
                        try {
                            // A stored value of a different type makes the getter throw
                            // ClassCastException, which is caught; the key is then logged as null
                            // and omitted from the result.
                            storedValue = this.prefs.getBoolean(key, false);
                        } catch (ClassCastException cEx) {
                            storedValue = null;
                        }
                    } else if (extra instanceof Integer) {
                        try {
                            storedValue = this.prefs.getInt(key, 0);
                        } catch (ClassCastException cEx) {
                            storedValue = null;
                        }
                    } else if (extra instanceof Long) {
                        try {
                            storedValue = this.prefs.getLong(key, 0L);
                        } catch (ClassCastException cEx) {
                            storedValue = null;
                        }
                    } else if (extra instanceof Float) {
                        try {
                            storedValue = this.prefs.getFloat(key, 0.0f);
                        } catch (ClassCastException cEx) {
                            storedValue = null;
                        }
                    }
                } else {
                    try {
                        storedValue = this.prefs.getString(key, null);
                    } catch (ClassCastException cEx) {
                        storedValue = null;
                    }
                }
                if (storedValue != null) {
                    if (storedValue instanceof Integer) {
                        result.putInt(key, (Integer) storedValue);
                    } else if (storedValue instanceof String) {
                        result.putString(key, (String) storedValue);
                    } else if (storedValue instanceof Boolean) {
                        result.putBoolean(key, (Boolean) storedValue);
                    } else if (storedValue instanceof Long) {
                        result.putLong(key, (Long) storedValue);
                    } else if (storedValue instanceof Float) {
                        result.putFloat(key, (Float) storedValue);
                    }
                } else {
                    Logger.logWarning(TAG, "Object null");
                }
            } else if (key == null) {
                Logger.logWarning(TAG, "Key is null");
            } else if (!this.prefs.contains(key)) {
                Logger.logWarning(TAG, "Key does not exists");
            } else {
                Logger.logWarning(TAG, "Key should be there, I don't know what you are doing here");
            }

        }

        return result;
    }

    /**
     * A null set passes null to putValue; otherwise the set is serialized to the JSON string that
     * loadFromPrefs parses.
     */
    public void setViewPagerLists(ScreenSet screenSet) {
        String followup = null;
        if (screenSet != null) {
            followup = ScreenSet.toJson(screenSet).toString();
        }
        putValue("ViewPagerLists", followup, true, false);
    }

    /**
     * This and the following accessors read prefs on each call and have no backing field.
     */
    public String getDeviceId() {
        return prefs.getString("deviceId", null);
    }

    public void setDeviceId(String deviceId) {
        putValue("deviceId", deviceId, true, false);
    }

    public boolean isAwaitingDeviceId() {
        return prefs.getBoolean("awaitingDeviceId", false);
    }

    public void setAwaitingDeviceId(boolean awaitingDeviceId) {
        putValue("awaitingDeviceId", awaitingDeviceId, true, false);
    }

    /**
     * Only read here; this class has no setter for "whitelabel".
     */
    public boolean isWhitelabel() {
        return prefs.getBoolean("whitelabel", false);
    }

    public int getEulaState() {
        return prefs.getInt("eulaState", 0);
    }

    public void setEulaState(int eulaState) {
        putValue("eulaState", eulaState, true, false);
    }

    public void setSdkLoading(boolean sdkLoading) {
        putValue("sdkLoading", sdkLoading, true, false);
    }

    /**
     * Defaults to true when the key is absent, as do the retry, overlay-prompt and
     * upgrade-handling flags below.
     */
    public boolean isAutoStartAllowed() {
        return prefs.getBoolean("autoStartAllowed", true);
    }

    public boolean isAutoStartRetryEnabled() {
        return prefs.getBoolean("autoStartRetryEnabled", true);
    }

    /**
     * Kept as a String, with "0" returned when nothing is stored.
     */
    public String getAutoStartRetryValue() {
        return prefs.getString("autoStartRetryValue", "0");
    }

    public boolean isOverlayPromptEnabled() {
        return prefs.getBoolean("overlayPromptEnabled", true);
    }

    public boolean isUpgradeHandlingEnabled() {
        return prefs.getBoolean("upgradeHandlingEnabled", true);
    }

    public boolean isUserOptedOut() {
        return prefs.getBoolean("userOptedOut", false);
    }

    /**
     * These setters only write; no getter in this class reads these keys back.
     */
    public void setAftercallPending(boolean aftercallPending) {
        putValue("aftercallPending", aftercallPending, true, false);
    }

    public void setAlternativeCardShownTime(long alternativeCardShownTime) {
        putValue("alternativeCardShownTime", alternativeCardShownTime, true, false);
    }

    public void setWaterfallEnabled(boolean waterfallEnabled) {
        putValue("waterfallEnabled", waterfallEnabled, true, false);
    }
}
