package com.jalralin.internal;

/**
 * Settings of the HTTP file upload stage (durations in ms; server.ips holds URLs).
 */
class FileUploadConfig {
    long testDuration;
    long reportingInterval;
    ServerInfo server;
}
