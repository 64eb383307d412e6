package com.jalralin.internal;

/**
 * System memory in bytes.
 */
public class MemoryInfo {
    public long TotalMemory;
    public long AvailableMemory;
    public boolean LowMemory;
}
