/*
 * Holds the persisted settings and counters for stats reporting, server selection, search rate
 * limiting and many feature flags, backed by two SharedPreferences stores. Most values are cached
 * in fields. loadPrefs fills them at construction, and each setter updates the field and the store
 * together. Other values have no live field: their getters read fallbackPrefs on every call, and
 * the field only supplies the default. Search, server address and billing info are kept as JSON
 * strings and parsed lazily, each under its own lock. importSecurePrefs copies values from an
 * older SecurePreferences store through the same setters. Repeated communication failures can
 * replace the server address with a default built from the application-wide server URL.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import app.core.Logger;
import app.core.ServerAddress;
import app.core.SkuInfo;

import com.calldorado.CalldoradoApplication;
import com.calldorado.DeveloperFeatureHelper;
import com.calldorado.search.Search;
import com.calldorado.util.crypt.SecurePreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every write goes through putPref, so each setter's encrypt flag decides which store holds its
 * key. The matching getter and loadPrefs must read from that same store, or they will only ever
 * see the default.
 */
public class StatsConfig extends ConfigBase {
    public static final String TAG = "B99";
    /**
     * Consecutive communication failure count, stored under the key "pendingCommFailedNew".
     * incrementPendingCommFailed sets it back to 0 once it passes 10, and resetRetention clears
     * it.
     */
    private int pendingCommFailed = 0;
    // Stats sending ////////////////////////////
    private boolean statsEnabled = true;
    /**
     * Kept only in memory and never written to a store, so each new instance starts at 0 whatever
     * was set before.
     */
    private long statsTimestamp = 0;
    /**
     * Default that getStatsUrl returns while fallbackPrefs has no "statsUrl" entry.
     */
    private String statsUrl = "https://stats.example/r/Report.ashx";
    private boolean wsf = false;
    /**
     * Default for getSearchThrottle: up to 4 accepted searches before canSearchNow requires a gap
     * of more than 60 seconds since the last accepted one.
     */
    private int defaultSearchThrottle = 4;
    private int communicationRetryCount = 5;
    private long clientTimeout = 0;
    private int dummyReturnCode;
    private boolean manualSearch;
    /**
     * searchCount and lastSearch together are the rate-limit state of canSearchNow. Both are
     * persisted, so the limit carries over across restarts.
     */
    private int searchCount;
    private long lastSearch;
    /**
     * Cache of the parsed "search" JSON from prefs. It is filled lazily by getSearch and replaced
     * by setSearch, both under searchLock.
     */
    private Search search;
    /**
     * Cache of the parsed "serverAdresse" JSON from fallbackPrefs. It is filled lazily by
     * getServerAddress and replaced by setServerAddress, both under serverLock.
     */
    private ServerAddress serverAddress = null;
    private long lastMauNotified = 0;
    /**
     * Default for getSendStatsLimit. The stored value lives in fallbackPrefs, and this field is
     * never updated.
     */
    private int sendStatsLimit = 150;
    private long latestDauReportedTimestamp = 0;
    private long latestMauReportedTimestamp = 0;
    private boolean tryHandshakeAgain = true;
    private long lastDauTs = 0;
    private long lastDiauTs = 0;
    private long lastMauTs = 0;
    private long lastMiauTs = 0;
    /**
     * Persisted under the key "serverAdressePointer". resetServerAddress sets it back to 0
     * whenever it replaces the address list.
     */
    private int serverAddressPointer = 0;
    /**
     * serverLock, searchLock and billingLock each guard one lazily parsed object. Parsing one of
     * them never blocks a thread that is reading another.
     */
    private final Object serverLock = new Object();
    private Object searchLock = new Object();
    private String logLevelString = "";
    private boolean logAsync = true;
    private boolean commAsync = true;
    /**
     * Second source for getAdidString, used when fallbackPrefs holds only an empty value.
     * setAdidString keeps it in step with the store.
     */
    private String adidString = null;
    private int sstid = 0;
    private final Object billingLock = new Object();

    private int cstid = 0;
    private int sclid = 0;
    private boolean newXmlLoaded = false;
    private String syncTrigger = "";

    private int completedCallTimeConstantExtendedMs = 10000;
    private int completedCallTimeConstantMs = 34000;

    private boolean cfgBannerTesting = true;
    /**
     * Counter handed out by nextRseq. Each increment is persisted, so the sequence continues
     * across restarts instead of starting over.
     */
    private int rseq = 0;
    private long lastRun = 0;
    private boolean killSwitch;
    /**
     * 0 means no version has been recorded. In that case loadPrefs seeds it from a version string
     * the first time it runs.
     */
    private int previousVersion = 0;
    /**
     * Cache of the parsed "billingInfo" JSON from fallbackPrefs, guarded by billingLock.
     */
    private SkuInfo billingInfo = null;

    private boolean killStaging = false;
    private boolean staging = false;

    private int callTime = 0;

    // defaults for values kept in fallbackPrefs
    private String firstAppPackageName;
    private String distributionPartnerId;
    private long apiReferrerTimestamp = 0;
    private long apiReferrerDelay = 0;
    private int statBundleSize = 30;

    private String tenjinCampaignId = null;
    private boolean tenjinCampaignIdSent = false;
    private String tenjinConditions = "";
    private boolean isTenjinEnabled;
    private boolean hasTenjinRunOnce = false;
    private boolean resumeSync = true;
    private long endTiming = 0;
    private long initTiming = 0;
    private boolean appVersionSent = false;
    private boolean serverForceDefaultUI = false;
    private boolean darkModeUI = false;
    /**
     * Initial value only. loadPrefs overwrites it with the stored "dispatchEventsInterval" when
     * that key exists.
     */
    private long dispatchEventsInterval = 4;
    boolean firstTimeCall = true;
    private boolean resetUpdateOptin = false;
    private boolean updateOptinEnabled = false;
    private String updateOptinTarget = "";
    private String updateOptinTypes = "";
    private String updateOptinDays = "";
    private String updateOptinTimestamps = "";

    private String googlePlayReferral;
    private boolean googlePlayReferralSent;

    private int statSendingInterval = 4;
    private int workManagerInterval = 4;

    /**
     * Never persisted: setRetentionStatSentDays changes only this field, so every new instance
     * starts again at 4.
     */
    private int retentionStatSentDays = 4;

    private boolean ltvEnabled = false;

    private boolean umlautEnabled = false;
    private boolean umlautConnectivityTest = false;
    private boolean umlautCoverageMapper = false;
    private boolean umlautVoice = false;
    private boolean umlautAppUsage = false;
    private boolean umlautTrafficAnalyzer = false;
    private boolean umlautWifiScan = false;
    private boolean umlautTraceRoute = false;
    private boolean umlautBackgroundTest = false;
    private boolean showSeeCallInfo = true;
    private boolean serverInstallProtection = false;


    /**
     * prefs must be assigned before loadPrefs runs, because loadPrefs reads nearly every field
     * from it. loadPrefs also reads fallbackPrefs for the staging flag and the server address, so
     * that store must be usable once the super constructor returns.
     */
    public StatsConfig(Context context) {
        super(context);

        prefs = context.getSharedPreferences("cdo_config_stats", Context.MODE_PRIVATE);

        // Loading can also write. When no usable server address is stored, loadPrefs builds a
        // default one and persists it, so even constructing this config can change fallbackPrefs
        // and prefs.
        loadPrefs();
    }

    private int getSearchCount() {
        return this.searchCount;
    }

