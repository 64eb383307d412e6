/*
 * Holds the WIC settings in memory and mirrors each change into the private SharedPreferences file
 * "cdo_pref_wic", so values outlive a single instance. The constructor seeds field defaults, opens
 * that file and then calls loadSettings, which reads each persisted key with the seeded field
 * value or a literal as fallback. Most setters update the field and at once write the same key
 * through putPreference, while a few values such as position, scale and the search-from-WIC flag
 * live only in memory. importSecurePrefs copies the same keys out of a SecurePreferences store
 * through those setters, and the permission helpers combine the stored switches with the current
 * overlay permission.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import app.core.PermissionHelper;
import app.core.Logger;

import com.calldorado.search.Search;
import com.calldorado.util.crypt.SecurePreferences;

/**
 * Relies on ConfigBase for the context, prefs and fallbackPrefs fields used below; each new
 * instance re-reads the file, so two instances can hold different in-memory values until one of
 * them reloads.
 */
public class WicSettings extends ConfigBase {

    private static final String TAG = "xdQ";

    /**
     * Seeded to 200 here and lockedScreenWicDelay to 1000; both values act as fallbacks in
     * loadSettings and importSecurePrefs when the key is absent.
     */
    private int defaultWicDelay;
    private int lockedScreenWicDelay;
    /**
     * The constructor sets both colours to 0, but loadSettings then always overwrites them with
     * the stored int or a parsed colour literal; no setter in this class writes either key.
     */
    private int wicTextAndIconColor;
    /**
     * loadSettings does not read "searchSource", so a new instance returns null here until
     * setSearchSource is called, even if the key was stored earlier.
     */
    private String searchSource;
    private int wicBgColor;

    /**
     * Stays -1 until a location is stored; storing one also writes cfgWindowLastLocationSetFromWIC
     * as true.
     */
    private int windowLastWicLocation;

    // for locked screen
    private int lockedScreenWicLocation;

    private boolean wicBlockPressed;

    private boolean wicMinimized;
    private boolean useOverlayWic;
    private boolean useActivityWic;
    private boolean searchOnWicEnabled;
    private boolean acAfterSearchFromWic;
    /**
     * In-memory only: raised by setSearch, cleared by consumeSearchFromWic, never loaded, so each
     * new instance starts false.
     */
    private boolean searchFromWic;

    /**
     * Seeded to 30 and used as the fallback for the "wicDisplayTime" key.
     */
    private int displayTime;
    private String wicType;
    private boolean firstTimeWic;
    private boolean notAskWicPermissionAgain;
    private boolean wicPermissionDeniedBefore;
    private boolean windowLastLocationSetFromWic;
    /**
     * Not seeded by the constructor; loadSettings and importSecurePrefs fall back to 4 for this
     * counter and to 0 for currentTooltipCount.
     */
    private int tooltipCounter;
    private int currentTooltipCount;
    private int startAnimationCounter;
    private boolean hasShare;
    /**
     * Also not seeded here; both this and hasShare fall back to true when their keys are missing.
     */
    private boolean contactImage;
    private int smsPermissionStatus;
    private String lastSmsMessageSent;
    private boolean wasLastCallRecorded;
    private int willWaitForSms;
    /**
     * wicPosition and wicScale are never written to prefs, so every new instance reports -1 for
     * both until the setters run.
     */
    private int wicPosition;
    private float wicScale;
    private int initialState;
    private boolean userSearched;
    private boolean wicActive;
    private boolean dragging;
    private boolean overlayPrompted;
    private String smsReplyAddress = "";


    /**
     * Order matters: the defaults must be assigned before loadSettings because it passes them back
     * as fallbacks, and prefs must be opened first or loadSettings has no file to read. On an
     * empty file defaultWicDelay stays 200, displayTime 30 and wicType "".
     */
    public WicSettings(final Context context) {
        super(context);
        displayTime = 30;
        defaultWicDelay = 200;
        lockedScreenWicDelay = 1000;
        windowLastWicLocation = -1;
        lockedScreenWicLocation = 0;
        windowLastLocationSetFromWic = false;
        firstTimeWic = true;
        notAskWicPermissionAgain = false;
        wicPermissionDeniedBefore = false;
        wicBlockPressed = false;
        wicType = "";
        wicMinimized = false;
        wicTextAndIconColor = 0;
        wicBgColor = 0;
        useOverlayWic = true;
        useActivityWic = true;
        searchOnWicEnabled = true;
        acAfterSearchFromWic = false;
        startAnimationCounter = 0;
        tooltipCounter = 0;
        currentTooltipCount = 0;
        wicPosition = -1;
        wicScale = -1;
        smsPermissionStatus = -1;
        lastSmsMessageSent = "";
        wasLastCallRecorded = false;
        willWaitForSms = 0;

        prefs = context.getSharedPreferences("cdo_pref_wic",
                Context.MODE_PRIVATE);

        loadSettings();
    }

