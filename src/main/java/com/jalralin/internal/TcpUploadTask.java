package com.jalralin.internal;

/**
 * The multi-socket TCP (HTTP) upload stage.
 */
class TcpUploadTask extends ThroughputTask {

    TcpUploadTask(SpeedtestRunner runner, TcpUploadConfig config) {
        super(runner, true, config.testSockets, config.measureLength, config.reportingInterval, config.server);
    }
}
