package com.calldorado.sdk.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Keeps the downloaded DSC in a local store and refreshes it on demand or on a fixed-rate timer. A
 * refresh replaces the local values only after the download passes the time, expiry, status and
 * signature checks.
 */
final class DscUpdateManager {
    /**
     * If RefreshPeriod is zero, i.e. the DSC Update Manager is not told to run on a specific time period,
     * we use this default time period to refresh the DSC in seconds.
     */
    private static long defaultRefreshInterval = 3600;
    private static long lastRunTime = 0;
    private static final Object configLock = new Object();
    private static final Object refreshLock = new Object();
    private static final Object timerLock = new Object();
    //  Non-Static data
    private final ConfigStore configStore;
    private final UpdateMetaStore metaStore;
    private final LocalBroadcaster broadcaster;
    private ScheduledExecutorService timer = null;
    // Refresh period in seconds
    private long refreshPeriod = 0;
    // Initial Delay of starting DSC download in seconds
    private long initialDelay = 0;
    private Context context;
    private DscDownloader configDownloader;

    DscUpdateManager(Context context) {
        this.context = context;
        configStore = new PreferenceStore(context);
        String appKey = PreferenceStore2.getDeploymentKey(context);
        this.configDownloader = new DscDownloader(appKey, context);
        this.broadcaster = LocalBroadcaster.getInstance(this.context);
        this.metaStore = new UpdateMetaStore(configStore);
        stopPeriodicUpdates();
    }


    /**
     * Parses top level keys from a downloaded JSON object passed in as a String object
     *
     * @param newConfig - A string representation of the JSON object to parse top level keys from.
     *
     * @return - returns a Map of top level keys with values of type String parsed from the JSON
     * download provided
     */
    private Map<String, String> parseTopLevelKeys(String newConfig) {
        // Every failure path returns an empty map, and refreshConfig treats an empty map as
        // "nothing to store".
        Map<String, String> topLevelKeys = new HashMap<>();
        boolean skipTopLevelKeyParse = newConfig == null || newConfig.isEmpty() || !newConfig.startsWith
                ("{");


        if (skipTopLevelKeyParse) {
            SdkRegistry.log(LogLevel.INFO.lowCode, "TUDSCUpdateManager",
                    "Invalid DSC configuration. Result is:" + "[" + newConfig + "]", null);
            return topLevelKeys;
        }

        try {
            JSONObject configObject = new JSONObject(newConfig);
            // Each top-level value must itself be a JSON object. For example, {"a":{"x":1}} gives
            // "a" -> "{\"x\":1}", while {"a":1} makes getJSONObject throw, so the whole map is
            // cleared.
            Iterator<String> iter = configObject.keys();

            while (iter.hasNext()) {
                String key = iter.next();
                topLevelKeys.put(key, configObject.getJSONObject(key).toString());
            }

        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDSCUpdateManager",
                    "Problem pulling top-level keys out " + "of raw configuration.", e);
            topLevelKeys.clear();
        }

