package com.calldorado.util;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 text for the server protocol: the "iv" and "req" form fields of a request, and the reply
 * the server puts between its body tags.
 */
public class Base64Util
{
    /**
     * The bytes as standard Base64 text, with padding and without line breaks.
     */
    public static String encodeBytes(byte[] source)
    {
        return Base64.getEncoder().encodeToString(source);
    }

    /**
     * The bytes that the Base64 text in source stands for.
     *
     * @throws IOException when source is not valid Base64
     */
    public static byte[] decode(byte[] source) throws IOException
    {
        try
        {
            return Base64.getDecoder().decode(source);
        } catch (IllegalArgumentException e)
        {
            throw new IOException("Bad Base64 input", e);
        }
    }
}
