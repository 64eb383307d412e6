/*
 * Holds the configuration values that a server reply carries, and converts between them and JSON.
 * fromJson starts from a new instance whose field initialisers act as defaults. It then copies
 * each known key into its field, with every read in its own try block, so a missing or wrongly
 * typed key keeps that field's default and the remaining keys still load. Two nested objects are
 * read only when present, and a card list is built from a third. toJson works in the other
 * direction: it reads the application's live Configs rather than any instance, and writes a subset
 * of the keys that fromJson reads.
 */
package com.calldorado.configs;

import android.content.Context;

import app.core.CardList;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is private and has no setter, so after the initialisers only fromJson writes to it.
 * An instance made with the implicit constructor therefore carries only the defaults below, and
 * callers read a parsed instance through its getters.
 */
public class ServerConfig implements Serializable {

    private boolean externalLookup = false; //cs

    private long clientTimeout; //ctimo

    /**
     * Stays -1 when the reply has no integer "ret", so a caller can tell an absent code from one
     * the server sent. toJson never reads this field and always writes 0 for the key.
     */
    private Integer ret = -1;

    private String errorString = null;

    private String apid = null;

    private String clid = null;

    /**
     * Loaded from the integer key "stats-enable". toJson writes that key as 1 or 0, so -1 here
     * means the reply did not carry it at all.
     */
    private int statsEnabled = -1;

    /**
     * Loaded from "stats-dns", not from a key named after the field, and stays null when the reply
     * lacks it.
     */
    private String statsUrl = null;

    /**
     * Both pager lists are comma-separated strings that a reply replaces as a whole, never merged.
     * For example, a reply "sms,native" drops the other four default entries.
     */
    private String aftercallPagerItems = "native,cards,sms,native,reminder,more";
    private String wicPagerItems = "calendarlauncher,sms,native,reminder,mutemic,muteringtone";

    private String featureSet = null;

    private String odFrequency = "";

    private String logLevel = "";
    private boolean logAsync = true;
    private boolean commAsync = true;

    /**
     * Loaded from "frequency-range"; toJson writes that key back from the aftercall config.
     */
    private int frequencyRange = 0;
    private int blockTime = 1000;
    private Integer cstid = 0;

    /**
     * Loaded from "ctx", and the next field from "ct"; toJson writes both keys back from the
     * communication config.
     */
    private int contextTimeMs = 11000;
    private int completedCallTimeConstantMs = 34000;

    private boolean kill = false;
    /**
     * The only flag left null when its key is absent, because it has no default. A caller that
     * unboxes it to boolean must check for null first, or it gets a NullPointerException.
     */
    private Boolean addt = null;
    private int tooltipCounter = 4;
    /**
     * Boxed, but it starts as false and fromJson only ever assigns a primitive boolean to it, so
     * it is never null. The same holds for hasShare on the next line.
     */
    private Boolean inline = false;
    private Boolean hasShare = false;
    /**
     * Loaded from "lpc"; the next three fields come from "slt", "rtc" and "rtcs" in that order.
     */
    private int waitCount = 0;
    private int waitTime = 0;
    private int retryCount = 0;
    private int retryTime = 0;
    /**
     * Loaded from "sclid"; toJson writes that key back from the communication config.
     */
    private int sclid = 0;
    private boolean hasContactImage = true;
    private int useAb = 1;
    private int commRetry = 0;
    private int uiDelay = 0;
    private String targetingPriority = "";
    private int fbClickZone = 0;
    /**
     * Loaded from "search-throttle" and kept at 4 when the reply lacks it.
     */
    private int searchThrottle = 4;
    private int startAnimationCounter = 0;
    private boolean shouldExitAfterInterstitial = true;
    private boolean shouldShowSettingsReport = false;
    /**
     * Defaults to Integer.MAX_VALUE, the largest int, whenever the reply lacks an integer
     * "calltime".
     */
    private int calltime = 2147483647;

    private boolean adPrioManagerEnabled = false;

    private int loadType = 1;
    private int enableCache = 0;
    private boolean isTutelaEnabled = false;
    private boolean ltvEnabled = false;

    /**
     * Loaded from "p3-conditions", a key that does not match the field name. The next field comes
     * from "tu-conditions", and both default to the list "eula,privacy".
     */
    private String umlautConditions = "eula,privacy";
    private String tutelaConditions = "eula,privacy";
    private boolean isBlockHomeEnabled = false;

    /**
     * The three interval fields below each default to 4 and load from keys spelled after their
     * names, such as "work-manager-interval".
     */
    private int workManagerInterval = 4;
    private int statSendInterval = 4;
    private int alarmManagerInterval = 4;

    private boolean nativeAction = true;
    private boolean reviewDialog = true;

    private boolean usingDebugConf = false;

    /**
     * Has no initialiser, so it stays null when the reply lacks "history-fact-country-list".
     */
    private String historyFactCountryList;

    private String wicType = "a";

    private boolean exitAfterInterstitial = true;

    /**
     * Loaded from "call-blocking-control"; the next flag comes from "call-blocking-enable-mute".
     */
    private int serverBlockControl = 1;
    private boolean blockIsMuteEnabled = true;
    private String carouselItens = "phone,quicksms,contact,message,settings";
    private int statBundleSize = 30;
    private int timeForAccidentalAdClick = 2000;
    private int timeForAccidentalAdClickOne = 2000;
    private int timeForAccidentalAdClickTwo = 1000;
    /**
     * Has no initialiser, so it is false unless the reply sends "europe-uc" as true.
     */
    private boolean europeUserConsent;
    private boolean badgeEnabled = true;
    private boolean swipingEnabled = false;
    private int sendStatsLimit = 150;
    /**
     * Declared long but read with getInt, so the reply value must fit in an int. For example, 3000
     * loads and widens to 3000L.
     */
    private long aftercallDelayThreshold = 3000;
    private long interstitialMinDelay = 2000;
    private boolean interstitialInApp = true;
    /**
     * Loaded from the integer key "facebook-layout-type", not from a key named after the field.
     */
    private int fanLayout = 0;
    /**
     * Starts as an empty array and is replaced by the reply's "quotes" array when that key holds
     * one. Any other type under that key keeps the empty array.
     */
    private JSONArray quotes = new JSONArray();
    private int interstitialMaxTries = 5;
    private boolean askAutoStart = true;
    private boolean tenjin = false;
    private String tjConditions = "";
    private String reoptinDialogConditions = "";
    private String reoptinNotificationConditions = "";
    private String reactivateDialogConditions = "";
    private String reactivateNotificationConditions = "";
    private String featureCardviewTimes = "";
    private boolean forceDefaultUi = true;

