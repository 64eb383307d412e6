/*
 * Derives a device identifier as the uppercase hexadecimal SHA-256 digest of the UTF-8 bytes of
 * client, package name and key, concatenated in that order.
 */
package com.calldorado.sdk.framework;

import java.nio.charset.Charset;
import java.security.MessageDigest;

final class DeviceIdEncryption {

    static String hashDeviceId(String client, String key, String packageName) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((client + packageName + key).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(2 * hash.length);
            for (byte b : hash) {
                // Each byte gives two hex digits, so the 32-byte digest yields a 64-character
                // string.
                sb.append(String.format("%02X", b));
            }
            String ret = sb.toString();
            SdkRegistry.log(LogLevel.DEBUG.lowCode, "TUEncryption", "hash (" + ret.length() + "): " + ret, null);
            return ret;
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TUEncryption", "Error creating device ID:" + e.getMessage(), e);
        }
        // Reached only after an exception, returning the SdkConfig sentinel instead of a hash.
        return SdkConfig.getLowSentinelString();
    }
}
