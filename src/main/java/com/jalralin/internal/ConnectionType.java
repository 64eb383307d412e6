package com.jalralin.internal;

/**
 * The kind of the active data connection in a RadioInfo.
 */
public enum ConnectionType {
    Unknown,
    Mobile,
    WiFi,
    Ethernet,
    Bluetooth,
    None
}
