package com.jalralin.internal;

/**
 * Settings of the latency stage: number of pings, pause between them (ms) and the servers.
 */
class PingConfig {
    int count;
    int sleep;
    ServerInfo server;
}
