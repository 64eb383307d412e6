package com.jalralin.internal;

/**
 * How a speed test stage measured: over HTTP, over raw TCP to port 20000, or by HTTP file
 * download/upload.
 */
public enum MeasurementMode {
    HTTP,
    TCP20000,
    HTTP_FILE_DOWNLOAD,
    HTTP_FILE_UPLOAD
}
