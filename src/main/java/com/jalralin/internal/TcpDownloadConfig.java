package com.jalralin.internal;

/**
 * Settings of the multi-socket TCP download stage (durations in ms).
 */
class TcpDownloadConfig {
    int testSockets;
    long measureLength;
    long reportingInterval;
    ServerInfo server;
}
