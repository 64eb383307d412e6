package com.jalralin.internal;

/**
 * Settings of the multi-socket TCP upload stage (durations in ms).
 */
class TcpUploadConfig {
    int testSockets;
    long measureLength;
    long reportingInterval;
    ServerInfo server;
}