    @Override
    public void importSecurePrefs(SecurePreferences securePrefs, int fromVersion) {

        if (fromVersion == 1) {

            setDefaultWicDelay(securePrefs.getInt("defaultWicDelay",
                    defaultWicDelay));
            setLockedScreenWicDelay(securePrefs.getInt(
                    "lockedScreenWicDelay",
                    lockedScreenWicDelay));
            // Both location setters write cfgWindowLastLocationSetFromWIC as true, but the call
            // right after them rewrites that key with the imported value (false when absent), so
            // this order decides the final flag.
            setWindowLastWicLocation(securePrefs.getInt(
                    "cfgWindowLastWICLocation", windowLastWicLocation));
            setWindowLastWicLocationOnLockedScreen(securePrefs.getInt(
                    "cfgWindowLastWICLocationOnLockedScreen",
                    lockedScreenWicLocation));
            setWindowLastLocationSetFromWic(securePrefs.getBoolean(
                    "cfgWindowLastLocationSetFromWIC",
                    false));
            setFirstTimeWic(securePrefs.getBoolean(
                    "firstTimeWic",
                    firstTimeWic));
            setWicPermissionDeniedBefore(securePrefs.getBoolean(
                    "cfgWicPermissionDeniedBefore",
                    false));
            setNotAskWicPermissionAgain(securePrefs.getBoolean(
                    "cfgNotAskWicPermissionAgain",
                    false));
            setWicBlockPressed(securePrefs.getBoolean(
                    "wicBlockPressed",
                    false));
            setWicMinimized(securePrefs.getBoolean(
                    "wicMinimized",
                    false));
            setWicType(securePrefs.getString(
                    "wicType",
                    ""));
            setWicDisplayTime(securePrefs.getInt(
                    "wicDisplayTime",
                    displayTime));
            setUseOverlayWic(securePrefs.getBoolean(
                    "useOverlayWic",
                    useOverlayWic));
            setUseActivityWic(securePrefs.getBoolean(
                    "useActivityWic",
                    useActivityWic));
            setSearchOnWicEnabled(securePrefs.getBoolean(
                    "searchOnWicEnabled",
                    searchOnWicEnabled));
            setAcAfterSearchFromWic(securePrefs.getBoolean(
                    "acAfterSearchFromWic",
                    acAfterSearchFromWic));
            setStartAnimationCounter(securePrefs.getInt(
                    "startAnimationCounter",
                    0));
            // The key is all lower case, matching the one loadSettings reads.
            setContactImage(securePrefs.getBoolean(
                    "contactimage",
                    true));
            setHasShare(securePrefs.getBoolean(
                    "hasShare",
                    true));
            setTooltipCounter(securePrefs.getInt(
                    "tooltipCounter",
                    4));
            setCurrentTooltipCount(securePrefs.getInt(
                    "currentTooltipCount",
                    0));
            setSmsPermissionStatus(securePrefs.getInt(
                    "smsPermissionStatus",
                    smsPermissionStatus));
            setLastSmsMessageSent(securePrefs.getString(
                    "lastSmsMessageSent",
                    lastSmsMessageSent));
            setWasLastCallRecorded(securePrefs.getBoolean(
                    "wasLastCallRecorded",
                    false));
            setWillWaitForSms(securePrefs.getInt(
                    "willWaitForSms",
                    0));
        }
    }

    // Writes to the fallback preferences when tempValue is set, otherwise to the WIC preferences
    void putPreference(final String name, final Object value,
                       final boolean debug, final boolean tempValue) {
        // Every call in this class passes tempValue false, so all writes shown here go to prefs;
        // the debug flag is handed to ConfigBase.putValue unchanged.
        final SharedPreferences prefs = tempValue ? this.fallbackPrefs
                : this.prefs;
        ConfigBase.putValue(name, value, debug, prefs);
    }