    /**
     * Private setter, used only by canSearchNow and importSecurePrefs. It updates the field and
     * the plain store together, so the count survives a restart.
     */
    private void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
        putPref("searchCount", searchCount, true, false);
    }

    private long getLastSearch() {
        return this.lastSearch;
    }

    /**
     * Called only after an accepted search and during migration. Refused searches leave lastSearch
     * where it was.
     */
    private void setLastSearch(long lastSearch) {
        this.lastSearch = lastSearch;
        putPref("lastSearch", lastSearch, true, false);
    }

    /**
     * Picks fallbackPrefs when encrypt is true and prefs otherwise, then passes key, value and the
     * apply flag to ConfigBase.putValue. A key written with encrypt true must be read from
     * fallbackPrefs, as isStatsEnabled and getStatsUrl do; reading it from prefs would return the
     * default.
     */
    void putPref(String key, Object value, boolean apply, boolean encrypt) {
        SharedPreferences target = (encrypt ? fallbackPrefs : prefs);

        ConfigBase.putValue(key, value, apply, target);
    }

    /**
     * Gives callers the plain store, so they can read keys that have no accessor in this class.
     * Keys kept in fallbackPrefs are not visible through it.
     */
    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Copies every field-backed value from the stores into memory. Key strings must match the
     * setters' keys exactly, including "serverAdressePointer", "latestDauReportedtimestamp",
     * "SCLID" and "ltv-enabled". Any mismatch makes the stored value unreachable. Most reads pass
     * the field itself as the default, so a missing key keeps the field's initial value.
     */
    void loadPrefs() {
        darkModeUI = prefs.getBoolean("darkModeUI", darkModeUI);
        // wsf, manualSearch, dummyReturnCode, searchCount, syncTrigger, the referral values and
        // apiReferrerDelay pass literal defaults instead. Calling loadPrefs again when one of
        // these keys is absent resets the field rather than keeping its current value.
        wsf = prefs.getBoolean("wsf", false);
        communicationRetryCount =
                prefs.getInt("communicationRetryCount", communicationRetryCount);
        pendingCommFailed = prefs.getInt("pendingCommFailedNew", pendingCommFailed);
        manualSearch = prefs.getBoolean("manualSearch", false);
        dummyReturnCode = prefs.getInt("dummyReturnCode", 0);
        // A missing lastSearch defaults to the load time. canSearchNow then sees less than 60
        // seconds elapsed and does not reset the count, but since searchCount also defaults to 0,
        // the first search still passes.
        lastSearch = prefs.getLong("lastSearch", System.currentTimeMillis());
        searchCount = prefs.getInt("searchCount", 0);
        clientTimeout = prefs.getLong("clientTimeout", clientTimeout);
        serverAddressPointer = prefs.getInt("serverAdressePointer", serverAddressPointer);
        latestDauReportedTimestamp =
                prefs.getLong("latestDauReportedtimestamp", latestDauReportedTimestamp);
        latestMauReportedTimestamp =
                prefs.getLong("latestMauReportedTimestamp", latestMauReportedTimestamp);
        tryHandshakeAgain = prefs.getBoolean("tryHandshakeAgain", tryHandshakeAgain);
        lastDauTs = prefs.getLong("lastDauTs", lastDauTs);
        lastDiauTs = prefs.getLong("lastDiauTs", lastDiauTs);
        lastMauTs = prefs.getLong("lastMauTs", lastMauTs);
        lastMiauTs = prefs.getLong("lastMiauTs", lastMiauTs);
        cstid = prefs.getInt("cstid", cstid);
        // staging is written with encrypt true by setStaging, so it is read from fallbackPrefs
        // even though its field is cached like the prefs-backed ones.
        staging = fallbackPrefs.getBoolean("staging", staging);
        sstid = prefs.getInt("sstid", sstid);
        syncTrigger = prefs.getString("syncTrigger", "");
        apiReferrerTimestamp = prefs.getLong("apiReferrerTimestamp", 0);
        googlePlayReferral = prefs.getString("googlePlayReferral", null);
        googlePlayReferralSent = prefs.getBoolean("googlePlayReferralSent", false);
        logLevelString = prefs.getString("logLevelString", logLevelString);
        logAsync = prefs.getBoolean("logAsync", logAsync);
        commAsync = prefs.getBoolean("commAsync", commAsync);
        callTime = prefs.getInt("calltime", callTime);
        completedCallTimeConstantMs =
                prefs.getInt("cfgCT", completedCallTimeConstantMs);
        completedCallTimeConstantExtendedMs =
                prefs.getInt("cfgCTx", completedCallTimeConstantExtendedMs);
        sclid = prefs.getInt("SCLID", sclid);
        newXmlLoaded = prefs.getBoolean("newXmlLoaded", newXmlLoaded);
        cfgBannerTesting =
                prefs.getBoolean("cfgBannerTesting", cfgBannerTesting);
        rseq = prefs.getInt("rseq", rseq);
        resumeSync =
                prefs.getBoolean("resumeSync", resumeSync);
        endTiming = prefs.getLong("endTiming", endTiming);
        initTiming = prefs.getLong("initTiming", initTiming);
        appVersionSent =
                prefs.getBoolean("appVersionSent", appVersionSent);
        serverForceDefaultUI =
                prefs.getBoolean("serverForceDefaultUI", serverForceDefaultUI);
        dispatchEventsInterval =
                prefs.getLong("dispatchEventsInterval", dispatchEventsInterval);
        firstTimeCall =
                prefs.getBoolean("firstTimeCall", firstTimeCall);
        resetUpdateOptin = prefs.getBoolean("resetUpdateOptin", resetUpdateOptin);
        updateOptinEnabled =
                prefs.getBoolean("updateOptinEnabled", updateOptinEnabled);
        updateOptinTarget = prefs.getString("updateOptinTarget", updateOptinTarget);
        updateOptinTypes = prefs.getString("updateOptinTypes", updateOptinTypes);
        updateOptinDays = prefs.getString("updateOptinDays", updateOptinDays);
        updateOptinTimestamps = prefs.getString("updateOptinTimestamps", updateOptinTimestamps);

        // Uses the same load-time default as lastSearch. With no stored lastRun, getLastRun
        // reports the moment this instance was loaded.
        lastRun = prefs.getLong("lastRun", System.currentTimeMillis());

        ltvEnabled = prefs.getBoolean("ltv-enabled", ltvEnabled);
        workManagerInterval = prefs.getInt("workManagerInterval", workManagerInterval);
        statSendingInterval = prefs.getInt("statSendingInterval", statSendingInterval);

        umlautEnabled = prefs.getBoolean("umlautEnabled", umlautEnabled);
        umlautConnectivityTest =
                prefs.getBoolean("umlautConnectivityTest", umlautConnectivityTest);
        umlautCoverageMapper =
                prefs.getBoolean("umlautCoverageMapper", umlautCoverageMapper);
        umlautVoice = prefs.getBoolean("umlautVoice", umlautVoice);
        umlautAppUsage = prefs.getBoolean("umlautAppUsage", umlautAppUsage);
        umlautTrafficAnalyzer =
                prefs.getBoolean("umlautTrafficAnalyzer", umlautTrafficAnalyzer);
        umlautWifiScan = prefs.getBoolean("umlautWifiScan", umlautWifiScan);
        umlautTraceRoute = prefs.getBoolean("umlautTraceRoute", umlautTraceRoute);
        umlautBackgroundTest =
                prefs.getBoolean("umlautBackgroundTest", umlautBackgroundTest);

        showSeeCallInfo = prefs.getBoolean(
                "showSeeCallInfo",
                showSeeCallInfo);
        serverInstallProtection = prefs.getBoolean(
                "serverInstallProtection",
                serverInstallProtection
        );

        previousVersion = prefs.getInt("previousVersion", previousVersion);
        // Worked example: removing the dots turns "6.4.25.3565" into "64253565", which parses to
        // 64253565. setPreviousVersion persists it, so later loads find a non-zero value and skip
        // this block. If parsing fails, nothing is written and the check repeats on every load.
        if (previousVersion == 0) {
            try {
                setPreviousVersion(Integer.parseInt("6.4.25.3565".replaceAll
                        ("\\.",
                                "")));
            } catch (NumberFormatException e) {
                // previousVersion stays 0 when the version string is not numeric
            }
        }

        apiReferrerDelay = prefs.getLong("apiReferrerDelay", 0);

        // Runs last, after every other value is loaded. When fallbackPrefs has no address or holds
        // unparseable JSON, a default is built from the current application server URL. Passing
        // false keeps that URL instead of overwriting it with the built-in one.
        if (getServerAddress() == null) {
            resetServerAddress(false);
        }
    }

    /**
     * Migrates values from the older SecurePreferences store, but only when oldVersion is 1; any
     * other version changes nothing. Most values go through their setters, so field, store and
     * encrypt choice match normal writes. Where the default passed is the field loadPrefs already
     * filled, a key missing from the old store keeps the current value. Where a literal false, 0,
     * "" or null is passed, the missing key overwrites it.
     */
    @Override
    void importSecurePrefs(SecurePreferences oldSecurePrefs, int oldVersion) {
        if (oldVersion == 1) {
            setWsf(oldSecurePrefs.getBoolean("wsf", false));
            setStatsEnabled(
                    oldSecurePrefs.getBoolean("stats_enabled",
                            statsEnabled));
            setStatsUrl(
                    oldSecurePrefs.getString("statsUrl", statsUrl));
            setSearchThrottle(
                    oldSecurePrefs.getInt("searchThrottle", defaultSearchThrottle));
            setCommunicationRetryCount(
                    oldSecurePrefs.getInt("communicationRetryCount",
                            communicationRetryCount));
            // pendingCommFailed has no plain setter, and incrementPendingCommFailed would change
            // the count instead of copying it. So the field and the store are written directly.
            int pending = oldSecurePrefs.getInt("pendingCommFailedNew", 0);
            pendingCommFailed = pending;
            putPref("pendingCommFailedNew", pending, true, false);
            setManualSearch(oldSecurePrefs.getBoolean("manualSearch", false));
            setDummyReturnCode(oldSecurePrefs.getInt("dummyReturnCode", 0));
            // As in loadPrefs, a missing lastSearch becomes the current time, which restarts the
            // 60-second search window at migration.
            setLastSearch(oldSecurePrefs.getLong("lastSearch",
                    System.currentTimeMillis()));
            setSearchCount(oldSecurePrefs.getInt("searchCount", 0));
            // Stored in fallbackPrefs with no cached field. cuebiqEnabled further down is copied
            // the same way.
            setBypassActionRec(oldSecurePrefs.getBoolean("bypassActionRec", false));
            setClientTimeout(
                    oldSecurePrefs.getLong("clientTimeout", clientTimeout));
            // Copies the stored pointer as is. It is not checked against the length of the address
            // list copied later.
            setServerAddressPointer(oldSecurePrefs.getInt("serverAdressePointer",
                    serverAddressPointer));
            setSendStatsLimit(
                    oldSecurePrefs.getInt("sendStatsLimit", 150));
            setLatestDauTimestamp(
                    oldSecurePrefs.getLong("latestDauReportedtimestamp",
                            latestDauReportedTimestamp));
            setTryHandshakeAgain(oldSecurePrefs.getBoolean("tryHandshakeAgain",
                    tryHandshakeAgain));
            setLastDauTs(oldSecurePrefs.getLong("lastDauTs", lastDauTs));
            setLastDiauTs(oldSecurePrefs.getLong("lastDiauTs", lastDiauTs));
            setLastMauTs(oldSecurePrefs.getLong("lastMauTs", lastMauTs));
            setLastMiauTs(oldSecurePrefs.getLong("lastMiauTs", lastMiauTs));
            setCstid(oldSecurePrefs.getInt("cstid", cstid));
            setSstid(oldSecurePrefs.getInt("sstid", sstid));
            setSyncTrigger(oldSecurePrefs.getString("syncTrigger", ""));
            setApiReferrerTimestamp(
                    oldSecurePrefs.getLong("apiReferrerTimestamp", 0));
            setDistributionPartnerId(oldSecurePrefs.getString("distributionPartnerId",
                    null));
            setGooglePlayReferral(oldSecurePrefs.getString("googlePlayReferral", null));
            setGooglePlayReferralSent(oldSecurePrefs.getBoolean("googlePlayReferralSent",
                    false));
            setStaging(oldSecurePrefs.getBoolean("staging", false));
            // setKillStaging also replaces the server address with the built-in default. Because
            // the stored address is copied later in this method, the migrated JSON is what remains
            // in fallbackPrefs.
            setKillStaging(
                    oldSecurePrefs.getBoolean("killStaging", false));
            setAdidString(oldSecurePrefs.getString("adidString", adidString));
            setLogLevelString(
                    oldSecurePrefs.getString("logLevelString", logLevelString));
            setLogAsync(oldSecurePrefs.getBoolean("logAsync", logAsync));
            setCommAsync(oldSecurePrefs.getBoolean("commAsync", commAsync));
            setCalltime(oldSecurePrefs.getInt("calltime", callTime));
            setCfgCT(oldSecurePrefs.getInt(
                    "cfgCT",
                    completedCallTimeConstantMs));
            setCfgCTx(oldSecurePrefs.getInt(
                    "cfgCTx",
                    completedCallTimeConstantExtendedMs));
            setSclid(oldSecurePrefs.getInt("SCLID", sclid));
            setFirstAppPackageName(
                    oldSecurePrefs.getString("firstAppPackageName", ""));
            setKillSwitch(
                    oldSecurePrefs.getBoolean("killSwitch", false));
            setNewXmlLoaded(
                    oldSecurePrefs.getBoolean("newXmlLoaded", newXmlLoaded));
            setCfgBannerTesting(oldSecurePrefs.getBoolean("cfgBannerTesting",
                    cfgBannerTesting));
            // Written directly for the same reason as pendingCommFailed: nextRseq would advance
            // the counter instead of copying it.
            int storedRseq = oldSecurePrefs.getInt("rseq", rseq);
            rseq = storedRseq;
            putPref("rseq", storedRseq, true, false);
            setStatBundleSize(oldSecurePrefs.getInt("statBundleSize", statBundleSize));
            setCuebiqEnabled(
                    oldSecurePrefs.getBoolean("cuebiqEnabled", false));
            setResumeSync(oldSecurePrefs.getBoolean("resumeSync", resumeSync));
            setEndTiming(
                    oldSecurePrefs.getLong("endTiming", endTiming));
            setInitTiming(
                    oldSecurePrefs.getLong("initTiming", initTiming));
            setAppVersionSent(
                    oldSecurePrefs.getBoolean("appVersionSent", appVersionSent));
            setTenjinEnabled(
                    oldSecurePrefs.getBoolean("isTenjinEnabled", false));
            setTenjinRunOnce(
                    oldSecurePrefs.getBoolean("hasTenjinRunOnce", hasTenjinRunOnce));
            setTenjinConditions(oldSecurePrefs.getString("tenjinConditions", ""));
            setServerForceDefaultUI(
                    oldSecurePrefs.getBoolean("serverForceDefaultUI", serverForceDefaultUI));
            setDispatchEventsInterval(oldSecurePrefs.getLong("dispatchEventsInterval",
                    dispatchEventsInterval
            ));
            setFirstTimeCall(oldSecurePrefs.getBoolean("firstTimeCall", firstTimeCall));
            setResetUpdateOptin(
                    oldSecurePrefs.getBoolean("resetUpdateOptin", resetUpdateOptin));
            setUpdateOptinEnabled(
                    oldSecurePrefs.getBoolean("updateOptinEnabled", updateOptinEnabled));
            setUpdateOptinTarget(oldSecurePrefs.getString("updateOptinTarget", updateOptinTarget));
            setUpdateOptinTypes(
                    oldSecurePrefs.getString("updateOptinTypes", updateOptinTypes));
            setUpdateOptinDays(oldSecurePrefs.getString("updateOptinDays", updateOptinDays));
            setUpdateOptinTimestamps(
                    oldSecurePrefs.getString("updateOptinTimestamps", updateOptinTimestamps));
            setServerInstallProtection(
                    oldSecurePrefs.getBoolean("serverInstallProtection", serverInstallProtection)
            );
            setLastRun(
                    oldSecurePrefs.getLong("lastRun", System.currentTimeMillis()));
            // Only the store is written. The previousVersion field keeps the value loadPrefs gave
            // it until the preferences are loaded again.
            int storedPreviousVersion = oldSecurePrefs.getInt("previousVersion", previousVersion);
            putPref("previousVersion", storedPreviousVersion, true, false);
            setApiReferrerDelay(
                    oldSecurePrefs.getLong("apiReferrerDelay", 0));
            // The old value is copied as a raw JSON string into fallbackPrefs without parsing. An
            // empty string here is read by getServerAddress as "no address".
            String storedServerAddress = oldSecurePrefs.getString("serverAdresse", "");
            putPref("serverAdresse", storedServerAddress, true, true);
        }
    }

    /**
     * Reads fallbackPrefs on every call. The field only supplies the default true while nothing is
     * stored.
     */
    public boolean isStatsEnabled() {
        return fallbackPrefs.getBoolean("stats_enabled", statsEnabled);
    }

    /**
     * Writes only fallbackPrefs. No field needs updating, because isStatsEnabled always reads the
     * store.
     */
    public void setStatsEnabled(boolean enabled) {
        putPref("stats_enabled", enabled, true, true);
    }

    public long getStatsTimestamp() {
        return statsTimestamp;
    }

    /**
     * Sets only the in-memory value, which is lost when the instance is recreated.
     */
    public void setStatsTimestamp(long timestamp) {
        statsTimestamp = timestamp;
    }

    public String getStatsUrl() {
        return fallbackPrefs.getString("statsUrl", statsUrl);
    }

    /**
     * Stored in fallbackPrefs, where getStatsUrl reads it. Passing null leaves the outcome to
     * ConfigBase.putValue.
     */
    public void setStatsUrl(String url) {
        putPref("statsUrl", url, true, true);
    }

    public boolean isWsf() {
        return wsf;
    }

    public void setWsf(boolean enabled) {
        wsf = enabled;
        putPref("wsf", enabled, true, false);
    }

    /**
     * Worked example: starting from 0, ten failures leave the count at 10. The eleventh makes it
     * 11, which exceeds 10, so the count drops to 0 and the server address is replaced with the
     * default list. The count is persisted after any reset, so failures add up across restarts
     * instead of starting over each launch.
     */
    public void incrementPendingCommFailed() {
        pendingCommFailed++;
        Logger.logDebug(TAG, "pendingCommFailed" + pendingCommFailed);
        if (pendingCommFailed > 10) {
            pendingCommFailed = 0;
            // Passing true also overwrites the application-wide server URL. The replacement list
            // then holds the built-in address rather than whatever URL was active before.
            resetServerAddress(true);
        }
        putPref("pendingCommFailedNew", pendingCommFailed, true, false);
    }

    /**
     * Clears the same counter that incrementPendingCommFailed raises, in both the field and the
     * store.
     */
    public void resetRetention() {
        pendingCommFailed = 0;
        putPref("pendingCommFailedNew", 0, true, false);
    }

    /**
     * Replaces the stored server address with a one-entry list holding the application server URL,
     * with both string arguments set to "0". It also sets the pointer back to 0, so an index into
     * an earlier, longer list cannot outlive that list. Within this class the callers are
     * loadPrefs (when no address is stored, with false), and incrementPendingCommFailed and
     * setKillStaging (both with true).
     */
    public void resetServerAddress(boolean resetToDefault) {
        if (resetToDefault) {
            // Changes a static field shared by the whole application, so every component that
            // reads it sees the built-in URL from this point on.
            CalldoradoApplication.serverUrl =
                    "https://traffic.example";
        }
        List<String> defaultAddress = new ArrayList<>();
        defaultAddress.add(CalldoradoApplication.serverUrl);
        ServerAddress defaultServerAddress = new ServerAddress("0", "0", defaultAddress);
        setServerAddress(defaultServerAddress);
        setServerAddressPointer(0);
    }

    public boolean isTryHandshakeAgain() {
        return tryHandshakeAgain;
    }

    public void setTryHandshakeAgain(boolean tryHandshakeAgain) {
        this.tryHandshakeAgain = tryHandshakeAgain;
        putPref("tryHandshakeAgain", tryHandshakeAgain, true, false);
    }

    public long getClientTimeout() {
        return clientTimeout;
    }

    public void setClientTimeout(long timeout) {
        clientTimeout = timeout;
        putPref("clientTimeout", timeout, true, false);
    }

    /**
     * On first use, parses the JSON in prefs under searchLock and caches the result. An empty or
     * missing entry leaves the cache null. A JSONException also leaves it null, so the next call
     * simply tries to parse the stored string again rather than caching the failure.
     */
    public Search getSearch() {
        Logger.logDebug(TAG, "getSearch");
        synchronized (searchLock) {
            if (search == null) {
                try {
                    // The empty string marks "no search"; setSearch writes it when given null.
                    String jsonString = prefs.getString("search", "");
                    if (jsonString != null && !jsonString.isEmpty()) {
                        Logger.logDebug(TAG, "ServerConfig search " + jsonString);
                        JSONObject jsonServerSearch = new JSONObject(jsonString);

                        Logger.logDebug(TAG, "jsonServerSearch onCreateConfig: " + jsonServerSearch);
                        search = Search.fromJson(jsonServerSearch);
                        Logger.logDebug(TAG, "search getSearch(): " + Search.toJson(search));
                    }
                } catch (JSONException e) {
                    Logger.logDebug(TAG, "getSearch crash");
                    e.printStackTrace();
                    search = null;
                }
            }
        }
        return search;
    }

    /**
     * orgin is used only in the debug log. The cache and the stored JSON are updated in one locked
     * block, so a concurrent getSearch cannot run between the two updates.
     */
    public void setSearch(Search search, String orgin) {

        Logger.logDebug(TAG, "setSearch: from=" + orgin + ", search=" + search);
        synchronized (searchLock) {
            this.search = search;
            // A null search is stored as "", which getSearch treats as absent.
            if (search != null) {
                // Passes apply as false, unlike most setters in this class. setServerAddress and
                // nextRseq do the same.
                putPref("search", String.valueOf(Search.toJson(search)), false, false);
            } else {
                putPref("search", "", false, false);
            }
        }
    }


    public int getServerAddressPointer() {
        return serverAddressPointer;
    }

    /**
     * Writes under the key "serverAdressePointer", the same spelling loadPrefs and
     * importSecurePrefs use.
     */
    public void setServerAddressPointer(int serverAddressPointer) {
        this.serverAddressPointer = serverAddressPointer;
        putPref("serverAdressePointer", serverAddressPointer, true, false);
    }

    /**
     * Same lazy pattern as getSearch, but the JSON is kept in fallbackPrefs and guarded by
     * serverLock.
     */
    public ServerAddress getServerAddress() {
        synchronized (serverLock) {
            if (serverAddress == null) {
                try {
                    String jsonString = fallbackPrefs.getString("serverAdresse", "");
                    if (jsonString != null && !jsonString.isEmpty()) {
                        JSONObject jsonServerSearch = new JSONObject(jsonString);

                        serverAddress = ServerAddress.fromJson(jsonServerSearch);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    serverAddress = null;
                }
            }
        }
        return serverAddress;
    }

    /**
     * Same locked pattern as setSearch, but the JSON goes to fallbackPrefs. Null is stored as "",
     * which getServerAddress treats as "no address".
     */
    public void setServerAddress(ServerAddress serverAddress) {
        synchronized (serverLock) {
            this.serverAddress = serverAddress;
            if (serverAddress != null) {
                putPref("serverAdresse", String.valueOf(ServerAddress.toJson(serverAddress)), false,
                        true);
            } else {
                putPref("serverAdresse", "", false, true);
            }
        }
    }

    /**
     * Returns null, not an empty list, when no address is stored or the stored JSON cannot be
     * parsed.
     */
    public List<String> getServerAddressList() {
        ServerAddress serverAddress = getServerAddress();
        if (serverAddress != null) {
            return serverAddress.getAddressList();
        }
        return null;
    }

    /**
     * Returns "0" when no address exists, the same value resetServerAddress passes when it builds
     * its default address.
     */
    public String getServerAddressId() {
        ServerAddress serverAddress = getServerAddress();
        if (serverAddress != null) {
            return serverAddress.getAddressId();
        }
        return "0";
    }

    /**
     * Goes only to fallbackPrefs, with no cached field, so any reader must use that store and the
     * key "bypassActionRec".
     */
    public void setBypassActionRec(boolean bypassActionRec) {
        putPref("bypassActionRec", bypassActionRec, true, true);

    }

    /**
     * Gets the search throttle, how many max searches per minute
     *
     * @return maximum number of searches that can be done per minute
     */
    public int getSearchThrottle() {
        // Read from fallbackPrefs on every call, so a value from setSearchThrottle applies to the
        // very next canSearchNow check.
        return fallbackPrefs.getInt("searchThrottle", defaultSearchThrottle);
    }

    /**
     * Sets the number of maximum searches per minute
     *
     * @param searchThrottle Number of maximum searches per minute
     */
    public void setSearchThrottle(int searchThrottle) {
        putPref("searchThrottle", searchThrottle, true, true);
    }

    /**
     * Checks if we can perform a search. Only a certain number of calls can be made per minute.
     *
     * @return a boolean, indicating if we can search or not
     */
    public boolean canSearchNow() {
        // Worked example with throttle 4: searches at 0, 10, 20 and 30 s are accepted and bring
        // the count to 4. A call at 40 s is refused: 10000 ms have passed, so it logs (60000 −
        // 10000) / 1000 = 50 seconds. Each accepted search moves lastSearch, so the gap is
        // measured from the latest accepted search, not the first.
        long now = System.currentTimeMillis();
        long timeSinceLastSearch = now - getLastSearch();
        Logger.logDebug(TAG, "Settings searchCount=" + getSearchCount());
        // The count resets only when more than 60000 ms have passed since the last accepted
        // search. Refused calls do not move lastSearch, so repeated refusals do not push the reset
        // further out.
        if (timeSinceLastSearch > 60000) {
            setSearchCount(0);
            Logger.logDebug(TAG, "Resetting searchCount=" + getSearchCount());
        }
        // The throttle is read fresh from fallbackPrefs. With a throttle of 0 or less, every call
        // is refused, even right after a reset.
        if (getSearchCount() < getSearchThrottle()) {
            setSearchCount(getSearchCount() + 1);
            // Both values are persisted, so a restart cannot be used to skip the limit.
            setLastSearch(now);

            return true;
        } else {
            // Only a positive remainder is converted to seconds. A refused call can see a
            // non-positive one only when the throttle is 0 or less, because otherwise a gap over
            // 60 seconds has just reset the count and the call is accepted.
            long secondsUntilNextSearch = (60000 - timeSinceLastSearch);
            if (secondsUntilNextSearch > 0) {
                secondsUntilNextSearch = secondsUntilNextSearch / 1000;
            }
            Logger.logInfo(TAG, "Time until next possible search: " +
                    secondsUntilNextSearch + " sec");
        }

        return false;
    }


    public int getCommunicationRetryCount() {
        return communicationRetryCount;
    }

    public void setCommunicationRetryCount(int communicationRetryCount) {

        this.communicationRetryCount = communicationRetryCount;
        putPref("communicationRetryCount", communicationRetryCount, true, false);
    }

    public void setManualSearch(boolean manualSearch) {
        this.manualSearch = manualSearch;

        putPref("manualSearch", manualSearch, true, false);
    }

    public boolean isManualSearch() {
        return manualSearch;
    }

    public void setDummyReturnCode(int dummyReturnCode) {
        this.dummyReturnCode = dummyReturnCode;

        putPref("dummyReturnCode", dummyReturnCode, true, false);
    }

    public long getSearchDelayTimestamp() {
        return lastMauNotified;
    }

    /**
     * Read from fallbackPrefs, falling back to 150 while nothing is stored.
     */
    public int getSendStatsLimit() {
        return fallbackPrefs.getInt("sendStatsLimit", sendStatsLimit);
    }

    public void setSendStatsLimit(int sendStatsLimit) {
        putPref("sendStatsLimit", sendStatsLimit, true, true);
    }

    public long getLatestDauTimestamp() {
        return latestDauReportedTimestamp;
    }

    /**
     * The key is spelled "latestDauReportedtimestamp", the same as in loadPrefs and
     * importSecurePrefs. The MAU key below is spelled differently and must also stay as it is.
     */
    public void setLatestDauTimestamp(long latestDauReportedTimestamp) {
        this.latestDauReportedTimestamp = latestDauReportedTimestamp;
        putPref("latestDauReportedtimestamp", latestDauReportedTimestamp, true, false);
    }

    public long getLatestMauTimestamp() {
        return latestMauReportedTimestamp;
    }

    public void setLatestMauTimestamp(long latestMauReportedTimestamp) {
        this.latestMauReportedTimestamp = latestMauReportedTimestamp;
        putPref("latestMauReportedTimestamp", latestMauReportedTimestamp, true, false);
    }

    public long getLastDauTs() {
        Logger.logDebug(TAG, "returning lastDau: " + lastDauTs);
        return lastDauTs;
    }

    /**
     * Logs each save, and getLastDauTs logs each read, so these timestamps can be traced in debug
     * logs.
     */
    public void setLastDauTs(long lastDauTs) {
        Logger.logDebug(TAG, "Saving Dau: " + lastDauTs);
        this.lastDauTs = lastDauTs;
        putPref("lastDauTs", lastDauTs, true, false);
    }

    public long getLastDiauTs() {
        return lastDiauTs;
    }

    public void setLastDiauTs(long lastDiauTs) {
        this.lastDiauTs = lastDiauTs;
        putPref("lastDiauTs", lastDiauTs, true, false);
    }

    public long getLastMauTs() {
        return lastMauTs;
    }

    public void setLastMauTs(long lastMauTs) {
        this.lastMauTs = lastMauTs;
        putPref("lastMauTs", lastMauTs, true, false);
    }

    public long getLastMiauTs() {
        return lastMiauTs;
    }

    public void setLastMiauTs(long lastMiauTs) {
        this.lastMiauTs = lastMiauTs;

        putPref("lastMiauTs", lastMiauTs, true, false);
    }

    public void setDispatchEventsInterval(long dispatchEventsInterval) {
        this.dispatchEventsInterval = dispatchEventsInterval;

        putPref("dispatchEventsInterval", dispatchEventsInterval, true, false);
    }

    public long getLastRun() {
        return lastRun;
    }

    public void setLastRun(long lastRun) {
        this.lastRun = lastRun;
        putPref("lastRun", lastRun, true, false);
    }

    public int getPreviousVersion() {
        return previousVersion;
    }

    /**
     * Called by loadPrefs when seeding the version. It updates field and store together, unlike
     * the store-only write in importSecurePrefs.
     */
    public void setPreviousVersion(int previousVersion) {
        this.previousVersion = previousVersion;
        putPref("previousVersion", previousVersion, true, false);
    }

    /**
     * Defaults to 34000 unless "cfgCT" was loaded from prefs or set since.
     */
    public int getCfgCT() {
        return completedCallTimeConstantMs;
    }

    public void setCfgCT(int completedCallTimeConstantMs) {
        this.completedCallTimeConstantMs = completedCallTimeConstantMs;
        putPref("cfgCT", completedCallTimeConstantMs, true, false);
    }

    /**
     * Stored as an int, defaulting to 10000, and widened to long on return.
     */
    public long getCfgCTx() {
        return completedCallTimeConstantExtendedMs;
    }

    public void setCfgCTx(int completedCallTimeConstantExtendedMs) {
        this.completedCallTimeConstantExtendedMs = completedCallTimeConstantExtendedMs;
        putPref("cfgCTx", completedCallTimeConstantExtendedMs, true, false);
    }

    /**
     * Read from fallbackPrefs on every call. setKillSwitch does not touch the field, which only
     * supplies the false default.
     */
    public boolean isKillSwitch() {
        return fallbackPrefs.getBoolean("killSwitch", killSwitch);
    }

    public void setKillSwitch(boolean killSwitch) {
        putPref("killSwitch", killSwitch, true, true);
    }

    /**
     * Increments before persisting and returns the new value. On a fresh install the first call
     * returns "1", the next "2", and so on. apply is passed as false for this write.
     */
    public String nextRseq() {
        putPref("rseq", ++rseq, false, false);
        return String.valueOf(rseq);
    }

    public boolean isCfgBannerTesting() {
        return this.cfgBannerTesting;
    }

    /**
     * Takes a boxed Boolean so null can mean "no value given". Null leaves both the field and the
     * store unchanged.
     */
    public void setCfgBannerTesting(Boolean cfgBannerTesting) {
        if (cfgBannerTesting != null) {
            this.cfgBannerTesting = cfgBannerTesting;
            putPref("cfgBannerTesting", cfgBannerTesting, true, false);
        }
    }


    public int getCalltime() {
        return this.callTime;
    }

    public void setCalltime(int calltime) {
        this.callTime = calltime;
        putPref("calltime", calltime, true, false);
    }

    /**
     * Returns "0" when no billing info is stored or parseable, matching the fallback in
     * getServerAddressId.
     */
    public String getBillingInfoString() {
        SkuInfo billingInfo = getBillingInfo();
        if (billingInfo != null) {
            return billingInfo.getSuid();
        }
        return "0";
    }

    /**
     * Returns null rather than an empty list when no billing info exists.
     */
    public List<String> getBillingInfoList() {
        SkuInfo billingInfo = getBillingInfo();
        if (billingInfo != null) {
            return billingInfo.getSku();
        }
        return null;
    }

    /**
     * Same lazy pattern as getServerAddress, under billingLock, parsing the "billingInfo" JSON
     * from fallbackPrefs. A parse failure leaves the cache null, so the next call tries again.
     */
    public SkuInfo getBillingInfo() {
        synchronized (billingLock) {
            if (billingInfo == null) {
                try {
                    String jsonString = fallbackPrefs.getString("billingInfo", "");
                    if (jsonString != null && !jsonString.isEmpty()) {
                        JSONObject jSonBillingSearch = new JSONObject(jsonString);

                        billingInfo = SkuInfo.fromJson(jSonBillingSearch);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    billingInfo = null;
                }
            }
        }
        return billingInfo;
    }

    /**
     * Same locked cache-and-store update as setServerAddress, except apply is true. Null is stored
     * as "", which getBillingInfo reads as "no billing info".
     */
    public void setBillingInfo(SkuInfo skuInfo) {
        synchronized (billingLock) {
            this.billingInfo = skuInfo;
            if (skuInfo != null) {
                putPref("billingInfo", String.valueOf(SkuInfo.toJson(skuInfo)), true, true);
            } else {
                putPref("billingInfo", "", true, true);
            }
        }
    }


    public int getSclid() {
        return sclid;
    }

    public void setSclid(int sclid) {
        this.sclid = sclid;
        putPref("SCLID", sclid, true, false);
    }

    public int getCstid() {
        return this.cstid;
    }

    public void setCstid(int cstid) {
        this.cstid = cstid;
        putPref("cstid", cstid, true, false);
    }

    public int getSstid() {
        return this.sstid;
    }

    public void setSstid(int sstid) {
        this.sstid = sstid;
        putPref("sstid", sstid, true, false);
    }

    /**
     * Stored only in fallbackPrefs, where getFirstAppPackageName reads it back.
     */
    public void setFirstAppPackageName(String firstAppPackageName) {
        putPref("firstAppPackageName", firstAppPackageName, true, true);
    }

    public String getFirstAppPackageName() {
        return fallbackPrefs.getString("firstAppPackageName", firstAppPackageName);
    }

    public boolean isNewXmlLoaded() {
        return newXmlLoaded;
    }

    public void setNewXmlLoaded(boolean newXmlLoaded) {
        this.newXmlLoaded = newXmlLoaded;
        putPref("newXmlLoaded", newXmlLoaded, true, false);
    }

    /**
     * Stored only in fallbackPrefs under "cuebiqEnabled", with no cached field.
     */
    public void setCuebiqEnabled(boolean enabled) {
        putPref("cuebiqEnabled", enabled, true, true);
    }

    public String getLogLevelString() {
        return logLevelString;
    }

    public void setLogLevelString(String logLevelString) {
        this.logLevelString = logLevelString;
        putPref("logLevelString", logLevelString, true, false);
    }

    public boolean getLogAsync() {
        return logAsync;
    }

    public void setLogAsync(boolean logAsync) {
        this.logAsync = logAsync;
        putPref("logAsync", logAsync, true, false);
    }

    public boolean isCommAsync() {
        return commAsync;
    }

    public void setCommAsync(boolean commAsync) {
        this.commAsync = commAsync;
        putPref("commAsync", commAsync, true, false);
    }

    /**
     * Lookup order is the stored value in fallbackPrefs, then the in-memory field, then a new
     * random UUID. A generated UUID is persisted through setAdidString, so later calls, including
     * after a restart, return the same identifier instead of a fresh one each time.
     */
    public String getAdidString() {
        String rem = fallbackPrefs.getString("adidString", "");
        if (rem.length() == 0 && adidString != null) {
            rem = adidString;
        }
        // Reached when both the store and the field are empty, for example on the first call of a
        // fresh install.
        if (rem.length() == 0) {
            rem = UUID.randomUUID().toString();
            setAdidString(rem);
        }
        return rem;
    }

    public void setAdidString(String adidString) {
        this.adidString = adidString;
        putPref("adidString", adidString, true, true);
    }

    public String getGooglePlayReferral() {
        return googlePlayReferral;
    }

    public void setGooglePlayReferral(String googlePlayReferral) {
        this.googlePlayReferral = googlePlayReferral;
        putPref("googlePlayReferral", googlePlayReferral, true, false);
    }

    public boolean isGooglePlayReferralSent() {
        return googlePlayReferralSent;
    }

    public void setGooglePlayReferralSent(boolean googlePlayReferralSent) {
        this.googlePlayReferralSent = googlePlayReferralSent;
        putPref("googlePlayReferralSent", googlePlayReferralSent, true, false);
    }

    public boolean isStaging() {
        return staging;
    }

    /**
     * Writes the field and fallbackPrefs together. loadPrefs reads this key back from
     * fallbackPrefs.
     */
    public void setStaging(boolean staging) {
        this.staging = staging;
        putPref("staging", staging, true, true);
    }

    /**
     * Read from fallbackPrefs on every call. The field only supplies the false default.
     */
    public boolean isKillStaging() {
        return fallbackPrefs.getBoolean("killStaging", killStaging);
    }

    /**
     * Resets the server address to the built-in URL on every call, whether the flag is true or
     * false.
     */
    public void setKillStaging(boolean killStaging) {
        putPref("killStaging", killStaging, true, true);
        this.resetServerAddress(true);
    }

    public String getSyncTrigger() {
        return this.syncTrigger;
    }

    public void setSyncTrigger(String trigger) {
        this.syncTrigger = trigger;
        putPref("syncTrigger", trigger, true, false);
    }


    /**
     * Read from fallbackPrefs on every call. The field is only the default when nothing is stored.
     */
    public String getDistributionPartnerId() {
        return fallbackPrefs.getString("distributionPartnerId", distributionPartnerId);
    }

    public void setDistributionPartnerId(String distributionPartnerId) {
        putPref("distributionPartnerId", distributionPartnerId, true, true);
    }


    public long getApiReferrerTimestamp() {
        return apiReferrerTimestamp;
    }

    /**
     * Persisted in prefs. loadPrefs reads it with a literal 0 default.
     */
    public void setApiReferrerTimestamp(long apiReferrerTimestamp) {
        this.apiReferrerTimestamp = apiReferrerTimestamp;
        putPref("apiReferrerTimestamp", apiReferrerTimestamp, true, false);
    }

    public void setApiReferrerDelay(long apiReferrerDelay) {
        this.apiReferrerDelay = apiReferrerDelay;
        putPref("apiReferrerDelay", apiReferrerDelay, true, false);
    }

    /**
     * Read from fallbackPrefs, defaulting to 30 while nothing is stored.
     */
    public int getStatBundleSize() {
        return fallbackPrefs.getInt("statBundleSize", statBundleSize);
    }

    public void setStatBundleSize(int statBundleSize) {
        putPref("statBundleSize", statBundleSize, true, true);
    }

    /**
     * The campaign id, its sent flag, the enabled flag, the conditions and the run-once flag all
     * live only in fallbackPrefs. Each getter reads the store, and each setter writes only the
     * store.
     */
    public String getTenjinCampaignId() {
        return fallbackPrefs.getString("tenjinCampaignId", tenjinCampaignId);
    }

    public void setTenjinCampaignId(String tenjinCampaignId) {
        putPref("tenjinCampaignId", tenjinCampaignId, true, true);
    }

    public boolean isTenjinCampaignIdSent() {
        return fallbackPrefs.getBoolean("tenjinCampaignIdSent", tenjinCampaignIdSent);
    }

    public void setTenjinCampaignIdSent(boolean tenjinCampaignIdSent) {
        putPref("tenjinCampaignIdSent", tenjinCampaignIdSent, true, true);
    }

    public boolean isTenjinEnabled() {
        return fallbackPrefs.getBoolean("isTenjinEnabled", isTenjinEnabled);
    }

    public void setTenjinEnabled(boolean tenjinEnabled) {
        putPref("isTenjinEnabled", tenjinEnabled, true, true);
    }

    public String getTenjinConditions() {
        return fallbackPrefs.getString("tenjinConditions", tenjinConditions);
    }

    public void setTenjinConditions(String tenjinConditions) {
        putPref("tenjinConditions", tenjinConditions, true, true);
    }

    public boolean isResumeSync() {
        return resumeSync;
    }

    public void setResumeSync(boolean resumeSync) {
        this.resumeSync = resumeSync;
        putPref("resumeSync", resumeSync, true, false);
    }

    public void setEndTiming(long endTiming) {
        this.endTiming = endTiming;
        putPref("endTiming", endTiming, true, false);
    }

    public long getInitTiming() {
        return initTiming;
    }

    public void setInitTiming(long initTiming) {
        this.initTiming = initTiming;
        putPref("initTiming", initTiming, true, false);
    }

    public boolean isAppVersionSent() {
        return appVersionSent;
    }

    public void setAppVersionSent(boolean appVersionSent) {
        this.appVersionSent = appVersionSent;
        putPref("appVersionSent", appVersionSent, true, false);
    }

    /**
     * Read from fallbackPrefs under "hasTenjinRunOnce", the same key setTenjinRunOnce and
     * importSecurePrefs write.
     */
    public boolean hasTenjinRunOnceFlag() {
        return fallbackPrefs.getBoolean("hasTenjinRunOnce", hasTenjinRunOnce);
    }

    public void setTenjinRunOnce(boolean tenjinRunOnce) {
        putPref("hasTenjinRunOnce", tenjinRunOnce, true, true);
    }

    public void setServerForceDefaultUI(boolean serverForceDefaultUI) {
        this.serverForceDefaultUI = serverForceDefaultUI;
        putPref("serverForceDefaultUI", serverForceDefaultUI, true, false);
    }

    public boolean isServerForceDefaultUI() {
        return serverForceDefaultUI;
    }

    public void setDarkModeUI(boolean darkModeUI) {
        this.darkModeUI = darkModeUI;
        putPref("darkModeUI", darkModeUI, true, false);
    }

    /**
     * On API level Q (Android 10) and later, the system night mode decides the result until a flag
     * in a separate preferences file is set. On earlier versions the stored darkModeUI value is
     * always returned.
     */
    public boolean isDarkModeUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A separate preferences file, not prefs or fallbackPrefs. Nothing in this class
            // writes the flag read from it.
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "dark_mode_default_checked",
                    Context.MODE_PRIVATE);
            // Once the "dark_mod_default_checked" flag is true, the system setting is ignored and
            // the stored darkModeUI is returned. The file name and the key differ in spelling, and
            // both must match the writer exactly.
            if (!sharedPreferences.getBoolean("dark_mod_default_checked", false)) {
                switch (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                    // When the system reports no night mode setting, the stored preference
                    // decides.
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        return darkModeUI;
                    case Configuration.UI_MODE_NIGHT_NO:
                        // Passes the system value to DeveloperFeatureHelper.setDarkMode and
                        // returns it. The darkModeUI field itself is not changed here.
                        DeveloperFeatureHelper.setDarkMode(context, false);
                        return false;
                    case Configuration.UI_MODE_NIGHT_YES:
                        DeveloperFeatureHelper.setDarkMode(context, true);
                        return true;
                }
            }
        }
        return darkModeUI;
    }

    public boolean isFirstTimeCall() {
        return firstTimeCall;
    }

    public void setFirstTimeCall(boolean firstTimeCall) {
        this.firstTimeCall = firstTimeCall;
        putPref("firstTimeCall", firstTimeCall, true, false);
    }

    public boolean isResetUpdateOptin() {
        return resetUpdateOptin;
    }

    public void setResetUpdateOptin(boolean resetUpdateOptin) {
        this.resetUpdateOptin = resetUpdateOptin;
        putPref("resetUpdateOptin", resetUpdateOptin, true, false);
    }

    public void setUpdateOptinEnabled(boolean updateOptinEnabled) {
        this.updateOptinEnabled = updateOptinEnabled;
        putPref("updateOptinEnabled", updateOptinEnabled, true, false);
    }

    public void setUpdateOptinTarget(String updateOptinTarget) {
        this.updateOptinTarget = updateOptinTarget;
        putPref("updateOptinTarget", updateOptinTarget, true, false);
    }

    public void setUpdateOptinTypes(String updateOptinTypes) {
        this.updateOptinTypes = updateOptinTypes;
        putPref("updateOptinTypes", updateOptinTypes, true, false);
    }

    public void setUpdateOptinDays(String updateOptinDays) {
        this.updateOptinDays = updateOptinDays;
        putPref("updateOptinDays", updateOptinDays, true, false);
    }

    public String getUpdateOptinTimestamps() {
        return updateOptinTimestamps;
    }

    public void setUpdateOptinTimestamps(String updateOptinTimestamps) {
        this.updateOptinTimestamps = updateOptinTimestamps;
        putPref("updateOptinTimestamps", updateOptinTimestamps, true, false);
    }

    /**
     * The retention flags have no fields. Each getter reads prefs directly with false as the
     * default, and each setter writes with apply false.
     */
    public boolean isRetention7DaysSent() {
        return prefs.getBoolean("7DaysRetentionFireStatSent", false);
    }

    public void setRetention7DaysSent(boolean retention7DaysFireStatSent) {
        putPref("7DaysRetentionFireStatSent", retention7DaysFireStatSent, false, false);
    }

    public boolean isRetention14DaysSent() {
        return prefs.getBoolean("14DaysRetentionFireStatSent", false);
    }

    public void setRetention14DaysSent(boolean retention14DaysFireStatSent) {
        putPref("14DaysRetentionFireStatSent", retention14DaysFireStatSent, false, false);
    }

    public boolean isRetention30DaysSent() {
        return prefs.getBoolean("30DaysRetentionFireStatSent", false);
    }

    public void setRetention30DaysSent(boolean retention30DaysFireStatSent) {
        putPref("30DaysRetentionFireStatSent", retention30DaysFireStatSent, false, false);
    }

    /**
     * Changes only the field, so the value falls back to 4 when the instance is recreated.
     */
    public void setRetentionStatSentDays(int retentionStatSentDays) {
        this.retentionStatSentDays = retentionStatSentDays;
    }

    public int getRetentionStatSentDays() {
        return retentionStatSentDays;
    }

    public int getWorkManagerInterval() {
        return workManagerInterval;
    }

    /**
     * Persisted with apply false, as is setStatSendingInterval. loadPrefs restores both.
     */
    public void setWorkManagerInterval(int workManagerInterval) {
        this.workManagerInterval = workManagerInterval;
        putPref("workManagerInterval", workManagerInterval, false, false);
    }

    public int getStatSendingInterval() {
        return statSendingInterval;
    }

    public void setStatSendingInterval(int statSendingInterval) {
        this.statSendingInterval = statSendingInterval;
        putPref("statSendingInterval", statSendingInterval, false, false);
    }

    public boolean isLtvEnabled() {
        return ltvEnabled;
    }

    /**
     * Stored under "ltv-enabled", a key that differs from the field name. loadPrefs reads the same
     * key.
     */
    public void setLtvEnabled(boolean ltvEnabled) {
        this.ltvEnabled = ltvEnabled;
        putPref("ltv-enabled", ltvEnabled, true, false);
    }

    public boolean isUmlautEnabled() {
        return umlautEnabled;
    }

    public void setUmlautEnabled(boolean umlautEnabled) {
        this.umlautEnabled = umlautEnabled;
        putPref("umlautEnabled", umlautEnabled, true, false);
    }

    public boolean isUmlautConnectivityTest() {
        return umlautConnectivityTest;
    }

    public void setUmlautConnectivityTest(boolean umlautConnectivityTest) {
        this.umlautConnectivityTest = umlautConnectivityTest;
        putPref("umlautConnectivityTest", umlautConnectivityTest, true, false);
    }

    public boolean isUmlautCoverageMapper() {
        return umlautCoverageMapper;
    }

    public void setUmlautCoverageMapper(boolean umlautCoverageMapper) {
        this.umlautCoverageMapper = umlautCoverageMapper;
        putPref("umlautCoverageMapper", umlautCoverageMapper, true, false);
    }

    public boolean isUmlautVoice() {
        return umlautVoice;
    }

    public void setUmlautVoice(boolean umlautVoice) {
        this.umlautVoice = umlautVoice;
        putPref("umlautVoice", umlautVoice, true, false);
    }

    public boolean isUmlautAppUsage() {
        return umlautAppUsage;
    }

    public void setUmlautAppUsage(boolean umlautAppUsage) {
        this.umlautAppUsage = umlautAppUsage;
        putPref("umlautAppUsage", umlautAppUsage, true, false);
    }

    public boolean isUmlautTrafficAnalyzer() {
        return umlautTrafficAnalyzer;
    }

    public void setUmlautTrafficAnalyzer(boolean umlautTrafficAnalyzer) {
        this.umlautTrafficAnalyzer = umlautTrafficAnalyzer;
        putPref("umlautTrafficAnalyzer", umlautTrafficAnalyzer, true, false);
    }

    public boolean isUmlautWifiScan() {
        return umlautWifiScan;
    }

    public void setUmlautWifiScan(boolean umlautWifiScan) {
        this.umlautWifiScan = umlautWifiScan;
        putPref("umlautWifiScan", umlautWifiScan, true, false);
    }

    public boolean isUmlautTraceRoute() {
        return umlautTraceRoute;
    }

    public void setUmlautTraceRoute(boolean umlautTraceRoute) {
        this.umlautTraceRoute = umlautTraceRoute;
        putPref("umlautTraceRoute", umlautTraceRoute, true, false);
    }

    public boolean isUmlautBackgroundTest() {
        return umlautBackgroundTest;
    }

    public void setUmlautBackgroundTest(boolean umlautBackgroundTest) {
        this.umlautBackgroundTest = umlautBackgroundTest;
        putPref("umlautBackgroundTest", umlautBackgroundTest, true, false);
    }

    public boolean isShowSeeCallInfo() {
        return showSeeCallInfo;
    }

    public void setShowSeeCallInfo(boolean showSeeCallInfo) {
        this.showSeeCallInfo = showSeeCallInfo;
        putPref("showSeeCallInfo", showSeeCallInfo, true, false);
    }

    public boolean isServerInstallProtection() {
        return serverInstallProtection;
    }

    public void setServerInstallProtection(boolean serverInstallProtection) {
        this.serverInstallProtection = serverInstallProtection;
        putPref("serverInstallProtection", serverInstallProtection, true, false);
    }

    /**
     * Lists only field-cached values, one per line. Values kept only in fallbackPrefs, such as the
     * stats URL, kill switch, staging flags and adidString, are not included, nor are the search,
     * server address and billing objects.
     */
    @Override
    public String toString() {
        StringBuilder retString = new StringBuilder();
        retString.append("communicationRetryCount = ").append(communicationRetryCount).append(
                "\n");
        retString.append("pendingCommFailed = ").append(pendingCommFailed).append("\n");
        retString.append("manualSearch = ").append(manualSearch).append("\n");
        retString.append("dummyReturnCode = ").append(dummyReturnCode).append("\n");
        retString.append("lastSearch = ").append(lastSearch).append("\n");
        retString.append("searchCount = ").append(searchCount).append("\n");
        retString.append("clientTimeout = ").append(clientTimeout).append("\n");
        retString.append("serverAdressePointer = ").append(serverAddressPointer).append("\n");
        retString.append("latestDauReportedtimestamp = ").append(latestDauReportedTimestamp)
                .append("\n");
        retString.append("tryHandshakeAgain = ").append(tryHandshakeAgain).append("\n");
        retString.append("lastDauTs = ").append(lastDauTs).append("\n");
        retString.append("lastDiauTs = ").append(lastDiauTs).append("\n");
        retString.append("lastMauTs = ").append(lastMauTs).append("\n");
        retString.append("lastMiauTs = ").append(lastMiauTs).append("\n");
        retString.append("cstid = ").append(cstid).append("\n");
        retString.append("sstid = ").append(sstid).append("\n");
        retString.append("syncTrigger = ").append(syncTrigger).append("\n");
        retString.append("apiReferrerTimestamp = ").append(apiReferrerTimestamp).append("\n");
        retString.append("googlePlayReferral = ").append(googlePlayReferral).append("\n");
        retString.append("googlePlayReferralSent = ").append(googlePlayReferralSent).append("\n");
        retString.append("logLevel = ").append(logLevelString).append("\n");
        retString.append("logAsync = ").append(logAsync).append("\n");
        retString.append("commAsync = ").append(commAsync).append("\n");
        retString.append("calltime = ").append(callTime).append("\n");
        retString.append("completedCallTimeConstantMs = ").append(completedCallTimeConstantMs)
                .append("\n");
        retString.append("completedCallTimeConstantExtendedMs = ").append(
                completedCallTimeConstantExtendedMs).append("\n");
        retString.append("sclid = ").append(sclid).append("\n");
        retString.append("newXmlLoaded = ").append(newXmlLoaded).append("\n");

        retString.append("cfgBannerTesting = ").append(cfgBannerTesting).append("\n");
        retString.append("rseq = ").append(rseq).append("\n");
        retString.append("resumeSync = ").append(resumeSync).append("\n");
        retString.append("endTiming = ").append(endTiming).append("\n");
        retString.append("initTiming = ").append(initTiming).append("\n");
        retString.append("appVersionSent = ").append(appVersionSent).append("\n");
        retString.append("serverForceDefaultUI = ").append(serverForceDefaultUI).append("\n");
        retString.append("dispatchEventsInterval = ").append(dispatchEventsInterval).append("\n");
        retString.append("firstTimeCall = ").append(firstTimeCall).append("\n");
        retString.append("resetUpdateOptin = ").append(resetUpdateOptin).append("\n");
        retString.append("updateOptinEnabled = ").append(updateOptinEnabled)
                .append("\n");
        retString.append("updateOptinTarget = ").append(updateOptinTarget).append("\n");
        retString.append("updateOptinTypes = ").append(updateOptinTypes).append("\n");
        retString.append("updateOptinDays = ").append(updateOptinDays).append("\n");
        retString.append("updateOptinTimestamps = ").append(updateOptinTimestamps)
                .append("\n");

        retString.append("ltvEnabled = ").append(ltvEnabled).append("\n");

        retString.append("umlautEnabled = ").append(umlautEnabled).append("\n");
        retString.append("umlautConnectivityTest = ").append(umlautConnectivityTest).append("\n");
        retString.append("umlautCoverageMapper = ").append(umlautCoverageMapper).append("\n");
        retString.append("umlautVoice = ").append(umlautVoice).append("\n");
        retString.append("umlautAppUsage = ").append(umlautAppUsage).append("\n");
        retString.append("umlautTrafficAnalyzer = ").append(umlautTrafficAnalyzer).append("\n");
        retString.append("umlautWifiScan = ").append(umlautWifiScan).append("\n");
        retString.append("umlautTraceRoute = ").append(umlautTraceRoute).append("\n");
        retString.append("umlautBackgroundTest = ").append(umlautBackgroundTest).append("\n");

        retString.append("previousVersion = ").append(previousVersion).append("\n");
        retString.append("apiReferrerDelay = ").append(apiReferrerDelay).append("\n");

        retString.append("showSeeCallInfo = ").append(showSeeCallInfo).append("\n");
        retString.append("serverInstallProtection = ").append(serverInstallProtection).append("\n");

        return retString.toString();
    }

    /**
     * No cached field. Read straight from prefs, defaulting to 4 when unset.
     */
    public int getAlarmIntervalHours() {
        return prefs.getInt("alarmIntervalHours", 4);
    }

    public void setAlarmIntervalHours(int alarmIntervalHours) {
        putPref("alarmIntervalHours", alarmIntervalHours, true, false);
    }

    /**
     * No cached field. Read straight from prefs, defaulting to 0.
     */
    public int getPurchaseCount() {
        return prefs.getInt("purchaseCount", 0);
    }

    public void setPurchaseCount(int purchaseCount) {
        putPref("purchaseCount", purchaseCount, true, false);
    }

    public String getUpdateOptinDays() {
        return updateOptinDays;
    }

    /** Nothing turns it off: the manual-search listener hears sent and failed searches. */
    public boolean isErrorReportingEnabled() {
        return prefs.getBoolean("errorReportingEnabled", true);
    }

    /**
     * These setters write flags and values straight to prefs with no field, so any reader must
     * query prefs with the same key.
     */
    public void setInitServiceCreated(boolean initServiceCreated) {
        putPref("initServiceCreated", initServiceCreated, true, false);
    }

    public void setInitialSetupDone(boolean initialSetupDone) {
        putPref("initialSetupDone", initialSetupDone, true, false);
    }

    public void setUpgradeHandled(boolean upgradeHandled) {
        putPref("upgradeHandled", upgradeHandled, true, false);
    }

    public void setUpgradePending(boolean upgradePending) {
        putPref("upgradePending", upgradePending, true, false);
    }

    public void setUpdateFlag(boolean updateFlag) {
        putPref("updateFlag", updateFlag, true, false);
    }

    public void setLastActiveTimestamp(long lastActiveTimestamp) {
        putPref("lastActiveTimestamp", lastActiveTimestamp, true, false);
    }

    public void setPendingConditions(String pendingConditions) {
        putPref("pendingConditions", pendingConditions, true, false);
    }

    /**
     * Read straight from prefs, defaulting to true while the key has never been written.
     */
    public boolean shouldShowOverlayNotification() {
        return prefs.getBoolean("showOverlayNotification", true);
    }
}
