package com.jalralin.internal;

/**
 * The ping method of a latency test: TCP connect time or ICMP echo.
 */
public enum PingType {
    TPing,
    ICMP
}
