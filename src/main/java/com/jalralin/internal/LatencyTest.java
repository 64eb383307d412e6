package com.jalralin.internal;

/**
 * The latency stage of a speed test; round-trip times in ms.
 */
public class LatencyTest extends SpeedtestStageResult {
    public PingType PingType = com.jalralin.internal.PingType.TPing;
    public double Jitter;
    public int RttMin;
    public int RttMax;
    public int RttAvg;
    public int RttMed;
    public double[] MeasurementPointsLatency = new double[0];
}
