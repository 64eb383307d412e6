package app.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the targeting name lists (ItemList, server item "targeting-namelist"): a named,
 * versioned list of values of one type ("name", "phone" or "sms"). When a contact's name, number
 * or an SMS matches one of the values, the key/value pair is added to the ad targeting params.
 */
public class TargetingNameList implements Serializable {
    private static final long serialVersionUID = 4520356104862938375L;

    private String name = null;
    private String version = null;
    private String type = null;
    private String key = null;
    private String value = null;
    private ArrayList<String> values = new ArrayList<>();

    /**
     * Reads the keys name, version, type, key, value and the array values. Missing keys leave
     * their field null (values empty).
     */
    public static TargetingNameList fromJson(JSONObject json) {
        TargetingNameList info = new TargetingNameList();
        info.name = json.optString("name", null);
        info.version = json.optString("version", null);
        info.type = json.optString("type", null);
        info.key = json.optString("key", null);
        info.value = json.optString("value", null);
        JSONArray array = json.optJSONArray("values");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                info.values.add(array.optString(i));
            }
        }
        return info;
    }

    public static JSONObject toJson(TargetingNameList info) {
        if (info == null)
            return null;

        JSONObject json = new JSONObject();
        try {
            json.put("name", info.name);
            json.put("version", info.version);
            json.put("type", info.type);
            json.put("key", info.key);
            json.put("value", info.value);
            json.put("values", new JSONArray(info.values));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public List<String> getValues() {
        return values;
    }
}
