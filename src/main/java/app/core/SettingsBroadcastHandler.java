/*
 * Applies setting values sent by intent to the host app configuration. The intent is acted on only
 * when its package is this app's own; each boolean extra overrides one field of the current
 * Setting, and an absent extra keeps the current value. When any of the ten fields differ, the new
 * Setting is saved, the communication config's counter from getCstid is raised by one and a config
 * request is sent; otherwise nothing is stored.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;

public class SettingsBroadcastHandler {
    private static final String TAG = "EAS";

    public static void handleSettingsIntent(final Context context, Intent
            eventAnalyticsSettingsIntent) {

        // getPackage is null for an intent not limited to a package, and such an intent is
        // ignored.
        String package_name = eventAnalyticsSettingsIntent.getPackage();
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        // A null Configs also skips all the work except the final log.
        if (package_name != null && configs != null) {


            if (package_name.equals(context.getPackageName())) {


                Setting currentSettings = configs.getHostAppConfig().getSettings();
                // The defaults come from currentSettings, so an intent carrying only
                // "missed_call"=false while isMissedCall() is true changes just that one field.
                Setting newSetting = new Setting(
                        eventAnalyticsSettingsIntent.getBooleanExtra("redial",
                                currentSettings.isNoAnswer()),
                        eventAnalyticsSettingsIntent.getBooleanExtra("redial_in_contacts",
                                currentSettings.isNoAnswerInContacts()),
                        eventAnalyticsSettingsIntent.getBooleanExtra("missed_call",
                                currentSettings.isMissedCall()),
                        eventAnalyticsSettingsIntent.getBooleanExtra("missed_call_in_contacts",
                                currentSettings.isMissedCallInContacts()),
                        eventAnalyticsSettingsIntent.getBooleanExtra("completed_call",
                                currentSettings.isCompletedCall()),
                        eventAnalyticsSettingsIntent.getBooleanExtra(
                                "completed_call_in_contacts",
                                currentSettings.isCompletedCallInContacts()),
                        eventAnalyticsSettingsIntent.getBooleanExtra("unknown_caller",
                                currentSettings.isUnknownCaller()),
                        eventAnalyticsSettingsIntent.getBooleanExtra("location_enabled",
                                currentSettings.isLocationEnabled()),
                        eventAnalyticsSettingsIntent.getBooleanExtra("tutorials_enabled",
                                currentSettings.isTutorialsEnabled()),
                        eventAnalyticsSettingsIntent.getBooleanExtra("notifications_enabled",
                                currentSettings.isNotificationsEnabled()));
                if (hasChanges(currentSettings, newSetting)) {
                    configs.getHostAppConfig().saveSettings(newSetting, new SettingFlag(3));

                    // The counter is read and written back, rising by one per detected change (4
                    // becomes 5) before the config request is sent.
                    configs.getCommunicationConfig().setCstid(configs.getCommunicationConfig()
                            .getCstid() + 1);
                    new ConfigSender().sendConfigRequest(context, TAG);
                }


                AppLog.logDebug(TAG, "New settings from dev: " + newSetting.toString());
                AppLog.logDebug(TAG, "Current settings: " + currentSettings.toString());
            }
        }
        AppLog.logDebug(TAG, "Packagename from intent: " + package_name + ", current context " +
                "packagename: " + context.getPackageName());
    }

    /**
     * Compares the ten boolean fields pair by pair through their string forms, which gives the
     * same result as comparing the booleans, and is true when at least one differs. Both arguments
     * must be non-null, since methods are called on each.
     */
    public static boolean hasChanges(Setting current, Setting received) {
        boolean hasChanges = !String.valueOf(current.isCompletedCall()).equals(String.valueOf
                (received.isCompletedCall()))
                || !String.valueOf(current.isCompletedCallInContacts()).equals(String.valueOf
                (received.isCompletedCallInContacts()))
                || !String.valueOf(current.isLocationEnabled()).equals(String.valueOf(received
                .isLocationEnabled()))
                || !String.valueOf(current.isMissedCall()).equals(String.valueOf(received
                .isMissedCall()))
                || !String.valueOf(current.isMissedCallInContacts()).equals(String.valueOf(received
                .isMissedCallInContacts()))
                || !String.valueOf(current.isNoAnswer()).equals(String.valueOf(received
                .isNoAnswer()))
                || !String.valueOf(current.isNoAnswerInContacts()).equals(String.valueOf(received
                .isNoAnswerInContacts()))
                || !String.valueOf(current.isUnknownCaller()).equals(String.valueOf(received
                .isUnknownCaller()))
                || !String.valueOf(current.isTutorialsEnabled()).equals(String.valueOf(received
                .isTutorialsEnabled()))
                || !String.valueOf(current.isNotificationsEnabled()).equals(String.valueOf
                (received.isNotificationsEnabled()));

        AppLog.logDebug(TAG, "Changes detected = " + hasChanges);

        return hasChanges;
    }

}