    private boolean useOverlayWic = true;
    private boolean useActivityWic = true;

    private boolean wicSearchEnabled = true;
    private boolean brandingEnabled = false;

    /**
     * Both ad-click fields below are loaded from "ad-click-behaviour" and "max-clicks-per-24h".
     * They are among the few keys whose failure is printed as a stack trace.
     */
    private int adClickBehaviour = 0;
    private int maxAdClicksPerDay = 0;

    private boolean reoptinEnable = false;

    /**
     * Holds the JSON text of the reply's "banner-overlay" array, not the array itself, so callers
     * must parse it again.
     */
    private String bannerOverlay = "";

    private String aftercallNotificationsSetup = "";

    private String wicDelay = "";

    /**
     * Declared long and read with getLong, unlike aftercallDelayThreshold, which is read with
     * getInt.
     */
    private long dispatchEventsInterval = 4L;

    private boolean updateOptinEnabled = false;
    private String updateOptinTarget = "";
    private String updateOptinTypes = "";
    private String updateOptinDays = "";

    private boolean supportEmailEnabled = false;
    private String supportEmailAddress = "support@vendor.example";
    private boolean newAftercallLayout = true;
    /**
     * Loaded from "data-deletion-visibility", and the next flag from "support-visibility"; both
     * stay true when absent.
     */
    private boolean deleteMyDataVisible = true;
    private boolean supportVisible = true;
    private String hostAppTag = null;
    private int serverTag = 0;

    /**
     * Null unless the config item carries a "cardlist"; the card list usually arrives as its own
     * reply item.
     */
    private CardList cardList = null;

    /**
     * Has no initialiser, so it is false unless "in-list-ads" is present and boolean.
     */
    private boolean inListAds;

    /**
     * Loaded from "back-handling", not from a key named after the field.
     */
    private int aftercallBackHandling = 0;

    /**
     * These nine flags are set only from the nested object fromJson reads after "wf-sprint". They
     * stay false when that object or any single key in it is missing.
     */
    private boolean umlautEnabled = false;
    private boolean umlautConnectivityTest = false;
    private boolean umlautCoverageMapper = false;
    private boolean umlautVoice = false;
    private boolean umlautAppUsage = false;
    private boolean umlautTrafficAnalyzer = false;
    private boolean umlautWifiScan = false;
    private boolean umlautTraceroute = false;
    private boolean umlautBackgroundTest = false;

    /**
     * The three sprint fields come only from the nested "wf-sprint" object. When it is absent they
     * keep false, 2500 and 3500.
     */
    private boolean waterfallSprintEnabled = false;
    private int waterfallSprintTimeoutFacebook = 2500;
    private int waterfallSprintTimeoutDfp = 3500;

    private boolean serverEulaAccepted = false;
    /**
     * True only when the reply's integer "use-test-ad-only" equals 1. Any other integer, such as
     * 2, yields false.
     */
    private boolean serverForceTestAd = false;
    private boolean customAdReporting = false;

    private boolean showSeeCallInfo = true;

    private boolean serverInstallProtection = false;

    //############################ FROM JSON OBJECT ############################

