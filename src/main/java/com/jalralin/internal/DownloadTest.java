package com.jalralin.internal;

/**
 * The download stage of a speed test; throughput in kbit/s.
 */
public class DownloadTest extends SpeedtestStageResult {
    public double MinValue;
    public double MaxValue;
    public double AvgValue;
    public double MedValue;
    public double[] MeasurementPointsDownload = new double[0];
}
