/*
 * Runs one speed-test stage off the caller's thread and fills a TestResultData with it. run hands
 * runStage to the shared executor. runStage creates the result, reports CONNECT, snapshots the
 * device, calls the subclass's measure, and derives min, max, average, median, latency jitter and
 * radio-technology shares from the samples. It then snapshots again and reports the end event.
 * Creating a task makes it the runner's testRunner. cancel only sets a flag that runStage checks
 * and that subclasses poll through isCancelled.
 */
package com.jalralin.internal;

import android.util.Log;

import com.jalralin.InsightCore;

import java.util.Arrays;

/**
 * Base of the stage tasks a SpeedtestRunner starts (ping, download, upload). A task becomes the
 * runner's testRunner when it is made, measures on the shared executor when run, and reports
 * CONNECT, RUN and then END, ERROR or ABORTED (after cancel) to the runner. getResult gives what it
 * measured until reset. The static methods log the start and end of a NetworkTest.
 */
abstract class StageTask implements Runnable {
    private static final String TAG = "TestEventLogger";

    final SpeedtestRunner runner;
    /**
     * Creation time in ms, sent with every report from this task.
     */
    private final long testId = System.currentTimeMillis();
    /**
     * volatile so that a cancel from another thread is seen by the executor thread reading it.
     */
    private volatile boolean cancelled;
    private TestResultData result;
    private long startTime;
    /**
     * One counter per radio-technology index. sampleRadio fills it through
     * RadioController.ratIndex, and finishValues reads it back through the RAT_ constants.
     */
    private final int[] ratSamples = new int[7];

    StageTask(SpeedtestRunner runner) {
        this.runner = runner;
        // Constructing a task replaces whatever task the runner held before.
        runner.testRunner = this;
    }

    static void logEvent(NetworkTest test, TestType type) {
        Log.d(TAG, "Test started: " + type + " " + test.getClass().getSimpleName());
    }

    static void logFinished(NetworkTest test) {
        Log.d(TAG, "Test finished: " + test.getClass().getSimpleName() + " " + test.testEndState);
    }

    ResultBase getResult() {
        return result;
    }

    /**
     * Leaves cancelled untouched, so a cancelled task stays cancelled after reset.
     */
    void reset() {
        result = null;
        Arrays.fill(ratSamples, 0);
    }