        return topLevelKeys;

    }

    /**
     * Broadcasts the result of the attempted the download, time comparison, and signature check
     * of the DSC and the change result.
     *
     * @param success           the result of the attempt to download the latest DSC. False
     *                          implies a failure to download and true implies a successful download.
     * @param unchangedConfig   true if the signature of the last successful configuration
     *                          has remained unchanged, false if it changed.
     * @param signatureFailed   the result of the security check performed on the downloaded DSC.
     *                          True indicates that the downloaded DSC failed the security check
     *                          and therefore the current success DSC was not replaced.
     */
    private void broadcastRefreshResult(boolean success, boolean unchangedConfig,
                                        boolean signatureFailed) {
        // Create intent for broadcast with the boolean values DOWNLOAD_DSC_SUCCESS and
        // UNCHANGED_CONFIGURATION passed as extras for the intent
        Intent refreshIntent = new Intent("TU: Configuration_Refreshed");
        refreshIntent.putExtra("TU: UNCHANGED_CONFIGURATION", unchangedConfig);

        // Record the result of the attempted DSC download and signature check.
        refreshIntent.putExtra("TU: DOWNLOAD_DSC_SUCCESS", success);

        // Record the result of the security check
        refreshIntent.putExtra("SIGNATURE_FAILURE", signatureFailed);

        // Broadcast the intent with the changes of the attempted DSC refresh
        this.broadcaster.sendBroadcast(refreshIntent);
    }

    /**
     * Retrieves the value associated to the key provided.
     *
     * @param key the key used to retrieve the configuration value
     *
     * @return the value associated with the key provided as a String object.
     */
    final String getConfigValue(String key) {
        synchronized (configLock) {
            return configStore.get(key);
        }
    }

    final void refreshConfig(boolean shouldBroadcast) {
        String oldSig;
        String newSig;
        // Only one refresh may run at a time.
        synchronized (refreshLock) {
            // The old signature is read before downloadDsc, because a successful download
            // overwrites the stored signature.
            oldSig = getLastSignature();
            DownloadResult downloadResult;

            if (this.configDownloader == null) {
                if (this.context == null) {
                    return;
                }

                String appKey = PreferenceStore2.getDeploymentKey(this.context);
                this.configDownloader = new DscDownloader(appKey, context);
            }

            downloadResult = this.configDownloader.downloadDsc();

            // Checked before success, since a failed signature check always comes with
            // success=false and no body.
            if (downloadResult.signatureFailed) {
                broadcastRefreshResult(false, false, true);
                return;
            }

            //  If no configuration was downloaded, the local one is not replaced.
            if (!downloadResult.success || downloadResult.configJson == null) {
                broadcastRefreshResult(false, false, false);
                SdkRegistry.log(LogLevel.INFO.lowCode, "TUDSCUpdateManager",
                        "Refresh configuration did not replace local," + " due to no configuration downloaded.", null);
                return;
            }

            Map<String, String> newConfig = parseTopLevelKeys(downloadResult.configJson);
            // An empty parse leaves the current store untouched and sends no broadcast, even when
            // shouldBroadcast is true.
            if (newConfig.isEmpty())
                return;

            //  *****************  All checks completed, making an Update Attempt     ************** //

            //  Clear the store, then push in the new values.
            synchronized (configLock) {
                configStore.clear();
                // metaStore writes into the same configStore, so the update timestamp is written
                // after clear rather than before it.
                metaStore.updateStore();

                //  Store all the new values.
                for (Map.Entry<String, String> entry : newConfig.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    configStore.put(key, value);
                }
            }

            // The stored hash covers the raw JSON body, not the parsed per-key values.
            PreferenceStore2.setDevConfig1(this.context, UtilityFunctions.hashString(downloadResult.configJson));
            newSig = getLastSignature();
            // A null new signature always counts as changed.
            boolean isUnchanged = newSig != null && newSig.equals(oldSig);

            if (shouldBroadcast) {
                //  Send out broadcast to indicate success.//
                broadcastRefreshResult(true, isUnchanged, false);

            }
        }
    }

    //  ****************** Begin DSC Timer Functions **************  //

    /**
     * Starts timer for updating the DSC periodically
     */
    final void startPeriodicUpdates() {
        synchronized (timerLock) {
            try {
                // A second call while the timer is live keeps the existing schedule and its
                // period.
                if (isTimerRunning()) {
                    return;
                }
                Runnable timerTask = new Runnable() {
                    @Override
                    public final void run() {
                        //	By default this is done at least every hour.
                        SdkRegistry.log(LogLevel.INFO.lowCode, "TUDSCUpdateManager",
                                "Expiry Time: " + getExpiryTime(), null);
                        // The task refreshes only after the stored expiry has passed. Ticks before
                        // that only log.
                        if (new Date().after(getExpiryTime())) {
                            refreshConfig(true);
                        }
                    }
                };

                this.timer = Executors.newScheduledThreadPool(1);
                // Period and delay are read once here, so later setter calls take effect only
                // after a stop and restart.
                long period = refreshPeriod;
                long delay = initialDelay;

                long interval = 0;

                // With no period set, the initial delay is ignored. For example, period 0 and
                // delay 30 run first at 0 s and then every 3600 s. Period 600 and delay 30 run at
                // 30 s, then every 600 s.
                if (period == 0) {
                    period = defaultRefreshInterval;
                } else {
                    interval = delay;
                }

                if (this.timer != null && !this.timer.isShutdown()) {
                    // With scheduleAtFixedRate, an exception escaping the task cancels all later
                    // runs.
                    timer.scheduleAtFixedRate(timerTask, interval, period, TimeUnit.SECONDS);
                }

            } catch (RejectedExecutionException exe) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDSCUpdateManager",
                        "Error while scheduling Runnable in esTimer.", exe);
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.ERROR.lowCode, "TUDSCUpdateManager",
                        "Error while starting DSC periodic updater.", e);
            }
        }
    }

    /**
     * Sets new refresh timer period in seconds
     *
     * @param refreshPeriodValue - new refresh period in seconds
     */
    final void setRefreshPeriod(long refreshPeriodValue) {
        this.refreshPeriod = refreshPeriodValue;
    }

    /**
     * Sets new initial delay  of starting periodic DSC download after the DSC updater is first enabled
     *
     * @param initialDelayValue - new initial delay in seconds
     */
    final void setInitialDelay(long initialDelayValue) {
        this.initialDelay = initialDelayValue;
    }

    /**
     * Stops the timer for periodic DSC updates
     */
    final void stopPeriodicUpdates() {
        synchronized (timerLock) {
            if (isTimerRunning()) {
                this.timer.shutdownNow();
            }
        }
    }

    final boolean isTimerRunning() {
        return !(this.timer == null || this.timer.isShutdown());
    }

    /**
     * Gets the last time that the DSC was successfully updated.
     *
     * @return - Returns a Java Date object of the last DSC refresh that was completed successfully.
     */
    final Date getLastUpdateTime() {
        // Stored in milliseconds by updateStore. A missing or empty value maps to the epoch, and a
        // non-numeric value throws NumberFormatException.
        final String earliestDate = this.metaStore.get("updateManagerMeta");
        if (earliestDate == null || earliestDate.isEmpty()) {
            return new Date(0);
        }
        return new Date(Long.parseLong(earliestDate));
    }

    /**
     * Resets the last update time store.
     */
    final void resetLastUpdateTime() {
        // Stores "0", which getLastUpdateTime reads back as the epoch.
        metaStore.put("updateManagerMeta", Long.toString(0));
    }

    /**
     * Gets the signature of the last successfully downloaded DSC.
     *
     * @return - Returns a Java String object of the last signature
     */
    final String getLastSignature() {
        return PreferenceStore2.getString3(context, "LastSuccessfulDSCSignature");
    }

    /**
     * Retrieves the expiry time of the security configuration, stored in UNIX seconds.
     *
     * @return A Java Date object of the last expiry time.
     */
    final Date getExpiryTime() {
        // Written by DscDownloader only after a signature check passes. A missing value gives the
        // epoch, so the timer task refreshes on its next tick.
        String expiryString = PreferenceStore2.getString3(context, "LastDSCExpiryTime");
        if (expiryString == null) {
            return new Date(0);
        }
        // Stored in seconds. For example, "60" becomes 60000 ms.
        long miliseconds = Long.parseLong(expiryString) * 1000;
        return new Date(miliseconds);
    }

    //  ********************************     Structs     **************************** //
    @SuppressWarnings("WeakerAccess")
    public static final class ConfigMeta {
        String salt;
        Long expiryTime;
        String signature;

        protected ConfigMeta() {
        }
    }

    /**
     * Struct to store response when attempting to download the DSC
     */
    static final class DownloadResult {
        private final boolean success;
        private final String configJson;
        private final boolean signatureFailed;

        /**
         * The argument order is signatureFailed, configJson, success, which differs from the field
         * order.
         */
        DownloadResult(boolean signatureFailed, String configJson, boolean success) {
            this.signatureFailed = signatureFailed;
            this.configJson = configJson;
            this.success = success;
        }
    }

    //  ***************************************************************
    //  **    Sub-Classes
    //  ***************************************************************

    /**
     * Stores the time of the last update.
     */
    static final class UpdateMetaStore {

        private final ConfigStore configStore;

        UpdateMetaStore(ConfigStore configStore) {
            this.configStore = configStore;
        }

        protected final String get(String key) {
            return this.configStore.get(key);
        }

        protected final void put(String key, String value) {
            this.configStore.put(key, value);
        }

        protected final void updateStore() {
            String timeValue = Long.toString(System.currentTimeMillis());
            this.configStore.put("updateManagerMeta", timeValue);
        }
    }

    /**
     * Downloads and verifies the DSC. (The DSC is a JSON string with its own values.)
     */
    static final class DscDownloader {
        private final String appKey;
        private final Context context;
        private com.calldorado.sdk.framework.DscDownloader httpClient = com.calldorado.sdk.framework.DscDownloader.getInstance();

        DscDownloader(String appKey, Context context) {
            this.appKey = appKey;
            this.context = context;
        }

        private URL buildDscUrl() {
            String urlBase = SdkConfig.getConfigLookupUrl();
            URL deploymentUrl = null;

            // Locale.ENGLISH keeps the %d values in ASCII digits whatever the device locale is.
            String buildUrl = String.format(Locale.ENGLISH,
                    "%s?token=%s&credentialVersion=%d&algorithmVersion=%d&os=android&osVersion=%s" +
                            "&sdkVersion=%s&apiVersion=%d",
                    urlBase, this.appKey, 4, 1, Build.VERSION.RELEASE,
                    BuildInfo.getSdkVersion(),
                    Build.VERSION.SDK_INT);

            try {
                deploymentUrl = new URL(buildUrl);
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDSCUpdateManager", e.getMessage(),
                        e);
            }

            // Null when the formatted string is not a valid URL.
            return deploymentUrl;
        }

        final DownloadResult downloadDsc() {
            try {
                URL dscUrl = buildDscUrl();

                if (this.httpClient == null) {
                    if (this.context == null) {
                        return new DownloadResult(false, null, false);
                    }

                    this.httpClient = com.calldorado.sdk.framework.DscDownloader.getInstance();
                }

                // TU server request
                HttpResponse response = this.httpClient.download(dscUrl);

                if (response == null) {
                    SdkRegistry.log(LogLevel.INFO.lowCode, "TUDSCUpdateManager",
                            "Downloading DSC config failed #1.", null);
                    return new DownloadResult(false, null, false);
                }

                String configJson = response.getBodyString();
                Map<String, List<String>> headerMap = response.getHeaders();

                ConfigMeta uy = new ConfigMeta();
                // A missing salt header makes get() return null and throw here. The outer catch
                // turns that into a plain failure result.
                uy.salt = headerMap.get("uTimeSecondsSalt").get(0);

                if (uy.salt != null) {
                    // The expiry time is decoded from the salt header and is in UNIX seconds.
                    uy.expiryTime = Long.valueOf(StringUtils.decodeExpiryTime(uy.salt));
                } else {
                    uy.expiryTime = 0L;
                }

                uy.signature = headerMap.containsKey("Signature") ?
                        headerMap.get("Signature").get(0) : "";

                final long timeValue = uy.expiryTime;
                // Both the expiry and the server-time comparisons use local time in seconds.
                long currentTime = System.currentTimeMillis() / 1000;
                final boolean expiredTime = timeValue < currentTime;

                // Validate time check from time Server response
                long timeFromHeader = response.getServerTime();

                final long timeCheckTreshold = AppConfig.getConfig().validTimeTolerance;
                // The local and server clocks must differ by less than the threshold. For example,
                // with a threshold of 300, local 1000 and server 1400 differ by 400, so the check
                // fails.
                boolean isTimeValidated = (Math.abs(currentTime - timeFromHeader) < timeCheckTreshold);

                // The time check runs before the expiry, status and signature checks, so a clock
                // mismatch rejects even a valid body.
                if (!isTimeValidated) {
                    SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDSCUpdateManager",
                            "Time Server Validation failed", null);
                    AutomatedCollection.stopNat(false, true, false,
                            false);

                    return new DownloadResult(false, null, false);
                }

                if (!expiredTime) {
                    String salt = uy.salt;
                    String signature = uy.signature;

                    // The status code is checked only for unexpired responses. Any 4xx or 5xx
                    // response gives a plain failure.
                    if (response.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        SdkRegistry.log(LogLevel.INFO.lowCode, "TUDSCUpdateManager",
                                "Deployment Configuration Not Available.", null);
                        return new DownloadResult(false, null, false);
                    }

                    if (SignatureVerifier.verifyConfig(this.appKey, configJson, salt, signature)) {
                        // The expiry and signature are persisted before returning. getExpiryTime
                        // and getLastSignature read these keys.
                        PreferenceStore2.putString(context, "LastDSCExpiryTime",
                                String.valueOf(timeValue));
                        PreferenceStore2.putString(context, "LastSuccessfulDSCSignature",
                                signature);
                        return new DownloadResult(false, configJson, true);
                    } else {
                        SdkRegistry.log(LogLevel.INFO.lowCode, "TUDSCUpdateManager",
                                "Downloaded DSC failed security check.", null);
                        return new DownloadResult(true, null, false);
                    }
                } else {
                    SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDSCUpdateManager",
                            "DSC Download Timestamp Expired", null);
                    return new DownloadResult(false, null, false);
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDSCUpdateManager",
                        "DSC Download Check  Error: " + e.getMessage(), e);
            }

            return new DownloadResult(false, null, false);
        }
    }
}
