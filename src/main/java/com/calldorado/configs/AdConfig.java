/*
 * Keeps the app's ad settings in Android shared preferences, split over two stores: the private
 * "cdo_pref_ads" file opened in the constructor and the fallback preferences held by ConfigBase.
 * Most settings are cached in fields. loadPreferences fills them at construction, and each setter
 * updates its field before writing the same key through saveValue, so the getters return the field
 * without touching storage. A smaller group is written only to the fallback store and read from it
 * on every call, with a field or a literal serving only as the default. A few keys are read and
 * written directly against the ad file with no field. importSecurePrefs copies values from an
 * older secure store into both stores through the setters.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.Logger;

import com.calldorado.util.crypt.SecurePreferences;

public class AdConfig extends ConfigBase {

    public static final String TAG = "AdConfig";

    private int loadType;
    /**
     * Not loaded by loadPreferences or set by setBlockTime. Its only use is as the default for
     * blockTimeString during import, while getBlockTime uses its own literal 1000.
     */
    private int blockTime = 1000;
    private int enableCache;
    private String adOverlayConfig;

    /**
     * advertisingOn and defaultExternalAdUnitId are not loaded from storage either. They act only
     * as defaults for lookups in the fallback store, where their values actually live.
     */
    private String advertisingId = null;
    private boolean advertisingOn = false;
    private String defaultExternalAdUnitId;

    /**
     * Persisted as a plain int in adClickBehaviour, not by name. Reordering or renaming these
     * constants does not change stored data, but getAdClickBehaviour must keep mapping 1 and 2 to
     * the last two.
     */
    public enum AdClickBehaviour {
        DEFAULT, PERMANENT_FULL_OVERLAY, NO_AD_LOADING
    }

    private int adClickBehaviour = 0;

    private int maxAdClicksPerDay = 0;

    /**
     * Loaded with literal defaults (0 and "") rather than these initializers. The stored keys add
     * an InMillis suffix that the field names lack.
     */
    private long waterfallLastStart = 0;
    private long waterfallLastEnd = 0;
    private String lastKnownWaterfallStatus = "";
    private String lastAdLoaded = "";

    private long interstitialMinimumDelay = 2000;
    private boolean interstitialLoadSuccess = false;
    private boolean interstitialInApp = true;
    private int fanNumber = 0;
    private int interstitialMaxTries = 5;

    /**
     * Defaults 2000, 2000 and 1000 survive whenever the matching key is absent, because
     * loadPreferences passes the current field as the lookup default.
     */
    private int timeForAccidentalAdClick = 2000;
    private int timeForAccidentalAdClickOne = 2000;
    private int timeForAccidentalAdClickTwo = 1000;

    private boolean noNetwork = false;
    private boolean showAds = true;
    private int fbClickZone = 0;

    private boolean adTimestampUpdate = false;
    private boolean waterfallSprintEnabled = false;
    /**
     * The setters store sprint timeouts exactly as given, with no range check, and these getters
     * return them unchanged.
     */
    private int waterfallSprintTimeoutFacebook = 2500;
    private int waterfallSprintTimeoutDfp = 3500;
    private boolean waterfallSprintSwitchedOn = false;

    private boolean customAdReporting = false;
    private String adNetwork = "";

    public AdConfig(Context context) {
        super(context);

        // prefs must be assigned before loadPreferences runs, since that call reads every cached
        // field from it. MODE_PRIVATE keeps the file to this app's user id.
        prefs = this.context.getSharedPreferences("cdo_pref_ads", Context.MODE_PRIVATE);
        loadPreferences();

    }


    // Writes to the fallback preferences when requested, otherwise to the ad preferences
    void saveValue(String key, Object value, boolean apply, boolean useFallbackPreferences) {
        // The local prefs shadows the field, so this.prefs is needed to name the ad file.
        SharedPreferences prefs =
                useFallbackPreferences ? fallbackPrefs : this.prefs;
        putValue(key, value, apply, prefs);
    }

    void loadPreferences() {

        // Keys looked up with the field as default keep the initializer value when missing. For
        // example, a fresh store leaves interstitialMaxTries at 5 and blockTime-style fields
        // untouched. enableCache and loadType instead fall back to the literals 0 and 1.
        enableCache = prefs.getInt("enableCache", 0);
        loadType = prefs.getInt("loadType", 1);
        noNetwork = prefs.getBoolean("noNetwork", noNetwork);
        // Read from the ad file here, while setShowAds writes only to the fallback store. The
        // value loaded here matters only as the default that isShowAds passes to the fallback
        // lookup.
        showAds = prefs.getBoolean("showAds", showAds);
        fbClickZone = prefs.getInt("fbClickZone", fbClickZone);
        adOverlayConfig = prefs.getString("adOverlayConfig", adOverlayConfig);
        adClickBehaviour = prefs.getInt("adClickBehaviour", adClickBehaviour);
        maxAdClicksPerDay = prefs.getInt("maxAdClicksPerDay", maxAdClicksPerDay);
        waterfallLastStart = prefs.getLong("waterfallLastStartInMillis", 0);
        waterfallLastEnd = prefs.getLong("waterfallLastEndInMillis", 0);
        lastKnownWaterfallStatus = prefs.getString("lastKnownWaterfallStatus", "");
        lastAdLoaded = prefs.getString("lastAdLoaded", "");
        // Stays null when neither the key nor an earlier value exists.
        advertisingId = prefs.getString("advertisingID", advertisingId);
        interstitialMinimumDelay = prefs.getLong("interstitialMinimumDelay", interstitialMinimumDelay);
        interstitialLoadSuccess = prefs.getBoolean("interstitialLoadSuccess", interstitialLoadSuccess);
        interstitialInApp = prefs.getBoolean("interstitialInApp", interstitialInApp);
        fanNumber = prefs.getInt("fanNumber", fanNumber);
        interstitialMaxTries = prefs.getInt("interstitialMaxTries", interstitialMaxTries);
        adTimestampUpdate = prefs.getBoolean("isAdTimestampUpdate", adTimestampUpdate);
        timeForAccidentalAdClick = prefs.getInt("timeForAccidentalAdClick", timeForAccidentalAdClick);
        timeForAccidentalAdClickTwo = prefs.getInt("timeForAccidentalAdClickTwo", timeForAccidentalAdClickTwo);
        timeForAccidentalAdClickOne = prefs.getInt("timeForAccidentalAdClickOne", timeForAccidentalAdClickOne);

        waterfallSprintTimeoutFacebook = prefs.getInt("waterfallSprintTimeoutFacebook", waterfallSprintTimeoutFacebook);
        waterfallSprintTimeoutDfp = prefs.getInt("waterfallSprintTimeoutDfp", waterfallSprintTimeoutDfp);
        waterfallSprintEnabled = prefs.getBoolean("waterfallSprintEnabled", waterfallSprintEnabled);
        waterfallSprintSwitchedOn = prefs.getBoolean("waterfallSprintSwitchedOn", waterfallSprintSwitchedOn);

        customAdReporting = prefs.getBoolean("customAdReporting", customAdReporting);
        adNetwork = prefs.getString("adNetwork", adNetwork);

    }

    // Takes over the values kept in the secure preferences by version 1
    @Override
    void importSecurePrefs(SecurePreferences sp, int oldVersion) {
        // Only a version 1 source is handled; any other oldVersion leaves both stores as they are.
        // Each value goes through its setter. Cached settings therefore update both field and ad
        // file, while showAds, blockTime, advertisingOn, totalAdsLoaded and the external ad unit
        // id land in the fallback store. A missing key defaults to the current field value, so it
        // rewrites what is already held.
        if(oldVersion == 1) {
            setEnableCache(sp.getInt("enableCache", 0));
            setLoadType(sp.getInt("loadType", 1));
            setBlockTime(sp.getInt("blockTimeString",blockTime));
            setNoNetwork(sp.getBoolean("noNetwork",noNetwork));
            setShowAds(sp.getBoolean("showAds",showAds));
            setFbClickZone(sp.getInt("fbClickZone",fbClickZone));
            setAdOverlayConfig(sp.getString("adOverlayConfig",adOverlayConfig));
            setWaterfallLastStart(sp.getLong("waterfallLastStartInMillis", 0L));
            setWaterfallLastEnd(sp.getLong("waterfallLastEndInMillis", 0L));
            setLastKnownWaterfallStatus(sp.getString("lastKnownWaterfallStatus", ""));
            setLastAdLoaded(sp.getString("lastAdLoaded", ""));
            // totalAdsLoaded, advertisingON and externalAdUnitId have no field, so these setters
            // are the only way they reach storage.
            setTotalAdsLoaded(sp.getInt("totalAdsLoaded", 0));
            setAdvertisingId(sp.getString("advertisingID", advertisingId));
            setAdvertisingOn(sp.getBoolean("advertisingON", advertisingOn));
            // Passes null when the key is absent, since no field supplies a default here.
            setExternalAdUnitId(sp.getString("externalAdUnitId", null));
            setInterstitialMinimumDelay(sp.getLong("interstitialMinimumDelay", interstitialMinimumDelay));
            setInterstitialLoadSuccess(sp.getBoolean("interstitialLoadSuccess", interstitialLoadSuccess));
            setInterstitialInApp(sp.getBoolean("interstitialInApp", interstitialInApp));
            setFanNumber(sp.getInt("fanNumber", fanNumber));
            setInterstitialMaxTries(sp.getInt("interstitialMaxTries", interstitialMaxTries));
        }
    }


    public boolean isNoNetwork() {
        return noNetwork;
    }

    public void setNoNetwork(boolean noNetwork) {
        this.noNetwork = noNetwork;
        saveValue("noNetwork", noNetwork, true, false);
    }

    public boolean isShowAds() {
        // Reads the fallback store on each call, so a setShowAds write is seen immediately. The
        // showAds field only supplies the default when the key is missing.
        return fallbackPrefs.getBoolean("showAds", showAds);
    }

    public void setShowAds(boolean showAds) {
        saveValue("showAds", showAds, true, true);
    }

    public int getFbClickZone() {
        return fbClickZone;
    }

    public void setFbClickZone(int fbClickZone) {
        this.fbClickZone = fbClickZone;
        saveValue("fbClickZone", fbClickZone, true, false);
    }

    public String getTargetingPriority() {
        // The key is spelled "targetingPriotrity" both here and in the setter. Changing either
        // spelling alone would make stored values unreadable.
        return fallbackPrefs.getString("targetingPriotrity", "");
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
        saveValue("adNetwork", adNetwork, true, false);
    }

    public void setTargetingPriority(String targetingPriority) {
        saveValue("targetingPriotrity", targetingPriority, true, true);
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
        saveValue("loadType", loadType, true, false);
    }


    public int getBlockTime() {
        // The key name says String, but it holds an int. 1000 is returned when it was never
        // stored.
        return fallbackPrefs.getInt("blockTimeString", 1000);
    }

    public void setBlockTime(int blockTime) {
        saveValue("blockTimeString", blockTime, true, true);
    }

    public int getEnableCache() {
        return enableCache;
    }

    public void setEnableCache(int enableCache) {
        this.enableCache = enableCache;
        saveValue("enableCache", enableCache, true, false);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingID) {
        this.advertisingId = advertisingID;
        saveValue("advertisingID", advertisingId, true, false);
    }

    public boolean isAdvertisingOn() {
        return fallbackPrefs.getBoolean("advertisingON", advertisingOn);
    }

    public void setAdvertisingOn(boolean advertisingOn) {
        saveValue("advertisingON", advertisingOn, true, true);
    }

    public long getWaterfallLastStart() {
        return waterfallLastStart;
    }

    public void setWaterfallLastStart(long waterfallLastStartInMillis) {
        this.waterfallLastStart = waterfallLastStartInMillis;
        saveValue("waterfallLastStartInMillis", waterfallLastStartInMillis, true, false);
    }

    public long getWaterfallLastEnd() {
        return waterfallLastEnd;
    }

    public void setWaterfallLastEnd(long waterfallLastEndInMillis) {
        this.waterfallLastEnd = waterfallLastEndInMillis;
        saveValue("waterfallLastEndInMillis", waterfallLastEndInMillis, true, false);
    }

    public String getLastKnownWaterfallStatus() {
        return lastKnownWaterfallStatus;
    }

    public void setLastKnownWaterfallStatus(String lastKnownWaterfallStatus) {
        this.lastKnownWaterfallStatus = lastKnownWaterfallStatus;
        saveValue("lastKnownWaterfallStatus", lastKnownWaterfallStatus, true, false);
    }

    public String getLastAdLoaded() {
        return lastAdLoaded;
    }

    public void setLastAdLoaded(String lastAdLoaded) {
        this.lastAdLoaded = lastAdLoaded;
        saveValue("lastAdLoaded", lastAdLoaded, true, false);
    }

    public int getTotalAdsLoaded() {
        // No field caches this count. It is 0 until setTotalAdsLoaded or the import writes it.
        return fallbackPrefs.getInt("totalAdsLoaded", 0);
    }

    public void setTotalAdsLoaded(int totalAdsLoaded) {
        saveValue("totalAdsLoaded", totalAdsLoaded, true, true);
    }

    public String getAdOverlayConfig() {
        return adOverlayConfig;
    }

    public void setAdOverlayConfig(String adOverlayConfig) {
        this.adOverlayConfig = adOverlayConfig;
        saveValue("adOverlayConfig", adOverlayConfig, true, false);
    }

    public AdClickBehaviour getAdClickBehaviour() {
        // default is placed on case 0, so any stored int other than 1 or 2 yields DEFAULT. For
        // example, 7 gives DEFAULT and 2 gives NO_AD_LOADING.
        switch (adClickBehaviour) {
            default:
            case 0: return AdClickBehaviour.DEFAULT;
            case 1: return AdClickBehaviour.PERMANENT_FULL_OVERLAY;
            case 2: return AdClickBehaviour.NO_AD_LOADING;
        }
    }

    /**
     * Takes the raw int and stores it unchecked. Out-of-range values are kept as given and only
     * collapse to DEFAULT when read through the getter.
     */
    public void setAdClickBehaviour(int adClickBehaviour) {
        this.adClickBehaviour = adClickBehaviour;
        saveValue("adClickBehaviour", adClickBehaviour, true, false);
    }

    public void setMaxAdClicksPerDay(int maxAdClicksPerDay) {
        this.maxAdClicksPerDay = maxAdClicksPerDay;
        saveValue("maxAdClicksPerDay", maxAdClicksPerDay, true, false);
    }

    public int getMaxAdClicksPerDay() {
        return maxAdClicksPerDay;
    }

    public String getExternalAdUnitId() {
        // Falls back to defaultExternalAdUnitId when the fallback store has no entry.
        return fallbackPrefs.getString("externalAdUnitId", defaultExternalAdUnitId);
    }

    public void setExternalAdUnitId(String externalAdUnitId) {
        saveValue("externalAdUnitId", externalAdUnitId, true, true);
    }

    public void setInterstitialLoadSuccess(boolean interstitialLoadSuccess) {
        this.interstitialLoadSuccess = interstitialLoadSuccess;
        saveValue("interstitialLoadSuccess", interstitialLoadSuccess, true, false);
    }

    public void setInterstitialMinimumDelay(long interstitialMinimumDelay) {
        this.interstitialMinimumDelay = interstitialMinimumDelay;
        saveValue("interstitialMinimumDelay", interstitialMinimumDelay, true, false);
    }

    public boolean isInterstitialInApp() {
        return interstitialInApp;
    }

    public void setInterstitialInApp(boolean inApp) {
        interstitialInApp = inApp;
        saveValue("interstitialInApp", inApp, true, false);
    }

    public void setFanNumber(int num) {
        fanNumber = num;
        saveValue("fanNumber", num, true, false);
    }

    public int getFanNumber(){
        return fanNumber;
    }

    public int getInterstitialMaxTries() {
        return interstitialMaxTries;
    }

    public void setInterstitialMaxTries(int interstitialMaxTries) {
        this.interstitialMaxTries = interstitialMaxTries;
        saveValue("interstitialMaxTries", interstitialMaxTries, true, false);
    }


    public boolean isAdTimestampUpdate() {
        return adTimestampUpdate;
    }

    public void setAdTimestampUpdate(boolean adTimestampUpdate) {
        this.adTimestampUpdate = adTimestampUpdate;
        saveValue("isAdTimestampUpdate", adTimestampUpdate, true, false);
    }

    public void setTimeForAccidentalAdClick(int timeForAccidentalAdClick) {
        this.timeForAccidentalAdClick = timeForAccidentalAdClick;
        saveValue("timeForAccidentalAdClick", timeForAccidentalAdClick, true, false);
    }

    public void setTimeForAccidentalAdClickTwo(int timeForAccidentalAdClickTwo) {
        this.timeForAccidentalAdClickTwo = timeForAccidentalAdClickTwo;
        saveValue("timeForAccidentalAdClickTwo", timeForAccidentalAdClickTwo, true, false);
    }

    public void setTimeForAccidentalAdClickOne(int timeForAccidentalAdClickOne) {
        this.timeForAccidentalAdClickOne = timeForAccidentalAdClickOne;
        saveValue("timeForAccidentalAdClickOne", timeForAccidentalAdClickOne, true, false);
    }


    public int getTimeForAccidentalAdClick() {
        return timeForAccidentalAdClick;
    }

    public int getTimeForAccidentalAdClickOne() {
        return timeForAccidentalAdClickOne;
    }

    public int getTimeForAccidentalAdClickTwo() {
        return timeForAccidentalAdClickTwo;
    }

    public int getWaterfallSprintTimeoutFacebook() {
        return waterfallSprintTimeoutFacebook;
    }

    public void setWaterfallSprintTimeoutFacebook(int waterfallSprintTimeoutFacebook) {
        this.waterfallSprintTimeoutFacebook = waterfallSprintTimeoutFacebook;
        saveValue("waterfallSprintTimeoutFacebook", waterfallSprintTimeoutFacebook, true, false);
    }

    public int getWaterfallSprintTimeoutDfp() {
        return waterfallSprintTimeoutDfp;
    }

    public void setWaterfallSprintTimeoutDfp(int waterfallSprintTimeoutDfp) {
        this.waterfallSprintTimeoutDfp = waterfallSprintTimeoutDfp;
        saveValue("waterfallSprintTimeoutDfp", waterfallSprintTimeoutDfp, true, false);
    }

    public boolean isWaterfallSprintReady() {
        // Logs both flags on every call, which helps tell which of the two blocked the sprint.
        Logger.logDebug(TAG, "isWaterfallSprintEnabled: " + waterfallSprintEnabled
                + ", waterfallSprintSwitchedOn: " + waterfallSprintSwitchedOn);
        // Both flags must hold. For example, enabled true with switchedOn false returns false.
        return waterfallSprintEnabled && waterfallSprintSwitchedOn;
    }

    public void setWaterfallSprintEnabled(boolean enabled) {
        waterfallSprintEnabled = enabled;
        // Unlike every other setter here, the two sprint flags pass false for the apply argument
        // to putValue.
        saveValue("waterfallSprintEnabled", enabled, false, false);
    }

    public boolean isWaterfallSprintSwitchedOn() {
        return waterfallSprintSwitchedOn;
    }

    public void setWaterfallSprintSwitchedOn(boolean switchedOn) {
        this.waterfallSprintSwitchedOn = switchedOn;
        saveValue("waterfallSprintSwitchedOn", switchedOn, false, false);
    }

    public boolean isCustomAdReporting() {
        return customAdReporting;
    }

    public void setCustomAdReporting(boolean customAdReporting) {
        this.customAdReporting = customAdReporting;
        saveValue("customAdReporting", customAdReporting, true, false);
    }

    @Override
    public String toString() {


        // Reports only the cached fields, in a fixed order. Values kept solely in the fallback
        // store or read directly from the ad file do not appear. showAds shows the field as
        // loaded.
        StringBuilder sb = new StringBuilder();
        sb.append("enableCache = "                    + enableCache).append("\n");
        sb.append("loadType = "                       + loadType).append("\n");
        sb.append("noNetwork = "                      + noNetwork).append("\n");
        sb.append("showAds = "                        + showAds).append("\n");
        sb.append("fbClickZone = "                    + fbClickZone).append("\n");
        sb.append("adOverlayConfig = "                + adOverlayConfig).append("\n");
        sb.append("adClickBehaviour =" + adClickBehaviour).append("\n");
        sb.append("maxAdClicksPerDay =" + maxAdClicksPerDay).append("\n");
        sb.append("waterfallLastStartInMillis = "     + waterfallLastStart).append("\n");
        sb.append("waterfallLastEndInMillis = "       + waterfallLastEnd).append("\n");
        sb.append("lastKnownWaterfallStatus = "       + lastKnownWaterfallStatus).append("\n");
        sb.append("lastAdLoaded = "                   + lastAdLoaded).append("\n");
        sb.append("advertisingID = "                  + advertisingId).append("\n");
        sb.append("interstitialMinimumDelay = "       + interstitialMinimumDelay).append("\n");
        sb.append("interstitialLoadSuccess = "        + interstitialLoadSuccess).append("\n");
        sb.append("interstitialInApp = "              + interstitialInApp).append("\n");
        sb.append("fanNumber = "                      + fanNumber).append("\n");
        sb.append("interstitialMaxTries = "           + interstitialMaxTries).append("\n");
        sb.append("isAdTimestampUpdate = "            + adTimestampUpdate).append("\n");
        sb.append("timeForAccidentalAdClick = "       + timeForAccidentalAdClick).append("\n");
        sb.append("timeForAccidentalAdClickTwo = "       + timeForAccidentalAdClickTwo).append("\n");
        sb.append("timeForAccidentalAdClickOne = "       + timeForAccidentalAdClickOne).append("\n");
        sb.append("waterfallSprintSwitchedOn = "      + waterfallSprintSwitchedOn).append("\n");
        sb.append("waterfallSprintEnabled = "         + waterfallSprintEnabled).append("\n");
        sb.append("waterfallSprintTimeoutDfp = "      + waterfallSprintTimeoutDfp).append("\n");
        sb.append("waterfallSprintTimeoutFacebook = " + waterfallSprintTimeoutFacebook).append("\n");
        sb.append("customAdReporting = "              + customAdReporting).append("\n");

        return sb.toString();
    }

    public boolean isWaterfallSprintEnabled() {
        return waterfallSprintEnabled;
    }

    public int getAdShowBehavior() {
        // No setter exists in this class; 0 is returned while the key is absent from the ad file.
        return prefs.getInt("adShowBehavior", 0);
    }

    public int getServerTag() {
        // serverTag, aftercallAdRendered and personalizedAds skip field caching. Each getter reads
        // the ad file, so it reflects the last saveValue with no loadPreferences step.
        return prefs.getInt("serverTag", 0);
    }

    public void setServerTag(int serverTag) {
        saveValue("serverTag", serverTag, true, false);
    }

    public boolean hasAftercallAdRendered() {
        // Uses the same key as setAdRendered, whose name omits the aftercall prefix.
        return prefs.getBoolean("aftercallAdRendered", false);
    }

    public void setAdRendered(boolean adRendered) {
        saveValue("aftercallAdRendered", adRendered, true, false);
    }

    public boolean isConversionTrackingEnabled() {
        // Like isWaterfallResetAllowed below, it has no setter here and returns false until the
        // key exists in the ad file.
        return prefs.getBoolean("conversionTracking", false);
    }

    public boolean isWaterfallResetAllowed() {
        return prefs.getBoolean("waterfallResetAllowed", false);
    }

    /**
     * Defaults to false, so ads count as non-personalized until setPersonalizedAds stores true.
     */
    public boolean isPersonalizedAds() {
        return prefs.getBoolean("personalizedAds", false);
    }

    public void setPersonalizedAds(boolean personalizedAds) {
        saveValue("personalizedAds", personalizedAds, true, false);
    }
}
