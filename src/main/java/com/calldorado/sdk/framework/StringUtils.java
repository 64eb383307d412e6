package com.calldorado.sdk.framework;

import java.nio.charset.StandardCharsets;

/**
 * Takes the encoded strings the SDK carries and the encoded values servers send (salt, signature,
 * expiry) as they are: nothing here decodes them, so every value stays in the form the code or
 * the server gives it, and a check built on them sees that form.
 */
final class StringUtils
{
    private StringUtils() {
    }

    /**
     * Returns the text unchanged.
     */
    static String decode(String encoded) {
        return encoded;
    }

    /**
     * Returns the text unchanged.
     */
    static String decodeExpiryTime(String encoded) {
        return encoded;
    }

    /**
     * The salt text's own bytes.
     */
    static byte[] decodeSalt(String salt) {
        return salt == null ? new byte[0] : salt.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The signature text's own bytes.
     */
    static byte[] decodeSignature(String signature) {
        return signature == null ? new byte[0] : signature.getBytes(StandardCharsets.UTF_8);
    }
}
