/*
 * Fills a NetworkTest's result with end-of-test snapshots (cell, battery, Wi-Fi, radio, location),
 * per-uid traffic deltas and the data collected during the test, then finishes the test and posts
 * an end callback to its handler. It runs as a Runnable and writes straight into the shared test
 * and result fields. The callback is posted only after the result is filled in and, when
 * requested, after the test is released.
 */
package com.jalralin.internal;

import android.net.TrafficStats;

import com.jalralin.InsightCore;

import java.util.ArrayList;
import java.util.List;

class TestFinisher implements Runnable {
    final boolean releaseOnEnd;
    final NetworkTest test;

    TestFinisher(NetworkTest networkTest, boolean releaseOnEnd) {
        this.test = networkTest;
        this.releaseOnEnd = releaseOnEnd;
    }

    @Override
    public void run() {
        this.test.result.CellInfoOnEnd = InsightCore.getRadioController().getCellInfo();
        // Battery info is skipped when the test has no context, so BatteryInfoOnEnd keeps whatever
        // value it already had.
        if (this.test.context != null) {
            this.test.result.BatteryInfoOnEnd = new BatteryInfoCollector(this.test.context).getBatteryInfo();
        }
        this.test.result.WifiInfoOnEnd = InsightCore.getWifiController().getWifiInfo();
        this.test.result.RadioInfoOnEnd = InsightCore.getRadioController().getRadioInfo();
        long uidRxBytes = TrafficStats.getUidRxBytes(this.test.uid);
        long uidTxBytes = TrafficStats.getUidTxBytes(this.test.uid);
        // Traffic counters are cumulative for the uid, so subtracting the values captured at start
        // gives this test's bytes; for example, 5,000 now minus 1,200 at start records 3,800.
        this.test.result.RequestTotalRxBytes = uidRxBytes - this.test.rxBytesStart;
        this.test.result.RequestTotalTxBytes = uidTxBytes - this.test.txBytesStart;
        this.test.result.TotalDroppedFrames = this.test.droppedFrames;
        this.test.result.setPings(new ArrayList(this.test.pings.values()));
        List videoInfos = new ArrayList();
        // Entries are read by index through keyAt, so the resulting array follows the collection's
        // key order.
        for (int i = 0; i < this.test.youtubeVideos.size(); i++) {
            videoInfos.add(this.test.youtubeVideos.get(this.test.youtubeVideos.keyAt(i)));
        }
        this.test.result.YoutubeVideoInfo = (VideoInfo[]) videoInfos.toArray(new VideoInfo[0]);
        this.test.result.Meta = this.test.meta;
        this.test.result.CampaignId = this.test.campaignId;
        this.test.result.SequenceID = this.test.sequenceId;
        this.test.result.CustomerID = this.test.customerId;
        this.test.result.TestEndState = this.test.testEndState;
        this.test.result.TestsInProgress = ListJoiner.join(new ArrayList(this.test.testsInProgress.values()), ',', true);
        // The ISP lookup is repeated, using the start-of-test radio and Wi-Fi info, only when a
        // lookup is needed and the earlier one did not succeed.
        if (!(!this.test.ispLookupNeeded || this.test.result.IspInfo.SuccessfulIspLookup)) {
            this.test.result.IspInfo = IspInfoLookup.getInstance(this.test.context).lookup(this.test.result.RadioInfoOnStart, this.test.result.WifiInfoOnStart, false);
        }
        if (!InsightCore.getInsightConfig().skipLocationOnEnd()) {
            this.test.result.LocationInfoOnEnd = this.test.locationProvider.getLocationInfo();
        }
        this.test.logMessage(NetworkTest.TAG, "Result: " + ObjectSerializer.serialize(this.test.result));
        StageTask.logFinished(this.test);
        this.test.onFinished();
        // Release and the End stage are set before the end callback is posted, so the callback
        // runs against a finished test.
        if (this.releaseOnEnd) {
            this.test.release();
            this.test.setStage(TestProgress.Phase.End, null);
        }
        this.test.handler.post(new TestEndCallback(this));
    }
}