    void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final void run() {
        // Returns at once. getResult stays null until runStage has created the result on the
        // executor thread.
        ExecutorProvider.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                runStage();
            }
        });
    }

    private void runStage() {
        result = createResult();
        // elapsed, and so every report's time, counts from here.
        startTime = System.currentTimeMillis();
        report(TestEventType.CONNECT, 0f);
        captureInfo(true);
        TestEventType end;
        try {
            // A cancel that arrives before measuring skips measure and finishValues. End snapshots
            // are still taken and ABORTED is reported.
            if (cancelled) {
                end = TestEventType.ABORTED;
            } else {
                report(TestEventType.RUN, 0f);
                double[] points = measure();
                finishValues(points);
                // A cancel during measuring wins over the outcome. Otherwise the Success flag that
                // measure set picks END or ERROR.
                end = cancelled ? TestEventType.ABORTED : result.Success ? TestEventType.END : TestEventType.ERROR;
            }
        } catch (Exception e) {
            // An exception from measure or finishValues marks the result failed. Values written
            // before the throw remain.
            Log.w(TAG, "Stage failed", e);
            result.Success = false;
            end = TestEventType.ERROR;
        }
        // Runs on abort, error and success alike, before the final report with progress 1.
        captureInfo(false);
        report(end, 1f);
    }

    /**
     * The result object of this stage's kind, filled by runStage.
     */
    abstract TestResultData createResult();

    /**
     * Runs the measurement and returns one value per sample (ms for pings, kbit/s for throughput);
     * sets the result's Server, IpVersion and Success.
     */
    abstract double[] measure() throws Exception;

    TestResultData result() {
        return result;
    }

    long elapsed() {
        return System.currentTimeMillis() - startTime;
    }

    void report(TestEventType event, float progress) {
        runner.onStateChanged(event, new ProgressInfo(progress, elapsed()), testId);
    }

    /**
     * Counts the radio technology in use for the RatShare values; called once per sample.
     */
    void sampleRadio() {
        // Each call makes one query, so the counters add up to the number of samples taken.
        RadioInfo radioInfo = InsightCore.getRadioController().getRadioInfo();
        ratSamples[RadioController.ratIndex(radioInfo)]++;
    }

    private void captureInfo(boolean onStart) {
        // Radio and Wi-Fi are read once and stored in either the start or the end fields.
        RadioInfo radioInfo = InsightCore.getRadioController().getRadioInfo();
        WifiInfo wifiInfo = InsightCore.getWifiController().getWifiInfo();
        if (onStart) {
            result.TimeInfoOnStart = TimeInfoProvider.getTimeInfo();
            result.BatteryInfoOnStart = new BatteryInfoCollector(runner.context).getBatteryInfo();
            result.LocationInfoOnStart = new LocationCollector(runner.context).getLocationInfo();
            result.MemoryInfoOnStart = DeviceInfoCollector.getMemoryInfo(runner.context);
            result.RadioInfoOnStart = radioInfo;
            result.TrafficInfoOnStart = DeviceInfoCollector.getTrafficInfo();
            result.WifiInfoOnStart = wifiInfo;
        } else {
            result.TimeInfoOnEnd = TimeInfoProvider.getTimeInfo();
            result.BatteryInfoOnEnd = new BatteryInfoCollector(runner.context).getBatteryInfo();
            result.LocationInfoOnEnd = new LocationCollector(runner.context).getLocationInfo();
            result.MemoryInfoOnEnd = DeviceInfoCollector.getMemoryInfo(runner.context);
            result.RadioInfoOnEnd = radioInfo;
            result.TrafficInfoOnEnd = DeviceInfoCollector.getTrafficInfo();
            result.WifiInfoOnEnd = wifiInfo;
        }
    }

    private void finishValues(double[] points) {
        result.MeasurementPoints = points;
        if (points.length > 0) {
            // Only a copy is sorted, so MeasurementPoints and the jitter loop keep the measured
            // order.
            double[] sorted = points.clone();
            Arrays.sort(sorted);
            double sum = 0;
            for (double point : sorted) {
                sum += point;
            }
            result.MinValue = sorted[0];
            result.MaxValue = sorted[sorted.length - 1];
            result.AvgValue = sum / sorted.length;
            // Example: 10, 30, 20 sorts to 10, 20, 30, giving median 20. For 10, 20, 30, 40 it is
            // (20+30)/2 = 25. With no points, min, max, average and median stay 0.
            result.MedValue = sorted.length % 2 == 1 ? sorted[sorted.length / 2]
                    : (sorted[sorted.length / 2 - 1] + sorted[sorted.length / 2]) / 2;
        }
        // Jitter is the mean absolute step between consecutive samples: 10, 30, 20 gives (20+10)/2
        // = 15. It needs at least two points.
        if (result instanceof LatencyResultData && points.length > 1) {
            double jitter = 0;
            for (int i = 1; i < points.length; i++) {
                jitter += Math.abs(points[i] - points[i - 1]);
            }
            ((LatencyResultData) result).Jitter = jitter / (points.length - 1);
        }
        int total = 0;
        for (int count : ratSamples) {
            total += count;
        }
        // Example: 3 samples on 4G and 1 on Wi-Fi give RatShare4G 0.75 and RatShareWiFi 0.25. With
        // no samples, every share stays 0.
        if (total > 0) {
            result.RatShare2G = ratSamples[RadioController.RAT_2G] / (double) total;
            result.RatShare3G = ratSamples[RadioController.RAT_3G] / (double) total;
            result.RatShare4G = ratSamples[RadioController.RAT_4G] / (double) total;
            result.RatShare5GSA = ratSamples[RadioController.RAT_5G_SA] / (double) total;
            result.RatShare4G5G = ratSamples[RadioController.RAT_4G_5G] / (double) total;
            result.RatShareWiFi = ratSamples[RadioController.RAT_WIFI] / (double) total;
            result.RatShareUnknown = ratSamples[RadioController.RAT_UNKNOWN] / (double) total;
        }
    }
}
