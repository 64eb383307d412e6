package com.calldorado.sdk.framework;

/**
 * The kinds of test whose last run time NetworkFilter keeps to space them out.
 */
enum TestType
{
    SR_DELTA,
    TP_DELTA,
    VIDEO_DELTA,
    VIDEO_CONNECTION_DELTA,
    QOS_CONNECTION_DELTA,
    PASSIVE_DELTA
}
