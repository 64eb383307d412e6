package com.jalralin.internal;

/**
 * The states of a speed test run as handed to SpeedtestListener.onTestStateChanged.
 */
public enum TestState {
    PING_INIT,
    PING_RUN,
    PING_END,
    DOWN_INIT,
    DOWN_RUN,
    DOWN_END,
    UP_INIT,
    UP_RUN,
    UP_END,
    FINISH,
    ABORTED,
    ERROR
}
