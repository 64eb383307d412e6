package com.jalralin.internal;

/**
 * A moment in time: milliseconds, the formatted local time and the UTC offset in minutes.
 */
public class TimeInfo {
    public long TimestampMillis;
    public String TimestampTableau = "";
    public int TimezoneOffset;
}
