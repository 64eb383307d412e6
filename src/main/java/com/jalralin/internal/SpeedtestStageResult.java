/*
 * Holds the fields that stage classes such as UploadTest add to a SpeedtestResult: device
 * snapshots and timestamps at stage start and end, per-radio-technology shares, server, IP
 * version, measurement mode and success. clone is the only behaviour.
 */
package com.jalralin.internal;

/**
 * The part of a SpeedtestResult that every stage (latency, download, upload) fills the same way.
 */
public abstract class SpeedtestStageResult implements Cloneable {
    public TimeInfo TimeInfoOnStart = new TimeInfo();
    public String TimestampOnStart = "";
    public BatteryInfo BatteryInfoOnStart = new BatteryInfo();
    public LocationInfo LocationInfoOnStart = new LocationInfo();
    public MemoryInfo MemoryInfoOnStart = new MemoryInfo();
    public RadioInfo RadioInfoOnStart = new RadioInfo();
    public TrafficInfo TrafficInfoOnStart = new TrafficInfo();
    public WifiInfo WifiInfoOnStart = new WifiInfo();
    public TimeInfo TimeInfoOnEnd = new TimeInfo();
    public String TimestampOnEnd = "";
    public BatteryInfo BatteryInfoOnEnd = new BatteryInfo();
    public LocationInfo LocationInfoOnEnd = new LocationInfo();
    public MemoryInfo MemoryInfoOnEnd = new MemoryInfo();
    public RadioInfo RadioInfoOnEnd = new RadioInfo();
    public TrafficInfo TrafficInfoOnEnd = new TrafficInfo();
    public WifiInfo WifiInfoOnEnd = new WifiInfo();
    /**
     * The RatShare fields default to 0 until something fills them.
     */
    public double RatShare2G;
    public double RatShare3G;
    public double RatShare4G;
    public double RatShare5GSA;
    public double RatShare4G5G;
    public double RatShareWiFi;
    public double RatShareUnknown;
    public String Server = "";
    public String IpVersion = "";
    /**
     * Stays HTTP unless a stage sets another MeasurementMode.
     */
    public MeasurementMode MeasurementType = MeasurementMode.HTTP;
    public boolean Success;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy shares every snapshot object with the original. Changing a field inside
        // RadioInfoOnEnd through one is seen through the other; assigning a new object to a field
        // is not.
        return super.clone();
    }
}
