/*
 * Lazily creates one shared Firebase Remote Config wrapper, guarded by a static lock. On creation
 * it sets a one-hour minimum fetch interval and starts a fetch. getVariantName maps the index from
 * getVariantIndex to a layout variant name.
 */
package app.core;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.locks.ReentrantLock;

public class RemoteConfigManager {
    private static RemoteConfigManager instance;
    private FirebaseRemoteConfig remoteConfig;
    private static ReentrantLock lock = new ReentrantLock();

    public static RemoteConfigManager getInstance(Context context) {
        lock.lock();
        if (instance == null) {
            instance = new RemoteConfigManager(context);
        }
        lock.unlock();
        return instance;
    }

    private RemoteConfigManager(Context context) {
        // Without an initialized Firebase app, remoteConfig stays null, so fetchConfig does
        // nothing on this instance.
        if (FirebaseApp.getApps(context).isEmpty()) {
            AppLog.logError("CdoRemoteConfig", "CdoRemoteConfig not starting because Firebase has not been initialized in the app");
            return;
        }

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // With 3600 seconds, fetches within an hour of the last one are served from cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        fetchConfig();
    }

    public void fetchConfig() {
        if (remoteConfig != null) {
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(task -> AppLog.logDebug("CdoRemoteConfig", "fetch: variant = " + getVariantIndex()));
        }
    }

    /**
     * The index is a fixed 4, so getVariantName returns aftercall, and fetched remote values do
     * not change it.
     */
    public long getVariantIndex() {
        return 4;
    }

    public String getVariantName() {
        long index = getVariantIndex();
        if (index == 0) {
            return "normal";
        } else if (index == 1) {
            return "overlay_first";
        } else if (index == 2) {
            return "card";
        } else if (index == 3) {
            return "snackbar";
        } else if (index == 4) {
            return "aftercall";
        }
        // Indexes outside 0 to 4 give an empty name.
        return "";
    }
}
