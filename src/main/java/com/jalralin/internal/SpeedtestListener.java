package com.jalralin.internal;

/**
 * Receives the state and results of a SpeedtestRunner run, on the main thread.
 */
public interface SpeedtestListener {
    void onTestStateChanged(TestState state);

    void onLatencyTestResult(LatencyTest latency);

    void onDownloadTestResult(DownloadTest download);

    void onUploadTestResult(UploadTest upload);

    void onProgressTime(float progress, long time);

    void onThroughput(float progress, int kbitsPerSec);
}
