package com.jalralin.internal;

/**
 * What the latency stage measured: round-trip times in ms (Min/Max/Avg/MedValue and one point per
 * ping) and the jitter (mean difference of consecutive round trips).
 */
public class LatencyResultData extends TestResultData {
    public double Jitter;

    public LatencyResultData(String serviceVersion, String id) {
        super(serviceVersion, id);
    }
}
