/*
 * Merges client and server call-screen settings and keeps a screen priority PackageSet cached in
 * memory and persisted as JSON in the "calldorado.screenPrio" shared preferences.
 * setScreenPriority and getScreenPriority share one lock, so a write and the lazy load from
 * preferences never interleave. getScreenPrioId reads through getScreenPriority.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ui.settings.data_models.Setting;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenPriorityManager {

    private static final String logTag = "PAa";

    private Context context;
    private Object lock = new Object();
    /**
     * Null means not loaded yet or nothing stored; getScreenPriority then retries the preference
     * read on each call.
     */
    private PackageSet screenPriority = null;

    public ScreenPriorityManager(Context context) {
        this.context = context;
    }

    public Setting getActualSetting() {

        final com.calldorado.ui.settings.data_models.Setting clientSetting = CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().getSettings();

        // When the client and server settings IDs differ the client settings are returned
        // unchanged; otherwise the seven call-screen options come from the server and location,
        // tutorials and notifications from the client.
        if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getCstid() != CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getSstid()) {
            AppLog.logDebug(logTag, "Settings were changed while offline -Using client settings");

            return clientSetting;
        }

        final com.calldorado.ui.settings.data_models.Setting serverSetting = CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().getSetting();

        // call screen options from the server, the rest from the client
        final com.calldorado.ui.settings.data_models.Setting actualSetting = new com.calldorado.ui.settings.data_models.Setting(serverSetting.isNoAnswer(), serverSetting.isNoAnswerInContacts(),
                serverSetting.isMissedCall(), serverSetting.isMissedCallInContacts(),
                serverSetting.isCompletedCall(), serverSetting.isCompletedCallInContacts(),
                serverSetting.isUnknownCaller(), clientSetting.isLocationEnabled(),
                clientSetting.isTutorialsEnabled(), clientSetting.isNotificationsEnabled());

        AppLog.logDebug(logTag, "clientSetting = " + clientSetting.toString());
        AppLog.logDebug(logTag, "serverSetting = " + serverSetting.toString());
        AppLog.logDebug(logTag, "actualSetting = " + actualSetting.toString());

        return actualSetting;
    }

    public String getScreenPrioId() {
        if (getScreenPriority() != null) {
            return getScreenPriority().getSpid();
        }
        // "0" stands for no screen priority, whether none was set or the stored JSON failed to
        // parse.
        return "0";
    }

    public void setScreenPriority(PackageSet psc) {
        synchronized (lock) {
            screenPriority = psc;
            SharedPreferences sp = context.getSharedPreferences(
                    "calldorado.screenPrio", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            if (screenPriority != null) {
                spe.putString("screenPrio", String.valueOf(PackageSet.toJson(psc)));
            } else {
                // Clearing stores an empty string, which getScreenPriority treats like a missing
                // entry.
                spe.putString("screenPrio", "");
            }
            // commit writes synchronously, so the stored value is in place before the lock is
            // released.
            spe.commit();
        }
    }

    public PackageSet getScreenPriority() {
        synchronized (lock) {
            if (screenPriority == null) {
                String strScreenPrioSet = "";
                try {
                    SharedPreferences sp = context.getSharedPreferences("calldorado.screenPrio", Context.MODE_PRIVATE);
                    strScreenPrioSet = sp.getString("screenPrio", "");
                    if (strScreenPrioSet != null && !strScreenPrioSet.isEmpty()) {
                        // A parse failure leaves the cache null, so the next call reads and parses
                        // the same string again.
                        screenPriority = PackageSet.fromJson(new JSONObject(strScreenPrioSet));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    screenPriority = null;
                }
            }
        }
        return screenPriority;
    }


}
