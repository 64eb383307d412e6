package com.calldorado.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.core.AppLog;

/**
 * The encryption of the server protocol: AES-128 in CBC mode with PKCS#5 padding under the key
 * the SDK shares with its server.
 * A request carries a fresh 16-byte IV in its own form field ("iv") beside the ciphertext ("req").
 * A reply carries its IV in front of the ciphertext: the first 16 bytes are the IV, the rest is the
 * ciphertext, so a reply is decrypted on its own with {@link #decrypt(byte[])}.
 */
public class EncryptionUtil
{
    private static final String TAG = "EncryptionUtil";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecretKeySpec KEY =
            new SecretKeySpec("cdo-comm-key-128".getBytes(StandardCharsets.UTF_8), "AES");
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A new random IV for one request.
     */
    public static byte[] generateIv()
    {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        return iv;
    }

    /**
     * The plain bytes encrypted under the shared key and the given IV; null if the cipher fails.
     */
    public static byte[] encrypt(byte[] plain, byte[] iv)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            return cipher.doFinal(plain);
        } catch (GeneralSecurityException e)
        {
            AppLog.logError(TAG, "encrypt failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The UTF-8 text of the ciphertext decrypted with the given IV; null if it does not decrypt.
     */
    public static String decrypt(byte[] encrypted, byte[] iv)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(iv));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e)
        {
            AppLog.logError(TAG, "decrypt failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Decrypts a server reply: its first 16 bytes are the IV, the rest the ciphertext. Null if the
     * reply is too short or does not decrypt.
     */
    public static String decrypt(byte[] reply)
    {
        if (reply == null || reply.length <= IV_LENGTH)
        {
            AppLog.logError(TAG, "reply too short to decrypt");
            return null;
        }
        return decrypt(Arrays.copyOfRange(reply, IV_LENGTH, reply.length), Arrays.copyOf(reply, IV_LENGTH));
    }
}
