/*
 * Holds consent, opt-in and permission-prompt state, backed by two SharedPreferences stores. The
 * constructor opens the private "cdo_config_permissions" store and loadConfig fills most fields
 * from it. Each setter updates its field and writes the value through saveToPrefs. Values saved
 * with the secure flag (accepted, cuebiq, p3 and tutela conditions, and tutelaEnabled) go only to
 * fallbackPrefs, and their getters read them back from there rather than from a field.
 * importSecurePrefs copies a version 1 SecurePreferences set into both stores by calling the
 * setters.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.Logger;

import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.crypt.SecurePreferences;

public class ConsentConfig extends ConfigBase {
    private final static String TAG = "gAk";
    private boolean reviewDialog = false;
    /**
     * Store for every non-secure key. The constructor assigns it, and loadConfig and the
     * direct-lookup getters at the end of the class read from it.
     */
    private SharedPreferences permissionsPrefs;
    private boolean askedPermission = false;
    private String reOptinDialogConditions = "";
    private String reOptinNotificationConditions = "";
    private String reActivateDialogConditions = "";
    private String reActivateNotificationConditions = "";
    /**
     * Starts at Long.MAX_VALUE, the same fallback that loadConfig and importSecurePrefs use when
     * the key is absent.
     */
    private long reOptinActivationDate = Long.MAX_VALUE;
    private boolean reOptinEnable = false;
    private boolean firstTimeOverlayDialog = true;
    private long lastAftercallTime = 0;
    private String acceptedConditions = "";
    /**
     * cuebiqConditions, p3Conditions and tutelaConditions are never assigned by their setters,
     * whose parameters shadow them. They serve only as defaults when reading fallbackPrefs or
     * SecurePreferences.
     */
    private String cuebiqConditions = "";
    private String p3Conditions = "eula,privacy";
    private String tutelaConditions = "eula,privacy";
    private boolean optinReady = false;
    private boolean newUser = true;
    private boolean permissionCheckRunning = false;
    private long startTiming = 0;
    private long handler = 0;
    private String neverAskAgainTemp = "";
    private long optinTiming = 0;
    private long webTiming = 0;
    private boolean firstTimeDialogShown = false;
    private String showConsent = "";
    private int autoStartRequestCounter = 0;
    private boolean askAutoRun = true;
    private boolean callLogShownSent = false;
    /**
     * Never assigned, so it stays false, and false is the fallback whenever "tutelaEnabled" is
     * missing from fallbackPrefs or SecurePreferences.
     */
    private boolean tutelaEnabled;
    /**
     * Fallback for getTutelaConditions. It is empty, unlike the "eula,privacy" in
     * tutelaConditions, which only importSecurePrefs uses as its default.
     */
    private String tutelaConditionsDefault = "";
    /**
     * Starts true, so loadConfig leaves it true when "ccpaHostAppConfig" has never been written.
     */
    private boolean ccpaHostAppConfig = true;


    public ConsentConfig(Context context) {
        super(context);
        // permissionsPrefs must be assigned before loadConfig runs, because every read there goes
        // through it and a null store would throw.
        permissionsPrefs = context.getSharedPreferences("cdo_config_permissions", Context.MODE_PRIVATE);
        loadConfig();
    }

    /**
     * Routes a write to fallbackPrefs when secure is true and to permissionsPrefs otherwise. The
     * commit flag is passed unchanged to putValue along with the chosen store.
     */
    void saveToPrefs(String key, Object value, boolean commit, boolean secure) {
        SharedPreferences prefs = secure ? fallbackPrefs : permissionsPrefs;
        putValue(key, value, commit, prefs);
    }

    /**
     * Refreshes the cached fields from permissionsPrefs only. Secure-flag values are not cached
     * here, because their getters read fallbackPrefs on each call.
     */
    void loadConfig() {

        // Where the default is the field itself, a missing key keeps the initializer value. For
        // example, an absent "askedPermission" leaves askedPermission false.
        ccpaHostAppConfig = permissionsPrefs.getBoolean("ccpaHostAppConfig", ccpaHostAppConfig);
        firstTimeOverlayDialog = permissionsPrefs.getBoolean("isFirstTimeOverlayDialog", true);
        reOptinEnable = permissionsPrefs.getBoolean("reOptinEnable", false);
        reOptinDialogConditions = permissionsPrefs.getString("reOptinDialogConditions", "");
        reOptinNotificationConditions = permissionsPrefs.getString("reOptinNotificationConditions", "");
        reActivateDialogConditions = permissionsPrefs.getString("reActivateDialogConditions", "");
        reActivateNotificationConditions = permissionsPrefs.getString("reActivateNotificationConditions", "");
        reOptinActivationDate = permissionsPrefs.getLong("reOptinActivationDate", Long.MAX_VALUE);
        reviewDialog = permissionsPrefs.getBoolean("reviewDialogString", reviewDialog);
        askedPermission = permissionsPrefs.getBoolean("askedPermission", askedPermission);
        newUser = permissionsPrefs.getBoolean("isNewUser", true);
        optinReady = permissionsPrefs.getBoolean("isOptinReady", false);
        startTiming = permissionsPrefs.getLong("startTiming", startTiming);
        permissionCheckRunning = permissionsPrefs.getBoolean("isPermissionCheckRunning", permissionCheckRunning);
        handler = permissionsPrefs.getLong("handler", handler);
        neverAskAgainTemp = permissionsPrefs.getString("neverAskAgainTemp", neverAskAgainTemp);
        optinTiming = permissionsPrefs.getLong("optinTiming", optinTiming);
        webTiming = permissionsPrefs.getLong("webTiming", webTiming);
        firstTimeDialogShown = permissionsPrefs.getBoolean("first_time_dialog_shown", firstTimeDialogShown);
        Logger.logDebug(TAG, "readConfig: " + firstTimeDialogShown);
        showConsent = permissionsPrefs.getString("showConsent", "");
        autoStartRequestCounter = permissionsPrefs.getInt("autoStartRequestCounter", 0);
        callLogShownSent = permissionsPrefs.getBoolean("isCallLogShownSent", false);

    }

    /**
     * Handles only version 1; any other version leaves both stores untouched. Each value passes
     * through its setter, so it is cached where a field exists and written with its own
     * saveToPrefs call, under the same key names that loadConfig and the getters read.
     */
    @Override
    void importSecurePrefs(SecurePreferences securePreferences, int version) {
        switch (version) {
            case 1:
                // The defaults mirror loadConfig: a key missing from securePreferences writes back
                // the current or initial value. For example, an absent "isNewUser" stores true.
                setCcpaHostAppConfig(securePreferences.getBoolean("ccpaHostAppConfig", ccpaHostAppConfig));
                setFirstTimeOverlayDialog(securePreferences.getBoolean("isFirstTimeOverlayDialog", true));
                setReOptinEnable(securePreferences.getBoolean("reOptinEnable", false));
                setReOptinDialogConditions(securePreferences.getString("reOptinDialogConditions", ""));
                setReOptinNotificationConditions(securePreferences.getString("reOptinNotificationConditions", ""));
                setReActivateDialogConditions(securePreferences.getString("reActivateDialogConditions", ""));
                setReActivateNotificationConditions(securePreferences.getString("reActivateNotificationConditions", ""));
                setReOptinActivationDate(securePreferences.getLong("reOptinActivationDate", Long.MAX_VALUE));
                setReviewDialog(securePreferences.getBoolean("reviewDialogString", reviewDialog));
                setAskedPermission(securePreferences.getBoolean("askedPermission", askedPermission));
                // acceptedConditions, cuebiqConditions, p3Conditions, tutelaEnabled and
                // tutelaConditions use the secure flag, so they land only in fallbackPrefs. The
                // other values here go to permissionsPrefs.
                setAcceptedConditions(securePreferences.getString("acceptedConditions", acceptedConditions));
                setCuebiqConditions(securePreferences.getString("cuebiqConditions", cuebiqConditions));
                setP3Conditions(securePreferences.getString("p3Conditions", p3Conditions));
                setNewUser(securePreferences.getBoolean("isNewUser", true));
                setOptinReady(securePreferences.getBoolean("isOptinReady", false));
                setTutelaEnabled(securePreferences.getBoolean("tutelaEnabled", tutelaEnabled));
                setTutelaConditions(securePreferences.getString("tutelaConditions", tutelaConditions));
                setStartTiming(securePreferences.getLong("startTiming", startTiming));
                setPermissionCheckRunning(securePreferences.getBoolean("isPermissionCheckRunning", permissionCheckRunning));
                setHandler(securePreferences.getLong("handler", handler));
                setNeverAskAgainTemp(securePreferences.getString("neverAskAgainTemp", neverAskAgainTemp));
                setOptinTiming(securePreferences.getLong("optinTiming", optinTiming));
                setWebTiming(securePreferences.getLong("webTiming", webTiming));
                setFirstTimeDialogShown(securePreferences.getBoolean("first_time_dialog_shown", firstTimeDialogShown));
                // The setter has already assigned the field, so this logs the imported value.
                Logger.logDebug(TAG, "readConfig: " + firstTimeDialogShown);
                setShowConsent(securePreferences.getString("showConsent", showConsent));
                setAutoStartRequestCounter(securePreferences.getInt("autoStartRequestCounter", autoStartRequestCounter));
                break;

        }
    }

    public void setCcpaHostAppConfig(boolean ccpaHostAppConfig) {
        this.ccpaHostAppConfig = ccpaHostAppConfig;
        // The only saveToPrefs call in the class that passes commit as false; every other call
        // passes true.
        saveToPrefs("ccpaHostAppConfig", ccpaHostAppConfig, false, false);
    }

    public boolean getCcpaHostAppConfig() {
        return ccpaHostAppConfig;
    }

    public boolean getAskAutoRun() {
        return askAutoRun;
    }

    public void setAskAutoRun(boolean askAutoRun) {
        this.askAutoRun = askAutoRun;
        saveToPrefs("ask-auto-run", askAutoRun, true, false);
    }

    public int getAutoStartRequestCounter() {
        return autoStartRequestCounter;
    }

    public void setAutoStartRequestCounter(int autoStartRequestCounter) {
        this.autoStartRequestCounter = autoStartRequestCounter;
        saveToPrefs("autoStartRequestCounter", autoStartRequestCounter, true, false);
    }

    public boolean getFirstTimeOverlayDialog() {
        return firstTimeOverlayDialog;
    }

    public void setFirstTimeOverlayDialog(boolean firstTimeOverlayDialog) {
        this.firstTimeOverlayDialog = firstTimeOverlayDialog;
        saveToPrefs("isFirstTimeOverlayDialog", firstTimeOverlayDialog, true, false);
    }

    public long getLastAftercallTime() {
        return lastAftercallTime;
    }

    public void setLastAftercallTime(long lastAftercallTime) {
        this.lastAftercallTime = lastAftercallTime;
        saveToPrefs("lastKnownAftercallTime", lastAftercallTime, true, false);
    }

    public void setAskedPermission(boolean askedPermission) {
        this.askedPermission = askedPermission;
        saveToPrefs("askedPermission", askedPermission, true, false);
    }

    public boolean getReviewDialog() {
        return reviewDialog;
    }

    public void setReviewDialog(boolean reviewDialog) {
        this.reviewDialog = reviewDialog;
        saveToPrefs("reviewDialogString", reviewDialog, true, false);
    }

    public boolean getReOptinEnable() {
        return reOptinEnable;
    }

    public void setReOptinEnable(boolean reOptinEnable) {
        this.reOptinEnable = reOptinEnable;
        saveToPrefs("reOptinEnable", reOptinEnable, true, false);
    }


    public String getReOptinDialogConditions() {
        return reOptinDialogConditions;
    }

    public void setReOptinDialogConditions(String reOptinDialogConditions) {
        this.reOptinDialogConditions = reOptinDialogConditions;
        saveToPrefs("reOptinDialogConditions", reOptinDialogConditions, true, false);
    }

    public String getReOptinNotificationConditions() {
        return reOptinNotificationConditions;
    }

    public void setReOptinNotificationConditions(String reOptinNotificationConditions) {
        this.reOptinNotificationConditions = reOptinNotificationConditions;
        saveToPrefs("reOptinNotificationConditions", reOptinNotificationConditions, true, false);
    }

    public String getReActivateDialogConditions() {
        return reActivateDialogConditions;
    }

    public void setReActivateDialogConditions(String reActivateDialogConditions) {
        this.reActivateDialogConditions = reActivateDialogConditions;
        saveToPrefs("reActivateDialogConditions", reActivateDialogConditions, true, false);
    }

    public String getReActivateNotificationConditions() {
        return reActivateNotificationConditions;
    }

    public void setReActivateNotificationConditions(String reActivateNotificationConditions) {
        this.reActivateNotificationConditions = reActivateNotificationConditions;
        saveToPrefs("reActivateNotificationConditions", reActivateNotificationConditions, true, false);
    }

    public void setReOptinActivationDate(long reOptinActivationDate) {

        this.reOptinActivationDate = reOptinActivationDate;
        saveToPrefs("reOptinActivationDate", reOptinActivationDate, true, false);
    }

    public String getAcceptedConditions() {
        // Reads fallbackPrefs on each call and falls back to the empty initial field value.
        // setAcceptedConditions never updates that field.
        return fallbackPrefs.getString("acceptedConditions", acceptedConditions);
    }

    public void setAcceptedConditions(String acceptedConditions) {
        // With the secure flag set, the value is stored only in fallbackPrefs and no field
        // changes.
        saveToPrefs("acceptedConditions", acceptedConditions, true, true);
    }

    public void setCuebiqConditions(String cuebiqConditions) {
        saveToPrefs("cuebiqConditions", cuebiqConditions, true, true);
    }

    public String getP3Conditions() {
        // When the key is unset, this returns "eula,privacy" from the field initializer.
        return fallbackPrefs.getString("p3Conditions", p3Conditions);
    }

    public void setP3Conditions(String p3Conditions) {
        saveToPrefs("p3Conditions", p3Conditions, true, true);
    }

    public boolean isUpgradeNewUser() {
        // UpgradeUtil decides this from the context, independent of the newUser field and the
        // "isNewUser" key.
        return UpgradeUtil.isNewUser(context);
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
        saveToPrefs("isNewUser", newUser, true, false);
    }

    public void setOptinReady(boolean optinReady) {
        this.optinReady = optinReady;
        saveToPrefs("isOptinReady", optinReady, true, false);
    }

    public String getTutelaConditions() {
        // With no stored value this returns "", not the "eula,privacy" held in tutelaConditions.
        return fallbackPrefs.getString("tutelaConditions", tutelaConditionsDefault);
    }

    public void setTutelaConditions(String tutelaConditions) {
        saveToPrefs("tutelaConditions", tutelaConditions, true, true);
    }

    public boolean getTutelaEnabled() {
        // A missing key returns false, because the tutelaEnabled field is never set.
        return fallbackPrefs.getBoolean("tutelaEnabled", tutelaEnabled);
    }

    public void setTutelaEnabled(boolean b) {
        saveToPrefs("tutelaEnabled", b, true, true);
    }

    public long getStartTiming() {
        return startTiming;
    }

    public void setStartTiming(long startTiming) {
        this.startTiming = startTiming;
        saveToPrefs("startTiming", startTiming, true, false);
    }

    public boolean getPermissionCheckRunning() {
        return permissionCheckRunning;
    }

    public void setPermissionCheckRunning(boolean permissionCheckRunning) {
        this.permissionCheckRunning = permissionCheckRunning;
        // Writes the key "isPermissionCheckRunning", the same key that loadConfig and
        // importSecurePrefs read.
        saveToPrefs("isPermissionCheckRunning", permissionCheckRunning, true, false);
    }

    public void setHandler(long handler) {
        this.handler = handler;
        saveToPrefs("handler", handler, true, false);
    }

    public String getNeverAskAgainTemp() {
        return neverAskAgainTemp;
    }

    public void setNeverAskAgainTemp(String neverAskAgainTemp) {
        this.neverAskAgainTemp = neverAskAgainTemp;
        saveToPrefs("neverAskAgainTemp", neverAskAgainTemp, true, false);
    }

    public void setOptinTiming(long optinTiming) {
        this.optinTiming = optinTiming;
        saveToPrefs("optinTiming", optinTiming, true, false);
    }

    public void setWebTiming(long webTiming) {
        this.webTiming = webTiming;
        saveToPrefs("webTiming", webTiming, true, false);
    }

    public boolean getFirstTimeDialogShown() {
        // Logs the cached value on every call before returning it.
        Logger.logDebug(TAG, "isFirstTimeDialogShown: returning is first time dialog " + firstTimeDialogShown);
        return firstTimeDialogShown;
    }

    public void setFirstTimeDialogShown(boolean firstTimeDialogShown) {
        this.firstTimeDialogShown = firstTimeDialogShown;
        saveToPrefs("first_time_dialog_shown", firstTimeDialogShown, true, false);
    }

    public void setShowConsent(String showConsent) {
        this.showConsent = showConsent;
        saveToPrefs("showConsent", showConsent, true, false);
    }

    @Override
    public String toString() {

        // Prints the cached fields one per line. The values backed by fallbackPrefs and the
        // direct-lookup keys below are not included.
        StringBuilder result = new StringBuilder();

        // Labels do not always match field names: ccpaHostAppConfig prints as "ccpa" and
        // askedPermission as "askedForPermission".
        result.append("ccpa = " + ccpaHostAppConfig).append("\n");
        result.append("isFirstTimeOverlayDialog = " + firstTimeOverlayDialog).append("\n");

        result.append("reOptinEnable = " + reOptinEnable).append("\n");
        result.append("reOptinDialogConditions = " + reOptinDialogConditions).append("\n");
        result.append("reOptinNotificationConditions = " + reOptinNotificationConditions).append("\n");
        result.append("reActivateDialogConditions = " + reActivateDialogConditions).append("\n");
        result.append("reActivateNotificationConditions = " + reActivateNotificationConditions).append("\n");
        result.append("reOptinActivationDate = " + reOptinActivationDate).append("\n");
        result.append("reviewDialog = " + reviewDialog).append("\n");


        result.append("askedForPermission = " + askedPermission).append("\n");

        result.append("isNewUser = " + newUser).append("\n");
        result.append("isOptinReady = " + optinReady).append("\n");
        result.append("startTiming = " + startTiming).append("\n");
        result.append("isPermissionCheckRunning = " + permissionCheckRunning).append("\n");
        result.append("handler = " + handler).append("\n");
        result.append("neverAskAgainTemp = " + neverAskAgainTemp).append("\n");
        result.append("optinTiming = " + optinTiming).append("\n");
        result.append("webTiming = " + webTiming).append("\n");

        result.append("firstTimeDialogShown = " + firstTimeDialogShown).append("\n");
        result.append("showConsent = " + showConsent).append("\n");
        result.append("autoStartRequestCounter = " + autoStartRequestCounter).append("\n");
        // callLogShownSent comes from "isCallLogShownSent" in loadConfig and defaults to false.
        result.append("isCallLogShownSent = " + callLogShownSent).append("\n");

        return result.toString();
    }

    /**
     * These lookups read permissionsPrefs on each call and cache nothing. Defaults differ by key:
     * "callStateAllowed", "firstLaunch" and "optInEnabled" default to true, while
     * "showOptInDialog" and "yourLocationEnabled" default to false.
     */
    public String getPermission() {
        return permissionsPrefs.getString("permission", "");
    }

    public boolean isCallStateAllowed() {
        return permissionsPrefs.getBoolean("callStateAllowed", true);
    }

    public boolean isFirstLaunch() {
        return permissionsPrefs.getBoolean("firstLaunch", true);
    }

    public boolean isOptInEnabled() {
        return permissionsPrefs.getBoolean("optInEnabled", true);
    }

    public boolean shouldShowOptInDialog() {
        return permissionsPrefs.getBoolean("showOptInDialog", false);
    }

    public boolean isYourLocationEnabled() {
        return permissionsPrefs.getBoolean("yourLocationEnabled", false);
    }

    /**
     * These setters store non-secure keys with commit true and update no field. Of their keys,
     * only "conditionsAccepted" is read back here, by areConditionsAccepted, which returns false
     * when the key is unset.
     */
    public void setActivityVisible(boolean activityVisible) {
        saveToPrefs("activityVisible", activityVisible, true, false);
    }

    public void setAutoStartRequestTimestamp(long autoStartRequestTimestamp) {
        saveToPrefs("autoStartRequestTimestamp", autoStartRequestTimestamp, true, false);
    }

    public boolean areConditionsAccepted() {
        return permissionsPrefs.getBoolean("conditionsAccepted", false);
    }

    public void setConditionsAccepted(boolean conditionsAccepted) {
        saveToPrefs("conditionsAccepted", conditionsAccepted, true, false);
    }

    public void setLastPermissionCheck(long lastPermissionCheck) {
        saveToPrefs("lastPermissionCheck", lastPermissionCheck, true, false);
    }

    public void setLastStartTime(long lastStartTime) {
        saveToPrefs("lastStartTime", lastStartTime, true, false);
    }

    public void setOverlayRequested(boolean overlayRequested) {
        saveToPrefs("overlayRequested", overlayRequested, true, false);
    }
}
