/*
 * Keeps feature, display and call-blocking settings in memory and mirrors them in a private
 * SharedPreferences file named "cdo_config_features". The constructor fills the fields through
 * loadConfig, using hard-coded defaults for keys never written. Each setter updates its field and
 * then persists it through saveValue, which hands off to ConfigBase.putValue. The quotes cache is
 * parsed on a separate thread, so it can still be null just after construction. importSecurePrefs
 * copies a subset of values from SecurePreferences through the same setters, and parseFlagString
 * turns a compact flag string into the three display flags.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.util.crypt.SecurePreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class FeatureConfig extends ConfigBase {

    private boolean blockingActivated = false;
    private String hostAppBlockActivity, howToBlock;
    private boolean willBlockHidden, willBlockInternationals;
    /**
     * Only ringerVolume gets an initializer here; its 0 later serves as the default for the
     * "ringerVolume" key in loadConfig and importSecurePrefs.
     */
    private int serverBlockControl, ringerVolume = 0;
    private boolean blockIsMuteEnabled;
    private String weatherLocation;
    private String factsCache, countryListForHistoryFact;
    /**
     * Volatile because the loader thread or setQuotes writes it under the object's lock, while
     * getQuotes reads it without locking; volatile makes the latest write visible to that reader.
     */
    private volatile JSONArray quotesCache;
    private boolean callBlockerCommonSpammers = false;
    private boolean callBlockerHiddenNumbers = false;
    private boolean callBlockerInternationalNumbers = false;
    private boolean blockTypeHangup = true;
    private boolean callScreeningBlockingActivated = false;
    /**
     * The null here becomes the default that loadConfig uses when "ownCountryPrefix" has never
     * been stored.
     */
    private String ownCountryPrefix = null;

    private boolean whiteBlacklistBlockingActivated = false;
    private int whitelistActiveProfile = 0;
    private boolean blockAllButWhitelistActivated, blockAllButContactsAndWhitelistActivated;

    /**
     * These three initial values match the defaults loadConfig uses, so the fields read the same
     * before and after loading when nothing is stored.
     */
    boolean showHeaderView = true;
    boolean showActionBar = false;
    boolean showNoResult = false;

    private String aftercallPagerItems;
    private String wicPagerItems;

    private String defaultTab;

    public FeatureConfig(Context context) {
        super(context);
        // prefs must be assigned before loadConfig runs, because every read in loadConfig goes
        // through it; the super constructor has already run any secured-prefs migration and opened
        // fallbackPrefs.
        prefs = context.getSharedPreferences("cdo_config_features", Context.MODE_PRIVATE);
        loadConfig();
    }

    /**
     * Private, and reached only through parseFlagString, as is setShowActionBar.
     */
    private void setShowHeaderView(boolean bShowHeaderView) {
        showHeaderView = bShowHeaderView;

        saveValue("showHeaderView", showHeaderView, true, false);
    }

    private void setShowActionBar(boolean bShowActionBar) {
        showActionBar = bShowActionBar;

        saveValue("showActionBar", showActionBar, true, false);
    }

    /**
     * Picks the target store: isSecured true writes to fallbackPrefs, false to prefs. Every call
     * in this class passes false, so all values land in "cdo_config_features". With apply true,
     * putValue ends in editor.apply(), which queues the disk write and returns at once.
     */
    void saveValue(String name, Object value, boolean apply, boolean isSecured) {
        SharedPreferences tempPrefs;
        if (isSecured) {
            tempPrefs = fallbackPrefs;
        } else {
            tempPrefs = prefs;
        }
        putValue(name, value, apply, tempPrefs);
    }

    /**
     * Reads each key into its field; most defaults are literals, while several fall back to the
     * field's current value, which on first construction is its initializer.
     */
    void loadConfig() {
        blockingActivated = prefs.getBoolean("isBlockingActivated", false);
        callScreeningBlockingActivated = prefs.getBoolean("isCallScreeningBlockingActivated", false);
        hostAppBlockActivity = prefs.getString("hostAppBlockActivity", null);
        ringerVolume = prefs.getInt("ringerVolume", ringerVolume);
        serverBlockControl = prefs.getInt("serverBlockControl", 1);
        blockIsMuteEnabled = prefs.getBoolean("blockIsMuteEnabled", true);
        weatherLocation = prefs.getString("weatherLocation", "");
        factsCache = prefs.getString("factsCache", "");
        howToBlock = prefs.getString("howToBlock", "HangUp");
        willBlockHidden = prefs.getBoolean("willBlockHidden", false);
        willBlockInternationals = prefs.getBoolean("willBlockInternationals", false);
        countryListForHistoryFact = prefs.getString("countryListforHistoryFact", "");
        callBlockerCommonSpammers = prefs.getBoolean("callBlockerCommonSpammers", callBlockerCommonSpammers);
        callBlockerHiddenNumbers = prefs.getBoolean("callBlockerHiddenNumbers", callBlockerHiddenNumbers);
        callBlockerInternationalNumbers = prefs.getBoolean("callBlockerInternationalNumbers", callBlockerInternationalNumbers);
        blockTypeHangup = prefs.getBoolean("blockTypeHangup", blockTypeHangup);
        ownCountryPrefix = prefs.getString("ownCountryPrefix", ownCountryPrefix);

        whiteBlacklistBlockingActivated = prefs.getBoolean("whiteBlacklistBlockingActivated", whiteBlacklistBlockingActivated);
        whitelistActiveProfile = prefs.getInt("whitelistActiveProfile", whitelistActiveProfile);
        blockAllButWhitelistActivated = prefs.getBoolean("blockAllButWhitelistActivated", false);
        blockAllButContactsAndWhitelistActivated = prefs.getBoolean("blockAllButContactsAndWhitelistActivated", false);

        showHeaderView = prefs.getBoolean("showHeaderView", true);
        showActionBar = prefs.getBoolean("showActionBar", false);
        showNoResult = prefs.getBoolean("showNoResult", false);

        aftercallPagerItems = prefs.getString("aftercallPagerItems", "native,cards,sms,native,reminder,more");
        wicPagerItems = prefs.getString("wicPagerItems", "calendarlauncher,sms,native,reminder,mutemic,muteringtone");
        defaultTab = prefs.getString("defaultTab", "");

        // Parsing the stored quotes runs off the calling thread, so construction does not wait for
        // it; callers of getQuotes must cope with null until it finishes.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    JSONArray parsed = new JSONArray(prefs.getString("quotesCache", "[]"));
                    synchronized (FeatureConfig.this) {
                        // Assigns only if still null, so a setQuotes call made before the parse
                        // finishes keeps its value and the parsed copy is dropped.
                        if (quotesCache == null) quotesCache = parsed;
                    }
                } catch (JSONException e) {
                    // On malformed stored JSON the stack trace is printed and quotesCache stays
                    // null.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    void importSecurePrefs(SecurePreferences secPrefs, int prefVer) {
        // Only preference version 1 is handled; any other prefVer leaves both the fields and prefs
        // untouched.
        if (prefVer == 1) {
            setBlockingActivated(secPrefs.getBoolean("isBlockingActivated", false));
            setHostAppBlockActivity(secPrefs.getString("hostAppBlockActivity", null));
            // Defaults taken from fields already filled by loadConfig mean a key missing from
            // secPrefs writes back the current value instead of resetting it.
            setRingerVolume(secPrefs.getInt("ringerVolume", ringerVolume));
            setServerBlockControl(secPrefs.getInt("serverBlockControl", 1));
            setBlockIsMuteEnabled(secPrefs.getBoolean("blockIsMuteEnabled", true));
            setWeatherLocation(secPrefs.getString("weatherLocation", ""));
            setFactsCache(secPrefs.getString("factsCache", ""));
            setHowToBlock(secPrefs.getString("howToBlock", "HangUp"));
            setWillBlockHidden(secPrefs.getBoolean("willBlockHidden", false));
            setWillBlockInternationals(secPrefs.getBoolean("willBlockInternationals", false));
            setCountryListForHistoryFact(secPrefs.getString("countryListforHistoryFact", ""));
            setCallBlockerCommonSpammers(secPrefs.getBoolean("callBlockerCommonSpammers", callBlockerCommonSpammers));
            setCallBlockerHiddenNumbers(secPrefs.getBoolean("callBlockerHiddenNumbers", callBlockerHiddenNumbers));
            setCallBlockerInternationalNumbers(secPrefs.getBoolean("callBlockerInternationalNumbers", callBlockerInternationalNumbers));
            setBlockTypeHangup(secPrefs.getBoolean("blockTypeHangup", blockTypeHangup));
            // Display flags, pager items, call-screening and whitelist settings are not imported;
            // they keep whatever loadConfig read.
            setOwnCountryPrefix(secPrefs.getString("ownCountryPrefix", ownCountryPrefix));
        }
    }


    public int getServerBlockControl() {
        return serverBlockControl;
    }

    public void setServerBlockControl(int serverBlockControl) {
        this.serverBlockControl = serverBlockControl;
        saveValue("serverBlockControl", serverBlockControl, true, false);
    }

    public void setBlockIsMuteEnabled(boolean blockIsMuteEnabled) {
        this.blockIsMuteEnabled = blockIsMuteEnabled;
        saveValue("blockIsMuteEnabled", blockIsMuteEnabled, true, false);
    }

    /**
     * Returns null if the background parse has not finished yet or failed.
     */
    public JSONArray getQuotes() {
        return quotesCache;
    }

    public void setQuotes(JSONArray quotes) {
        synchronized (this) {
            this.quotesCache = quotes;
        }
        // quotes must be non-null, since toString() is called on it; the JSON text stored here is
        // what the loader thread in loadConfig parses back.
        saveValue("quotesCache", quotes.toString(), true, false);
    }

    public String getWeatherLocation() {
        return weatherLocation;
    }

    public void setWeatherLocation(String weatherLocation) {
        this.weatherLocation = weatherLocation;
        saveValue("weatherLocation", weatherLocation, true, false);
    }

    public void setFactsCache(String factsCache) {
        this.factsCache = factsCache;
        saveValue("factsCache", factsCache, true, false);
    }

    public boolean isBlockingActivated() {
        return blockingActivated;
    }

    public void setBlockingActivated(boolean blockingActivated) {
        this.blockingActivated = blockingActivated;
        saveValue("isBlockingActivated", blockingActivated, true, false);
    }

    public void setCallScreeningBlockingActivated(boolean blockingActivated) {
        this.callScreeningBlockingActivated = blockingActivated;
        saveValue("isCallScreeningBlockingActivated", blockingActivated, true, false);
    }

    public boolean isCallScreeningBlockingActivated() {
        return callScreeningBlockingActivated;
    }

    public String getHostAppBlockActivity() {
        return hostAppBlockActivity;
    }

    public void setHostAppBlockActivity(String hostAppBlockActivity) {
        this.hostAppBlockActivity = hostAppBlockActivity;
        saveValue("hostAppBlockActivity", hostAppBlockActivity, true, false);
    }

    public String getHowToBlock() {
        return howToBlock;
    }

    public void setHowToBlock(String howToBlock) {
        this.howToBlock = howToBlock;
        saveValue("howToBlock", howToBlock, true, false);
    }

    public boolean isWillBlockHidden() {
        return willBlockHidden;
    }

    public void setWillBlockHidden(boolean willBlockHidden) {
        this.willBlockHidden = willBlockHidden;
        saveValue("willBlockHidden", willBlockHidden, true, false);
    }

    public boolean isWillBlockInternationals() {
        return willBlockInternationals;
    }

    public void setWillBlockInternationals(boolean willBlockInternationals) {
        this.willBlockInternationals = willBlockInternationals;
        saveValue("willBlockInternationals", willBlockInternationals, true, false);
    }

    public int getRingerVolume() {
        return ringerVolume;
    }

    public void setRingerVolume(int ringerVolume) {
        this.ringerVolume = ringerVolume;
        saveValue("ringerVolume", ringerVolume, true, false);
    }

    public void setCountryListForHistoryFact(String countryListForHistoryFact) {
        this.countryListForHistoryFact = countryListForHistoryFact;
        saveValue("countryListforHistoryFact", countryListForHistoryFact, true, false);
    }

    public void setCallBlockerCommonSpammers(boolean enabled) {
        this.callBlockerCommonSpammers = enabled;
        saveValue("callBlockerCommonSpammers", enabled, true, false);
    }

    public void setCallBlockerHiddenNumbers(boolean enabled) {
        this.callBlockerHiddenNumbers = enabled;
        saveValue("callBlockerHiddenNumbers", enabled, true, false);
    }

    public void setCallBlockerInternationalNumbers(boolean enabled) {
        this.callBlockerInternationalNumbers = enabled;
        saveValue("callBlockerInternationalNumbers", enabled, true, false);
    }

    public void setBlockTypeHangup(boolean hangup) {
        this.blockTypeHangup = hangup;
        saveValue("blockTypeHangup", hangup, true, false);
    }

    public void setOwnCountryPrefix(String prefix) {
        this.ownCountryPrefix = prefix;
        saveValue("ownCountryPrefix", prefix, true, false);
    }

    public boolean isWhiteBlacklistBlockingActivated() {
        return whiteBlacklistBlockingActivated;
    }

    public void setWhiteBlacklistBlockingActivated(boolean whiteBlacklistBlockingActivated) {
        this.whiteBlacklistBlockingActivated = whiteBlacklistBlockingActivated;
        saveValue("whiteBlacklistBlockingActivated", whiteBlacklistBlockingActivated, true, false);
    }

    public int getWhitelistActiveProfile() {
        return whitelistActiveProfile;
    }

    public void setWhitelistActiveProfile(int whitelistActiveProfile) {
        this.whitelistActiveProfile = whitelistActiveProfile;
        saveValue("whitelistActiveProfile", whitelistActiveProfile, true, false);
    }

    public boolean isBlockAllButWhitelistActivated() {
        return blockAllButWhitelistActivated;
    }

    public void setBlockAllButWhitelistActivated(boolean blockAllButWhitelistActivated) {
        this.blockAllButWhitelistActivated = blockAllButWhitelistActivated;
        saveValue("blockAllButWhitelistActivated", blockAllButWhitelistActivated, true, false);
    }

    public boolean isBlockAllButContactsAndWhitelistActivated() {
        return blockAllButContactsAndWhitelistActivated;
    }

    public void setBlockAllButContactsAndWhitelistActivated(boolean blockAllButContactsAndWhitelistActivated) {
        this.blockAllButContactsAndWhitelistActivated = blockAllButContactsAndWhitelistActivated;
        saveValue("blockAllButContactsAndWhitelistActivated", blockAllButContactsAndWhitelistActivated, true, false);
    }

    /**
     * Reads entries of the form "key=1" separated by semicolons. For example,
     * "showheaderview=1;showactionbar=0" sets showHeaderView to true and showActionBar to false,
     * and both are saved. Null or empty input returns without any change.
     */
    public void parseFlagString(String featureFlags) {
        if (featureFlags == null || featureFlags.isEmpty()) return;

        for (String optSet : featureFlags.split(";")) {
            String[] opts = optSet.split("=");

            // Entries without exactly one '=' are skipped: "showheaderview" and "a=b=c" give
            // lengths 1 and 3, and "showheaderview=" gives 1 because split drops trailing empty
            // strings.
            if (opts.length != 2) continue;

            String opt = opts[0];
            // Only the exact text "1" means true; "true", "yes" or "01" all turn the flag off.
            boolean val = opts[1].equals("1");

            // Keys are matched case-sensitively and unknown keys are ignored, so
            // "ShowHeaderView=1" changes nothing.
            switch (opt) {
                case "showheaderview":
                    setShowHeaderView(val);
                    break;
                case "showactionbar":
                    setShowActionBar(val);
                    break;
                case "shownoresult":
                    setShowNoResult(val);
                    break;
            }
        }
    }

    /**
     * Public, unlike the header and action bar setters, so callers can set this flag directly as
     * well as through parseFlagString.
     */
    public void setShowNoResult(boolean bShowNoResult) {
        showNoResult = bShowNoResult;

        saveValue("showNoResult", showNoResult, true, false);
    }

    public void setAftercallPagerItems(String pagerItems) {
        this.aftercallPagerItems = pagerItems;
        saveValue("aftercallPagerItems", pagerItems, true, false);
    }

    public String getAftercallPagerItems() {
        return aftercallPagerItems;
    }

    public void setWicPagerItems(String pagerItems) {
        this.wicPagerItems = pagerItems;
        saveValue("wicPagerItems", pagerItems, true, false);
    }

    public String getWicPagerItems() {
        return wicPagerItems;
    }

    /**
     * Lists one "key = value" line per setting, using the stored key names where they differ from
     * field names, such as "countryListforHistoryFact". The quotes cache is not included.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("isBlockingActivated = " + blockingActivated).append("\n");
        result.append("hostAppBlockActivity = " + hostAppBlockActivity).append("\n");
        result.append("ringerVolume = " + ringerVolume).append("\n");
        result.append("serverBlockControl = " + serverBlockControl).append("\n");
        result.append("blockIsMuteEnabled = " + blockIsMuteEnabled).append("\n");
        result.append("weatherLocation = " + weatherLocation).append("\n");
        result.append("factsCache = " + factsCache).append("\n");
        result.append("howToBlock = " + howToBlock).append("\n");
        result.append("willBlockHidden = " + willBlockHidden).append("\n");
        result.append("willBlockInternationals = " + willBlockInternationals).append("\n");
        result.append("countryListforHistoryFact = " + countryListForHistoryFact).append("\n");
        result.append("callBlockerCommonSpammers = " + callBlockerCommonSpammers).append("\n");
        result.append("callBlockerHiddenNumbers = " + callBlockerHiddenNumbers).append("\n");
        result.append("callBlockerInternationalNumbers = " + callBlockerInternationalNumbers).append("\n");
        result.append("blockTypeHangup = " + blockTypeHangup).append("\n");
        result.append("ownCountryPrefix = " + ownCountryPrefix).append("\n");
        result.append("whiteBlacklistBlockingActivated = " + whiteBlacklistBlockingActivated).append("\n");
        result.append("whitelistActiveProfile = " + whitelistActiveProfile).append("\n");
        result.append("blockAllButWhitelistActivated = " + blockAllButWhitelistActivated).append("\n");
        result.append("blockAllButContactsAndWhitelistActivated = " + blockAllButContactsAndWhitelistActivated).append("\n");
        result.append("showHeaderView = " + showHeaderView).append("\n");
        result.append("showActionBar = " + showActionBar).append("\n");
        result.append("showNoResult = " + showNoResult).append("\n");
        result.append("aftercallPagerItems = " + aftercallPagerItems).append("\n");
        result.append("wicPagerItems = " + wicPagerItems).append("\n");
        result.append("defaultTab = " + defaultTab).append("\n");

        return result.toString();
    }

    /**
     * Reads straight from prefs each call, with no cached field; returns null if "setting" has
     * never been stored.
     */
    public String getSetting() {
        return prefs.getString("setting", null);
    }

    /**
     * Writes only to prefs; because SharedPreferences updates its in-memory copy when apply() is
     * called, a following getSetting already returns the new value.
     */
    public void setSetting(String setting) {
        saveValue("setting", setting, true, false);
    }
}
