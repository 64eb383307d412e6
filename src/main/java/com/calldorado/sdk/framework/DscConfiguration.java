package com.calldorado.sdk.framework;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Raw Configuration Getter.
 * Reads the raw configuration stored under "tut" and pulls single values out of it.
 * For most all of the configurations, has a default value in case the DSC comes back with
 * nothing for that field.
 *
 */
final class DscConfiguration {
    private static final long defaultUidRefreshFrequency = PreferenceStore2.getDayInMinutes();
    private static DscConfiguration instance = null;
    private final ConfigStore preferences;
    private static ArrayList<Double[]> cachedOptionalLocationFilter = new ArrayList<>();
    private static ArrayList<Double[]> cachedCollectionLocationFilter = new ArrayList<>();

    protected static DscConfiguration getInstance(Context _context) {
        if (instance == null) {
            instance = new DscConfiguration(_context);
        }
        return instance;
    }

    private DscConfiguration(Context context) {
        preferences = new PreferenceStore(context);
    }

    private String getStringValue(String key) {
        String cfg_string = preferences.get("tut");
        String rtn = "";
        if (cfg_string != null && !cfg_string.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(cfg_string);
                if (obj.has(key)) {
                    rtn = obj.getString(key);
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.ERROR.highCode, "TUDSCConfiguration", "Problem pulling latest configuration string out of raw configuration, likely caused by no input for this field in the DSC.", e);
            }
        }
        return rtn;
    }

    private long getLongValue(String key) {
        String cfg_string = preferences.get("tut");
        long rtn = Long.MIN_VALUE;
        if (cfg_string != null && !cfg_string.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(cfg_string);
                if (obj.has(key)) {
                    rtn = obj.getLong(key);
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.ERROR.highCode, "TUDSCConfiguration", "Problem pulling latest configuration long out of raw configuration", e);
            }
        }
        return rtn;
    }

    private int getIntValue(String key) {
        String cfg_string = preferences.get("tut");
        int rtn = Integer.MIN_VALUE;
        if (cfg_string != null && !cfg_string.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(cfg_string);
                if (obj.has(key)) {
                    rtn = obj.getInt(key);
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.ERROR.highCode, "TUDSCConfiguration", "Problem pulling latest configuration int out of raw configuration", e);
            }
        }
        return rtn;
    }

    private Boolean getBooleanValue(String key) {
        String cfg_string = preferences.get("tut");
        Boolean rtn = null;
        if (cfg_string != null && !cfg_string.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(cfg_string);
                if (obj.has(key)) {
                    rtn = obj.getBoolean(key);
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.ERROR.highCode, "TUDSCConfiguration", "Problem pulling latest configuration boolean out of raw configuration", e);
            }
        }
        return rtn;
    }

    /**
     * Gets an integer from the configuration that is specifically Foreground only. Falls back to
     * the regular value when no foreground override exists for the key.
     *
     * @param key The key to find in the configuration
     * @return An integer or Integer.MIN_VALUE if not found
     */
    private int getForegroundIntValue(String key) {
        String rawConfig = preferences.get("tut");
        int rtn = Integer.MIN_VALUE;
        if (rawConfig != null && !rawConfig.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(rawConfig);
                if (obj.has("foregroundOverrides")) {
                    JSONObject foregroundConfig = new JSONObject(obj.getString("foregroundOverrides"));
                    if (foregroundConfig.has(key)) {
                        rtn = foregroundConfig.getInt(key);
                    } else {
                        // If it does not find the key in the foreground values
                        // fall back to the normal values
                        rtn = getIntValue(key);
                    }
                } else {
                    rtn = getIntValue(key);
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.ERROR.highCode, "TUDSCConfiguration", "Problem pulling latest FG configuration int out of raw configuration", e);
            }
        }
        return rtn;
    }

    final String getDeploymentCheckUrl() {
        String tutDeploymentCheckUrl = getStringValue("tutDeploymentCheckUrl");
        if (tutDeploymentCheckUrl == null || tutDeploymentCheckUrl.isEmpty()) {
            tutDeploymentCheckUrl = "https://sdk-backend.example/tokenCheck.php";
        }
        return tutDeploymentCheckUrl;
    }

    final String getExportLogServerUrl() {
        String tutExportLogServerUrl = getStringValue("tutExportLogServerUrl");
        if (tutExportLogServerUrl == null || tutExportLogServerUrl.isEmpty()) {
            tutExportLogServerUrl = "https://sdk-backend.example/upload.php";
        }
        return tutExportLogServerUrl;
    }

    final String getLogDefaultLoggingUrl() {
        String tutLogDefaultLoggingUrl = getStringValue("tutLogDefaultLoggingUrl");
        if (tutLogDefaultLoggingUrl == null || tutLogDefaultLoggingUrl.isEmpty()) {
            tutLogDefaultLoggingUrl = "https://sdk-backend.example/upload.php";
        }
        return tutLogDefaultLoggingUrl;
    }

    final String getRegistrationUrl() {
        String tutRegistrationUrl = getStringValue("tutRegistrationUrl");
        if (tutRegistrationUrl == null || tutRegistrationUrl.isEmpty()) {
            tutRegistrationUrl = "https://sdk-backend.example/register.php";
        }
        return tutRegistrationUrl;
    }

    final String getVideoLinkRetrievalUrl() {
        String tutVideoLinkRetrievalUrl = getStringValue("tutVideoLinkRetrievalUrl");
        if (tutVideoLinkRetrievalUrl == null || tutVideoLinkRetrievalUrl.isEmpty()) {
            tutVideoLinkRetrievalUrl = "https://media-links.example/";
        }
        return tutVideoLinkRetrievalUrl;
    }

    final long getMonthlyCellularQuota() {
        long tutMonthlyCellularQuota = getLongValue("tutMonthlyCellularQuota");
        if (tutMonthlyCellularQuota == Long.MIN_VALUE) {
            tutMonthlyCellularQuota = 60000000;
        }
        return tutMonthlyCellularQuota;
    }

    final long getMonthlyWifiQuota() {
        long tutMonthlyWifiQuota = getLongValue("tutMonthlyWifiQuota");
        if (tutMonthlyWifiQuota == Long.MIN_VALUE) {
            tutMonthlyWifiQuota = 60000000;
        }
        return tutMonthlyWifiQuota;
    }

    final long getVideoTestMonthlyCellularQuota() {

        long tutVideoTestMonthlyCellularQuota = getLongValue("tutVideoTestMonthlyCellularQuota");
        if (tutVideoTestMonthlyCellularQuota == Long.MIN_VALUE) {
            tutVideoTestMonthlyCellularQuota = 60000000;
        }
        return tutVideoTestMonthlyCellularQuota;
    }

    final long getVideoTestMonthlyWifiQuota() {
        long tutVideoTestMonthlyWifiQuota = getLongValue("tutVideoTestMonthlyWifiQuota");
        if (tutVideoTestMonthlyWifiQuota == Long.MIN_VALUE) {
            tutVideoTestMonthlyWifiQuota = 60000000;
        }
        return tutVideoTestMonthlyWifiQuota;
    }

    final int getMaxDailyErrors() {
        int tutMaxDailyErrors = getIntValue("tutMaxDailyErrors");
        if (tutMaxDailyErrors == Integer.MIN_VALUE) {
            tutMaxDailyErrors = SdkConfig.getSampleSize();
        }
        return tutMaxDailyErrors;
    }

    final long getUidRefreshFrequency() {
        long tutuidRefreshFrequency = getLongValue("tutUIDRefreshFrequency");
        if (tutuidRefreshFrequency == Long.MIN_VALUE) {
            tutuidRefreshFrequency = defaultUidRefreshFrequency;
        }
        return tutuidRefreshFrequency;
    }

    final String getConnectionChangeReportingUrl() {
        String tutConnectionChangeReportingUrl = getStringValue("tutConnectionChangeReportingUrl");
        if (tutConnectionChangeReportingUrl == null || tutConnectionChangeReportingUrl.isEmpty()) {
            tutConnectionChangeReportingUrl = "https://status-events.example/";
        }
        return tutConnectionChangeReportingUrl;
    }

    final boolean isOnConnectionChangeReporting() {
        Boolean tutOnConnectionChangeReporting = getBooleanValue("tutOnConnectionChangeReporting");
        if (tutOnConnectionChangeReporting == null) {
            tutOnConnectionChangeReporting = true;
        }
        return tutOnConnectionChangeReporting;
    }

    final boolean isOnConnectionChangeReportingCellular() {
        Boolean tutOnConnectionChangeReportingCellular = getBooleanValue("tutOnConnectionChangeReportingCellular");
        if (tutOnConnectionChangeReportingCellular == null) {
            tutOnConnectionChangeReportingCellular = true;
        }
        return tutOnConnectionChangeReportingCellular;
    }

    final boolean isStringParameterEnabled() {
        Boolean tutEnableStringParameter = getBooleanValue("tutEnableStringParameter");
        if (tutEnableStringParameter == null) {
            tutEnableStringParameter = false;
        }
        return tutEnableStringParameter;
    }

    final boolean isSessionTagEnabled() {
        Boolean tutEnableSessionTag = getBooleanValue("tutEnableSessionTag");
        if (tutEnableSessionTag == null) {
            tutEnableSessionTag = true;
        }
        return tutEnableSessionTag;
    }

    final boolean isAuthRequired() {
        Boolean tutRequiresAuth = getBooleanValue("tutRequiresAuth");
        if (tutRequiresAuth == null) {
            tutRequiresAuth = true;
        }
        return tutRequiresAuth;
    }

    final ArrayList<Double[]> getOptionalDataLocationFilter() {
        ArrayList<Double[]> filter = cachedOptionalLocationFilter;
        try {
            String filterStr = getStringValue("tutOptionalDataLocationFilter");
            if (filterStr == null) {
                return filter;
            }
            if (filterStr.equals("")) {
                return filter;
            }
            JSONArray array = new JSONArray(filterStr);
            if (array.isNull(0) || array.length() == 0) {
                return filter;
            }
            filter = UtilityFunctions.parseLocationFilters(array);
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.highCode, "TUDSCConfiguration", "Error getting optional data Location Filter.", e);
        }
        return filter;
    }

    final ArrayList<Double[]> getCollectionLocationFilter() {
        ArrayList<Double[]> filter = cachedCollectionLocationFilter;
        try {
            String filterStr = getStringValue("tutEnableCollectionLocationFilter");
            if (filterStr == null) {
                return filter;
            }
            if (filterStr.equals("")) {
                return filter;
            }
            JSONArray array = new JSONArray(filterStr);
            if (array.isNull(0) || array.length() == 0) {
                return filter;
            }
            filter = UtilityFunctions.parseLocationFilters(array);
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.highCode, "TUDSCConfiguration", "Error getting location filter for data collection.", e);
        }
        return filter;
    }

    final int getConnectionChangeReportingWiFiDelta() {
        int tutConnectionChangeReportingWiFiDelta = getIntValue("tutConnectionChangeReportingWiFiDelta");
        if (tutConnectionChangeReportingWiFiDelta == Integer.MIN_VALUE) {
            tutConnectionChangeReportingWiFiDelta = 0;
        }
        return tutConnectionChangeReportingWiFiDelta * 1000;
    }

    final int getForegroundConnectionChangeReportingWiFiDelta() {
        int rawFGWiFiDelta = getForegroundIntValue("tutConnectionChangeReportingWiFiDelta");
        if (rawFGWiFiDelta == Integer.MIN_VALUE) {
            rawFGWiFiDelta = 0;
        }
        return rawFGWiFiDelta * 1000;
    }

    final int getConnectionChangeReportingCellDelta() {
        int tutConnectionChangeReportingCellDelta = getIntValue("tutConnectionChangeReportingCellDelta");
        if (tutConnectionChangeReportingCellDelta == Integer.MIN_VALUE) {
            tutConnectionChangeReportingCellDelta = 0;
        }
        return tutConnectionChangeReportingCellDelta * 1000;
    }

    final int getForegroundConnectionChangeReportingCellDelta() {
        int cellDelta = getForegroundIntValue("tutConnectionChangeReportingCellDelta");
        if (cellDelta == Integer.MIN_VALUE) {
            cellDelta = 0;
        }
        return cellDelta * 1000;
    }

    final int getLocationDecimalPrecision() {
        return getIntValue("tutLocationDecimalPrecision");
    }

    final boolean isInternalAddressForWifiTracerouteEnabled() {
        Boolean tutEnableInternalAddressForWifiTraceroute = getBooleanValue("tutEnableInternalAddressForWifiTraceroute");
        if (tutEnableInternalAddressForWifiTraceroute == null) return false;
        return tutEnableInternalAddressForWifiTraceroute;
    }

    final boolean isInternalAddressForCellularTracerouteEnabled() {
        Boolean tutEnableInternalAddressForCellularTraceroute = getBooleanValue("tutEnableInternalAddressForCellularTraceroute");
        if (tutEnableInternalAddressForCellularTraceroute == null) return false;
        return tutEnableInternalAddressForCellularTraceroute;
    }

    final long getFloorInstallInSeconds() {
        long tutFloorInstallInSeconds = getLongValue("tutFloorInstallInSeconds");
        if (tutFloorInstallInSeconds == Long.MIN_VALUE) {
            tutFloorInstallInSeconds = 0;
        }
        return tutFloorInstallInSeconds;
    }

    final long getValidTimeTolerance() {
        long tutValidTimeTolerance = getLongValue("tutValidTimeTolerance");
        if (tutValidTimeTolerance == Long.MIN_VALUE) {
            tutValidTimeTolerance = 86400;
        }
        return tutValidTimeTolerance;
    }
}
