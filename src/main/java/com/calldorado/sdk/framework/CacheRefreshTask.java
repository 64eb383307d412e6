/*
 * Reloads the configuration store through ConfigurationContainer and then broadcasts whether it
 * changed, judging the change by comparing the stored signature read just before and just after
 * the load.
 */
package com.calldorado.sdk.framework;

import android.content.Context;

final class CacheRefreshTask implements Runnable {

    private boolean shouldRefresh = false;
    private boolean shouldBroadcast = false;

    private Context context = null;

    CacheRefreshTask(Context context, boolean shouldFetch, boolean shouldBroadcast) {
        this.context = context;
        // a refresh is always performed, whatever the argument says
        this.shouldRefresh = true;
        this.shouldBroadcast = shouldBroadcast;
    }

    @Override
    public void run() {
        boolean configChanged = false;

        if (shouldRefresh) {
            String previousSignature = ConfigurationContainer.getStoredSignature();
            ConfigurationContainer.loadConfigStore(context, shouldRefresh, shouldBroadcast);
            String currentSignature = ConfigurationContainer.getStoredSignature();

            // Counts as changed when an old signature differs from a non-null new one, or when
            // none existed and one now does; a signature that becomes null is not flagged.
            if (previousSignature != null) {
                if (currentSignature != null && !previousSignature.equals(currentSignature)) {
                    configChanged = true;
                }
            } else if (currentSignature != null) {
                configChanged = true;
            }
        } else {
            ConfigurationContainer.loadConfigStore(context, false, shouldBroadcast);
            configChanged = true;
        }

        // Sent on every run, with the flag telling receivers which case occurred.
        ConfigurationContainer.sendConfigChangedBroadcast(configChanged);
    }
}
