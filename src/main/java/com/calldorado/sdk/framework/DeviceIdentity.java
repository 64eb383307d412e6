/*
 * Reads and writes device identity values through PreferenceStore2: a stored device ID, a fresh
 * random hex ID, and a creation timestamp kept as a decimal string. Setters report a failed write
 * as false instead of throwing, and getters fall back to 0 or null.
 */
package com.calldorado.sdk.framework;

import android.content.Context;

import java.math.BigInteger;
import java.security.SecureRandom;

final class DeviceIdentity {

    protected static boolean setDeviceCreationDate(Context context, long creationDate) {
        boolean success = true;
        try {
            PreferenceStore2.putString(context, "DeviceCreationDate", String.valueOf(creationDate));
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    static long getDeviceCreationDate(Context context) {
        long day = 0L;
        String creationDate = null;
        try {
            creationDate = PreferenceStore2.getString3(context, "DeviceCreationDate");
            if (creationDate != null) {
                // A stored value that is not numeric throws NumberFormatException, which the catch
                // turns into 0; a null string also leaves the result at 0.
                day = Long.parseLong(creationDate);
            }
        } catch (Exception e) {
            day = 0L;
        }
        return day;
    }

    static long getCreationDateOrNow(Context context) {
        long day = 0L;
        try {
            DscConfiguration dscConfiguration = DscConfiguration.getInstance(context);
            // The method name aside, the value returned is DscConfiguration's UID refresh
            // frequency, and PreferenceStore2.getDayInMinutes() is used only when that lookup
            // throws.
            day = dscConfiguration.getUidRefreshFrequency();
        } catch (Exception e) {
            day = PreferenceStore2.getDayInMinutes();
        }
        return day;
    }

    static String generateDeviceId() {
        SecureRandom random = new SecureRandom();
        // 64 random bits formatted as 16 uppercase, zero-padded hex digits; for example, a value
        // of 0xAB gives 00000000000000AB.
        return String.format("%016X", new BigInteger(64, random));
    }

    static String getDeviceId(Context context) {
        String pushId = null;
        try {
            pushId = PreferenceStore2.getString3(context, "DeviceID");
        } catch (Exception e) {
            // If the read fails, the warning is logged and null is returned.
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceID", "Could not retrieve device ID from pref: " + e.getMessage(), e);
        }
        return pushId;
    }

    static boolean setDeviceId(Context context, String deviceId) {
        boolean success = true;
        try {
            PreferenceStore2.putString(context, "DeviceID", deviceId);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }
}
