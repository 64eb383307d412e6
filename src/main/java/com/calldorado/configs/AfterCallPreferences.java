/*
 * Keeps the after-call screen settings in the private SharedPreferences file "cdo_pref_aftercall".
 * The constructor loads most values into fields once, and each setter updates its field and writes
 * through saveValue, which hands the key to ConfigBase.putValue against either prefs or
 * fallbackPrefs. A few counters and flags (total after-call count, ads loaded, delay threshold,
 * block-home) live only in fallbackPrefs and are read straight from there on every call instead of
 * being cached. JSON-encoded card, follow-up and no-show lists are parsed with fallbacks to empty
 * or null objects. importSecurePrefs carries version 1 values from an older SecurePreferences file
 * across through the same setters.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.CardList;
import app.core.Logger;
import core.NoShowList;
import app.core.FollowUpLists;

import com.calldorado.util.IntentUtil;
import com.calldorado.util.crypt.SecurePreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterCallPreferences extends ConfigBase {
    private final static String TAG = "fKW";
    private boolean refreshAfterCallView;
    private String acScrollType;
    private boolean preventAcIfBlocked = false;
    /**
     * The setter writes only to fallbackPrefs and never assigns this field, so it stays 3000 and
     * is used only as the default when importing.
     */
    private long aftercallDelayThreshold = 3000;
    /**
     * Never assigned in this class, so it stays 0 and is the default that getTotalAftercallCounter
     * returns when fallbackPrefs has no value.
     */
    private int totalAftercallCounter;


    /**
     * -1 means no brand, the same value getAftercallBrand returns when branding is disabled.
     */
    private int aftercallBrand = -1;
    private String aftercallNotificationsSetup = "";
    private String aftercallNotificationsList = "";
    private String aftercallNotificationNumberList = "";
    private boolean shouldUseNewAftercallLayout = true;


    /**
     * Parsed once in loadPreferences and then kept in memory; setCardList replaces both this field
     * and the stored JSON.
     */
    private CardList cardList;

    private boolean brandingEnabled = false;
    private String carouselItems;
    private String clientGuideStatus;
    private boolean swipingEnabled;
    private boolean nativeAction = true;
    private boolean blockHomeEnabled = false;
    private int cardType = 0;
    private boolean guideListAlreadyCreated = false;
    private long favouriteTimestamp = 0;
    private int favouriteCount = 0;
    private boolean favoriteTimeout = false;
    private int infoCardDisplay = 0;

    private int frequencyRange = 0;
    private boolean exitAfterInterstitial;
    /**
     * Loaded lazily by getNoShowList under lock; it stays null while the stored JSON is missing,
     * empty or malformed.
     */
    private NoShowList noShowList = null;
    /**
     * Guards only the lazy load of noShowList.
     */
    private final Object lock = new Object();

    private String callInfoCache;
    private String searchText;
    private String aftercallFeatureTimer;
    private long aftercallSavedTimer;

    private boolean alternativeACAccepted = false;
    private int messageAlternativeAC = 1;
    private boolean inListAds;

    /**
     * prefs must be assigned before loadPreferences runs, because every read in it goes through
     * prefs; context is the field set by the superclass constructor.
     */
    public AfterCallPreferences(Context context) {
        super(context);

        prefs = this.context.getSharedPreferences("cdo_pref_aftercall", Context.MODE_PRIVATE);
        loadPreferences();
    }

    /**
     * Field initializers run before the constructor body, so defaults written as the field itself
     * (for example aftercallBrand = -1) are those initial values when nothing is stored.
     */
    void loadPreferences() {

        inListAds = prefs.getBoolean("isInListAds", false);
        refreshAfterCallView = prefs.getBoolean("refreshAfterCallView", false);

        // There is no setter for this key here; the value is only loaded and shown by toString.
        acScrollType = prefs.getString("aftercallScrollType", "");
        aftercallBrand = prefs.getInt("aftercallBrand", aftercallBrand);
        aftercallNotificationsSetup = prefs.getString(
                "aftercallNotificationsSetup", aftercallNotificationsSetup);
        aftercallNotificationsList = prefs.getString(
                "aftercallNotificationsList", aftercallNotificationsList);
        aftercallNotificationNumberList = prefs.getString(
                "aftercallNotificationNumberList", aftercallNotificationNumberList);

        shouldUseNewAftercallLayout = prefs.getBoolean(
                "shouldUseNewAftercallLayout", shouldUseNewAftercallLayout);

        preventAcIfBlocked = prefs.getBoolean("preventAcIfBlocked", false);
        // Defaults to null here, unlike getFollowUpLists, which defaults to "".
        String followUpJson = prefs.getString("FollowUpLists", null);
        brandingEnabled = prefs.getBoolean("brandingEnabled", brandingEnabled);
        // The key is spelled "carouselItens" here, in the setter and in the import, and all three
        // must match or values will not round-trip.
        carouselItems = prefs.getString("carouselItens", "");
        clientGuideStatus = prefs.getString("clientGuideStatusString", "");
        swipingEnabled = prefs.getBoolean("swipingEnabled", false);
        // The key name ends in "String" but holds a boolean; frequencyRangeString below likewise
        // holds an int.
        nativeAction = prefs.getBoolean("nativeActionString", nativeAction);
        cardType = prefs.getInt("cardType", cardType);
        guideListAlreadyCreated = prefs.getBoolean("guideListAlreadyCreated", guideListAlreadyCreated);
        favouriteTimestamp = prefs.getLong("favouriteTimestamp", favouriteTimestamp);
        favouriteCount = prefs.getInt("favouriteCount", favouriteCount);
        favoriteTimeout = prefs.getBoolean("favoriteTimeout", favoriteTimeout);
        infoCardDisplay = prefs.getInt("infoCardDisplay", infoCardDisplay);
        frequencyRange = prefs.getInt("frequencyRangeString", frequencyRange);
        // The literal default true applies only when loading; before loadPreferences the field is
        // false.
        exitAfterInterstitial = prefs.getBoolean("exitAfterInterstitial", true);

        callInfoCache = prefs.getString("callInfoCache", "");
        searchText = prefs.getString("searchText", "");
        // A comma-separated default kept as a plain string; nothing in this class splits or checks
        // it.
        aftercallFeatureTimer = prefs.getString("aftercallFeatureTimer", "24,48,72");
        // When nothing is stored, the current time becomes the value, and the setter below writes
        // it straight back, so the first load fixes it. For example, a first load at time T stores
        // T, and every later load reads T again instead of a new time.
        aftercallSavedTimer = prefs.getLong("aftercallSavedTimer", System.currentTimeMillis());

        setAftercallSavedTimer(aftercallSavedTimer);
        alternativeACAccepted = prefs.getBoolean("hasAlternativeACBeenAccepted", alternativeACAccepted);
        messageAlternativeAC = prefs.getInt("messageAlternativeAC", messageAlternativeAC);

        Logger.logDebug(TAG, "followup json = " + followUpJson);
        // The parsed follow-up lists are not kept
        try {
            if (followUpJson == null) {
                new FollowUpLists();
            } else {
                // The parsed object is discarded, so the only effects are the debug log above and
                // swallowing any parse exception.
                FollowUpLists.fromJson(new JSONObject(followUpJson));
            }
        } catch (Exception e) {
            new FollowUpLists();
        }


        String cardListsJson = prefs.getString("CardLists", null);
        Logger.logDebug(TAG, "card json = " + cardListsJson);
        try {
            // A missing key or any exception while parsing leaves an empty CardList, so the stored
            // JSON can be corrupt without the constructor failing.
            cardList = cardListsJson == null ? new CardList(): CardList.fromJson(new JSONObject(cardListsJson));
        } catch (Exception e) {
            cardList = new CardList();
        }
    }

    public boolean isInListAds() {
        return inListAds;
    }

    public void setInListAds(boolean inListAds) {
        this.inListAds = inListAds;
        // The third argument is the immediate flag and the fourth picks fallbackPrefs; most
        // setters here pass true and false.
        saveValue("isInListAds", inListAds, true,false);
    }

    public void setSelectedTab(String tabName) {

        // Written but neither cached nor read anywhere in this class.
        saveValue("selectedTab", tabName, true,false);

    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {

        this.searchText = searchText;
        saveValue("searchText", searchText, true,false);
    }

    /**
     * Imports the values stored in the older SecurePreferences file.
     *
     * @param prefs
     * @param fileVersion
     */
    @Override
    void importSecurePrefs(SecurePreferences prefs, int fileVersion) {
        // Only file version 1 is handled; any other version leaves the preferences unchanged.
        switch (fileVersion) {
            case 1:
                // Each setter writes through to the new store and also updates the matching field,
                // so the import refreshes the in-memory state as well.
                setRefreshAfterCallView(prefs.getBoolean("refreshAfterCallView", false));

                // The defaults come from the current fields, so a key missing from the old file
                // keeps the value already held here.
                setAftercallDelayThreshold(prefs.getLong("aftercallDelayThreshold", aftercallDelayThreshold));
                setTotalAftercallCounter(prefs.getInt("totalAftercallCounter", totalAftercallCounter));
                setAftercallsLoadedWithAd(prefs.getInt("aftercallsLoadedWithAd", 0));

                setAftercallBrand(prefs.getInt("aftercallBrand", aftercallBrand));
                setAftercallNotificationsSetup(prefs.getString(
                        "aftercallNotificationsSetup", aftercallNotificationsSetup));
                setAftercallNotificationsList(prefs.getString(
                        "aftercallNotificationsList", aftercallNotificationsList));

                setShouldUseNewAftercallLayout(prefs.getBoolean(
                        "shouldUseNewAftercallLayout", shouldUseNewAftercallLayout));
                setPreventAcIfBlocked(prefs.getBoolean("preventAcIfBlocked", false));
                // The follow-up JSON is copied as a raw string without parsing; a missing key
                // copies null.
                saveValue("FollowUpLists", prefs.getString("FollowUpLists", null), true,false);
                setBrandingEnabled(prefs.getBoolean("brandingEnabled", brandingEnabled));
                setCarouselItems(prefs.getString("carouselItens",""));
                setClientGuideStatus(prefs.getString("clientGuideStatusString", ""));
                setSwipingEnabled(prefs.getBoolean("swipingEnabled", false));
                // Goes to fallbackPrefs through the setter, matching where isBlockHomeEnabled
                // reads.
                setBlockHomeEnabled(prefs.getBoolean("isBlockHomeEnabled", false));
                setNativeAction(prefs.getBoolean("nativeActionString", nativeAction));
                setCardType(prefs.getInt("cardType", cardType));
                setGuideListAlreadyCreated(prefs.getBoolean("guideListAlreadyCreated", guideListAlreadyCreated));
                setFavouriteTimestamp(prefs.getLong("favouriteTimestamp", favouriteTimestamp));
                setFavouriteCount(prefs.getInt("favouriteCount", favouriteCount));
                setFavoriteTimeout(prefs.getBoolean("favoriteTimeout", favoriteTimeout));
                setInfoCardDisplay(prefs.getInt("infoCardDisplay", infoCardDisplay));
                setFrequencyRange(prefs.getInt("frequencyRangeString", frequencyRange));
                setExitAfterInterstitial(prefs.getBoolean("exitAfterInterstitial", true));
                setCallInfoCache(prefs.getString("callInfoCache", ""));
                // Copies the raw card JSON only; the cached cardList field keeps its earlier value
                // until preferences are loaded again.
                saveValue("CardLists", prefs.getString("CardLists", null), true, false);
                break;
        }
    }

    /**
     * This function is used to store the value either in fallback sharedPreferences or in the
     * primary sharedPreferences.
     *
     * @param key
     * @param o
     */
    void saveValue(String key, Object o, boolean immediate, boolean useFallbackPrefs) {
        // Which store is written is decided only by the flag; the write itself is left to
        // ConfigBase.putValue.
        ConfigBase.putValue(key, o, immediate, useFallbackPrefs ? fallbackPrefs : prefs);
    }

    public boolean isAlternativeACAccepted() {
        return alternativeACAccepted;
    }

    /**
     * Defaults to 1 when nothing is stored.
     */
    public int getMessageAlternativeAC () {return messageAlternativeAC;}

    public void setMessageAlternativeAC (int type) {
        messageAlternativeAC = type;
        saveValue("messageAlternativeAC", messageAlternativeAC, true, false);
    }

    public void setAlternativeACAccepted(boolean alternativeACAccepted) {
        this.alternativeACAccepted = alternativeACAccepted;
        saveValue("hasAlternativeACBeenAccepted", this.alternativeACAccepted, true, false);
    }

    public void setRefreshAfterCallView(boolean refreshAfterCallView) {
        this.refreshAfterCallView = refreshAfterCallView;
        saveValue("refreshAfterCallView", this.refreshAfterCallView,true,false);
    }

    /**
     * Returns the total number of aftercalls
     */
    public int getTotalAftercallCounter() {
        // Read from fallbackPrefs on every call, because the setter writes there and never caches
        // the value.
        return fallbackPrefs.getInt("totalAftercallCounter", totalAftercallCounter);
    }

    /**
     * Used to set the total number of aftercalls
     */
    public void setTotalAftercallCounter(int totalAftercallCounter) {
        saveValue("totalAftercallCounter", totalAftercallCounter, true, true);
    }

    public int getAftercallBrand() {
        // If branding is disabled, no brand (-1) is returned
        return !isBrandingEnabled() ? -1 : this.aftercallBrand;
    }

    public void setAftercallBrand(int aftercallBrand) {
        this.aftercallBrand = aftercallBrand;
        saveValue( "aftercallBrand", this.aftercallBrand, true, false);
    }

    /**
     * Counts every ad shown with a counter kept only in prefs, and fires an analytics event when
     * the 50th and the 100th ad are reached.
     */
    public void countAdShown(Context context) {
        int i = prefs.getInt("adShownCounter", 0);
        // The check runs before the increment, so a stored 49 means this call is the 50th; for
        // example, 49 sends "aftercall_ad_shown_50th" and then stores 50, and a stored 99 sends
        // the 100th event and stores 100.
        if (i == 49) {
            IntentUtil.sendFirebaseEventIfPossible(context,"aftercall_ad_shown_50th",
                    IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "ad shown # times for user");
        } else if (i == 99) {
            IntentUtil.sendFirebaseEventIfPossible(context,"aftercall_ad_shown_100th",
                    IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "ad shown # times for user");
        }
        i++;
        // Unlike most writes here, this one passes immediate as false.
        saveValue("adShownCounter", i,false,false);
        Logger.logDebug(TAG, "ad shown " + i + " for current user");
    }

    public String getAftercallNotificationsSetup() {
        return aftercallNotificationsSetup;
    }

    public void setAftercallNotificationsSetup(String aftercallNotificationsSetup) {
        this.aftercallNotificationsSetup = aftercallNotificationsSetup;
        saveValue("aftercallNotificationsSetup", this.aftercallNotificationsSetup, true, false);
    }

    public String getAftercallNotificationsList() {
        return aftercallNotificationsList;
    }

    public void setAftercallNotificationsList(String aftercallNotificationsList) {
        this.aftercallNotificationsList = aftercallNotificationsList;
        saveValue( "aftercallNotificationsList", this.aftercallNotificationsList, true, false);
    }

    /**
     * Appends one entry to a single string instead of keeping a list; entries are separated by ";"
     * and their fields by ",".
     */
    public void addAftercallNotification(String phoneNumber, int time, int categoryId) {
        // Starting from the default "", adding number 123 with time 10 and category 3 gives
        // ";123,10,3", so the string begins with a separator and readers must allow an empty first
        // entry.
        aftercallNotificationNumberList = aftercallNotificationNumberList +
                ";" + phoneNumber + "," + time + "," + categoryId;
        saveValue("aftercallNotificationNumberList", aftercallNotificationNumberList, true,false);
    }

    public void setAftercallNotificationNumberList(String aftercallNotificationNumberList) {
        this.aftercallNotificationNumberList = aftercallNotificationNumberList;
        saveValue( "aftercallNotificationNumberList", this.aftercallNotificationNumberList, true, false);
    }

    public String getAftercallFeatureTimer() {
        return aftercallFeatureTimer;
    }

    public void setAftercallFeatureTimer(String afterCallFeatureTimer) {
        this.aftercallFeatureTimer = afterCallFeatureTimer;
        saveValue("aftercallFeatureTimer", aftercallFeatureTimer, true, false);
    }

    public long getAftercallSavedTimer() {
        return aftercallSavedTimer;
    }

    public void setAftercallSavedTimer(long afterCallSavedTimer) {
        this.aftercallSavedTimer = afterCallSavedTimer;
        saveValue("aftercallSavedTimer", aftercallSavedTimer, true, false);
    }

    public String getAftercallNotificationNumberList() {
        return aftercallNotificationNumberList;
    }

    /**
     * Returns true whatever is stored, so callers cannot turn the after-call screen off through
     * this class.
     */
    public boolean isAftercallEnabled() {
        return true;
    }

    public void setShouldUseNewAftercallLayout(boolean shouldUseNewAftercallLayout) {
        this.shouldUseNewAftercallLayout = shouldUseNewAftercallLayout;
        saveValue("shouldUseNewAftercallLayout", this.shouldUseNewAftercallLayout, true, false);
    }
    /**
     * Used to get the total number of aftercalls that
     * has loaded an ad
     */
    public int getAftercallsLoadedWithAd() {
        // Read straight from fallbackPrefs with default 0, matching where
        // setAftercallsLoadedWithAd writes.
        return fallbackPrefs.getInt("aftercallsLoadedWithAd",0);
    }

    /**
     * Used to set the total number of aftercalls
     * that has a loaded ad
     */
    public void setAftercallsLoadedWithAd(int aftercallsLoadedWithAd) {
        saveValue("aftercallsLoadedWithAd", aftercallsLoadedWithAd, true, true);
    }

    public void setAftercallDelayThreshold(long aftercallDelayThreshold) {
        // Only fallbackPrefs changes; the field keeps its initial 3000.
        saveValue("aftercallDelayThreshold", aftercallDelayThreshold, true, true);
    }


    public void setPreventAcIfBlocked(boolean preventAcIfBlocked) {
        this.preventAcIfBlocked = preventAcIfBlocked;
        saveValue("preventAcIfBlocked", this.preventAcIfBlocked, true, false);
    }

    public boolean isPreventAcIfBlocked() {
        return this.preventAcIfBlocked;
    }

    public FollowUpLists getFollowUpLists() {
        // An absent key gives "". Parsing "" throws, so an empty FollowUpLists comes from the catch
        // rather than the null branch.
        String oldJson = prefs.getString("FollowUpLists", "");
        try {
            // Parsing happens again on every call, so each call returns a new object and changes
            // to it are lost unless passed to setFollowUpLists.
            return oldJson == null ? new FollowUpLists(): FollowUpLists.fromJson(new JSONObject(oldJson));
        } catch (Exception e) {
            return new FollowUpLists();
        }
    }

    public void setFollowUpLists(FollowUpLists followUps) {
        // A null argument stores null under the key instead of an empty JSON object.
        String followUpsJson =
                followUps == null ? null :
                        FollowUpLists.toJson(followUps).toString();
        // Passes immediate as false, unlike setCardList below.
        saveValue("FollowUpLists",
                followUpsJson,
                false, false);
    }

     public CardList getCardList() {
         return cardList;
     }

    /**
     * Updates the cached field first, so getCardList reflects the change at once even before the
     * store is written.
     */
    public void setCardList(CardList cardLists) {
        this.cardList = cardLists;
        String cardListsJson =
                cardLists == null ? null :
                        CardList.toJson(cardLists).toString();
        saveValue("CardLists",
                cardListsJson,
                true, false);
    }


    public boolean isBrandingEnabled() {
        return brandingEnabled;
    }

    /**
     * Also controls getAftercallBrand, which returns -1 while this is false.
     */
    public void setBrandingEnabled(boolean brandingEnabled) {
        this.brandingEnabled = brandingEnabled;

        saveValue("brandingEnabled", this.brandingEnabled, true, false);
    }

    public String getCarouselItems() {
        return carouselItems;
    }

    public void setCarouselItems(String carouselItems) {
        this.carouselItems = carouselItems;

        saveValue("carouselItens", carouselItems,true,false);
    }

    public void setClientGuideStatus(String clientGuideStatus) {
        this.clientGuideStatus = clientGuideStatus;

        saveValue("clientGuideStatusString", clientGuideStatus,true,false);
    }

    public boolean isSwipingEnabled() {
        return swipingEnabled;
    }

    public void setSwipingEnabled(boolean swipingEnabled) {
        this.swipingEnabled = swipingEnabled;

        saveValue("swipingEnabled", this.swipingEnabled, true, false);
    }

    public boolean isNativeAction() {
        return nativeAction;
    }

    public void setNativeAction(boolean nativeAction) {
        this.nativeAction = nativeAction;

        saveValue("nativeActionString", this.nativeAction, true, false);
    }

    public boolean isBlockHomeEnabled() {
        // Read from fallbackPrefs; the field is never changed, so false is the default when
        // nothing is stored.
        return fallbackPrefs.getBoolean("isBlockHomeEnabled", this.blockHomeEnabled);
    }

    public void setBlockHomeEnabled(boolean blockHomeEnabled) {
        // Writes only to fallbackPrefs; blockHomeEnabled is not updated.
        saveValue("isBlockHomeEnabled", blockHomeEnabled, true, true);
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
        saveValue("cardType", this.cardType, true, false);
    }

    public void setGuideListAlreadyCreated(boolean guideListAlreadyCreated) {
        this.guideListAlreadyCreated = guideListAlreadyCreated;

        saveValue("guideListAlreadyCreated", this.guideListAlreadyCreated, true, false);
    }

    public long getFavouriteTimestamp() {
        return favouriteTimestamp;
    }

    public void setFavouriteTimestamp(long favouriteTimestamp) {
        this.favouriteTimestamp = favouriteTimestamp;

        saveValue("favouriteTimestamp", this.favouriteTimestamp, true, false);
    }

    public int getFavouriteCount() {
        return favouriteCount;
    }

    public void setFavouriteCount(int favouriteCount) {
        this.favouriteCount = favouriteCount;

        saveValue("favouriteCount", this.favouriteCount, true, false);
    }

    public boolean isFavoriteTimeout() {
        return favoriteTimeout;
    }

    public void setFavoriteTimeout(boolean favoriteTimeout) {
        this.favoriteTimeout = favoriteTimeout;

        saveValue("favoriteTimeout", this.favoriteTimeout, true, false);
    }

    public int getInfoCardDisplay() {
        return infoCardDisplay;
    }

    public void setInfoCardDisplay(int infoCardDisplay) {
        this.infoCardDisplay = infoCardDisplay;

        saveValue("infoCardDisplay", this.infoCardDisplay, true, false);
    }

    public String getCallInfoCache() {
        return callInfoCache;
    }

    /**
     * Set when CallBlocker hung up the call; read and cleared at call end, so that call gets no
     * aftercall.
     */
    public boolean isPhoneNumberBlocked() {
        // Read from prefs on every call instead of from a cached field, so another instance
        // writing the key is seen straight away.
        return prefs.getBoolean("phoneNumberBlocked", false);
    }

    public void setPhoneNumberBlocked(boolean phoneNumberBlocked) {
        saveValue("phoneNumberBlocked", phoneNumberBlocked, true, false);
    }

    public void setCallInfoCache(String callInfoCache) {
        this.callInfoCache = callInfoCache;

        saveValue("callInfoCache", callInfoCache, true, false);
    }

    public NoShowList getNoShowList() {

        // The null check is inside the lock, so two threads calling together parse the JSON at
        // most once per successful load.
        synchronized (lock) {
            if (noShowList == null) {
                try {
                    String json = prefs.getString("noShowList", "");
                    // An empty or missing value leaves noShowList null, and the next call tries to
                    // load again.
                    if (json != null && !json.isEmpty()) {
                        // Once set, the list is kept for the life of this object and the stored
                        // JSON is not read again; this class has no setter for it.
                        noShowList = NoShowList.fromJson(new JSONObject(json));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a JSONException is caught; the list then stays null and the load is
                    // retried on the next call.
                    noShowList = null;
                }
            }
        }
        // Returned outside the lock; after a successful load the reference does not change.
        return noShowList;
    }

    public int getFrequencyRange() {
        return frequencyRange;
    }

    public void setFrequencyRange(int frequencyRange) {
        this.frequencyRange = frequencyRange;

        saveValue("frequencyRangeString", this.frequencyRange, true, false);
    }

    public void setExitAfterInterstitial(boolean exitAfterInterstitial) {
        this.exitAfterInterstitial = exitAfterInterstitial;

        saveValue("exitAfterInterstitial", this.exitAfterInterstitial, true, false);
    }

    @Override
    public String toString() {
        // Reads only the cached fields, never the stores, so values held in fallbackPrefs such as
        // the counters do not appear.
        StringBuilder preferencesString = new StringBuilder();
        preferencesString.append("refreshAfterCallView = " + refreshAfterCallView).append("\n");
        preferencesString.append("acScrollType = " + acScrollType).append("\n");
        preferencesString.append("aftercallBrand = " + aftercallBrand).append("\n");
        preferencesString.append("aftercallNotificationsSetup = " + aftercallNotificationsSetup).append("\n");
        preferencesString.append("aftercallNotificationsList = " + aftercallNotificationsList).append("\n");
        preferencesString.append("aftercallNotificationNumberList = " + aftercallNotificationNumberList).append("\n");
        preferencesString.append("shouldUseNewAftercallLayout = " + shouldUseNewAftercallLayout).append("\n");
        preferencesString.append("preventAcIfBlocked = " + preventAcIfBlocked).append("\n");
        preferencesString.append("brandingEnabled = " + brandingEnabled).append("\n");
        // The label uses the stored key's spelling, "carouselItens", not the field name.
        preferencesString.append("carouselItens = " + carouselItems).append("\n");
        preferencesString.append("clientGuideStatusString = " + clientGuideStatus).append("\n");
        preferencesString.append("swipingEnabled = " + swipingEnabled).append("\n");
        preferencesString.append("nativeAction = " + nativeAction).append("\n");
        preferencesString.append("cardType = " + cardType).append("\n");
        preferencesString.append("guideListAlreadyCreated = " + guideListAlreadyCreated).append("\n");
        preferencesString.append("favouriteTimestamp = " + favouriteTimestamp).append("\n");
        preferencesString.append("favouriteCount = " + favouriteCount).append("\n");
        preferencesString.append("favoriteTimeout = " + favoriteTimeout).append("\n");
        preferencesString.append("infoCardDisplay = " + infoCardDisplay).append("\n");
        preferencesString.append("frequencyRange = " + frequencyRange).append("\n");
        preferencesString.append("exitAfterInterstitial = " + exitAfterInterstitial).append("\n");
        preferencesString.append("callInfoCache = " + callInfoCache).append("\n");
        preferencesString.append("searchText = " + searchText).append("\n");

        return preferencesString.toString();
    }

    /**
     * Returns the same field that setShouldUseNewAftercallLayout writes.
     */
    public boolean isNewAftercallLayout() {
        return shouldUseNewAftercallLayout;
    }

    public int getCardSetting() {
        // Read from prefs on every call with default 0; setCardSetting writes the same key.
        return prefs.getInt("cardSetting", 0);
    }

    public void setCardSetting(int cardSetting) {
        saveValue("cardSetting", cardSetting, true, false);
    }

    public void setNotificationText(String notificationText) {
        // Written only; this class has no getter for this key.
        saveValue("notificationText", notificationText, true, false);
    }

    public boolean isAlternativeStyle() {
        // This getter and the ones below read prefs directly with default false; nothing in this
        // class writes these keys.
        return prefs.getBoolean("alternativeStyle", false);
    }

    public boolean useAlternativeColors() {
        return prefs.getBoolean("alternativeColors", false);
    }

    public boolean isCustomThemeEnabled() {
        return prefs.getBoolean("customTheme", false);
    }

    public boolean useBackgroundColor() {
        return prefs.getBoolean("useBackgroundColor", false);
    }

    public boolean isSearchScreenStatEnabled() {
        return prefs.getBoolean("searchScreenStat", false);
    }
}
