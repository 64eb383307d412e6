package com.jalralin.internal;

/**
 * The three stages of a speed test; SpeedtestRunner routes stage events by the current one.
 */
enum TestStage {
    TEST_TCPPING,
    TEST_TCPDOWNLOAD,
    TEST_TCPUPLOAD
}