    public static ServerConfig fromJson(JSONObject json) {
        // A fresh instance supplies every default, so each key that fails below simply leaves the
        // initialiser value in place.
        ServerConfig serverConfig = new ServerConfig();

        Logger.logDebug("ServerConfig", "createConfig: starts");

        // This is the only read that catches any Exception rather than only JSONException.
        try {
            // A null json is caught here as a NullPointerException, but the "ret" read below
            // catches only JSONException, so a null argument makes fromJson throw.
            serverConfig.inListAds = json.getBoolean("in-list-ads");
        } catch (Exception e) {

        }

        try {
            // org.json's getInt also accepts a numeric string, so "ret":"5" loads as 5, while a
            // non-numeric value such as "ok" throws and keeps -1.
            serverConfig.ret = json.getInt("ret");
        } catch (JSONException e) {

        }

        try {
            serverConfig.calltime = json.getInt("calltime");
        } catch (JSONException e) {

        }

        try {
            serverConfig.featureCardviewTimes = json.getString("feature_cardview_times");
        } catch (JSONException e) {

        }


        try {
            serverConfig.statsUrl = json.getString("stats-dns");
        } catch (JSONException e) {

        }

        try {
            serverConfig.aftercallPagerItems = json.getString("aftercall-pager-items");
        } catch (JSONException e) {

        }

        try {
            serverConfig.wicPagerItems = json.getString("wic-pager-items");
        } catch (JSONException e) {

        }

        try {
            serverConfig.logLevel = json.getString("log-level");
        } catch (JSONException e) {

        }

        try {
            // The has() check keeps the default true when the key is absent. A present but
            // non-boolean value, such as "yes", still throws inside the try and is swallowed.
            if (json.has("log-async")) {
                // getBoolean also accepts the strings "true" and "false", so "log-async":"false"
                // turns this flag off.
                serverConfig.logAsync = json.getBoolean("log-async");
            }

        } catch (JSONException e) {

        }
        try {

            // Handled like "log-async": the default true survives an absent key, and a bad value
            // is swallowed.
            if (json.has("comm-async")) {
                serverConfig.commAsync = json.getBoolean("comm-async");
            }

        } catch (JSONException e) {

        }

        try {
            serverConfig.frequencyRange = json.getInt("frequency-range");
        } catch (JSONException e) {

        }

        try {
            serverConfig.blockTime = json.getInt("block-time");
        } catch (JSONException e) {

        }


        try {
            // Read as an int rather than a boolean, so "stats-enable":true throws here and leaves
            // -1.
            serverConfig.statsEnabled = json.getInt("stats-enable");
        } catch (JSONException e) {

        }

        try {
            serverConfig.apid = json.getString("apid");
        } catch (JSONException e) {

        }

        try {
            // When "addt" is absent the field keeps null, not false.
            serverConfig.addt = json.getBoolean("addt");
        } catch (JSONException e) {

        }

        try {
            serverConfig.clid = json.getString("clid");
        } catch (JSONException e) {

        }

        try {
            // Loaded from "inline"; this and the next two reads fill inline, useAb and hasShare,
            // and none of them is written back by toJson.
            serverConfig.inline = json.getBoolean("inline");
        } catch (JSONException e) {

        }

        try {
            serverConfig.useAb = json.getInt("use-ab");
        } catch (JSONException e) {

        }

        try {
            serverConfig.hasShare = json.getBoolean("contactshare");
        } catch (JSONException e) {

        }

        try {
            serverConfig.errorString = json.getString("error_string");
        } catch (JSONException e) {

        }

        try {
            serverConfig.featureSet = json.getString("feature_set");
        } catch (JSONException e) {

        }

        try {
            serverConfig.contextTimeMs = json.getInt("ctx");
        } catch (JSONException e) {

        }

        try {
            // The "ct" value is assigned to a field whose getter returns it boxed as Integer.
            serverConfig.completedCallTimeConstantMs = json.getInt("ct");
        } catch (JSONException e) {

        }

        try {
            serverConfig.kill = json.getBoolean("kill");
        } catch (JSONException e) {

        }

        try {
            serverConfig.cstid = json.getInt("cstid");
        } catch (JSONException e) {

        }

        try {
            serverConfig.sclid = json.getInt("sclid");
        } catch (JSONException e) {

        }

        try {
            // The four wait and retry fields are loaded from the short keys "lpc", "slt", "rtc"
            // and "rtcs" in turn.
            serverConfig.waitCount = json.getInt("lpc");
        } catch (JSONException e) {

        }

        try {
            // Read with getLong because the field is long; an absent key leaves the language
            // default 0.
            serverConfig.clientTimeout = json.getLong("ctimo");
        } catch (JSONException e) {

        }

        try {
            serverConfig.externalLookup = json.getBoolean("cs");
        } catch (JSONException e) {

        }

        try {
            serverConfig.waitTime = json.getInt("slt");
        } catch (JSONException e) {

        }

        try {
            serverConfig.retryCount = json.getInt("rtc");
        } catch (JSONException e) {

        }

        try {
            serverConfig.retryTime = json.getInt("rtcs");
        } catch (JSONException e) {

        }

        try {
            serverConfig.hasContactImage = json.getBoolean("contactimage");
        } catch (JSONException e) {

        }

        try {
            serverConfig.tooltipCounter = json.getInt("tooltip-counter");
        } catch (JSONException e) {

        }
        try {
            serverConfig.commRetry = json.getInt("comm-retry-count");
        } catch (JSONException e) {

        }
        try {
            serverConfig.uiDelay = json.getInt("ui-delay");
        } catch (JSONException e) {

        }
        try {
            serverConfig.fbClickZone = json.getInt("fb-click");
        } catch (JSONException e) {

        }
        try {
            serverConfig.targetingPriority = json.getString("targeting-priority");
        } catch (JSONException e) {

        }
        try {
            serverConfig.searchThrottle = json.getInt("search-throttle");
        } catch (JSONException e) {

        }
        try {
            // Loaded from "ad-prio-mgr", a key that does not match the field name.
            serverConfig.adPrioManagerEnabled = json.getBoolean("ad-prio-mgr");
        } catch (JSONException e) {

        }
        try {
            // Loaded from "p3-conditions" into umlautConditions.
            serverConfig.umlautConditions = json.getString("p3-conditions");
        } catch (JSONException e) {

        }
        try {
            serverConfig.isTutelaEnabled = json.getBoolean("tu-enable");
        } catch (JSONException e) {

        }
        try {
            serverConfig.tutelaConditions = json.getString("tu-conditions");
        } catch (JSONException e) {

        }
        try {
            serverConfig.loadType = json.getInt("load-type");
        } catch (JSONException e) {

        }
        try {
            serverConfig.enableCache = json.getInt("enable-cache");
        } catch (JSONException e) {

        }
        try {
            serverConfig.isBlockHomeEnabled = json.getBoolean("block-home");
        } catch (JSONException e) {

        }
        try {
            serverConfig.statSendInterval = json.getInt("stat-send-interval");
        } catch (JSONException e) {

        }
        try {
            serverConfig.workManagerInterval = json.getInt("work-manager-interval");
        } catch (JSONException e) {

        }
        try {
            serverConfig.alarmManagerInterval = json.getInt("alarm-manager-interval");
        } catch (JSONException e) {

        }
        try {
            serverConfig.nativeAction = json.getBoolean("native-action");
        } catch (JSONException e) {

        }
        try {
            serverConfig.reviewDialog = json.getBoolean("review-dialog");
        } catch (JSONException e) {

        }
        try {
            serverConfig.serverBlockControl = json.getInt("call-blocking-control");
        } catch (JSONException e) {

        }
        try {
            serverConfig.blockIsMuteEnabled = json.getBoolean("call-blocking-enable-mute");
        } catch (JSONException e) {

        }
        try {
            // Fills shouldExitAfterInterstitial from a camel-case key, unlike the hyphenated keys
            // around it.
            serverConfig.shouldExitAfterInterstitial = json.getBoolean("shouldExitAfterInterstitial");
        } catch (JSONException e) {

        }
        try {
            serverConfig.startAnimationCounter = json.getInt("start-animation-counter");
        } catch (JSONException e) {

        }
        try {
            serverConfig.wicType = json.getString("wic-type");
        } catch (JSONException e) {

        }
        try {
            serverConfig.carouselItens = json.getString("carousel-itens");
        } catch (JSONException e) {

        }
        try {
            serverConfig.statBundleSize = json.getInt("stat-bundle-size");
        } catch (JSONException e) {

        }
        try {
            serverConfig.historyFactCountryList = json.getString("history-fact-country-list");
        } catch (JSONException e) {

        }
        try {
            serverConfig.badgeEnabled = json.getBoolean("badge-enabled");
        } catch (JSONException e) {

        }
        try {
            serverConfig.swipingEnabled = json.getBoolean("swiping-enabled");
        } catch (JSONException e) {

        }
        try {
            serverConfig.europeUserConsent = json.getBoolean("europe-uc");
        } catch (JSONException e) {

        }

        try {
            serverConfig.timeForAccidentalAdClick = json.getInt("time-for-accidental-ad-click");
        } catch (JSONException e) {

        }

        try {
            serverConfig.timeForAccidentalAdClickOne = json.getInt("time-for-accidental-ad-click-one");
        } catch (JSONException e) {

        }

        try {
            serverConfig.timeForAccidentalAdClickTwo = json.getInt("time-for-accidental-ad-click-two");
        } catch (JSONException e) {

        }

        try {
            serverConfig.sendStatsLimit = json.getInt("send-stats-limit");
        } catch (JSONException e) {

        }
        try {
            serverConfig.interstitialMinDelay = json.getLong("interstitial-min-delay");
        } catch (JSONException e) {

        }
        try {
            serverConfig.interstitialMaxTries = json.getInt("interstitial-max-tries");
        } catch (JSONException e) {

        }

        try {
            // getInt reads the value and it widens into the long field, so values beyond the int
            // range throw and keep 3000.
            serverConfig.aftercallDelayThreshold = json.getInt("aftercall-delay-threshold");
        } catch (JSONException e) {

        }
        try {
            serverConfig.interstitialInApp = json.getBoolean("interstitial-in-app");
        } catch (JSONException e) {

        }
        try {
            // Stores the array object returned by the parsed reply rather than making a new array.
            serverConfig.quotes = json.getJSONArray("quotes");
        } catch (JSONException e) {

        }
        try {
            serverConfig.fanLayout = json.getInt("facebook-layout-type");
        } catch (JSONException e) {

        }
        try {
            serverConfig.tenjin = json.getBoolean("tenjin");
        } catch (JSONException e) {

        }
        try {
            serverConfig.tjConditions = json.getString("tj-conditions");
        } catch (JSONException e) {

        }
        try {
            // Only an array is accepted. An object or string here throws and leaves the empty
            // string; an array such as [{"a":1}] is stored as the text [{"a":1}].
            serverConfig.bannerOverlay = json.getJSONArray("banner-overlay").toString();
        } catch (JSONException e) {
            // This key and the next two print a stack trace on failure, where the others fail
            // silently. In every case the default is kept.
            e.printStackTrace();
        }
        try {
            serverConfig.adClickBehaviour = json.getInt("ad-click-behaviour");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A failure leaves maxAdClicksPerDay at 0.
            serverConfig.maxAdClicksPerDay = json.getInt("max-clicks-per-24h");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            serverConfig.askAutoStart = json.getBoolean("ask-auto-start");
        } catch (JSONException e) {

        }
        try {
            serverConfig.dispatchEventsInterval = json.getLong("dispatch-events-interval");
        } catch (JSONException e) {

        }
        try {
            serverConfig.reoptinEnable = json.getBoolean("reoptin-enable");
        } catch (JSONException e) {

        }
        try {
            serverConfig.aftercallBackHandling = json.getInt("back-handling");
        } catch (JSONException e) {

        }
        try {
            serverConfig.forceDefaultUi = json.getBoolean("force-default-ui");
        } catch (JSONException e) {

        }
        try {
            serverConfig.reoptinDialogConditions = json.getString("reoptin-dialog-conditions");
        } catch (JSONException e) {

        }
        try {
            serverConfig.reoptinNotificationConditions = json.getString("reoptin-notification-conditions");
        } catch (JSONException e) {

        }
        try {
            serverConfig.reactivateDialogConditions = json.getString("reactivate-dialog-conditions");
        } catch (JSONException e) {

        }
        try {
            serverConfig.reactivateNotificationConditions = json.getString("reactivate-notification-conditions");
        } catch (JSONException e) {

        }
        try {
            serverConfig.useOverlayWic = json.getBoolean("use-overlay-wic");
        } catch (JSONException e) {

        }
        try {
            serverConfig.useActivityWic = json.getBoolean("use-activity-wic");
        } catch (JSONException e) {

        }

        try {
            serverConfig.wicSearchEnabled = json.getBoolean("wic-search-enabled");
        } catch (JSONException e) {

        }

        try {
            serverConfig.brandingEnabled = json.getBoolean("branding-enabled");
        } catch (JSONException e) {

        }

        try {
            serverConfig.aftercallNotificationsSetup = json.getString("aftercall-notifications-setup");
        } catch (JSONException e) {

        }

        try {
            serverConfig.wicDelay = json.getString("wic-delay");
        } catch (JSONException e) {

        }
        try {
            serverConfig.updateOptinEnabled = json.getBoolean("update-optin-enabled");
        } catch (JSONException e) {

        }
        try {
            serverConfig.updateOptinTarget = json.getString("update-optin-target");
        } catch (JSONException e) {

        }
        try {
            serverConfig.updateOptinTypes = json.getString("update-optin-types");
        } catch (JSONException e) {

        }
        try {
            serverConfig.updateOptinDays = json.getString("update-optin-days");
        } catch (JSONException e) {

        }
        try {
            serverConfig.newAftercallLayout = json.getBoolean("new-aftercall-layout");
        } catch (JSONException e) {

        }
        try {
            serverConfig.supportEmailEnabled = json.getBoolean("support-email-enabled");
        } catch (JSONException e) {

        }
        try {
            serverConfig.supportEmailAddress = json.getString("support-email-address");
        } catch (JSONException e) {

        }
        try {
            serverConfig.deleteMyDataVisible = json.getBoolean("data-deletion-visibility");
        } catch (JSONException e) {

        }
        try {
            serverConfig.supportVisible = json.getBoolean("support-visibility");
        } catch (JSONException e) {

        }
        try {
            serverConfig.hostAppTag = json.getString("host-app-tag");
        } catch (JSONException e) {

        }
        try {
            serverConfig.serverTag = json.getInt("server-tag");
        } catch (JSONException e) {

        }
        try {
            // Only a JSONException from a missing or non-object "cardlist" is caught. Any other
            // exception thrown while building the card list propagates out of fromJson.
            serverConfig.cardList = CardList.fromJson(json.getJSONObject("cardlist"));
        } catch (JSONException e) {

        }
        try {
            serverConfig.shouldShowSettingsReport = json.getBoolean("report-issue-menu");
        } catch (JSONException e) {

        }
        try {
            serverConfig.ltvEnabled = json.getBoolean("ltv-enabled");
        } catch (JSONException e) {

        }

        // wfSprint stays null when "wf-sprint" is absent or not an object, and the null check
        // below then skips all three sprint reads.
        JSONObject wfSprint = null;

        try {
            wfSprint = json.getJSONObject("wf-sprint");
        } catch (JSONException e) {

        }

        if (wfSprint != null) {
            try {
                serverConfig.waterfallSprintEnabled = wfSprint.getBoolean("enabled");
            } catch (JSONException e) {

            }

            try {
                // The DFP timeout keeps 3500 and the next keeps 2500 when their inner keys are
                // missing, even if "enabled" loaded.
                serverConfig.waterfallSprintTimeoutDfp = wfSprint.getInt("timeout-dfp");
            } catch (JSONException e) {

            }

            try {
                serverConfig.waterfallSprintTimeoutFacebook = wfSprint.getInt("timeout-facebook");
            } catch (JSONException e) {

            }
        }

        // Handled like "wf-sprint": a missing or non-object value leaves null, and every flag read
        // from it is skipped.
        JSONObject umlaut = null;
        try {
            umlaut = json.getJSONObject("umlaut");
        } catch (JSONException e) {

        }

        if (umlaut != null) {
            try {
                serverConfig.umlautEnabled = umlaut.getBoolean("enabled");
            } catch (JSONException e) {

            }

            try {
                serverConfig.umlautConnectivityTest = umlaut.getBoolean("connectivity-test");
            } catch (JSONException e) {

            }

            try {
                serverConfig.umlautCoverageMapper = umlaut.getBoolean("coverage-mapper");
            } catch (JSONException e) {

            }

            try {
                serverConfig.umlautVoice = umlaut.getBoolean("voice");
            } catch (JSONException e) {

            }

            try {
                serverConfig.umlautAppUsage = umlaut.getBoolean("app-usage");
            } catch (JSONException e) {

            }

            try {
                serverConfig.umlautTrafficAnalyzer = umlaut.getBoolean("traffic-analyzer");
            } catch (JSONException e) {

            }

            try {
                serverConfig.umlautWifiScan = umlaut.getBoolean("wifi-scan");
            } catch (JSONException e) {

            }

            try {
                // Key lookup is case-sensitive and this key is capitalised, so a lowercase
                // "traceroute" in the reply leaves the flag false.
                serverConfig.umlautTraceroute = umlaut.getBoolean("Traceroute");
            } catch (JSONException e) {

            }

            try {
                serverConfig.umlautBackgroundTest = umlaut.getBoolean("background-test");
            } catch (JSONException e) {

            }
        }

        try {
            serverConfig.serverEulaAccepted = json.getBoolean("eula-accepted");
        } catch (JSONException e) {

        }
        try {
            // Compares the integer to 1, so 0, 2 and -1 all give false, while a boolean true
            // throws and also keeps false.
            serverConfig.serverForceTestAd = json.getInt("use-test-ad-only") == 1;
        } catch (JSONException e) {

        }

        try {
            serverConfig.customAdReporting = json.getBoolean("custom-ad-reporting");
        } catch (JSONException e) {

        }

        try {
            serverConfig.showSeeCallInfo = json.getBoolean("show-see-call-info");
        } catch (JSONException e) {

        }

        try {
            // This is the last key read; the instance is returned with whatever loaded and
            // defaults for the rest.
            serverConfig.serverInstallProtection = json.getBoolean("server-install-protection");
        } catch (JSONException e) {

        }

        return serverConfig;
    }

