package com.calldorado.util.crypt;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.core.AppLog;

/**
 * Read access to a preference file whose entries are encrypted, as earlier SDK versions stored
 * their settings: each entry key is AES-encrypted under a zero IV (so a key always maps to the same
 * stored name), each value is the text of the value AES-encrypted under a random IV that is stored
 * in front of it; both are Base64 text. The AES-128 key is the SHA-256 of the password, cut to 16
 * bytes. The configs import these old values once (see PrefsMigration).
 */
public class SecurePreferences {
    private static final String TAG = "SecurePreferences";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final String UNSECURED_PREFS_NAME = "cdo_prefs_unsec";
    private static final String MIGRATION_KEY = "SECURE_PREFS_KEY_PLACEHOLDER";

    private final SharedPreferences prefs;
    private final SecretKeySpec key;

    public SecurePreferences(Context context, String password, String prefsName) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.key = deriveKey(password);
    }

    public String getString(String key, String defaultValue) {
        String value = readValue(key);
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = readValue(key);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String value = readValue(key);
        try {
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        String value = readValue(key);
        try {
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Turns the encrypted entries of the unsecured fallback file back into plain ones: each entry
     * whose name decrypts is written again under its plain name, as a boolean, int, long or string
     * as its text reads, and the encrypted entry is removed. Plain entries are left as they are.
     */
    public static void migrateFromSecPrefs(Context context) {
        SecurePreferences securePreferences = new SecurePreferences(context, MIGRATION_KEY, UNSECURED_PREFS_NAME);
        SharedPreferences.Editor editor = securePreferences.prefs.edit();
        int migrated = 0;
        for (Map.Entry<String, ?> entry : securePreferences.prefs.getAll().entrySet()) {
            if (!(entry.getValue() instanceof String)) {
                continue;
            }
            String plainKey = securePreferences.decryptKey(entry.getKey());
            String plainValue = plainKey == null ? null : securePreferences.decryptValue((String) entry.getValue());
            if (plainValue == null) {
                continue;
            }
            editor.remove(entry.getKey());
            if ("true".equals(plainValue) || "false".equals(plainValue)) {
                editor.putBoolean(plainKey, Boolean.parseBoolean(plainValue));
            } else {
                try {
                    long number = Long.parseLong(plainValue);
                    if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
                        editor.putInt(plainKey, (int) number);
                    } else {
                        editor.putLong(plainKey, number);
                    }
                } catch (NumberFormatException e) {
                    editor.putString(plainKey, plainValue);
                }
            }
            migrated++;
        }
        editor.apply();
        AppLog.logDebug(TAG, "migrateFromSecPrefs migrated " + migrated + " entries");
    }

    private String readValue(String key) {
        String stored = prefs.getString(encryptKey(key), null);
        return stored == null ? null : decryptValue(stored);
    }

    private String encryptKey(String plainKey) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[IV_LENGTH]));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plainKey.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            AppLog.logError(TAG, "encryptKey failed: " + e.getMessage());
            return plainKey;
        }
    }

    private String decryptKey(String storedKey) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[IV_LENGTH]));
            return new String(cipher.doFinal(Base64.getDecoder().decode(storedKey)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private String decryptValue(String storedValue) {
        try {
            byte[] data = Base64.getDecoder().decode(storedValue);
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(data, IV_LENGTH)));
            return new String(cipher.doFinal(Arrays.copyOfRange(data, IV_LENGTH, data.length)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static SecretKeySpec deriveKey(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
