/*
 * Describes one entry of throttling-detection history: a timestamp, a download throughput, a sum
 * of transceived bytes, a count of active days and a comparison status code.
 * NetworkSnapshot.setThrottlingDetectionHistory takes a list of these entries and stores a string
 * built from it, and toString renders one entry as a bracketed, comma-separated list.
 */
package com.calldorado.sdk.framework;

import java.util.Locale;

// Throttling Detection Historical entry data model
final class ThrottlingHistoricalEntry
{
    /**
     * The timestamp, throughput and byte-sum fields have setters, while the active-day count and
     * the compare status are set only in the constructor.
     */
    private long timestamp;
    private double downloadThroughput;
    private long transceivedBytesSum;
    private int numberOfActiveDays;
    private int dlToUlCompareStatus;


    ThrottlingHistoricalEntry(long timestamp, double downloadThroughput, long transceivedBytesSum, int numberOfActiveDays,
            int dlToUlCompareStatus)
    {
        this.timestamp = timestamp;
        this.downloadThroughput = downloadThroughput;
        this.transceivedBytesSum = transceivedBytesSum;
        this.numberOfActiveDays = numberOfActiveDays;
        this.dlToUlCompareStatus = dlToUlCompareStatus;

    }

    final long getTimestamp()
    {
        return timestamp;
    }

    final void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    final double getDownloadThroughput()
    {
        return downloadThroughput;
    }

    final long getTransceivedBytesSum()
    {
        return transceivedBytesSum;
    }

    final int getNumberOfActiveDays()
    {
        return numberOfActiveDays;
    }

    final int getDlToUlCompareStatus()
    {
        return dlToUlCompareStatus;
    }


    final void setDownloadThroughput(double downloadThroughput)
    {
        this.downloadThroughput = downloadThroughput;
    }

    final void setTransceivedBytesSum(long transceivedBytesSum)
    {
        this.transceivedBytesSum = transceivedBytesSum;
    }

    @Override
    public final String toString() {
        // Locale.ENGLISH keeps the digits in a fixed format on every device locale, and %.0f
        // rounds the throughput to a whole number. For example, timestamp 1000, throughput 12.6,
        // 500 bytes, 3 days and status 1 give "[1000,13,500,3,1]".
        return String.format(Locale.ENGLISH, "[%d,%.0f,%d,%d,%d]", timestamp, downloadThroughput,
                transceivedBytesSum, numberOfActiveDays, dlToUlCompareStatus);

    }
}
