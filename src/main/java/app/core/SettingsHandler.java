package app.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calldorado.ui.settings.data_models.SettingFlag;

/**
 * The user's caller-ID settings: one SettingModel per SettingType, kept in a SettingsList in the
 * preferences (cdo_user_settings_pref). A setting is on when the user has it switched on (its
 * state) and no flag holds it off. A flag (EULA, PERMISSION, SERVER, PUBLISHER,
 * INSTALL_PROTECTION) records why a setting is held off; -1 is no flag.
 */
public class SettingsHandler {

    private static final String TAG = "SettingsHandler";

    private static final SettingType MISSED_CALLS = new SettingType("MissedCalls");
    private static final SettingType COMPLETED_CALLS = new SettingType("CompletedCalls");
    private static final SettingType DISMISSED_CALLS = new SettingType("DismissedCalls");
    private static final SettingType UNKNOWN_CALLS = new SettingType("UnknownCalls");
    private static final SettingType CONTACTS = new SettingType("Contacts");
    private static final SettingType YOUR_LOCATION = new SettingType("YourLocation");
    private static final SettingType TUTORIALS = new SettingType("Tutorials");
    private static final SettingType SHOW_REMINDER = new SettingType("ShowReminder");
    private static final SettingType DARK_MODE = new SettingType("DarkMode");

    private static final SettingType[] CALL_TYPES = {MISSED_CALLS, COMPLETED_CALLS, DISMISSED_CALLS, UNKNOWN_CALLS};
    private static final SettingType[] ALL_TYPES = {MISSED_CALLS, COMPLETED_CALLS, DISMISSED_CALLS, UNKNOWN_CALLS,
            CONTACTS, YOUR_LOCATION, TUTORIALS, SHOW_REMINDER, DARK_MODE};

    /**
     * The flag value a missing permission sets.
     */
    private static final int PERMISSION_FLAG = 1;

    private static SettingsHandler instance;

    private final Context context;
    private SettingsList settings;

    private SettingsHandler(Context context) {
        this.context = context;
        settings = SettingsList.loadFromPrefs(context);
        addMissingDefaults();
    }