    /**
     * Re-reads every persisted field from prefs and may be called again to refresh. Fields whose
     * fallback is their own value keep it when the key is missing; the rest are reset to the
     * literal fallback. searchSource, position, scale, the search flag and the session flags are
     * not loaded.
     */
    void loadSettings() {
        defaultWicDelay = prefs.getInt("defaultWicDelay",
                defaultWicDelay);
        lockedScreenWicDelay = prefs.getInt(
                "lockedScreenWicDelay",
                lockedScreenWicDelay);
        windowLastWicLocation = prefs.getInt(
                "cfgWindowLastWICLocation", windowLastWicLocation);

        lockedScreenWicLocation = prefs.getInt(
                "cfgWindowLastWICLocationOnLockedScreen",
                lockedScreenWicLocation);
        // Falls back to false rather than the current field, so a missing key resets the flag even
        // if it was set in memory.
        windowLastLocationSetFromWic = prefs.getBoolean(
                "cfgWindowLastLocationSetFromWIC",
                false);

        firstTimeWic = prefs.getBoolean(
                "firstTimeWic",
                firstTimeWic);

        wicPermissionDeniedBefore = prefs.getBoolean(
                "cfgWicPermissionDeniedBefore",
                false);
        notAskWicPermissionAgain = prefs.getBoolean(
                "cfgNotAskWicPermissionAgain",
                false);
        wicBlockPressed = prefs.getBoolean(
                "wicBlockPressed",
                false);
        wicMinimized = prefs.getBoolean("wicMinimized",
                false);
        wicType = prefs.getString("wicType", "");

        displayTime = prefs.getInt("wicDisplayTime",
                displayTime);

        // The colour strings are parsed on every load; the result is the packed ARGB int that
        // Color.parseColor returns.
        wicTextAndIconColor = prefs.getInt("wicTextAndIconColor",
                Color.parseColor("#000000"));
        wicBgColor = prefs.getInt("wicBgColor",
                Color.parseColor("#e4eaf1"));

        useOverlayWic = prefs.getBoolean("useOverlayWic",
                useOverlayWic);
        useActivityWic = prefs.getBoolean("useActivityWic",
                useActivityWic);
        searchOnWicEnabled = prefs.getBoolean("searchOnWicEnabled",
                searchOnWicEnabled);
        acAfterSearchFromWic = prefs.getBoolean("acAfterSearchFromWic",
                acAfterSearchFromWic);
        startAnimationCounter = prefs.getInt("startAnimationCounter",
                0);
        contactImage = prefs.getBoolean("contactimage", true);
        hasShare = prefs.getBoolean("hasShare", true);
        tooltipCounter = prefs.getInt("tooltipCounter", 4);
        currentTooltipCount = prefs.getInt("currentTooltipCount", 0);
        smsPermissionStatus = prefs.getInt("smsPermissionStatus", smsPermissionStatus);
        lastSmsMessageSent = prefs.getString("lastSmsMessageSent", lastSmsMessageSent);
        wasLastCallRecorded = prefs.getBoolean("wasLastCallRecorded", false);
        willWaitForSms = prefs.getInt("willWaitForSms", 0);
    }

    public boolean needsPermission(Context context) {
        // A missing overlay permission counts only while the activity WIC is switched on; with
        // useActivityWic false this returns false whatever the permission state.
        if (useActivityWic) {
            return !PermissionHelper.canDrawOverlays(context);
        }
        return false;
    }

    public boolean hasPermission(Context context) {
        // Checks the live overlay permission on each call and ignores all stored switches.
        return PermissionHelper.canDrawOverlays(context);
    }

    public int getDefaultWicDelay() {
        return defaultWicDelay;
    }

    public void setDefaultWicDelay(int defaultWicDelay) {
        this.defaultWicDelay = defaultWicDelay;
        putPreference("defaultWicDelay", defaultWicDelay, true, false);
    }

    public int getLockedScreenWicDelay() {
        return lockedScreenWicDelay;
    }

    public void setLockedScreenWicDelay(int lockedScreenWicDelay) {
        this.lockedScreenWicDelay = lockedScreenWicDelay;
        putPreference("lockedScreenWicDelay", lockedScreenWicDelay, true, false);
    }