    //############################ TO JSONOBJECT ############################

    public static JSONObject toJson(Context context) {
        // The result is built from the application's current Configs, not from any ServerConfig
        // instance. A parsed reply that has not been applied to those configs is therefore not
        // reflected here.
        JSONObject jsonObject = new JSONObject();
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        try {
            // Always 0 here, regardless of the ret value any earlier reply carried.
            jsonObject.put("ret", 0);
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("calltime", configs.getCommunicationConfig().getCalltime());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("stats-dns", configs.getCommunicationConfig().getStatsUrl());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("log-level", configs.getCommunicationConfig().getLogLevelString());
        } catch (JSONException e) {

        }
        try {
            jsonObject.put("log-async", configs.getCommunicationConfig().getLogAsync());
        } catch (JSONException e) {

        }
        try {
            jsonObject.put("comm-async", configs.getCommunicationConfig().isCommAsync());
        } catch (JSONException e) {

        }
        try {
            jsonObject.put("frequency-range", configs.getAftercallConfig().getFrequencyRange());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("block-time", configs.getAdConfig().getBlockTime());
        } catch (JSONException e) {

        }

        try {
            // Converted to 1 or 0 because fromJson reads "stats-enable" as an int. For example,
            // true is written as 1.
            jsonObject.put("stats-enable", configs.getCommunicationConfig().isStatsEnabled() ? 1 : 0);
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("apid", configs.getClientConfig().getAppId());
        } catch (JSONException e) {

        }

        try {
            // Every key written in this method is one that fromJson reads back. Here the "addt"
            // value comes from the communication config's banner-testing flag.
            jsonObject.put("addt", configs.getCommunicationConfig().isCfgBannerTesting());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("clid", configs.getClientConfig().getGuid());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("contactshare", configs.getWicConfig().getHasShare());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("ctx", configs.getCommunicationConfig().getCfgCTx());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("ct", configs.getCommunicationConfig().getCfgCT());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("kill", configs.getCommunicationConfig().isKillSwitch());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("cstid", configs.getCommunicationConfig().getCstid());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("sclid", configs.getCommunicationConfig().getSclid());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("ctimo", configs.getCommunicationConfig().getClientTimeout());
        } catch (JSONException e) {

        }

        try {
            // The "slt" key is filled from the wic config, while fromJson stores the same key into
            // waitTime.
            jsonObject.put("slt", configs.getWicConfig().getWillWaitForSms());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("contactimage", configs.getWicConfig().getContactImage());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("tooltip-counter", configs.getWicConfig().getTooltipCounter());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("comm-retry-count", configs.getCommunicationConfig().getCommunicationRetryCount());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("fb-click", configs.getAdConfig().getFbClickZone());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("targeting-priority", configs.getAdConfig().getTargetingPriority());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("search-throttle", configs.getCommunicationConfig().getSearchThrottle());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("load-type", configs.getAdConfig().getLoadType());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("enable-cache", configs.getAdConfig().getEnableCache());

        } catch (JSONException e) {

        }
        try {
            jsonObject.put("block-home", configs.getAftercallConfig().isBlockHomeEnabled());

        } catch (JSONException e) {

        }
        try {
            jsonObject.put("native-action", configs.getAftercallConfig().isNativeAction());

        } catch (JSONException e) {

        }
        try {
            jsonObject.put("review-dialog", configs.getPermissionsConfig().getReviewDialog());

        } catch (JSONException e) {

        }
        try {
            jsonObject.put("stat-bundle-size", configs.getCommunicationConfig().getStatBundleSize());

        } catch (JSONException e) {

        }

        try {
            jsonObject.put("swiping-enabled", configs.getAftercallConfig().isSwipingEnabled());

        } catch (JSONException e) {

        }

        try {
            jsonObject.put("interstitial-in-app", configs.getAdConfig().isInterstitialInApp());

        } catch (JSONException e) {

        }
        try {
            jsonObject.put("ask-auto-start", configs.getPermissionsConfig().getAskAutoRun());

        } catch (JSONException e) {

        }
        try {
            // fromJson accepts this key only as an array, so it reads back only if
            // getAdOverlayConfig returns a JSONArray.
            jsonObject.put("banner-overlay", configs.getAdConfig().getAdOverlayConfig());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("ad-click-behaviour", configs.getAdConfig().getAdClickBehaviour());
        } catch (JSONException e) {

        }

        try {
            // Written from the ad config under the same "max-clicks-per-24h" key that fromJson
            // parses.
            jsonObject.put("max-clicks-per-24h", configs.getAdConfig().getMaxAdClicksPerDay());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("tenjin", configs.getCommunicationConfig().isTenjinEnabled());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("tj-conditions", configs.getCommunicationConfig().getTenjinConditions());
        } catch (JSONException e) {

        }

        try {
            // Written from the host app config, unlike most keys here, which come from the
            // communication, ad or client configs.
            jsonObject.put("data-deletion-visibility", configs.getHostAppConfig()
                    .isDeleteMyDataVisible());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("report-issue-menu", configs.getClientConfig().isReportIssueMenu());
        } catch (JSONException e) {

        }
        try {
            jsonObject.put("ltv-enabled", configs.getCommunicationConfig().isLtvEnabled());
        } catch (JSONException e) {

        }

        // The nested object is filled first and then added under "wf-sprint", matching the nesting
        // that fromJson expects.
        JSONObject wfSprint = new JSONObject();
        try {
            wfSprint.put("enabled", configs.getAdConfig().isWaterfallSprintEnabled());
        } catch (JSONException e) {

        }

        try {
            wfSprint.put("timeout-dfp", configs.getAdConfig().getWaterfallSprintTimeoutDfp());
        } catch (JSONException e) {

        }

        try {
            wfSprint.put("timeout-facebook", configs.getAdConfig().getWaterfallSprintTimeoutFacebook());
        } catch (JSONException e) {

        }

        try {
            // Added even if all three inner puts failed, in which case the reply carries an empty
            // object under this key.
            jsonObject.put("wf-sprint", wfSprint);
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("custom-ad-reporting", configs.getAdConfig().isCustomAdReporting());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("show-see-call-info", configs.getCommunicationConfig().isShowSeeCallInfo());
        } catch (JSONException e) {

        }

        try {
            jsonObject.put("server-install-protection", configs.getCommunicationConfig().isServerInstallProtection());
        } catch (JSONException e) {

        }

        // Only keys whose put succeeded are present; a failed put just leaves its key out of the
        // result.
        return jsonObject;
    }

