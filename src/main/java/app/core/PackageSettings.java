/*
 * Holds a package name and its Setting, and converts them to and from a JSON object with the keys
 * "package" and "settings". Parsing is lenient: a missing or malformed key is skipped, leaving the
 * name as "" or the settings as null.
 */
package app.core;

import com.calldorado.ui.settings.data_models.Setting;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageSettings implements Serializable {
    private Setting settings;
    private String packageName = "";

    public PackageSettings() {
    }

    public static PackageSettings fromJson(JSONObject json) {
        PackageSettings packageSettings = new PackageSettings();
        try {
            // An absent "package" key leaves the default "" rather than null.
            packageSettings.packageName = json.getString("package");
        } catch (JSONException e) {

        }
        try {
            packageSettings.settings = Setting.createSetting(json.getJSONArray("settings"));
        } catch (JSONException e) {


        }
        return packageSettings;
    }

    public static JSONObject toJson(PackageSettings packageSettings) {
        // Null input gives null, not an empty object, and null fields are left out of the result,
        // so a round trip keeps "" and null apart.
        if (packageSettings == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            if (packageSettings.getPackageName() != null) {
                json.put("package", packageSettings.getPackageName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (packageSettings.getSettings() != null) {
                json.put("settings", Setting.toJson(packageSettings.getSettings()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public Setting getSettings() {
        return settings;
    }

    public String getPackageName() {
        return packageName;
    }


}