    public void setSearchSource(final String source) {
        searchSource = source;
        putPreference("searchSource", source, true, false);
    }

    public String getSearchSource() {
        return searchSource;
    }

    public int getWindowLastWicLocation() {
        return windowLastWicLocation;
    }

    /**
     * Only the stored cfgWindowLastLocationSetFromWIC key becomes true here; the
     * windowLastLocationSetFromWic field keeps its old value until setWindowLastLocationSetFromWic
     * or a later loadSettings updates it.
     */
    public void setWindowLastWicLocation(final int windowLastWicLocation) {
        this.windowLastWicLocation = windowLastWicLocation;
        putPreference("cfgWindowLastWICLocation", windowLastWicLocation, true, false);
        putPreference("cfgWindowLastLocationSetFromWIC", true, true, false);
    }

    public void setWindowLastWicLocationOnLockedScreen(final int position) {

        // Logs the incoming position before it is stored; like the normal-screen setter, it writes
        // the location and marks cfgWindowLastLocationSetFromWIC true in the file only.
        Logger.logDebug(TAG, "saving position   position = " + position);
        this.lockedScreenWicLocation = position;
        putPreference("cfgWindowLastWICLocationOnLockedScreen", position, true, false);
        putPreference("cfgWindowLastLocationSetFromWIC", true, true, false);
    }

    public boolean getNotAskWicPermissionAgain() {
        return notAskWicPermissionAgain;
    }

    public void setNotAskWicPermissionAgain(
            final boolean notAskWicPermissionAgain) {
        this.notAskWicPermissionAgain = notAskWicPermissionAgain;
        putPreference(
                "cfgNotAskWicPermissionAgain", notAskWicPermissionAgain, true, false);
    }

    public boolean getWicPermissionDeniedBefore() {
        return wicPermissionDeniedBefore;
    }

    public void setWicPermissionDeniedBefore(
            final boolean wicPermissionDeniedBefore) {
        this.wicPermissionDeniedBefore = wicPermissionDeniedBefore;
        putPreference("cfgWicPermissionDeniedBefore",
                wicPermissionDeniedBefore, true, false);
    }

    public void setSearch(Search search, String from) {
        // Raises the in-memory flag and hands the search to a new StatsConfig on the same context;
        // the search itself is not kept in this class, and the flag is lost with this instance.
        Logger.logDebug(TAG, "setSearch: from=" + from + ", searchFromWic=" + search);
        this.searchFromWic = true;
        new StatsConfig(this.context).setSearch(search, from);
    }

    // Returns true once after a search was started from the WIC, then resets the flag
    public boolean consumeSearchFromWic() {
        // Example: after setSearch, the first call returns true and clears the flag, a second call
        // returns false until setSearch runs again.
        if (this.searchFromWic) {
            this.searchFromWic = false;
            return true;
        }
        return false;
    }

    public boolean getWindowLastWicLocationSetFromWic() {
        return windowLastLocationSetFromWic;
    }

    public void setWindowLastLocationSetFromWic(boolean val) {
        // Updates both the field and the key, unlike the location setters, which only write the
        // key.
        this.windowLastLocationSetFromWic = val;
        putPreference("cfgWindowLastLocationSetFromWIC", val, true, false);
    }

    public void setWicBlockPressed(boolean wicBlockPressed) {
        this.wicBlockPressed = wicBlockPressed;
        putPreference("wicBlockPressed", wicBlockPressed, true, false);
    }

    public void setWicDisplayTime(int displayTime) {
        // Seeded default is 30; the value is stored as given, with no range check.
        this.displayTime = displayTime;
        putPreference("wicDisplayTime", displayTime, true, false);
    }

    public String getWicType() {
        return wicType;
    }

    public void setWicType(String wicType) {
        // Stored as given; loadSettings falls back to "" when the key is missing.
        this.wicType = wicType;
        putPreference("wicType", wicType, true, false);
    }

    public boolean getWicMinimized() {
        return wicMinimized;
    }

    public void setWicMinimized(boolean wicMinimized) {
        this.wicMinimized = wicMinimized;
        putPreference("wicMinimized", wicMinimized, true, false);
    }

    public boolean getFirstTimeWic() {
        return firstTimeWic;
    }

    public void setFirstTimeWic(boolean firstTimeWic) {
        this.firstTimeWic = firstTimeWic;
        putPreference("firstTimeWic", firstTimeWic, true, false);
    }

