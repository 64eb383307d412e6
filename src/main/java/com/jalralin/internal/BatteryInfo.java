package com.jalralin.internal;

/**
 * The battery state: level in percent (-1 unknown), charging and plug type.
 */
public class BatteryInfo {
    public int Level = -1;
    public boolean Charging;
    public int Plugged;
    public int Temperature;
}
