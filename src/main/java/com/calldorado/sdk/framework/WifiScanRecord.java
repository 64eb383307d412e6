package com.calldorado.sdk.framework;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import java.util.Locale;

final class WifiScanRecord {
    final static String tableName = DbTables.wifiVisibilityTableName;

    final static class EncodedInfo {
        private int id, extension;
        private String encodedBytes;

        EncodedInfo(int id, int extension, String encodedBytes) {
            this.id = id;
            this.extension = extension;
            // Values containing brackets or commas would break the "[id,ext,bytes]" format
            if (encodedBytes == null || encodedBytes.matches(".*[\\[,\\]].*")) {
                this.encodedBytes = SdkConfig.getLowSentinelString();
            } else {
                this.encodedBytes = encodedBytes;
            }
        }

        @Override
        @NonNull
        public final String toString() {
            return String.format(Locale.ENGLISH, "[%d,%d,%s]", id, extension, encodedBytes);
        }
    }

    /**
     * Creates the ContentValues containing the data for a row in the WiFi Scans
     * table.
     *
     * @param T_Stamp The timestamp of the record.
     * @param Wifi_BSSID The BSSID of the Wi-Fi network.
     * @param Wifi_SSID The SSID of the Wi-Fi network.
     * @param Wifi_RSSI The RSSI of the Wi-Fi network.
     * @param Wifi_Freq The Frequency of the Wi-Fi network.
     * @param Location The Location of the device.
     * @return ContentValues with data for this record.
     */
    final static ContentValues toContentValues(long T_Stamp, String Wifi_BSSID,
                                               String Wifi_SSID, int Wifi_RSSI, int Wifi_Freq, String Location,
                                               String capabilities, int locationAge, int locationUpToDate,
                                               int Wifi_ChannelWidth, int Wifi_Standard, String informationElements) {
        ContentValues cv = new ContentValues();
        cv.put("TIMESTAMP", T_Stamp);
        cv.put("BSSID", Wifi_BSSID);
        cv.put("SSID", Wifi_SSID);
        cv.put("RSSI", Wifi_RSSI);
        cv.put("FREQUENCY", Wifi_Freq);
        cv.put("LOCATION", Location);
        cv.put("CAPABILITIES", capabilities);
        cv.put("TWV1", locationAge);
        cv.put("TWV2", locationUpToDate);
        cv.put("TWV3", Wifi_ChannelWidth);
        cv.put("TWV4", Wifi_Standard);
        cv.put("TWV5", informationElements);
        return cv;
    }
}