    public void setUseOverlayWic(boolean useOverlayWic) {
        this.useOverlayWic = useOverlayWic;
        putPreference("useOverlayWic", useOverlayWic, true, false);
    }

    public void setUseActivityWic(boolean useActivityWic) {
        this.useActivityWic = useActivityWic;
        putPreference("useActivityWic", useActivityWic, true, false);
    }

    public void setSearchOnWicEnabled(boolean searchOnWicEnabled) {
        this.searchOnWicEnabled = searchOnWicEnabled;
        putPreference("searchOnWicEnabled", searchOnWicEnabled, true, false);
    }

    public boolean getAcAfterSearchFromWic() {
        return acAfterSearchFromWic;
    }

    public void setAcAfterSearchFromWic(boolean acAfterSearchFromWic) {
        this.acAfterSearchFromWic = acAfterSearchFromWic;
        putPreference("acAfterSearchFromWic", acAfterSearchFromWic, true, false);
    }

    public int getStartAnimationCounter() {
        return startAnimationCounter;
    }

    public void setStartAnimationCounter(int counter) {
        // Stored without bounds; loadSettings and importSecurePrefs fall back to 0.
        this.startAnimationCounter = counter;
        putPreference("startAnimationCounter", counter, true, false);
    }

    public boolean getHasShare() {
        return hasShare;
    }

    public void setHasShare(boolean hasShare) {
        this.hasShare = hasShare;
        putPreference("hasShare", hasShare, true, false);

    }

    public boolean getContactImage() {
        return contactImage;
    }

    public void setContactImage(boolean contactImage) {
        this.contactImage = contactImage;
        putPreference("contactimage", contactImage, true, false);

    }

    public int getTooltipCounter() {
        return tooltipCounter;
    }

    public void setTooltipCounter(int tooltipCounter) {
        this.tooltipCounter = tooltipCounter;
        putPreference("tooltipCounter", tooltipCounter, true, false);

    }

    public int getCurrentTooltipCount() {
        return currentTooltipCount;
    }

    public void setCurrentTooltipCount(int currentTooltipCount) {
        // Works with tooltipCounter, whose fallback is 4; both are stored as given, with no check
        // that one stays below the other.
        this.currentTooltipCount = currentTooltipCount;
        putPreference("currentTooltipCount", currentTooltipCount, true, false);
    }

    public void setWicPosition(int wicPosition) {
        // Memory only, like setWicScale: nothing writes these two values to prefs.
        this.wicPosition = wicPosition;
    }

    public void setWicScale(float wicScale) {
        this.wicScale = wicScale;
    }

    public int getWicPosition() {
        return wicPosition;
    }

    public float getWicScale() {
        return wicScale;
    }

    public void setSmsPermissionStatus(int status) {
        // No getter exists here; the value is stored and loaded with -1 as the seeded fallback.
        smsPermissionStatus = status;
        putPreference("smsPermissionStatus", smsPermissionStatus, true, false);
    }

    public String getLastSmsMessageSent() {
        return lastSmsMessageSent;
    }

    public void setLastSmsMessageSent(String msg) {
        // Stored as given; a null message is passed on to putPreference unchanged.
        lastSmsMessageSent = msg;
        putPreference("lastSmsMessageSent", lastSmsMessageSent, true, false);
    }

    public void setWasLastCallRecorded(boolean wasCallRecorded) {
        this.wasLastCallRecorded = wasCallRecorded;
        putPreference("wasLastCallRecorded", wasCallRecorded, true, false);
    }

    public void setWillWaitForSms(int millis) {
        // Stored unchanged; loadSettings falls back to 0.
        willWaitForSms = millis;
        putPreference("willWaitForSms", willWaitForSms, true, false);
    }

    public int getWillWaitForSms() {
        return willWaitForSms;
    }

    /**
     * The overlay WIC is shown when the server enabled it and overlays may be drawn.
     */
    public boolean isOverlayWicEnabled(Context context) {
        // Needs both the stored switch and the live permission: useOverlayWic true with the
        // permission missing gives false, and the permission granted with the switch off also
        // gives false.
        return useOverlayWic && hasPermission(context);
    }

