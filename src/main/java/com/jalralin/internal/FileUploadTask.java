package com.jalralin.internal;

/**
 * The HTTP file upload over one connection stage.
 */
class FileUploadTask extends ThroughputTask {

    FileUploadTask(SpeedtestRunner runner, FileUploadConfig config) {
        super(runner, true, 1, config.testDuration, config.reportingInterval, config.server);
    }
}
