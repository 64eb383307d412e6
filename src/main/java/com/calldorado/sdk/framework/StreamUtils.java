package com.calldorado.sdk.framework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class StreamUtils {
    private final static int bufferSize = Constants.BUFFER_SIZE;

    /**
     * Null or empty input gives "" rather than a sentinel. Only a decoding failure yields the low
     * sentinel string, after a warning is logged.
     */
    protected static String bytesToString(byte[] toConvert) {
        String res;
        if(toConvert != null && toConvert.length != 0){
            try{
                res = new String(toConvert, "UTF-8");
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.highCode, "TUStandardByteProcessing", e.getMessage(), e);
                res = SdkConfig.getLowSentinelString();
            }
        } else {
            res = "";
        }
        return res;
    }

    /**
     * Read the bytes from an input stream up to a maximum
     *
     * @param inputStream the {@link InputStream}
     * @param length      maximum number of bytes to be read or -1 for all
     * @return the read bytes
     * @throws IOException if reading from the stream fails
     */
    protected static byte[] readStream(final InputStream inputStream, final int length) throws IOException {
        // Returns before touching the stream, so no byte is consumed.
        if (length == 0) {
            return new byte[0];
        }

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bufferSize);

        int count = 0;
        int readBytesCount = 0;

        // With -1 the short-circuit skips the counter, so reading runs until end of stream.
        while ((length == -1 || readBytesCount++ < length) && (count = inputStream.read()) != -1) {
            outputStream.write(
                    (byte)count);
        }

        return outputStream.toByteArray();
    }



}