    /**
     * The activity WIC is shown when the server enabled it and needs no overlay permission.
     */
    public boolean isActivityWicEnabled(Context context) {
        // Traced through needsPermission: with useActivityWic true it returns !canDrawOverlays, so
        // this yields canDrawOverlays; with useActivityWic false it yields false. The result
        // therefore equals useActivityWic && hasPermission(context).
        return useActivityWic && !needsPermission(context);
    }

    public void setLastBadgeX(int x) {
        // No field caches the badge coordinates; the getters read prefs on every call and return 0
        // when nothing was stored.
        putPreference("lastBadgeX", x, true, false);
    }

    public int getLastBadgeX() {
        return prefs.getInt("lastBadgeX", 0);
    }

    public void setLastBadgeY(int y) {
        putPreference("lastBadgeY", y, true, false);
    }

    public int getLastBadgeY() {
        return prefs.getInt("lastBadgeY", 0);
    }

    public void setInitialState(int initialState) {
        // Like the four setters below it, this only changes a field; the value is not written to
        // prefs and does not survive a new instance.
        this.initialState = initialState;
    }

    public void setUserSearched(boolean userSearched) {
        this.userSearched = userSearched;
    }

    public void setWicActive(boolean wicActive) {
        this.wicActive = wicActive;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setOverlayPrompted(boolean overlayPrompted) {
        this.overlayPrompted = overlayPrompted;
    }

    public String getSmsReplyAddress() {
        return smsReplyAddress;
    }

    @Override
    public String toString() {
        // Lists the persisted settings, labelled mostly with their preference keys (contactImage
        // and hasShare use other labels); memory-only values such as position, scale and
        // searchSource are left out.
        final StringBuilder s = new StringBuilder();
        s.append("defaultWicDelay = " + defaultWicDelay).append("\n");
        s.append("lockedScreenWicDelay = " + lockedScreenWicDelay).append("\n");
        s.append("cfgWindowLastWICLocation = " + windowLastWicLocation).append("\n");
        s.append("cfgWindowLastWICLocationOnLockedScreen = " + lockedScreenWicLocation).append("\n");
        s.append("cfgWindowLastLocationSetFromWIC = " + windowLastLocationSetFromWic).append("\n");
        s.append("firstTimeWic = " + firstTimeWic).append("\n");
        s.append("cfgWicPermissionDeniedBefore = " + wicPermissionDeniedBefore).append("\n");
        s.append("cfgNotAskWicPermissionAgain = " + notAskWicPermissionAgain).append("\n");
        s.append("wicBlockPressed = " + wicBlockPressed).append("\n");
        s.append("wicMinimized = " + wicMinimized).append("\n");
        s.append("wicType = " + wicType).append("\n");
        s.append("wicDisplayTime = " + displayTime).append("\n");
        s.append("wicTextAndIconColor = " + wicTextAndIconColor).append("\n");
        s.append("wicBgColor = " + wicBgColor).append("\n");
        s.append("useOverlayWic = " + useOverlayWic).append("\n");
        s.append("useActivityWic = " + useActivityWic).append("\n");
        s.append("searchOnWicEnabled = " + searchOnWicEnabled).append("\n");
        s.append("acAfterSearchFromWic = " + acAfterSearchFromWic).append("\n");
        s.append("startAnimationCounter = " + startAnimationCounter).append("\n");
        s.append("hasContactImage = " + contactImage).append("\n");
        s.append("hasContactShare = " + hasShare).append("\n");
        s.append("tooltipCounter = " + tooltipCounter).append("\n");
        s.append("currentTooltipCount = " + currentTooltipCount).append("\n");
        s.append("smsPermissionStatus = " + smsPermissionStatus).append("\n");
        s.append("lastSmsMessageSent = " + lastSmsMessageSent).append("\n");
        s.append("wasLastCallRecorded = " + wasLastCallRecorded).append("\n");
        s.append("willWaitForSms = " + willWaitForSms).append("\n");
        return s.toString();
    }

    public boolean isWicEnabled() {
        // Read straight from prefs on each call with true as the default, so the WIC counts as
        // enabled until the key is written false.
        return prefs.getBoolean("wicEnabled", true);
    }

    public void setWicEnabled(boolean wicEnabled) {
        putPreference("wicEnabled", wicEnabled, true, false);
    }

    public void setUseAb(int useAb) {
        // Only writes the key; this class keeps no field or getter for it.
        putPreference("useAb", useAb, true, false);
    }
}
