/*
 * Builds the JSON bodies the SDK sends for config, search, content and spam requests, turns a
 * server reply into a list of typed command objects, and assembles a debug snapshot in the same
 * command layout. parseJsonReply reads the reply's "command" object, puts a ServerConfig first,
 * then walks every key and adds one parsed object per recognised key. createFullJsonRequest goes
 * the other way: it serialises the current configs under the same command keys that parseJsonReply
 * reads and wraps them in "debug_config". All methods are static and share no state beyond the log
 * tag.
 */
package com.calldorado.util;

import android.content.Context;

import app.core.ApiPackage;
import app.core.ApiResponse;
import app.core.ApiResult;
import app.core.AppLog;
import app.core.CardList;
import app.core.ItemList;
import app.core.PackageSet;
import app.core.FollowUpLists;
import app.core.ServerAddress;
import app.core.SkuInfo;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdContainer;
import com.calldorado.ad.data_models.AdZoneList;
import com.calldorado.configs.Configs;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.configs.ServerConfig;
import com.calldorado.search.Search;
import com.calldorado.search.contact.data_models.ContactManual;
import com.calldorado.util.xml.CalldoradoXML;
import com.calldorado.util.xml.XMLAttributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{
    private static final String TAG = "JsonUtil";

    /**
     * Copies each argument into one flat object under short wire keys; the trailing numbers count
     * the arguments. org.json's put removes a key when given a null object, so a null String or a
     * null addt here leaves that key out of the request rather than sending null.
     */
    public static JSONObject createConfigCommand(String appname, String packageId, String fuid, // 3
                                                 String diid, String accessCode, String bnid, // 6
                                                 String apid, String suid, String clientId, // 9
                                                 String mcc, String mnc, String adid, // 12
                                                 String advid, String bpid, String spid, // 15
                                                 String said, String taid, String osPkg, // 18
                                                 Boolean addt, int flag, boolean premium, // 21
                                                 String androidModel, String androidVersion, // 23
                                                 String xlid, String additionalFlags, // 25
                                                 String referral, String storedIn, //27
                                                 String auId, String dpi, //29
                                                 String tenjinCampaignId, //30
                                                 String appVersionName, int appVersionCode, int apiLevel, Context context) throws JSONException
    {
        JSONObject jo = new JSONObject();
        AppLog.logDebug("suid", "suid = " +suid);
        jo.put("name", appname);
        jo.put("pkid", packageId);
        jo.put("diid", diid);
        jo.put("acid", accessCode);
        jo.put("suid", suid);
        jo.put("said", said);
        jo.put("bnid", bnid);
        jo.put("apid", apid);
        jo.put("fuid", fuid);
        jo.put("clid", clientId);
        jo.put("mcc", mcc);
        jo.put("mnc", mnc);
        jo.put("taid", taid);
        jo.put("adid", adid);
        jo.put("advid", advid);
        jo.put("package", osPkg);
        jo.put("am", androidModel);
        jo.put("av", androidVersion);
        jo.put("bpid", bpid);
        jo.put("spid", spid);
        jo.put("addt", addt);
        jo.put("xlid", xlid);
        jo.put("flag", flag);
        jo.put("premium", premium);
        jo.put("sdks", additionalFlags);
        jo.put("tunnel", false);
        jo.put("store_id", storedIn);

        // An empty referral is treated like a missing one, so "referral" only appears when there
        // is real text to report.
        if (referral != null && !referral.isEmpty())
        {
            jo.put("referral", referral);
            AppLog.logDebug(TAG, "ReferrerTrack = sent to server");
        }
        // These four checks are separate ifs, not an else-if chain, so each optional key is added
        // independently. The version code only travels with a non-null version name; a code with
        // no name is never sent.
        if (auId != null)
        {
            jo.put("auid", auId);
        } if (dpi != null) {
            jo.put("dpid", dpi);
        } if (tenjinCampaignId != null) {
            jo.put("tenjin-campaign-id", tenjinCampaignId);
        } if (appVersionName != null) {
            jo.put("app-version-name", appVersionName);
            jo.put("app-version-code", appVersionCode);
        }

        // Sent unconditionally as an int, unlike the optional keys above.
        jo.put("api-level", apiLevel);

        return jo;
    }

    public static JSONObject createSearchCommand(String phoneNumber, boolean validateNumber, boolean manual_search) throws JSONException
    {
        JSONObject jo = new JSONObject();
        jo.put("phone", phoneNumber);
        // Both flags are sent as the string "true" and only when set; a false flag means the key
        // is absent, not "false".
        if(validateNumber){
            jo.put("alternative", "true");
        }
        if(manual_search) {
            jo.put("manual", "true");
        }

        return jo;
    }



    /**
     * Wraps a single headline id in a one-element JSON array under "headline-id". Returns null if
     * building the array fails. A null headlineId becomes the four-character string "null" through
     * String.valueOf, not a JSON null.
     */
    public static JSONObject createContentCommand(String headlineId)
    {
        JSONArray ja;
        JSONObject jo = null;
        try
        {
            List<String> list = new ArrayList<String>();

            // Added as an escaped JSON string literal
            list.add(JSONObject.quote(String.valueOf(headlineId)));

            // Example: headlineId abc is quoted to "abc", List.toString gives ["abc"], and parsing
            // that yields an array holding the one string abc. The quoting is what makes the
            // bracketed text valid JSON.
            ja = new JSONArray(list.toString());

            jo = new JSONObject();
            jo.put("headline-id", ja);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jo;
    }

    public static JSONObject createSpamCommand(String phoneNumber, String reason) throws JSONException
    {
        JSONObject jo = new JSONObject();

        jo.put("spam-number", phoneNumber);
        jo.put("spam-status", reason);

        return jo;
    }

    /**
     * Adds all the responses to a list of response objects.
     *
     * @param jsonObject - The JSONObject from the server containing all the different commands.
     * @return A list containing all the different commands found in the server reply.
     */
    public static ArrayList<Object> parseJsonReply(Context context, JSONObject jsonObject, String debugSource)
    {
        // Callers must handle two empty outcomes: null for a null reply, but an empty list when
        // the reply has no "command" object.
        if (jsonObject == null)
        {
            AppLog.logError(TAG,"JSON to parse is null");
            return null;
        }

        ArrayList<Object> commandList = new ArrayList<Object>();
        Iterator<?> iterator;
        JSONObject tempJson = null;

        JSONObject cmdlistJson = null;
        try {
            cmdlistJson = jsonObject.getJSONObject("command");
        } catch (JSONException e) {
            e.printStackTrace();
            return commandList;
        }
        // A missing "config" section is logged and tempJson stays null, yet a ServerConfig is
        // still built from it and placed at index 0, so the first element is always a ServerConfig
        // once "command" exists.
        try {
            tempJson = cmdlistJson.getJSONObject("config");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig config = ServerConfig.fromJson(tempJson);
        commandList.add(config);

        // The "config" key is visited again here but matches no case, so it is not added twice.
        // Unknown keys are skipped the same way.
        for (iterator = cmdlistJson.keys(); iterator.hasNext(); ) {
            String key = (String) iterator.next();

            try
            {
                // getJSONObject throws for any value that is not an object. The catch inside the
                // loop means one bad entry only skips that key and the rest are still parsed. Even
                // "referral", whose value is never read, must therefore be an object to produce
                // its marker.
                tempJson = cmdlistJson.getJSONObject(key);

                switch (key)
                {
                    case "banner-priority":
                    {
                        // Banner priority changes the shared AdContainer in place and adds nothing
                        // to the returned list.
                        AdContainer adContainer = CalldoradoApplication.getInstance(context).getAdContainer();
                        adContainer.setBpidFromJson(tempJson);
                        adContainer.setAdZoneList(AdZoneList.fromJsonObject(tempJson));
                        break;
                    }
                    case "screen-priority":
                    {
                        PackageSet packageSet = PackageSet.fromJson(tempJson);
                        commandList.add(packageSet);
                        break;
                    }
                    case "package-info":
                    {
                        ApiPackage apiPackage = ApiPackage.fromJson(tempJson);
                        commandList.add(apiPackage);
                        break;
                    }
                    case "sku":
                    {
                        SkuInfo skuInfo = SkuInfo.fromJson(tempJson);
                        commandList.add(skuInfo);
                        break;
                    }
                    case "search":
                    {
                        Search search = Search.fromJson(tempJson);
                        commandList.add(search);
                        break;
                    }
                    case "targeting-namelist":
                    {
                        ItemList namelist = ItemList.fromJson(tempJson);
                        commandList.add(namelist);
                        break;
                    }
                    case "targeting-current":
                    {
                        ApiResult result = ApiResult.fromJson(tempJson);
                        commandList.add(result);
                        break;
                    }
                    case "contact-manual":
                    {
                        ContactManual cm = ContactManual.createContactManual(tempJson);
                        commandList.add(cm);
                        break;
                    }
                    case "targeting-historic":
                    {
                        ApiResponse response = ApiResponse.fromJson(tempJson);
                        commandList.add(response);
                        break;
                    }
                    case "xml":
                    {
                        CalldoradoXML calldoradoXML = CalldoradoXML.processCalldoradoXML(tempJson);
                        commandList.add(calldoradoXML);
                        break;
                    }
                    case "referral":
                    {
                        // Adds only a marker string so callers can tell the server sent a referral
                        // command; the referral data itself is not passed on.
                        String referral = new String("referral");
                        commandList.add(referral);
                        break;
                    }
                    case "server-address":
                    {
                        ServerAddress address = ServerAddress.fromJson(tempJson);
                        commandList.add(address);
                        break;
                    }
                    case "follow-up":
                        FollowUpLists followUp = FollowUpLists.fromJson(tempJson);
                        commandList.add(followUp);
                        // Besides the parsed lists, the raw follow-up JSON text is kept in the
                        // debug config.
                        CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().setFollowUpReplyForDebug(tempJson.toString());
                        break;
                    case "cardlist":
                        commandList.add(CardList.fromJson(tempJson));
                        break;
                    case "dynamic-config-get":
                        // Only ret == 0 yields a config object; any other code is just logged. A
                        // missing "ret" makes getInt throw, and the per-key catch skips the entry.
                        if(tempJson.getInt("ret") == 0){
                            HostAppDataConfig hostAppDataConfig = HostAppDataConfig.create(tempJson);
                            commandList.add(hostAppDataConfig);
                        }
                        else {
                            AppLog.logError(TAG, "ret = " + tempJson.getInt("ret"));
                        }
                        break;
                    case "dynamic-config-put":
                        if(tempJson.getInt("ret") == 0){
                            // Like "referral", success is reported as a marker string carrying the
                            // command name.
                            String dynamicConfigPut = new String("dynamic-config-put");
                            commandList.add(dynamicConfigPut);
                        }
                        else {
                            AppLog.logError(TAG, "ret = " + tempJson.getInt("ret"));
                        }
                        break;
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        return commandList;
    }

    /**
     * Assembles a JSONObject to be sent to the debugserver, with all data that is part
     * of the regular ping command.
     */
    public static JSONObject createFullJsonRequest(Context context) throws JSONException {
        // Builds the body as {"debug_config":{"command":{...}}}. "config" is always filled, and
        // the other sections are added when their source data is present.
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        AdContainer adContainer = CalldoradoApplication.getInstance(context).getAdContainer();
        JSONObject debugconfigMainObj = new JSONObject();
        JSONObject debugconfigObj = new JSONObject();
        JSONObject commandObj = new JSONObject();
        JSONObject configObj = ServerConfig.toJson(context);
        commandObj.put("config", configObj);

        // With no ad container, the banner-priority section is left out instead of failing.
        if (adContainer != null)
        {
            JSONObject priorityObj = adContainer.toJson();
            commandObj.put("banner-priority", priorityObj);
        }

        // Sections whose serialiser returns null are skipped. Present ones get "ret": 0, the
        // success code a reply carries, so the snapshot matches the shape of a successful server
        // reply.
        JSONObject xmlObj = CalldoradoXML.toJson(XMLAttributes.getInstance(context).getXml(context));
        if (xmlObj != null) {
            xmlObj.put("ret", 0);
            commandObj.put("xml", xmlObj);
        }
        JSONObject followupObj = FollowUpLists.toJson(configs.getAftercallConfig().getFollowUpLists());
        if(followupObj != null){
            followupObj.put("ret", 0);
            commandObj.put("follow-up", followupObj);
        }
        JSONObject cardListObj = CardList.toJson(configs.getAftercallConfig().getCardList());
        if(cardListObj != null){
            cardListObj.put("ret", 0);
            commandObj.put("cardlist", cardListObj);
        }

            // Added without a null check or a ret field; if toJson returns null, put leaves the
            // key absent.
            JSONObject hostAppObj = HostAppDataConfig.toJson(configs.getHostAppConfig().getHostAppDataConfig());
            commandObj.put("dynamic-config-get", hostAppObj);

            JSONObject packageInfoObj = ApiPackage.toJson(configs.getHostAppConfig().getPackageInfo());
        if(packageInfoObj != null){
            packageInfoObj.put("ret", 0);
            commandObj.put("package-info", packageInfoObj);
        }

        debugconfigObj.put("command", commandObj);
        debugconfigMainObj.put("debug_config", debugconfigObj);
        return debugconfigMainObj;
    }
}
