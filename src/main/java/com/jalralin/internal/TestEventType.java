package com.jalralin.internal;

/**
 * The events a running test stage reports to its ProgressListener: connection set up, measuring,
 * finished, failed or cancelled.
 */
public enum TestEventType {
    CONNECT,
    RUN,
    END,
    ERROR,
    ABORTED
}
