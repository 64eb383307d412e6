package com.jalralin.internal;

/**
 * The test servers of one stage: host names, "host:port" entries or, for file transfers, URLs.
 */
public class ServerInfo {
    public String[] ips = new String[0];
}