    public boolean getShouldShowSettingsReport() {
        return shouldShowSettingsReport;
    }

    public boolean getSupportEmailEnabled() {
        return supportEmailEnabled;
    }

    public String getSupportEmailAddress() {
        return supportEmailAddress;
    }

    public boolean getSupportVisible() {
        return supportVisible;
    }

    public String getHostAppTag() {
        return hostAppTag;
    }

    public int getServerTag() {
        return serverTag;
    }

    /**
     * Returns null unless the reply carried a "cardlist" object.
     */
    public CardList getCardList() {
        return cardList;
    }

    public String getWicDelay() {
        return wicDelay;
    }

    public long getClientTimeout() {
        return clientTimeout;
    }

    /**
     * Returns -1 when the reply had no integer "ret".
     */
    public Integer getRet() {
        return ret;
    }

    public String getErrorString() {
        return errorString;
    }

    public String getApid() {
        return apid;
    }

    public String getClid() {
        return clid;
    }

    /**
     * Returns -1 when the reply lacked "stats-enable"; otherwise it returns the integer the server
     * sent.
     */
    public int getStatsEnabled() {
        return statsEnabled;
    }

    /**
     * Returns null when the reply lacked "stats-dns".
     */
    public String getStatsUrl() {
        return statsUrl;
    }

