package com.jalralin.internal;

/**
 * Internal storage in bytes.
 */
public class StorageInfo {
    public long InternalTotal;
    public long InternalFree;
}
