package com.jalralin.internal;

/**
 * The radio and connection state at one moment (RadioController.getRadioInfo).
 */
public class RadioInfo {
    public ConnectionType ConnectionType = com.jalralin.internal.ConnectionType.Unknown;
    public String NetworkType = "";
    public String OperatorName = "";
    public String Mcc = "";
    public String Mnc = "";
    public boolean Roaming;
}
