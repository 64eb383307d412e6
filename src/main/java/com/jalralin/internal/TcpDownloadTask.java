package com.jalralin.internal;

/**
 * The multi-socket TCP (HTTP) download stage.
 */
class TcpDownloadTask extends ThroughputTask {

    TcpDownloadTask(SpeedtestRunner runner, TcpDownloadConfig config) {
        super(runner, false, config.testSockets, config.measureLength, config.reportingInterval, config.server);
    }
}
