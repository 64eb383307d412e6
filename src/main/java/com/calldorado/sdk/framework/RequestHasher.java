package com.calldorado.sdk.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * SHA-256 hashes, as lower-case hex, of uploaded files and strings: duplicate-export detection
 * and the "hash" field of the multipart uploads.
 */
final class RequestHasher {

    private RequestHasher() {
    }

    /**
     * Hash of the file's hash followed by the deployment key and the device id.
     */
    static String computeHash(File file, String deploymentKey, String deviceId) {
        return hash((hash(file) + deploymentKey + deviceId).getBytes());
    }

    static String hash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.lowCode, "TURequestHasher", "Could not hash file", e);
            return SdkConfig.getLowSentinelString();
        }
    }

    static String hash(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.lowCode, "TURequestHasher", "Could not hash data", e);
            return SdkConfig.getLowSentinelString();
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format(Locale.ENGLISH, "%02x", b));
        }
        return hex.toString();
    }
}
