package com.jalralin.internal;

/**
 * Settings of the HTTP file download stage (durations in ms; server.ips holds URLs).
 */
class FileDownloadConfig {
    long testDuration;
    long reportingInterval;
    ServerInfo server;
}
