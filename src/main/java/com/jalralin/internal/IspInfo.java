package com.jalralin.internal;

/**
 * The provider of the connection a test ran on (IspInfoLookup).
 */
public class IspInfo {
    public boolean SuccessfulIspLookup;
    public String IspName = "";
    public String Source = "";
}
