/*
 * Holds ad-targeting state and turns it into a flat list of request parameters. Name lists, the
 * current targeting result, the historic response and the single-target flag are each cached in a
 * field under their own lock and mirrored as JSON or booleans into one private SharedPreferences
 * file. Their getters load lazily, and their setters write through with commit. Demographic
 * profiles and the SMS list are read straight from preferences. buildTargetingParams clears the
 * shared params list and appends version, contact, network and call data, then either the current
 * pairs or the historic data depending on the single-target flag.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;

import com.calldorado.CalldoradoApplication;
import com.calldorado.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetingStore {

    private static final String TAG = "GUd";
    Context context = null;
    private final Object nameListsLock = new Object();
    ItemList nameLists = null;
    private final Object targetingLock = new Object();
    ApiResult targetingCurrent = null;
    private final Object historicLock = new Object();
    ApiResponse historic = null;
    private final Object singleTargetLock = new Object();
    Boolean singleTargetAvailable = null;

    private final Object groupLock = new Object();

    public TargetingStore(Context context) {
        this.context = context;
    }

    // Merges the incoming lists into the stored ones; entries without values are dropped.
    private ItemList mergeNameLists(ItemList names) {
        // A stored entry whose name matches an incoming one, ignoring case, is replaced by it, or
        // removed if the incoming one has no values. Unmatched stored entries are kept. Incoming
        // entries with values and new names are then appended. For example, stored [A:x, B:y] and
        // incoming [a:(empty), C:z] give [B:y, C:z]. When nothing is stored yet, the incoming list
        // is returned unfiltered.
        ItemList newMerge = new ItemList();
        ItemList oldList = null;
        if ((oldList = getNameLists()) != null) {
            for (TargetingNameList libO : oldList.getItems()) {
                boolean exists = false;
                for (TargetingNameList libN : names.getItems()) {
                    // Every incoming entry with the same name is added here, so one stored entry
                    // can be replaced by several.
                    if (libN.getName().equalsIgnoreCase(libO.getName())) {
                        exists = true;
                        if (libN.getValues().size() > 0) {
                            newMerge.getItems().add(libN);
                        }
                    }
                }
                if (!exists) {
                    newMerge.getItems().add(libO);
                }
            }
            for (TargetingNameList libN : names.getItems()) {
                boolean exists = false;
                for (TargetingNameList libM : newMerge.getItems()) {
                    if (libN.getName().equalsIgnoreCase(libM.getName())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists && libN.getValues().size() > 0) {
                    newMerge.getItems().add(libN);
                }
            }
            names = newMerge;
        }
        // An empty result becomes null, so setNameLists clears the stored key and later reads
        // treat the lists as absent.
        if (names == null || names.getItems().size() == 0) {
            names = null;
        }
        return names;
    }

    /**
     * Packs a three-part version name as major*1000 + minor*100 + patch, so "2.5.13" gives 2513.
     * Any other part count gives "0", and a non-numeric part makes parseInt throw
     * NumberFormatException.
     */
    private String cdoVersion() {
        String[] versionNumber = CalldoradoApplication.getInstance(context).getVersionName().split("\\.");
        int versionCode = 0;
        if (versionNumber != null && versionNumber.length == 3) {
            versionCode = Integer.parseInt(versionNumber[0]) * 1000 + Integer.parseInt(versionNumber[1]) * 100 + Integer.parseInt(versionNumber[2]);
        }
        return Integer.toString(versionCode);
    }

    /**
     * params holds keys and values alternately, so every key must be followed by exactly one
     * value.
     */
    private void addParam(String key, String value) {
        params.add(key);
        params.add(value);
    }

    /**
     * Adds the key and value of each name list that matches the lowercased name, the stored phone
     * or a stored SMS string. Lists missing a key or value are skipped. An SMS-type list is added
     * once for every stored SMS string it matches.
     */
    private void addContactParams() {
        String name = getName();
        String phone = getPhone();
        List<TargetingNameList> nameLibs = null;
        if (name != null && !(nameLibs = matchEntries(name, "name")).isEmpty()) {
            for (TargetingNameList nameLib : nameLibs) {
                if (nameLib.getKey() != null && nameLib.getValue() != null) {
                    addParam(nameLib.getKey(), nameLib.getValue());
                }
            }
        }
        List<TargetingNameList> phoneLibs = null;
        if (phone != null && !(phoneLibs = matchEntries(phone, "phone")).isEmpty()) {
            for (TargetingNameList phoneLib : phoneLibs) {
                if (phoneLib.getKey() != null && phoneLib.getValue() != null) {
                    addParam(phoneLib.getKey(), phoneLib.getValue());
                }
            }
        }
        for (String sms : getSmsList()) {
            List<TargetingNameList> smsLibs = matchEntries(sms, "sms");
            for (TargetingNameList smsLib : smsLibs) {
                if (smsLib.getKey() != null && smsLib.getValue() != null) {
                    addParam(smsLib.getKey(), smsLib.getValue());
                }
            }
        }
    }

    /**
     * Shared across calls: buildTargetingParams clears and refills this same list and returns it,
     * so a previously returned list changes on the next build.
     */
    List<String> params = new ArrayList<>();

    /**
     * Falls back to "0" when no historic response is cached or stored.
     */
    public String getTargetingId() {
        if (getHistoric() != null) {
            return getHistoric().getVersion();
        }
        return "0";
    }

    /**
     * Clears only the contact data and the single-target flag. Name lists, targeting results and
     * the historic response remain.
     */
    public void reset() {
        phone = null;
        name = null;
        setSingleTargetAvailable(false);
    }

    String phone = null;

    public String getName() {
        return name != null ? name.toLowerCase() : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    String name = null;

    public void setPhone(String phone) {
        // Trims the ends and removes every space, dot, slash, dash and parenthesis, so "(555)
        // 123-45.67" becomes "5551234567". matchEntries applies the same stripping to phone and
        // SMS searches.
        if (phone != null) {
            phone = phone.trim().replace(" ", "").replace(".", "").replace("/", "").replace("-", "").replace("(", "").replace(")", "");
        }
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public Boolean getSingleTargetAvailable() {
        synchronized (singleTargetLock) {
            // Null means not yet loaded. An absent key reads as false.
            if (singleTargetAvailable == null) {
                SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
                singleTargetAvailable = prefs.getBoolean("singleTargetAvailable", false);
            }
        }
        return singleTargetAvailable;
    }

    public void setSingleTargetAvailable(Boolean available) {
        synchronized (singleTargetLock) {
            singleTargetAvailable = available;
            SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Storing null leaves the field null but persists false, so the next getter call
            // reloads it as false.
            if (singleTargetAvailable != null) {
                editor.putBoolean("singleTargetAvailable", singleTargetAvailable);
            } else {
                editor.putBoolean("singleTargetAvailable", false);
            }
            editor.commit();
        }
    }

    public void setHistoric(ApiResponse value) {
        synchronized (historicLock) {
            historic = value;
            SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (historic != null) {
                editor.putString("TargetingHistoric", String.valueOf(ApiResponse.toJson(historic)));
            } else {
                // getHistoric skips an empty stored string, so a cleared value reads back as null.
                editor.putString("TargetingHistoric", "");
            }
            editor.commit();
        }
    }

    public ApiResponse getHistoric() {
        synchronized (historicLock) {
            // Loads on first access. When nothing is stored, the field stays null and preferences
            // are read again on every call. A JSON error is logged and yields null.
            if (historic == null) {
                SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
                try {
                    String jsonString;
                    if (!(jsonString = prefs.getString("TargetingHistoric", "")).isEmpty()) {
                        JSONObject object = new JSONObject(jsonString);
                        historic = ApiResponse.fromJson(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    historic = null;
                }
            }
        }
        return historic;
    }

    public void setTargetingCurrent(ApiResult value) {
        synchronized (targetingLock) {
            targetingCurrent = value;
            SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (targetingCurrent != null) {
                editor.putString("targetingCurrent", String.valueOf(ApiResult.toJson(targetingCurrent)));
            } else {
                editor.putString("targetingCurrent", "");
            }
            editor.commit();
        }
    }

    /**
     * Builds a new list on each call. Every array element is converted with toString, and a
     * malformed array is logged and gives an empty list.
     */
    public ArrayList<String> getSmsList() {
        ArrayList<String> smsArray = new ArrayList<>();
        synchronized (smsLock) {
            SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
            try {
                String jsonString;
                if(!(jsonString = prefs.getString("local_sms_list", "")).isEmpty()) {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String toAdd = jsonArray.get(i).toString();
                        smsArray.add(toAdd);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return smsArray;
    }

    private final Object smsLock = new Object();

    public ApiResult getTargetingCurrent() {
        synchronized (targetingLock) {
            // Same lazy load as getHistoric: an absent key leaves the field null, and bad JSON is
            // logged and treated as absent.
            if (targetingCurrent == null) {
                SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
                try {
                    String jsonString;
                    if (!(jsonString = prefs.getString("targetingCurrent", "")).isEmpty()) {
                        JSONObject object = new JSONObject(jsonString);
                        targetingCurrent = ApiResult.fromJson(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    targetingCurrent = null;
                }
            }
        }
        return targetingCurrent;
    }

    public void setNameLists(ItemList value) {
        synchronized (nameListsLock) {
            // The incoming lists are merged with the stored ones, so setting is incremental rather
            // than a replacement. An empty merge result clears the stored key.
            nameLists = mergeNameLists(value);
            SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (nameLists != null) {
                editor.putString("targetingNameLists", String.valueOf(ItemList.toJson(nameLists)));
            } else {
                editor.putString("targetingNameLists", "");
            }
            editor.commit();
        }
    }

    public ItemList getNameLists() {
        // mergeNameLists calls this while setNameLists already holds the lock. Java monitors are
        // reentrant, so this does not deadlock.
        synchronized (nameListsLock) {
            if (nameLists == null) {
                SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
                try {
                    String jsonString;
                    if (!(jsonString = prefs.getString("targetingNameLists", "")).isEmpty()) {
                        JSONObject object = new JSONObject(jsonString);
                        nameLists = ItemList.fromJson(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    nameLists = null;
                }
            }
        }
        return nameLists;
    }

    public List<String> buildTargetingParams() {
        // Cleared first so parameters from the previous build are not repeated.
        params.clear();
        int clientVer = 0;
        try {
            // The version stays 0 if the package lookup fails.
            clientVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        addParam("client_ver", Integer.toString(clientVer));
        addParam("cdo_ver", cdoVersion());
        addContactParams();
        // Sent after any phone-list matches, carrying the number as normalised by setPhone.
        if (phone != null) {
            params.add("ph_no");
            params.add(phone);
        }

        // While the no-network flag is set, this request still carries nonetwork=true. If the
        // device is now connected, the flag is cleared, so only later builds drop the parameter.
        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isNoNetwork()) {
            params.add("nonetwork");
            params.add("true");

            NetworkInfo.State state = NetworkUtil.getNetworkState(context);
            if (state != null) {
                if (state.equals(NetworkInfo.State.CONNECTED)){
                    CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().setNoNetwork(false);
                }
            }
        }

        long l = CalldoradoApplication.getInstance(context).getPhoneState().getCurrentCallLength();
        AppLog.logDebug(TAG, "call Lenght = " + l);
        if (l != 0) {

            // Integer division truncates, so a length of 125 gives "2" and any nonzero length
            // below 60 gives "0". A length of exactly 0 adds no duration.
            int callLength =(int)(l / 60);
            params.add("duration");
            params.add(Integer.toString(callLength));
        }

        // With neither a current result nor a historic response available, nothing more is
        // appended. Each getter may read preferences on a cold cache.
        if (getSingleTargetAvailable()) {
            if (getTargetingCurrent() != null) {
                params.addAll(getTargetingCurrent().getPairs());
            }
        } else {
            if (getHistoric() != null) {
                params.addAll(getHistoric().getData());
            }
        }

        AppLog.logDebug("TARGET",params.toString());

        return params;
    }

    // A '*' at the start and/or end of a value acts as a wildcard.
    public List<TargetingNameList> matchEntries(String search, String type) {
        // Keeps only the lists whose type equals the requested type, ignoring case and skipping
        // null entries or types.
        List<TargetingNameList> listOfInfos = new ArrayList<>();
        ItemList lists = null;
        if ((lists = getNameLists()) != null) {
            for (TargetingNameList info : lists.getItems()) {
                if (info != null && info.getType() != null && type != null && info.getType().equalsIgnoreCase(type)) {
                    listOfInfos.add(info);
                }
            }
        }
        List<TargetingNameList> results = new ArrayList<>();
        if (type != null && type.equalsIgnoreCase("phone") || type.equalsIgnoreCase("sms")) {
            search = search.trim().replace(" ", "").replace(".", "").replace("/", "").replace("-", "").replace("(", "").replace(")", "");
        }
        for (TargetingNameList info : listOfInfos) {
            boolean match = false;
            // A list matches if any of its values matches. Each value is lowercased and every '*'
            // in it removed. Then "*abc*" tests contains, "*abc" tests endsWith, "abc*" tests
            // startsWith, and a value without stars must equal the search ignoring case. For
            // example, search "0800123" matches "0800*", and a value of just "*" becomes empty and
            // matches any search.
            for (String value : info.getValues()) {
                value = value.toLowerCase();
                if (value.startsWith("*")) {
                    if (value.endsWith("*")) {
                        value = value.replace("*", "");
                        if (!search.toLowerCase().contains(value)) {
                            continue;
                        }
                    } else {
                        value = value.replace("*", "");
                        if (!search.toLowerCase().endsWith(value)) {
                            continue;
                        }
                    }
                } else {
                    if (value.endsWith("*")) {
                        value = value.replace("*", "");
                        if (!search.toLowerCase().startsWith(value)) {
                            continue;
                        }
                    } else {
                        if (search.equalsIgnoreCase(value)) {

                        } else {
                            continue;
                        }
                    }
                }
                // Reached only when the current value passed its test. The loop continues, but one
                // hit is enough.
                match = true;
            }
            if (match) {
                results.add(info);
            }
        }
        return results;
    }

    public void saveTargetingGroup(DemographicProfile group, String id) {
        // The caller's id is used directly as the preference key, in the same file as the other
        // targeting keys.
        synchronized (groupLock) {
            SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            if (group != null) {

                DemographicProfile tempVar = group;
                // "allInOne" is merged with a fresh empty profile instead of its stored one, so
                // earlier saves are not combined in. Every other id merges the new profile into
                // the one already stored, which may be null.
                if (id.equals("allInOne")) {
                    tempVar = DemographicProfile.merge(group, new DemographicProfile());
                } else {
                    tempVar = DemographicProfile.merge(group, getTargetingGroup(id));
                }
                editor.putString(id, String.valueOf(DemographicProfile.toJson(tempVar)));
            } else {
                // An empty string is stored, which getTargetingGroup reports as null.
                editor.putString(id, "");
            }
            editor.commit();
        }
    }

    /**
     * Not cached: each call reads preferences. A missing, empty or malformed entry returns null.
     */
    public DemographicProfile getTargetingGroup(String id) {
        synchronized (groupLock) {
            SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
            try {
                String jsonString;
                if (!(jsonString = prefs.getString(id, "")).isEmpty()) {
                    JSONObject object = new JSONObject(jsonString);

                    return DemographicProfile.fromJson(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return null;
    }

}
