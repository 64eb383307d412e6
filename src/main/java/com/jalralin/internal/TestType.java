package com.jalralin.internal;

/**
 * The kind of a stored test result: speed test or video (streaming) test.
 */
public enum TestType {
    ST,
    YT
}
