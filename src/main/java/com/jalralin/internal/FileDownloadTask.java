package com.jalralin.internal;

/**
 * The HTTP file download over one connection stage.
 */
class FileDownloadTask extends ThroughputTask {

    FileDownloadTask(SpeedtestRunner runner, FileDownloadConfig config) {
        super(runner, false, 1, config.testDuration, config.reportingInterval, config.server);
    }
}
