/*
 * Keeps user setting models in a list that is persisted as one JSON array string in private shared
 * preferences. loadFromPrefs rebuilds a list from that string, and saveToPrefs overwrites it with
 * the current entries. Lookups compare each model's type string, and the flag methods reset every
 * model's flag in place.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calldorado.ui.settings.data_models.SettingFlag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsList extends ArrayList<SettingModel> {

    private static final String logTag = SettingsList.class.getSimpleName();


    /**
     * Loads a List of UserSettings from the SharedPreferences
     */
    public static SettingsList loadFromPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cdo_user_settings_pref", Context.MODE_PRIVATE);
        JSONArray arr = null;
        // If nothing parseable is stored, the exception is only logged and arr stays null, so an
        // empty list is returned rather than null.
        try {
           arr = new JSONArray(prefs.getString("user_settings_key", ""));
        } catch (JSONException error) {
            error.printStackTrace();
        }

        SettingsList list = new SettingsList();
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                // Each element has its own try, so one malformed entry is skipped while the rest
                // still load.
                try {
                    JSONObject jobj = arr.getJSONObject(i);
                    SettingModel model = SettingModel.fromJson(jobj);
                    list.add(model);
                }catch (JSONException error) {
                    error.printStackTrace();
                }

            }
        }
        return list;
    }

    /**
     * Saves UserSettings List to the SharedPreferences as a JSONArray
     */
    public static void saveToPrefs(Context context, SettingsList list) {
        SharedPreferences prefs = context.getSharedPreferences("cdo_user_settings_pref", Context.MODE_PRIVATE);
        JSONArray arr = new JSONArray();
        for (SettingModel s : list) {
            arr.put(s.toJson());
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // the whole stored array is replaced each time.
        prefs.edit().putString("user_settings_key", arr.toString()).apply();
        AppLog.logDebug(logTag, "saveListAsJson: " + arr.toString());
    }


    /**
     * Gets the UserSetting that has the same key value as passed into this functions
     */
    public SettingModel findByKey(@NonNull SettingType type) {
        for (SettingModel s : this) {
            // Matches case-insensitively and returns the first match or null; containsName uses
            // case-sensitive equals instead, so the two can disagree for names differing only in
            // case.
            if (s.getType().getType().equalsIgnoreCase(type.getType())) {
                return s;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SettingsList { ").append("\n");
        for (SettingModel model : this) {
            builder.append("     ").append(model.toString()).append("\n");
        }
        builder.append(" }");
        return builder.toString();
    }

    public void clearFlags() {
        for (SettingModel model : this) {
            // Each model gets its own new SettingFlag rather than a shared one.
            model.getFlagList().setFlag(new SettingFlag(0));
        }
    }

    public void lockFlags() {
        for (SettingModel model : this) {
            model.getFlagList().setFlag(new SettingFlag(4));
        }
    }

    public boolean containsName(@Nullable String name) {
        for (SettingModel model : this) {
            if (model.getType().getType().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