    public static synchronized SettingsHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsHandler(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Every type absent from the stored list starts switched on (dark mode off) with no flag.
     */
    private void addMissingDefaults() {
        boolean added = false;
        for (SettingType type : ALL_TYPES) {
            if (settings.findByKey(type) == null) {
                settings.add(new SettingModel(type, type != DARK_MODE, new SettingFlag(-1), true));
                added = true;
            }
        }
        if (added) {
            save();
        }
    }

    private SettingModel get(SettingType type) {
        return settings.findByKey(type);
    }

    private boolean isEnabled(SettingType type) {
        SettingModel model = get(type);
        return model.getState() && model.isEnabled();
    }

    private void setEnabled(SettingType type, boolean enabled) {
        get(type).setState(enabled);
        save();
    }

    private boolean isFlagSet(SettingType type) {
        return get(type).getFlag().getFlagValue() != -1;
    }

    public void save() {
        SettingsList.saveToPrefs(context, settings);
    }

    public boolean isMissedCallsEnabled() {
        return isEnabled(MISSED_CALLS);
    }

    public void setMissedCallsEnabled(boolean enabled) {
        setEnabled(MISSED_CALLS, enabled);
    }

    public boolean isCompletedCallsEnabled() {
        return isEnabled(COMPLETED_CALLS);
    }

    public void setCompletedCallsEnabled(boolean enabled) {
        setEnabled(COMPLETED_CALLS, enabled);
    }

    public boolean isDismissedCallsEnabled() {
        return isEnabled(DISMISSED_CALLS);
    }

    public void setDismissedCallsEnabled(boolean enabled) {
        setEnabled(DISMISSED_CALLS, enabled);
    }

    public boolean isUnknownCallsEnabled() {
        return isEnabled(UNKNOWN_CALLS);
    }

    public void setUnknownCallsEnabled(boolean enabled) {
        setEnabled(UNKNOWN_CALLS, enabled);
    }

    public boolean isContactsEnabled() {
        return isEnabled(CONTACTS);
    }

    public void setContactsEnabled(boolean enabled) {
        setEnabled(CONTACTS, enabled);
    }

    public boolean isYourLocationEnabled() {
        return isEnabled(YOUR_LOCATION);
    }

    public void setYourLocationEnabled(boolean enabled) {
        setEnabled(YOUR_LOCATION, enabled);
    }

    public boolean isTutorialsEnabled() {
        return isEnabled(TUTORIALS);
    }

    public void setTutorialsEnabled(boolean enabled) {
        setEnabled(TUTORIALS, enabled);
    }

    public boolean isShowReminderEnabled() {
        return isEnabled(SHOW_REMINDER);
    }

    public void setShowReminderEnabled(boolean enabled) {
        setEnabled(SHOW_REMINDER, enabled);
    }

    public boolean isDarkModeEnabled() {
        return isEnabled(DARK_MODE);
    }

    public void setDarkModeEnabled(boolean enabled) {
        setEnabled(DARK_MODE, enabled);
    }

    public SettingFlag getMissedCallsFlag() {
        return get(MISSED_CALLS).getFlag();
    }

    public SettingFlag getCompletedCallsFlag() {
        return get(COMPLETED_CALLS).getFlag();
    }

    public SettingFlag getDismissedCallsFlag() {
        return get(DISMISSED_CALLS).getFlag();
    }

    public SettingFlag getUnknownCallsFlag() {
        return get(UNKNOWN_CALLS).getFlag();
    }

    public SettingFlag getContactsFlag() {
        return get(CONTACTS).getFlag();
    }

    public SettingFlag getYourLocationFlag() {
        return get(YOUR_LOCATION).getFlag();
    }

    public SettingFlag getShowReminderFlag() {
        return get(SHOW_REMINDER).getFlag();
    }

    public boolean isMissedCallsFlagSet() {
        return isFlagSet(MISSED_CALLS);
    }

    public boolean isCompletedCallsFlagSet() {
        return isFlagSet(COMPLETED_CALLS);
    }

    public boolean isDismissedCallsFlagSet() {
        return isFlagSet(DISMISSED_CALLS);
    }

    public boolean isUnknownCallsFlagSet() {
        return isFlagSet(UNKNOWN_CALLS);
    }

    public boolean isContactsFlagSet() {
        return isFlagSet(CONTACTS);
    }

    public boolean isYourLocationFlagSet() {
        return isFlagSet(YOUR_LOCATION);
    }

    public boolean isShowReminderFlagSet() {
        return isFlagSet(SHOW_REMINDER);
    }

    /**
     * True while no flag holds the contacts setting off.
     */
    public boolean isContactsFlagDefault() {
        return !isFlagSet(CONTACTS);
    }

    /**
     * The localized name of the flag, as shown under a held-off switch.
     */
    public String describeFlag(SettingFlag flag) {
        return SettingFlag.getFlagName(context, flag);
    }

    /**
     * Holds the setting off for these reasons (adds the flags to those it has).
     */
    public void setFlags(@NonNull SettingType type, @NonNull SettingFlag[] flags) {
        get(type).setFlags(flags);
        save();
    }

    /**
     * The reason flag no longer holds the setting off: the flag is taken away.
     */
    public void setFlag(@NonNull SettingType type, @NonNull SettingFlag flag) {
        SettingModel model = get(type);
        model.getFlagList().removeFlag(flag);
        model.setEnabled(model.getFlag().getFlagValue() == -1);
        save();
    }

    /**
     * Takes every flag away from every setting.
     */
    public void flushSettings() {
        for (SettingModel model : settings) {
            model.getFlagList().setFlag(new SettingFlag(-1));
            model.setEnabled(true);
        }
        save();
    }

    /**
     * Sets or takes away the PERMISSION flag as the permissions each setting needs are missing or
     * granted: the call types need READ_PHONE_STATE, contacts WRITE_CONTACTS, the location
     * ACCESS_COARSE_LOCATION.
     */
    public void refreshPermissions() {
        boolean phoneState = PermissionHelper.hasPermission(context, "android.permission.READ_PHONE_STATE");
        for (SettingType type : CALL_TYPES) {
            applyPermission(type, phoneState);
        }
        applyPermission(CONTACTS, PermissionHelper.hasPermission(context, "android.permission.WRITE_CONTACTS"));
        applyPermission(YOUR_LOCATION, PermissionHelper.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION"));
        AppLog.logDebug(TAG, "refreshPermissions: " + settings);
    }

    private void applyPermission(SettingType type, boolean granted) {
        if (granted) {
            setFlag(type, new SettingFlag(PERMISSION_FLAG));
        } else {
            setFlags(type, new SettingFlag[]{new SettingFlag(PERMISSION_FLAG)});
        }
    }

    public boolean hasAnyCallSetting() {
        for (SettingType type : CALL_TYPES) {
            if (isEnabled(type)) {
                return true;
            }
        }
        return false;
    }

    public boolean allCallsDisabled() {
        return !hasAnyCallSetting();
    }

    public boolean allCallsAndContactsDisabled() {
        return allCallsDisabled() && !isContactsEnabled();
    }

    /**
     * True when at least one call type is off.
     */
    public boolean hasDisabledCallType() {
        for (SettingType type : CALL_TYPES) {
            if (!isEnabled(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a flag holds at least one call type off.
     */
    public boolean hasBlockedCallType() {
        for (SettingType type : CALL_TYPES) {
            if (isFlagSet(type)) {
                return true;
            }
        }
        return false;
    }

    public void enableAllCalls() {
        for (SettingType type : CALL_TYPES) {
            get(type).setState(true);
        }
        save();
    }

    public void disableAllCalls() {
        for (SettingType type : CALL_TYPES) {
            get(type).setState(false);
        }
        save();
    }

    /**
     * Back to the first-start settings: everything on (dark mode off), no flags.
     */
    public void resetSettings() {
        settings = new SettingsList();
        addMissingDefaults();
    }

    @NonNull
    @Override
    public String toString() {
        return "SettingsHandler{" + settings + "}";
    }
}
