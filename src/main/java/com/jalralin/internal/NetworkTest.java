package com.jalralin.internal;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;

import com.jalralin.InsightCore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of a network test run by TestStarter and ended by TestFinisher (video test, TestType.YT).
 * prepare takes the start state (traffic baseline, radio, Wi-Fi, ISP); a subclass runs the test in
 * startTest and hands it to a TestFinisher when done. Callbacks run on the main thread.
 */
abstract class NetworkTest {
    static final String TAG = "NetworkTest";

    final Context context;
    final Handler handler;
    final LocationCollector locationProvider;
    NetworkTestResult result;
    TestCallback callback;
    TestProgress.Phase phase = TestProgress.Phase.Start;
    final int uid = Process.myUid();
    long rxBytesStart;
    long txBytesStart;
    int droppedFrames;
    final Map<String, LatencyResultData> pings = new LinkedHashMap<String, LatencyResultData>();
    final SparseArray<VideoInfo> youtubeVideos = new SparseArray<VideoInfo>();
    final Map<String, String> testsInProgress = new LinkedHashMap<String, String>();
    String meta = "";
    String campaignId = "";
    String sequenceId = "";
    String customerId = "";
    String testEndState = "";
    boolean ispLookupNeeded = true;

    NetworkTest(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.locationProvider = new LocationCollector(context);
    }

    /**
     * Starts the test: target and the two values are test specific, duration in ms.
     */
    abstract void startTest(String target, int primaryValue, int secondaryValue, ServerInfo server, long duration, TestCallback callback, TestRequest request);

    /**
     * Makes a fresh result and takes the start state.
     */
    void prepare() {
        result = new NetworkTestResult(InsightCore.getInsightConfig().getConfigKey(), InsightCore.getGUID());
        rxBytesStart = TrafficStats.getUidRxBytes(uid);
        txBytesStart = TrafficStats.getUidTxBytes(uid);
        result.RadioInfoOnStart = InsightCore.getRadioController().getRadioInfo();
        result.WifiInfoOnStart = InsightCore.getWifiController().getWifiInfo();
        if (ispLookupNeeded) {
            result.IspInfo = IspInfoLookup.getInstance(context).lookup(result.RadioInfoOnStart, result.WifiInfoOnStart,
                    IspInfoLookup.isMobileConnection(result.RadioInfoOnStart.ConnectionType));
        }
        setStage(TestProgress.Phase.Run, null);
    }

    void logMessage(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Called by TestFinisher once the result is complete.
     */
    void onFinished() {
        testsInProgress.clear();
    }

    /**
     * Drops what the test collected; the result keeps its copies.
     */
    void release() {
        pings.clear();
        youtubeVideos.clear();
    }

    void setStage(TestProgress.Phase phase, String detail) {
        this.phase = phase;
        if (detail != null) {
            logMessage(TAG, phase + ": " + detail);
        }
    }
}
