/*
 * Maps setting flag values to their display names, using -1 as a placeholder that addFlag and
 * removeFlag keep in the map only while no other flag is present. Flags are read from and written
 * to a JSON array of flag objects, and getPrimaryFlag picks one flag by a fixed precedence.
 */
package app.core;

import androidx.annotation.NonNull;

import com.calldorado.ui.settings.data_models.SettingFlag;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFlagMap extends HashMap<Integer, String> {

    private static final String TAG = SettingFlagMap.class.getSimpleName();

    public static SettingFlagMap fromJsonArray(@NonNull JSONArray json) {
        SettingFlagMap flagMap = new SettingFlagMap();

        // Entries that are not JSON objects are logged and skipped; a flag repeated in the array
        // overwrites its earlier entry, and the -1 rule of addFlag is not applied here.
        for (int i = 0; i < json.length(); i++) {
            JSONObject flag = null;
            try {
                flag = json.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (flag != null) {
                int key = SettingFlag.parseFlag(flag);
                String value = SettingFlag.fromValue(key).getDisplayName();
                flagMap.put(key, value);
            } else {
                AppLog.logError(TAG, "getAsList: flag is null");
            }
        }

        return flagMap;
    }

    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        // HashMap has no fixed key order, so the array order can differ from the order that was
        // read in.
        for (int key : keySet()) {
            jsonArray.put(SettingFlag.fromValue(key).toJson());
        }
        return jsonArray;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SettingFlagsMap { ");
        for (int key : keySet()) {
            SettingFlag flag = SettingFlag.fromValue(key);
            sb.append(flag.toString()).append(",");
        }
        sb.append(" }");
        return sb.toString();
    }

    @NonNull
    public SettingFlag getPrimaryFlag() {
        // Precedence is 2, 1, 0, 3, 4; when none of these is present, a map holding only -1
        // included, the result is -1. A new SettingFlag is returned rather than a map entry.
        if (this.containsKey(2)) {
            return new SettingFlag(2);
        } else if (this.containsKey(1)) {
            return new SettingFlag(1);
        } else if (this.containsKey(0)) {
            return new SettingFlag(0);
        } else if (this.containsKey(3)) {
            return new SettingFlag(3);
        } else if (this.containsKey(4)) {
            return new SettingFlag(4);
        } else {
            return new SettingFlag(-1);
        }
    }

    public void addFlag(@NonNull SettingFlag flag) {

        // Example: on {-1}, addFlag(2) removes -1 and gives {2}, while addFlag(-1) on {2} changes
        // nothing.
        if (flag.getFlagValue() == -1) {
            if (this.isEmpty()) {
                this.put(flag.getFlagValue(), flag.getDisplayName());
            }
        } else {
            this.remove(-1);
            this.put(flag.getFlagValue(), flag.getDisplayName());
        }
    }

    /**
     * Leaves the given flag as the only one in the map.
     */
    public void setFlag(@NonNull SettingFlag flag) {
        this.clear();
        this.addFlag(flag);
    }

    public void addFlags(@NonNull SettingFlag... flags) {
        for (SettingFlag flag : flags) {
            this.addFlag(flag);
        }
    }

    public void removeFlag(@NonNull SettingFlag flag) {
        this.remove(flag.getFlagValue());
        // Removing the last flag puts -1 back, so the map does not stay empty.
        if (this.isEmpty()) {
            this.addFlag(new SettingFlag(-1));
        }
    }
}
