package com.jalralin;

import android.content.Context;

import com.jalralin.internal.DatabaseHelper;
import com.jalralin.internal.InsightConfig;
import com.jalralin.internal.RadioController;
import com.jalralin.internal.StatsDatabase;
import com.jalralin.internal.WifiController;

/**
 * Entry point of the insight (network quality) library. init reads the configuration from a raw
 * resource (see InsightConfig for its format) and sets up the settings, controllers and result
 * databases the tests use; the setXxxEnabled calls switch the data-collection services on or off
 * in the settings. Calls before init change nothing.
 */
public final class InsightCore {
    private static final String CONNECTIVITY_TEST = "connectivity_test";
    private static final String COVERAGE_MAPPER_SERVICE = "coverage_mapper_service";
    private static final String VOICE_SERVICE = "voice_service";
    private static final String APP_USAGE_SERVICE = "app_usage_service";
    private static final String TRAFFIC_ANALYZER = "traffic_analyzer";
    private static final String WIFI_SCAN_SERVICE = "wifi_scan_service";
    private static final String BACKGROUND_TEST_SERVICE = "background_test_service";

    private static InsightConfig insightConfig;
    private static InsightSettings insightSettings;
    private static RadioController radioController;
    private static WifiController wifiController;
    private static DatabaseHelper databaseHelper;
    private static StatsDatabase statsDatabase;

    private InsightCore() {
    }

    /**
     * Reads the configuration from the raw resource configResource. A second call is ignored.
     *
     * @throws android.content.res.Resources.NotFoundException when the resource is missing
     * @throws IllegalArgumentException when it cannot be read
     */
    public static synchronized void init(Context context, int configResource) {
        if (isInitialized()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        try {
            insightConfig = new InsightConfig(appContext.getResources().openRawResource(configResource));
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Insight config cannot be read", e);
        }
        insightSettings = new InsightSettings(appContext);
        radioController = new RadioController(appContext);
        wifiController = new WifiController(appContext);
        databaseHelper = new DatabaseHelper(appContext);
        statsDatabase = new StatsDatabase(databaseHelper);
    }

    public static boolean isInitialized() {
        return insightConfig != null;
    }

    public static String getGUID() {
        return insightSettings == null ? null : insightSettings.getInstanceId();
    }

    /**
     * Gives this installation a new GUID.
     */
    public static void refreshGuid() {
        if (insightSettings != null) {
            insightSettings.refreshInstanceId();
        }
    }

    public static InsightConfig getInsightConfig() {
        return insightConfig;
    }

    public static InsightSettings getInsightSettings() {
        return insightSettings;
    }

    public static RadioController getRadioController() {
        return radioController;
    }

    public static WifiController getWifiController() {
        return wifiController;
    }

    public static DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public static StatsDatabase getStatsDatabase() {
        return statsDatabase;
    }

    public static void setConnectivityTestEnabled(boolean enabled) {
        setServiceEnabled(CONNECTIVITY_TEST, enabled);
    }

    public static void setCoverageMapperServiceEnabled(boolean enabled) {
        setServiceEnabled(COVERAGE_MAPPER_SERVICE, enabled);
    }

    public static void setVoiceServiceEnabled(boolean enabled) {
        setServiceEnabled(VOICE_SERVICE, enabled);
    }

    public static void setAppUsageServiceEnabled(boolean enabled) {
        setServiceEnabled(APP_USAGE_SERVICE, enabled);
    }

    public static void setTrafficAnalyzerEnabled(boolean enabled) {
        setServiceEnabled(TRAFFIC_ANALYZER, enabled);
    }

    public static void setWifiScanServiceEnabled(boolean enabled) {
        setServiceEnabled(WIFI_SCAN_SERVICE, enabled);
    }

    public static void setBackgroundTestServiceEnabled(boolean enabled) {
        setServiceEnabled(BACKGROUND_TEST_SERVICE, enabled);
    }

    private static void setServiceEnabled(String service, boolean enabled) {
        if (insightSettings != null) {
            insightSettings.setServiceEnabled(service, enabled);
        }
    }
}
