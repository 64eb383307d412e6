package com.calldorado.sdk.framework;

/**
 * Fixed numbers and codes shared by the package.
 */
final class Constants
{
    /**
     * Base time unit in milliseconds; SdkConfig derives its retry and timeout delays from it.
     */
    static final int BASE_INTERVAL = 1000;
    /**
     * Size of the buffers used to copy streams and files.
     */
    static final int BUFFER_SIZE = 8192;
    /**
     * One kilobyte: database size limits are kept in kilobytes, so 64 blocks cap the hard limit.
     */
    static final long BLOCK_SIZE = 1024L;
    /**
     * One megabyte: memory and storage totals are rounded to 100 of these.
     */
    static final long BLOCK_UNIT = 1048576L;
    /**
     * MCC/MNC text Android gives for an unknown value (Integer.MAX_VALUE).
     */
    static final String UNKNOWN_CODE = String.valueOf(Integer.MAX_VALUE);
    /**
     * MCC/MNC text of a value that is absent.
     */
    static final String MISSING_CODE = "";

    private Constants() {
    }
}
