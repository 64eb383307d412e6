/*
 * Describes one setting by its type, on/off state, enabled flag and a map of flags, and converts
 * it to and from a JSON object with the keys "typeObj", "state", "flagList" and "enabled".
 * SettingType and SettingFlagMap handle their own JSON parts. Both directions handle each key
 * separately and log the result at debug level.
 */
package app.core;

import androidx.annotation.NonNull;

import com.calldorado.ui.settings.data_models.SettingFlag;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingModel implements Serializable {
    private static final String TAG = SettingModel.class.getSimpleName();
    private SettingType type;
    private boolean state;
    private boolean enabled;
    /**
     * Created in both constructors, so getFlag, setFlags and toString read it without a null
     * check.
     */
    private SettingFlagMap flagList;


    public SettingModel() {
        flagList = new SettingFlagMap();
    }

    /**
     * The given flag becomes the first entry of a fresh flag map, and enabled is taken as passed
     * rather than derived from the flag as setFlags does.
     */
    public SettingModel(SettingType type, boolean state, @NonNull SettingFlag flag, boolean enabled) {
        flagList = new SettingFlagMap();
        this.type = type;
        this.state = state;
        flagList.addFlag(flag);
        this.enabled = enabled;
    }

    private void setFlagList(SettingFlagMap flagMap) {
        flagList = flagMap;
    }


    /**
     * Each key is parsed in its own try block, so a missing key leaves that field at its default
     * (null type, false state and enabled, empty flag map) and the other keys still load.
     */
    public static SettingModel fromJson(@NonNull JSONObject object) {
        SettingModel model = new SettingModel();
        try {
            model.setType(SettingType.fromJson(object.getJSONObject("typeObj")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            model.setState(object.getBoolean("state"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            model.setFlagList(SettingFlagMap.fromJsonArray(object.getJSONArray("flagList")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            model.setEnabled(object.getBoolean("enabled"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLog.logDebug(TAG, model.toString());
        return model;
    }

    public SettingType getType() {
        return type;
    }

    public void setType(SettingType type) {
        this.type = type;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Delegates to the flag map's primary flag.
     */
    public SettingFlag getFlag() {
        return flagList.getPrimaryFlag();
    }

    /**
     * Adds to the existing flags rather than replacing them, then recomputes enabled. It becomes
     * true only when the primary flag's value is -1, which overrides any earlier setEnabled call.
     */
    public void setFlags(@NonNull SettingFlag... flags) {
        flagList.addFlags(flags);
        this.enabled = flagList.getPrimaryFlag().getFlagValue() == -1;
    }

    public SettingFlagMap getFlagList() {
        return flagList;
    }

    @NotNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SettingModel{");
        // The type is null for a model built with the no-argument constructor or parsed without
        // "typeObj", and in that case the type part is left out.
        if (type != null) {
            sb.append("type=").append(type.toString()).append(", ");
        }
        sb.append("state=").append(state).append(", ");
        sb.append(flagList.toString()).append(", ");
        sb.append("enabled=").append(enabled);
        sb.append('}');
        return sb.toString();
    }


    /**
     * Writes the same four keys that fromJson reads, so the output can be parsed back into a
     * model.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("typeObj", type.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put("flagList", flagList.toJsonArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put("enabled", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logDebug(TAG, object.toString());
        return object;
    }
}
