package app.core;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names one user setting ("MissedCalls", "CompletedCalls", "DismissedCalls", "UnknownCalls",
 * "Contacts", "YourLocation", ...). Stored settings are matched by this name.
 */
public class SettingType implements Serializable {

    private final String type;

    public SettingType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads the name under the key "type"; a missing key gives a type with a null name.
     */
    public static SettingType fromJson(@NonNull JSONObject object) {
        return new SettingType(object.optString("type", null));
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @NonNull
    @Override
    public String toString() {
        return "SettingType{type=" + type + "}";
    }
}
