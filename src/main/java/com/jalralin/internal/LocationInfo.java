package com.jalralin.internal;

/**
 * The last known location; Valid is false when none was available.
 */
public class LocationInfo {
    public boolean Valid;
    public double Latitude;
    public double Longitude;
    public double Altitude;
    public float Accuracy;
    public String Provider = "";
    public long Age = -1;
}
