/*
 * Wraps an integer flag value, where 0 to 4 are named EULA, PERMISSION, SERVER, PUBLISHER and
 * INSTALL_PROTECTION and -1 means no flag. In JSON it is a single "flag" key: toJson writes it,
 * parseFlag reads the number back, and fromValue turns that number into an instance.
 */
package com.calldorado.ui.settings.data_models;

import android.content.Context;

import androidx.annotation.NonNull;

import core.LocalizedStrings;
import app.core.Logger;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFlag implements Serializable {

    private static final String TAG = SettingFlag.class.getSimpleName();

    private final int flagValue;

    /**
     * Creates a new SettingFlag from a given flag value.
     *
     * @param flagValue flag value.
     */
    public SettingFlag(int flagValue) {
        Logger.logDebug(TAG, "SettingFlags: ");
        // The constructor keeps any value as given; only fromValue folds unknown values to -1.
        this.flagValue = flagValue;
    }

    @NonNull
    public static SettingFlag fromValue(int flagValue) {
        // Known values map to themselves and anything else becomes -1. For example, fromValue(7)
        // gives -1, whose display name is NO_FLAG and whose localized name is the empty string.
        switch (flagValue) {
            case 0:
                return new SettingFlag(0);
            case 1:
                return new SettingFlag(1);
            case 2:
                return new SettingFlag(2);
            case 3:
                return new SettingFlag(3);
            case 4:
                return new SettingFlag(4);
            case -1:
                return new SettingFlag(-1);
        }
        return new SettingFlag(-1);
    }

    public static Integer parseFlag(@NonNull JSONObject jsonObject) {
        // If the key is missing or is not an int, the stack trace is printed and -1 is returned,
        // the same value as no flag.
        int flag = -1;
        try {
            flag = jsonObject.getInt("flag");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static String getFlagName(Context context, SettingFlag flag) {
        // Returns localized text for the five known values, unlike the fixed upper-case names from
        // getDisplayName.
        switch (flag.getFlagValue()) {
            case 0:
                return LocalizedStrings.getInstance(context).eula;
            case 1:
                return LocalizedStrings.getInstance(context).permission;
            case 2:
                return LocalizedStrings.getInstance(context).server;
            case 3:
                return LocalizedStrings.getInstance(context).publisher;
            case 4:
                return LocalizedStrings.getInstance(context).installProtection;
        }
        return "";
    }

    public int getFlagValue() {
        return flagValue;
    }

    @NotNull
    @Override
    public String toString() {
        return "flag=" + getDisplayName();
    }

    @NonNull
    public String getDisplayName() {
        switch (flagValue) {
            case 0:
                return "EULA";
            case 1:
                return "PERMISSION";
            case 2:
                return "SERVER";
            case 3:
                return "PUBLISHER";
            case 4:
                return "INSTALL_PROTECTION";
        }
        return "NO_FLAG";
    }

    /**
     * Converts this SettingFlag to a json object.
     *
     * @return result - this SettingFlag in the form of a json object.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("flag", flagValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the put fails, the empty object is returned, and parseFlag reads it as -1.
        return result;
    }
}
