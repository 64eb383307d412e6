/*
 * Holds one video test's result as public fields that ObjectWriter writes by name. Every object
 * and array field starts as an empty instance and every string as empty, so a field nobody sets is
 * written as an empty value rather than null.
 */
package com.jalralin.internal;

import java.util.List;

/**
 * The result of a NetworkTest (video test): device state at start and end, the traffic it caused,
 * the pings made meanwhile and the videos played.
 */
public class NetworkTestResult extends ResultBase {
    public RadioInfo RadioInfoOnStart = new RadioInfo();
    public RadioInfo RadioInfoOnEnd = new RadioInfo();
    public WifiInfo WifiInfoOnStart = new WifiInfo();
    public WifiInfo WifiInfoOnEnd = new WifiInfo();
    public CellInfo CellInfoOnEnd = new CellInfo();
    public BatteryInfo BatteryInfoOnEnd = new BatteryInfo();
    public LocationInfo LocationInfoOnEnd = new LocationInfo();
    public IspInfo IspInfo = new com.jalralin.internal.IspInfo();
    public long RequestTotalRxBytes;
    public long RequestTotalTxBytes;
    public int TotalDroppedFrames;
    public LatencyResultData[] Pings = new LatencyResultData[0];
    public VideoInfo[] YoutubeVideoInfo = new VideoInfo[0];
    public String Meta = "";
    public String CampaignId = "";
    public String SequenceID = "";
    public String CustomerID = "";
    public String TestEndState = "";
    public String TestsInProgress = "";

    /**
     * NetworkTest.prepare passes the config key and the GUID here, and both go straight on to
     * ResultBase.
     */
    public NetworkTestResult(String serviceVersion, String id) {
        super(serviceVersion, id);
    }

    /**
     * Copies the list into a new array in list order. An empty list gives an empty array, and a
     * null list throws NullPointerException.
     */
    public void setPings(List<LatencyResultData> pings) {
        Pings = pings.toArray(new LatencyResultData[0]);
    }
}
