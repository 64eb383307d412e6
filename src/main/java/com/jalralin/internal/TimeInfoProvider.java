/*
 * Builds a TimeInfo from a single currentTimeMillis reading, so all three fields describe the same
 * instant.
 */
package com.jalralin.internal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Takes the current time for results.
 */
class TimeInfoProvider {

    static TimeInfo getTimeInfo() {
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.TimestampMillis = System.currentTimeMillis();
        // Formatted in the default time zone. A new SimpleDateFormat per call avoids sharing that
        // non-thread-safe class across threads.
        timeInfo.TimestampTableau = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeInfo.TimestampMillis));
        // Offset in ms at that instant, daylight saving included, turned into minutes: 7,200,000
        // gives 120.
        timeInfo.TimezoneOffset = TimeZone.getDefault().getOffset(timeInfo.TimestampMillis) / 60000;
        return timeInfo;
    }
}
