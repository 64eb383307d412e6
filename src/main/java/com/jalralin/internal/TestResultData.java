/*
 * Holds what StageTask.runStage records for one stage. captureInfo fills the start and end
 * snapshots, measure sets Server, IpVersion and Success, and finishValues derives the statistics
 * and RatShare fractions from MeasurementPoints. LatencyResultData, which finishValues casts to,
 * adds Jitter.
 */
package com.jalralin.internal;

/**
 * What one throughput stage measured (values in kbit/s), with the device state at its start and
 * end and the share of time spent on each radio technology (0..1).
 */
public class TestResultData extends ResultBase {
    public TimeInfo TimeInfoOnStart = new TimeInfo();
    public BatteryInfo BatteryInfoOnStart = new BatteryInfo();
    public LocationInfo LocationInfoOnStart = new LocationInfo();
    public MemoryInfo MemoryInfoOnStart = new MemoryInfo();
    public RadioInfo RadioInfoOnStart = new RadioInfo();
    public TrafficInfo TrafficInfoOnStart = new TrafficInfo();
    public WifiInfo WifiInfoOnStart = new WifiInfo();
    public TimeInfo TimeInfoOnEnd = new TimeInfo();
    public BatteryInfo BatteryInfoOnEnd = new BatteryInfo();
    public LocationInfo LocationInfoOnEnd = new LocationInfo();
    public MemoryInfo MemoryInfoOnEnd = new MemoryInfo();
    public RadioInfo RadioInfoOnEnd = new RadioInfo();
    public TrafficInfo TrafficInfoOnEnd = new TrafficInfo();
    public WifiInfo WifiInfoOnEnd = new WifiInfo();
    /**
     * Fractions of the radio samples. They sum to 1 once a sample exists and otherwise all stay 0.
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
    public MeasurementMode MeasurementType = MeasurementMode.HTTP;
    /**
     * These four stay 0 when MeasurementPoints is empty.
     */
    public double MinValue;
    public double MaxValue;
    public double AvgValue;
    public double MedValue;
    /**
     * Samples in measured order: kbit/s for throughput stages, ms for pings.
     */
    public double[] MeasurementPoints = new double[0];
    public boolean Success;

    public TestResultData(String serviceVersion, String id) {
        super(serviceVersion, id);
    }
}