    public String getFeatureSet() {
        return featureSet;
    }

    public Integer getCstid() {
        return cstid;
    }

    /**
     * Boxes the int field, so the result is never null.
     */
    public Integer getCompletedCallTimeConstantMs() {
        return completedCallTimeConstantMs;
    }

    public int getContextTimeMs() {
        return contextTimeMs;
    }

    public boolean getKill() {
        return kill;
    }

    /**
     * May return null when "addt" was absent, so unboxing it directly can throw.
     */
    public Boolean getAddt() {
        return addt;
    }

    public int getTooltipCounter() {
        return tooltipCounter;
    }

    /**
     * Never null, because the field starts as false and only receives primitive booleans.
     */
    public Boolean getHasShare() {
        return hasShare;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getSclid() {
        return sclid;
    }

    public int getServerBlockControl() {
        return serverBlockControl;
    }

    public boolean getBlockIsMuteEnabled() {
        return blockIsMuteEnabled;
    }

    public int getFanLayout() {
        return fanLayout;
    }

    /**
     * Returns the field's own array reference, so changes a caller makes to it show up in this
     * object too.
     */
    public JSONArray getQuotes() {
        return quotes;
    }

    public boolean getShouldExitAfterInterstitial() {
        return shouldExitAfterInterstitial;
    }

    public int getStartAnimationCounter() {
        return startAnimationCounter;
    }

    public boolean getHasContactImage() {
        return hasContactImage;
    }

    public String getTargetingPriority() {
        return targetingPriority;
    }

    public int getFbClickZone() {
        return fbClickZone;
    }

    public int getSearchThrottle() {
        return searchThrottle;
    }

    public String getUmlautConditions() {
        return umlautConditions;
    }

    /**
     * Returns Integer.MAX_VALUE when the reply had no integer "calltime".
     */
    public int getCalltime() {
        return calltime;
    }

    public int getLoadType() {
        return loadType;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public boolean getLogAsync() {
        return logAsync;
    }

    public boolean getCommAsync() {
        return commAsync;
    }

    public int getFrequencyRange() {
        return frequencyRange;
    }

    public int getBlockTime() {
        return blockTime;
    }

    public int getEnableCache() {
        return enableCache;
    }

    public boolean getIsBlockHomeEnabled() {
        return isBlockHomeEnabled;
    }

    public int getWorkManagerInterval() {
        return workManagerInterval;
    }

    public int getStatSendInterval() {
        return statSendInterval;
    }

    public int getAlarmManagerInterval() {
        return alarmManagerInterval;
    }

    public boolean getForceDefaultUi() {
        return forceDefaultUi;
    }

    public boolean getReviewDialog() {
        return reviewDialog;
    }

    public String getWicType() {
        return wicType;
    }

    public boolean getUsingDebugConf() {
        return usingDebugConf;
    }

    public String getHistoryFactCountryList() {
        return historyFactCountryList;
    }

    public String getCarouselItens() {
        return carouselItens;
    }

    public int getStatBundleSize() {
        return statBundleSize;
    }

    public boolean getNativeAction() {
        return nativeAction;
    }

    public boolean getBadgeEnabled() {
        return badgeEnabled;
    }

    public int getSendStatsLimit() {
        return sendStatsLimit;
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

    public boolean getSwipingEnabled() {
        return swipingEnabled;
    }

    public boolean getIsTutelaEnabled() {
        return isTutelaEnabled;
    }

    public String getTutelaConditions() {
        return tutelaConditions;
    }

    public long getAftercallDelayThreshold() {
        return aftercallDelayThreshold;
    }

    public long getInterstitialMinDelay() {
        return interstitialMinDelay;
    }

    public boolean getInterstitialInApp() {
        return interstitialInApp;
    }

    public boolean getTenjin() {
        return tenjin;
    }

    public String getTjConditions() {
        return tjConditions;
    }

    public boolean getAskAutoStart() {
        return askAutoStart;
    }

    public long getDispatchEventsInterval() {
        return dispatchEventsInterval;
    }

    public String getReoptinDialogConditions() {
        return reoptinDialogConditions;
    }

    public String getReoptinNotificationConditions() {
        return reoptinNotificationConditions;
    }

    public boolean getReoptinEnable() {
        return reoptinEnable;
    }

    public String getReactivateDialogConditions() {
        return reactivateDialogConditions;
    }

    public String getReactivateNotificationConditions() {
        return reactivateNotificationConditions;
    }

    public boolean getUseOverlayWic() {
        return useOverlayWic;
    }

    public boolean getUseActivityWic() {
        return useActivityWic;
    }

    public boolean getWicSearchEnabled() {
        return wicSearchEnabled;
    }

    public boolean getBrandingEnabled() {
        return brandingEnabled;
    }

    /**
     * Returns JSON array text, or an empty string when "banner-overlay" was missing or not an
     * array.
     */
    public String getBannerOverlay() {
        return bannerOverlay;
    }

    public int getAdClickBehaviour() {
        return adClickBehaviour;
    }

    public int getMaxAdClicksPerDay() {
        return maxAdClicksPerDay;
    }

    public String getAftercallNotificationsSetup() {
        return aftercallNotificationsSetup;
    }

    public boolean getUpdateOptinEnabled() {
        return updateOptinEnabled;
    }

    public String getUpdateOptinTarget() {
        return updateOptinTarget;
    }

    public String getUpdateOptinTypes() {
        return updateOptinTypes;
    }

    public boolean getNewAftercallLayout() {
        return newAftercallLayout;
    }

    public String getUpdateOptinDays() {
        return updateOptinDays;
    }

    public boolean getDeleteMyDataVisible() {
        return deleteMyDataVisible;
    }

    public int getWaterfallSprintTimeoutFacebook() {
        return waterfallSprintTimeoutFacebook;
    }

    public int getWaterfallSprintTimeoutDfp() {
        return waterfallSprintTimeoutDfp;
    }

    public boolean getWaterfallSprintEnabled() {
        return waterfallSprintEnabled;
    }

    public boolean getUmlautEnabled() {
        return umlautEnabled;
    }

    public boolean getUmlautConnectivityTest() {
        return umlautConnectivityTest;
    }

    public boolean getUmlautCoverageMapper() {
        return umlautCoverageMapper;
    }

    public boolean getUmlautVoice() {
        return umlautVoice;
    }

    public boolean getUmlautAppUsage() {
        return umlautAppUsage;
    }

    public boolean getUmlautTrafficAnalyzer() {
        return umlautTrafficAnalyzer;
    }

    public boolean getUmlautWifiScan() {
        return umlautWifiScan;
    }

    public boolean getUmlautTraceroute() {
        return umlautTraceroute;
    }

    public boolean getUmlautBackgroundTest() {
        return umlautBackgroundTest;
    }

    public boolean getServerEulaAccepted() {
        return serverEulaAccepted;
    }

    /**
     * True only when the reply's "use-test-ad-only" was exactly 1.
     */
    public boolean getServerForceTestAd() {
        return serverForceTestAd;
    }

    public boolean getCustomAdReporting() {
        return customAdReporting;
    }

    @Override
    public String toString() {
        // Produces one line such as "ServerConfig{externallookup=false, clientTimeout=0, ...}". It
        // covers most fields but leaves out quotes, cardList, the nine nested flags and a few
        // others.
        final StringBuilder sb = new StringBuilder("ServerConfig{");
        // Some labels differ from the field names, for example "externallookup", "error_string",
        // "badgeEnable" and "interstitialMinimumDelay", so search logs by these labels.
        sb.append("externallookup=").append(externalLookup);
        sb.append(", clientTimeout=").append(clientTimeout);
        sb.append(", ret=").append(ret);
        sb.append(", error_string='").append(errorString).append('\'');
        sb.append(", apid='").append(apid).append('\'');
        sb.append(", clid='").append(clid).append('\'');
        sb.append(", statsEnabled=").append(statsEnabled);
        sb.append(", statsUrl='").append(statsUrl).append('\'');
        sb.append(", featureSet='").append(featureSet).append('\'');
        sb.append(", odFrequency='").append(odFrequency).append('\'');
        sb.append(", logLevel='").append(logLevel).append('\'');
        sb.append(", logAsync='").append(logAsync).append('\'');
        sb.append(", frequencyRange=").append(frequencyRange);
        sb.append(", blockTime=").append(blockTime);
        sb.append(", cstid=").append(cstid);
        sb.append(", completedCallTimeConstantMs=").append(completedCallTimeConstantMs);
        sb.append(", kill=").append(kill);
        sb.append(", addt=").append(addt);
        sb.append(", tooltipCounter=").append(tooltipCounter);
        sb.append(", inline=").append(inline);
        sb.append(", hasShare=").append(hasShare);
        sb.append(", waitCount=").append(waitCount);
        sb.append(", waitTime=").append(waitTime);
        sb.append(", retryCount=").append(retryCount);
        sb.append(", retryTime=").append(retryTime);
        sb.append(", sclid=").append(sclid);
        sb.append(", hasContactImage=").append(hasContactImage);
        sb.append(", useAb=").append(useAb);
        sb.append(", commRetry=").append(commRetry);
        sb.append(", uiDelay=").append(uiDelay);
        sb.append(", targetingPriority='").append(targetingPriority).append('\'');
        sb.append(", fbClickZone=").append(fbClickZone);
        sb.append(", searchthrottle=").append(searchThrottle);
        sb.append(", startAnimationCounter=").append(startAnimationCounter);
        sb.append(", shouldExitAfterInterstitial=").append(shouldExitAfterInterstitial);
        sb.append(", calltime=").append(calltime);
        sb.append(", adPrioManagerEnabled=").append(adPrioManagerEnabled);
        sb.append(", loadType=").append(loadType);
        sb.append(", enableCache=").append(enableCache);
        sb.append(", isTutelaEnabled=").append(isTutelaEnabled);
        sb.append(", umlautConditions='").append(umlautConditions).append('\'');
        sb.append(", tutelaConditions='").append(tutelaConditions).append('\'');
        sb.append(", isBlockHomeEnabled=").append(isBlockHomeEnabled);
        sb.append(", nativeAction=").append(nativeAction);
        sb.append(", reviewDialog=").append(reviewDialog);
        sb.append(", usingDebugConf=").append(usingDebugConf);
        sb.append(", wicType='").append(wicType).append('\'');
        sb.append(", exitAfterInterstitial=").append(exitAfterInterstitial);
        sb.append(", serverBlockControl=").append(serverBlockControl);
        sb.append(", blockIsMuteEnabled=").append(blockIsMuteEnabled);
        sb.append(", historyFactCountryList='").append(historyFactCountryList).append('\'');
        sb.append(", carouselItens='").append(carouselItens).append('\'');
        sb.append(", statBundleSize=").append(statBundleSize);
        sb.append(", europeUserConsent=").append(europeUserConsent);
        sb.append(", badgeEnable=").append(badgeEnabled);
        sb.append(", swipingEnabled=").append(swipingEnabled);
        sb.append(", sendStatsLimit=").append(sendStatsLimit);
        sb.append(", aftercallDelayThreshold=").append(aftercallDelayThreshold);
        sb.append(", interstitialMinimumDelay=").append(interstitialMinDelay);
        sb.append(", interstitialInApp=").append(interstitialInApp);
        sb.append(", fanLayout=").append(fanLayout);
        sb.append(", interstitialMaxTries=").append(interstitialMaxTries);
        // bannerOverlay is appended as its stored JSON text.
        sb.append(", bannerOverlay=").append(bannerOverlay);
        sb.append(", adClickBehaviour").append(adClickBehaviour);
        sb.append(", maxAdClicksPerDay").append(maxAdClicksPerDay);
        sb.append(", deleteMyDataVisible=").append(deleteMyDataVisible);
        sb.append(", timeForAccidentalAdClick=").append(timeForAccidentalAdClick);
        sb.append(", timeForAccidentalAdClickOne=").append(timeForAccidentalAdClickOne);
        sb.append(", timeForAccidentalAdClickTwo=").append(timeForAccidentalAdClickTwo);
        sb.append(", aftercallPagerItems=").append(aftercallPagerItems);
        sb.append(", wicPagerItems=").append(wicPagerItems);
        sb.append(", shouldShowSettingsReport=").append(shouldShowSettingsReport);
        sb.append(", aftercallBackHandling=").append(aftercallBackHandling);
        sb.append(", ltvEnabled=").append(ltvEnabled);
        sb.append(", waterfallSprintTimeoutDfp=").append(waterfallSprintTimeoutDfp);
        sb.append(", waterfallSprintTimeoutFacebook=").append(waterfallSprintTimeoutFacebook);
        sb.append(", waterfallSprintEnabled=").append(waterfallSprintEnabled);
        sb.append(", serverEulaAccepted=").append(serverEulaAccepted);
        sb.append(", serverForceTestAd=").append(serverForceTestAd);
        sb.append(", customAdReporting=").append(customAdReporting);
        sb.append(", showSeeCallInfo=").append(showSeeCallInfo);
        sb.append(", serverInstallProtection=").append(serverInstallProtection);
        sb.append('}');
        return sb.toString();
    }

    public String getAftercallPagerItems() {
        return aftercallPagerItems;
    }

    public String getWicPagerItems() {
        return wicPagerItems;
    }

    public boolean getLtvEnabled() {
        return ltvEnabled;
    }

    public String getFeatureCardviewTimes() {
        return featureCardviewTimes;
    }

    /**
     * Returns false unless "in-list-ads" was present and boolean.
     */
    public boolean getInListAds() {
        return inListAds;
    }

    public boolean getShowSeeCallInfo() {
        return showSeeCallInfo;
    }

    public boolean getServerInstallProtection() {
        return serverInstallProtection;
    }

    public int getInterstitialMaxTries() {
        return interstitialMaxTries;
    }

    public int getUseAb() {
        return useAb;
    }
}
