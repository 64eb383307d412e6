/*
 * PingTask calls onProgressTime after each ping with (i + 1) / count and the elapsed time, and
 * calls onEvent for each failed ping with code 0 and the ping index.
 */
package com.jalralin.internal;

/**
 * Receives what a running test stage reports.
 */
public interface ProgressListener {
    void onProgressTime(float progress, long time);

    void onPartialUpdate(float progress, long time);

    void onThroughput(float progress, int kbitsPerSec);

    void onStateChanged(TestEventType event, ProgressInfo progress, long testId);

    void onEvent(float progress, String message, int code, int eventIndex);
}
