package com.jalralin.internal;

/**
 * The upload stage of a speed test; throughput in kbit/s.
 */
public class UploadTest extends SpeedtestStageResult {
    public double MinValue;
    public double MaxValue;
    public double AvgValue;
    public double MedValue;
    public double[] MeasurementPointsUpload = new double[0];
}
