package com.jalralin.internal;

/**
 * The device a result was measured on.
 */
public class DeviceInfo {
    public String Manufacturer = "";
    public String Model = "";
    public String OsVersion = "";
    public int SdkInt;
}
