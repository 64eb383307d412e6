/*
 * Holds one ad profile. It has identifiers read from JSON, ad-unit settings unpacked from a
 * semicolon-separated config string, and mutable per-request diagnostics such as timing, network
 * state and status. fromJson stores the raw fields, and parseConfig must then be called to fill
 * adunitId, adsize, the SmartAd ids and valid; the list parser does both in that order.
 * parseConfig checks the config's shape and then dispatches on the provider name to one of four
 * private parsers that share a key=value loop. toJson writes the persisted fields back using the
 * effective timeout and test-ad-unit values. getAdTimeout and isUseTestAdunit consult the
 * application configs when given a Context.
 */
package com.calldorado.ad.data_models;

import android.content.Context;

import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdRequestState;
import com.calldorado.ad.AdResultSet;
import com.calldorado.configs.Configs;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AdProfileModel implements Serializable {

    private static final String TAG = AdProfileModel.class.getSimpleName();

    //SmartAd
    private int siteId = 0;
    private int pageId = 0;
    private int formatId = 0;
    /**
     * Public and also set through setHeight; parseSmartAdConfig fills it from the height key.
     */
    public int height = 0;
    public int width = 0;
    private String name = null;
    private String provider = null;
    private String config = null;
    private boolean valid = false;
    private String adsize = "";
    private Boolean strict = false;
    private String publisherId = "";
    private String adunitId = "";
    private String apiKey;
    /**
     * Defaults to 1 and has no setter in this class.
     */
    private int clickZone = 1;

    /**
     * In milliseconds. fromJson overwrites it from ad-timeout, and getAdTimeout may return a debug
     * value instead.
     */
    private long adTimeout = 3600000L; //60min default

    private boolean didSendRequest = false;
    /**
     * Left null until read; getRequestStatus then fills in NOT_REQUESTED.
     */
    private String requestStatus;
    /**
     * Epoch milliseconds, where 0 means not recorded; the time and duration getters render that as
     * "-".
     */
    private long requestStarted = 0L;
    private long requestEnded = 0L;
    private boolean useTestAdunit = false;
    private boolean fill = true;
    private String networkState;
    private String networkStateDetailed;
    private String networkAllDetails;
    private int kbpsOnStart = 0;
    private AdResultSet.LoadedFrom loadedFrom;
    private boolean testNetwork = false;
    private String zone;

    public AdProfileModel() {
    }

    /**
     * @param provider 'facebook', 'dfp', etc.
     */
    public AdProfileModel(String provider) {
        this.name = "xxx-xxx-xxx-xx-xxx";
        this.provider = provider;
    }

    /**
     * Each key is read in its own try block, so a missing or wrongly typed key leaves only that
     * field at its default and never stops the rest. For example, a profile without ad-timeout
     * keeps 3600000 ms.
     */
    protected static AdProfileModel fromJson(JSONObject jsonProfile) {
        AdProfileModel adProfileModel = new AdProfileModel();

        try {
            adProfileModel.name = jsonProfile.getString("name");

        } catch (JSONException ignored) {

        }

        try {
            adProfileModel.provider = jsonProfile.getString("sdk-provider");

        } catch (JSONException ignored) {

        }

        try {
            // The JSON value is read as an int and widened into the long field.
            adProfileModel.adTimeout = jsonProfile.getInt("ad-timeout");

        } catch (JSONException ignored) {

        }

        try {
            adProfileModel.config = jsonProfile.getString("config");

        } catch (JSONException ignored) {

        }
        try {
            adProfileModel.fill = jsonProfile.getBoolean("fill");

        } catch (JSONException ignored) {

        }
        try {
            adProfileModel.useTestAdunit = jsonProfile.getBoolean("useTestAdunit");

        } catch (JSONException ignored) {

        }
        try {
            adProfileModel.testNetwork = jsonProfile.getBoolean("network-test");

        } catch (JSONException ignored) {

        }
        try {
            adProfileModel.zone = jsonProfile.getString("zone");

        } catch (JSONException ignored) {

        }
        return adProfileModel;
    }

    /**
     * Returns null for a null profile. Each put has its own try block, so one failing key does not
     * drop the others.
     */
    public static JSONObject toJson(Context context, AdProfileModel profile) {
        if (profile == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", profile.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("sdk-provider", profile.getProvider());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("config", profile.getConfig());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Passing null for loadedFrom means the debug timeout never applies, so the profile's
            // own timeout is written.
            jsonObject.put("ad-timeout", profile.getAdTimeout(context, null));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Writes the effective flag, so a test ad server forced by the client config is stored
            // as true.
            jsonObject.put("useTestAdunit", profile.isUseTestAdunit(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("fill", profile.isFill());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("network-test", profile.isTestNetwork());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("zone", profile.getZone());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /* config format: key=value pairs separated by ';'
     * */
    private void parseOpenBiddingConfig() {
        // Each ';' segment is split on '=' and only the first two pieces are used. Keys match
        // case-insensitively, so "AdUnitId=x;adsize=BANNER" sets adunitId to x and adsize to
        // BANNER. Unknown keys are ignored.
        String[] params = getConfig().split(";");
        for (String p : params) {
            String[] fields = p.split("=");
            if (fields.length > 1) {
                String key = fields[0];
                String value = fields[1];

                if (key.equalsIgnoreCase("adunitid")) {
                    adunitId = value;
                } else if (key.equalsIgnoreCase("adsize")) {
                    adsize = value;
                }

            } else {
                // A segment with fewer than two pieces marks the profile invalid and skips the
                // rest, including the validity check below. For example, a lone "=" splits to zero
                // pieces.
                valid = false;
                return;
            }
        }

        // Validity depends only on having an ad unit id. parseConfig cleared it beforehand, so the
        // id must come from this config.
        if (!adunitId.isEmpty()) {
            valid = true;
        }

    }

    /* config format: key=value pairs separated by ';'
     * */
    private void parseDfpConfig() {
        // The same key=value loop as the open-bidding parser, used for both dfp and dfpnative.
        String[] params = getConfig().split(";");
        for (String p : params) {
            String[] fields = p.split("=");
            if (fields.length > 1) {
                String key = fields[0];
                String value = fields[1];

                if (key.equalsIgnoreCase("adunitid")) {
                    adunitId = value;
                } else if (key.equalsIgnoreCase("adsize")) {
                    adsize = value;
                }

            } else {
                valid = false;
                return;
            }
        }

        if (!adunitId.isEmpty()) {
            valid = true;
        }
        // With no adsize key a DFP profile defaults to VIDEO. For example, config "adunitid=x"
        // yields adsize VIDEO and valid true.
        if (adsize.isEmpty()) {
            adsize = "VIDEO";
        }

    }

    /* config format: key=value pairs separated by ';'
     * */
    private void parseFacebookConfig() {
        String[] params = getConfig().split(";");
        for (String p : params) {
            String[] fields = p.split("=");
            if (fields.length > 1) {
                String key = fields[0];
                String value = fields[1];


                if (key.equalsIgnoreCase("adunitid")) {
                    adunitId = value;
                } else if (key.equalsIgnoreCase("adsize")) {
                    adsize = value;
                }


            } else {
                valid = false;
                return;
            }
        }

        if (!adunitId.isEmpty()) {
            valid = true;
        }
        // Defaults to BANNER when no adsize key was given. The null check covers a value passed in
        // through setAdsize.
        if (adsize == null || adsize.isEmpty()) {
            adsize = "BANNER";
        }

    }

    /* config format: key=value pairs separated by ';'
     * */
    private void parseSmartAdConfig() {
        // Reads SmartAd's numeric ids and ignores adunitid and adsize. Integer.parseInt throws
        // NumberFormatException on a value such as "siteid=abc", and that exception propagates out
        // of parseConfig.
        String[] params = getConfig().split(";");
        for (String p : params) {
            String[] fields = p.split("=");
            if (fields.length > 1) {
                String key = fields[0];
                String value = fields[1];

                if (key.equalsIgnoreCase("siteid")) {
                    siteId = Integer.parseInt(value);
                } else if (key.equalsIgnoreCase("pageid")) {
                    pageId = Integer.parseInt(value);
                } else if (key.equalsIgnoreCase("formatid")) {
                    formatId = Integer.parseInt(value);
                } else if (key.equalsIgnoreCase("height")) {
                    height = Integer.parseInt(value);
                }
            } else {
                valid = false;
                return;
            }
        }

    }

    public int getClickZone() {
        return clickZone;
    }

    /**
     * Does nothing when config is null. Otherwise it resets the parsed string fields, checks that
     * every segment splits into an even number of pieces, then hands off to the provider's parser.
     */
    public void parseConfig() {
        String config = getConfig();
        if (config == null) {
            Logger.logDebug(TAG, "config is null, returning");
            return;
        }

        // These are reset before validation, so even a rejected config clears values left by an
        // earlier parse.
        strict = false;
        adsize = "";
        adunitId = "";
        publisherId = "";

        // an empty parameter list counts as invalid
        boolean isParamPair = false;
        // String.split drops trailing empty pieces. "a=b" gives 2 and is accepted, while "a", "a="
        // and "a=b=c" give odd counts and are rejected. "a=b;" is treated like "a=b". An empty
        // config gives one empty segment of length 1 and is rejected.
        String[] params = config.split(";");
        for (String p : params) {
            if (p.split("=").length % 2 != 0) {
                isParamPair = false;
                break;
            }
            isParamPair = true;
        }

        if (!isParamPair) {
            Logger.logError(TAG, "No valid config to parse for " + provider + " with the ID:" + name);
            return;
        }

        // Provider names compare case-insensitively. dfp and dfpnative share one parser, as do the
        // two open-bidding providers. Any other provider passes validation but nothing is parsed.
        if ("dfp".equalsIgnoreCase(provider)) {
            parseDfpConfig();
        } else if ("facebook".equalsIgnoreCase(provider)) {
            parseFacebookConfig();
        } else if ("smartad".equalsIgnoreCase(provider)) {
            parseSmartAdConfig();
        } else if ("dfpnative".equalsIgnoreCase(provider)) {
            parseDfpConfig();
        } else if ("dfp_open_bidding".equalsIgnoreCase(provider)) {
            parseOpenBiddingConfig();
        } else if ("applovin_open_bidding".equalsIgnoreCase(provider)) {
            parseOpenBiddingConfig();
        }
    }


    public String getName() {
        return name;
    }

    public String getProvider() {
        return provider;
    }

    public String getConfig() {
        return config;
    }

    public boolean isValid() {
        return valid;
    }

    public String getAdsize() {
        return adsize;
    }

    public String getAdunitId() {
        return adunitId;
    }

    public void setHeight(int mHeight) {
        height = mHeight;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int mWidth) {
        width = mWidth;
    }

    public int getWidth() {
        return width;
    }

    public void setDidSendRequest(boolean b) {
        this.didSendRequest = b;
    }

    /**
     * Never returns null: an unset or cleared status is replaced with NOT_REQUESTED on first read
     * and kept.
     */
    public String getRequestStatus() {
        if (this.requestStatus == null) {
            this.requestStatus = String.valueOf(AdRequestState.NOT_REQUESTED);
        }

        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    /**
     * Returns the debug timeout only when all of these hold: a Context is given, the debug config
     * is on with a non-zero debug timeout, and the load came from TIMER. Every other case,
     * including a null loadedFrom, returns the profile's own timeout.
     */
    public long getAdTimeout(Context context, AdResultSet.LoadedFrom loadedFrom) {
        if (context != null) {
            Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();
            if (cfg.getDebugConfig().isDebugConfig() && cfg.getDebugConfig().getDebugAdTimeout() != 0L && loadedFrom != null) {
                if (loadedFrom == AdResultSet.LoadedFrom.TIMER) {
                    Logger.logDebug(TAG, "getDebugAdTimeout=" + cfg.getDebugConfig().getDebugAdTimeout());
                    return cfg.getDebugConfig().getDebugAdTimeout();
                }
            }
        }
        return adTimeout;
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    /**
     * A stored true wins. When it is false and a Context is given, the client config's
     * forced-test-server flag decides. With a null Context the stored false is returned.
     */
    public boolean isUseTestAdunit(Context c) {
        if (c != null && !useTestAdunit) {
            return CalldoradoApplication.getInstance(c).getConfigs().getClientConfig().isTestAdServerForced();
        }
        return useTestAdunit;
    }

    public void setUseTestAdunit(boolean useTestAdunit) {
        this.useTestAdunit = useTestAdunit;
    }

    public void setAdunitId(String adunitId) {
        this.adunitId = adunitId;
    }

    public void setAdsize(String adsize) {
        this.adsize = adsize;
    }


    /**
     * Formats in the device's default time zone, and 0 means unset and prints "-". A new formatter
     * is built on each call.
     */
    public String getRequestStartedTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
        return requestStarted == 0 ? "-" : sdf.format(requestStarted);
    }

    public void setRequestStarted(long requestStarted) {
        this.requestStarted = requestStarted;
    }

    public String getRequestEndedTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
        return requestEnded == 0 ? "-" : sdf.format(requestEnded);
    }

    public void setRequestEnded(long requestEnded) {
        this.requestEnded = requestEnded;
    }

    /**
     * Returns milliseconds as text, or "-" if either end is unset. For example, started 1000 and
     * ended 2500 give "1500".
     */
    public String getRequestDuration() {
        return requestStarted == 0 || requestEnded == 0 ? "-" : String.valueOf(requestEnded - requestStarted);
    }

    public void setNetworkState(String networkState) {
        this.networkState = networkState;
    }

    public void setNetworkStateDetailed(String networkStateDetailed) {
        this.networkStateDetailed = networkStateDetailed;
    }

    public String getNetworkAllDetails() {
        return networkAllDetails;
    }

    public void setNetworkAllDetails(String networkAllDetails) {
        this.networkAllDetails = networkAllDetails;
    }

    public int getKbpsOnStart() {
        return kbpsOnStart;
    }

    public void setKbpsOnStart(int kbpsOnStart) {
        this.kbpsOnStart = kbpsOnStart;
    }

    public AdResultSet.LoadedFrom getLoadedFrom() {
        return loadedFrom;
    }

    public void setLoadedFrom(AdResultSet.LoadedFrom loadedFrom) {
        this.loadedFrom = loadedFrom;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public boolean isTestNetwork() {
        return testNetwork;
    }

    public void setTestNetwork(boolean testNetwork) {
        this.testNetwork = testNetwork;
    }

    @Override
    public String toString() {
        // Lists every field for debugging, including the parsed config values and the diagnostic
        // state.
        return "AdProfileModel{" +
                "siteId=" + siteId +
                ", pageId=" + pageId +
                ", formatId=" + formatId +
                ", height=" + height +
                ", id='" + name + '\'' +
                ", provider='" + provider + '\'' +
                ", config='" + config + '\'' +
                ", valid=" + valid +
                ", adsize='" + adsize + '\'' +
                ", strict=" + strict +
                ", publisherID='" + publisherId + '\'' +
                ", zone='" + zone + '\'' +
                ", adunitID='" + adunitId + '\'' +
                ", apiKey='" + apiKey + '\'' +
                ", clickZone=" + clickZone +
                ", adTimeout=" + adTimeout +
                ", didSendRequest=" + didSendRequest +
                ", requestStatus='" + requestStatus + '\'' +
                ", requestStarted=" + requestStarted +
                ", requestEnded=" + requestEnded +
                ", useTestAdunit=" + useTestAdunit +
                ", fill=" + fill +
                ", networkState='" + networkState + '\'' +
                ", networkStateDetailed='" + networkStateDetailed + '\'' +
                ", networkAllDetails='" + networkAllDetails + '\'' +
                ", kbpsOnStart=" + kbpsOnStart +
                ", loadedFrom=" + loadedFrom +
                ", testNetwork=" + testNetwork +
                '}';
    }
}
