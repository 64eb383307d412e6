package com.jalralin.internal;

/**
 * The last step a speed test reached, stored in SpeedtestResult.SpeedtestEndState.
 */
public enum TestEndState {
    ConnectingToControlServer,
    LatencyTestStart,
    LatencyTestEnd,
    DownloadTestStart,
    DownloadTestEnd,
    UploadTestStart,
    UploadTestEnd
}
