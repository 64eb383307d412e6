/*
 * Holds one complete speed test: device snapshots from the start and end of the run, the three
 * stage results, the last step reached and any questionnaire answers. clone is the only behaviour.
 * It gives a copy with its own three stage objects, but every other snapshot object and the answer
 * array stay shared with the original.
 */
package com.jalralin.internal;

/**
 * The result of one SpeedtestRunner run: the device state at start and end and the three stages.
 */
public class SpeedtestResult extends ResultBase {
    public RadioInfo RadioInfoOnStart = new RadioInfo();
    public RadioInfo RadioInfoOnEnd = new RadioInfo();
    public WifiInfo WifiInfoOnStart = new WifiInfo();
    public WifiInfo WifiInfoOnEnd = new WifiInfo();
    public IspInfo IspInfo = new com.jalralin.internal.IspInfo();
    public TimeInfo TimeInfoOnStart = new TimeInfo();
    public TimeInfo TimeInfoOnEnd = new TimeInfo();
    public String TestTimestamp = "";
    public DeviceInfo DeviceInfo = new com.jalralin.internal.DeviceInfo();
    public StorageInfo StorageInfo = new com.jalralin.internal.StorageInfo();
    public BatteryInfo BatteryInfoOnStart = new BatteryInfo();
    public BatteryInfo BatteryInfoOnEnd = new BatteryInfo();
    public MemoryInfo MemoryInfoOnStart = new MemoryInfo();
    public MemoryInfo MemoryInfoOnEnd = new MemoryInfo();
    public TrafficInfo TrafficInfoOnStart = new TrafficInfo();
    public TrafficInfo TrafficInfoOnEnd = new TrafficInfo();
    public LocationInfo LocationInfoOnStart = new LocationInfo();
    public LocationInfo LocationInfoOnEnd = new LocationInfo();
    public LatencyTest LatencyTest = new com.jalralin.internal.LatencyTest();
    public DownloadTest DownloadTest = new com.jalralin.internal.DownloadTest();
    public UploadTest UploadTest = new com.jalralin.internal.UploadTest();
    /**
     * Starts at the first TestEndState, so a result that never reached a stage keeps this value.
     */
    public TestEndState SpeedtestEndState = TestEndState.ConnectingToControlServer;
    public QuestionAnswer[] QuestionAnswerList = new QuestionAnswer[0];
    public String QuestionnaireName = "";

    /**
     * configKey becomes ResultBase.Version and id becomes GUID.
     */
    public SpeedtestResult(String configKey, String id) {
        super(configKey, id);
    }

    /**
     * The stages are copied too, so a copy handed out is not changed by a running test.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so until the lines below replace them, copy and
        // original point at the same stage objects.
        SpeedtestResult copy = (SpeedtestResult) super.clone();
        // Each stage copy is itself shallow, because SpeedtestStageResult.clone only calls
        // Object.clone; its snapshot objects and arrays stay shared with the running test.
        copy.LatencyTest = (LatencyTest) LatencyTest.clone();
        copy.DownloadTest = (DownloadTest) DownloadTest.clone();
        copy.UploadTest = (UploadTest) UploadTest.clone();
        return copy;
    }
}
