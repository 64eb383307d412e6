/*
 * Runs one network quality measurement as a fixed chain of ping, download and upload stages, and
 * gathers device, radio and network snapshots around it into a single SpeedtestResult. startTest
 * reads its settings from the global config, captures the start info and launches the ping stage.
 * Each stage task is built with this runner, and every onStateChanged call is routed by
 * currentTest to the matching stage handler. On a stage's END event, its handler copies the stage
 * result into result, resets testRunner and starts the next stage; upload END, ERROR and ABORTED
 * end the run. Every listener callback is posted to a Handler on the main looper, and the running
 * flag blocks a second start until a terminal event clears it.
 */
package com.jalralin.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.InsightSettings;
import com.jalralin.InsightCore;

import java.util.ArrayList;

public class SpeedtestRunner implements ProgressListener {

    public static final String TAG = "lb";

    private static final boolean DEBUG = false;
    private static final int MAX_ENTRIES = 80;

    /**
     * Holds the run in progress. It is replaced by a new SpeedtestResult at each startTest, so it
     * stays null until the first start, and a result from an earlier run is no longer updated.
     */
    SpeedtestResult result;
    private SpeedtestListener listener;
    Context context;
    private LocationCollector locationProvider;
    private BatteryInfoCollector batteryProvider;
    /**
     * Answers for the questionnaire: startTest replaces this with an empty list and saveResult
     * turns it into an array.
     */
    private ArrayList<QuestionAnswer> questionAnswers;
    private String questionnaireName;

    private InsightSettings insightSettings;
    private String configKey;
    /**
     * Stage runner that the stage handlers ask for the finished result and then reset, and that
     * stop cancels; stop does nothing while it is null.
     */
    StageTask testRunner;
    /**
     * Set by startTest and cleared only in the terminal branches of onPhaseEvent; while it is
     * true, further startTest calls return at once.
     */
    private boolean running;

    private int testSockets;
    private int pingCount;
    String pingHosts;
    private String downloadHosts;
    private String uploadHosts;

    private boolean icmpPing;
    private boolean fileDownload;
    private boolean fileUpload;
    private boolean questionnaireEnabled;

    /**
     * Host overrides from setTestServers. When non-null they replace the server built from the
     * config host lists, and nothing here clears them, so they apply to every later run.
     */
    private ServerInfo pingServer;
    private ServerInfo downloadServer;
    private ServerInfo uploadServer;

    private boolean legacyFlag;

    /**
     * The stage that incoming onStateChanged events are credited to; the ICMP ping and the file
     * transfer variants reuse the TCP stage constants.
     */
    private TestStage currentTest;
    /**
     * Length of the current stage, in the units of measureLength or testDuration, with stepCount
     * the number of reporting intervals in it; the ping builder raises both to at least 1.
     */
    private long totalDuration;
    private int stepCount;

    /**
     * Rejects a null listener with IllegalArgumentException. The config key is read once here and
     * reused for every result this runner creates.
     */
    public SpeedtestRunner(SpeedtestListener listener, Context context) {
        if (listener == null) {
            throw new IllegalArgumentException("ISpeedtestListener is NULL");
        } else {
            this.listener = listener;
        }

        this.context = context;
        this.configKey = InsightCore.getInsightConfig().getConfigKey();
        this.insightSettings = new InsightSettings(this.context);

        initComponents();
    }

    private void initComponents() {
        this.locationProvider = new LocationCollector(this.context);
        this.batteryProvider = new BatteryInfoCollector(this.context);
        this.questionAnswers = new ArrayList<QuestionAnswer>();
        // The handler is bound to the main looper, where all listener callbacks and the posted
        // stage tasks run.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Fills the run-level start snapshots. Radio and Wi-Fi info must be read first because the ISP
     * lookup takes them; the mobile flag comes from the ConnectionType of the start radio info.
     */
    private void captureStartInfo() {
        result.RadioInfoOnStart = InsightCore.getRadioController().getRadioInfo();
        result.WifiInfoOnStart = InsightCore.getWifiController().getWifiInfo();
        result.IspInfo = IspInfoLookup.getInstance(context).lookup(result.RadioInfoOnStart, result.WifiInfoOnStart, IspInfoLookup.isMobileConnection(result.RadioInfoOnStart.ConnectionType));
        result.TimeInfoOnStart = TimeInfoProvider.getTimeInfo();
        // TestTimestamp reuses the TimestampTableau of the start time info, so it always matches
        // TimeInfoOnStart.
        result.TestTimestamp = result.TimeInfoOnStart.TimestampTableau;
        result.DeviceInfo = DeviceInfoCollector.getDeviceInfo(context);
        result.StorageInfo = DeviceInfoCollector.getStorageInfo(context);
        result.BatteryInfoOnStart = batteryProvider.getBatteryInfo();
        result.MemoryInfoOnStart = DeviceInfoCollector.getMemoryInfo(context);
        result.TrafficInfoOnStart = DeviceInfoCollector.getTrafficInfo();
        result.LocationInfoOnStart = locationProvider.getLocationInfo();
    }

    /**
     * Records the end snapshots on a normal finish and on error; onPhaseEvent does not call it on
     * abort.
     */
    private void captureEndInfo() {
        result.TimeInfoOnEnd = TimeInfoProvider.getTimeInfo();
        result.BatteryInfoOnEnd = batteryProvider.getBatteryInfo();
        result.LocationInfoOnEnd = locationProvider.getLocationInfo();
        result.MemoryInfoOnEnd = DeviceInfoCollector.getMemoryInfo(context);
        result.RadioInfoOnEnd = InsightCore.getRadioController().getRadioInfo();
        result.TrafficInfoOnEnd = DeviceInfoCollector.getTrafficInfo();
        result.WifiInfoOnEnd = InsightCore.getWifiController().getWifiInfo();

        // update isp data with final results if it wasnt retrieved at the beginning.
        if (!result.IspInfo.SuccessfulIspLookup) {
            // The retry passes the start radio and Wi-Fi snapshots again, with the
            // mobile-connection argument fixed to false instead of derived from ConnectionType as
            // in captureStartInfo.
            result.IspInfo = IspInfoLookup.getInstance(context).lookup(result.RadioInfoOnStart, result.WifiInfoOnStart, false);
        }
    }

    private void resetQuestionAnswers() {
        questionAnswers = new ArrayList<QuestionAnswer>();
    }

    /**
     * ICMP pings the comma-separated pingHosts, 200 apart. TCP uses 50 and leaves the server as
     * PingConfig sets it. A ping override from setTestServers replaces the server in either case.
     */
    private PingConfig buildPingConfig() {
        PingConfig pingconfig = new PingConfig();
        pingconfig.count = pingCount;
        if (icmpPing) {
            pingconfig.sleep = 200;
            pingconfig.server = new ServerInfo();
            pingconfig.server.ips = pingHosts.split(",");
        } else {
            pingconfig.sleep = 50;
        }

        if (pingServer != null) {
            pingconfig.server = pingServer;
        }

        // Example: pingCount 10 gives totalDuration 10 * 200 = 2000 for ICMP or 10 * 50 = 500 for
        // TCP, and stepCount 10. A pingCount of 0 gives 0 for both, and the clamps raise each to
        // 1.
        this.totalDuration = pingconfig.count * pingconfig.sleep;
        if (this.totalDuration < 1) this.totalDuration = 1;
        this.stepCount = pingconfig.count;
        if (this.stepCount < 1) this.stepCount = 1;

        return pingconfig;
    }

    /**
     * Measures for 7000 over testSockets sockets, with a report every 200. The server stays as
     * TcpDownloadConfig sets it unless setTestServers supplied download hosts.
     */
    private TcpDownloadConfig buildTcpDownloadConfig() {
        TcpDownloadConfig downloadConfig = new TcpDownloadConfig();
        downloadConfig.testSockets = testSockets;
        downloadConfig.measureLength = 7000;
        downloadConfig.reportingInterval = 200;

        if (downloadServer != null) {
            downloadConfig.server = downloadServer;
        }

        return downloadConfig;
    }

    private FileDownloadConfig buildFileDownloadConfig() {
        FileDownloadConfig fileDown = new FileDownloadConfig();
        fileDown.testDuration = 7000;
        fileDown.reportingInterval = 200;
        fileDown.server = new ServerInfo();

        // The split config list is used only when there is no download override; with an override,
        // this ServerInfo is discarded.
        fileDown.server.ips = downloadHosts.split(",");
        if (downloadServer != null) {
            fileDown.server = downloadServer;
        }

        return fileDown;
    }

    /**
     * Same timing as the TCP download. The upload override, if any, replaces the config's default
     * server.
     */
    private TcpUploadConfig buildTcpUploadConfig() {
        TcpUploadConfig uploadConfig = new TcpUploadConfig();
        uploadConfig.testSockets = testSockets;
        uploadConfig.measureLength = 7000;
        uploadConfig.reportingInterval = 200;

        if (uploadServer != null) {
            uploadConfig.server = uploadServer;
        }

        return uploadConfig;
    }

    private FileUploadConfig buildFileUploadConfig() {
        FileUploadConfig config = new FileUploadConfig();
        config.testDuration = 7000;
        config.reportingInterval = 200;
        config.server = new ServerInfo();
        // As in the file download, the comma-split uploadHosts apply only when setTestServers gave
        // no upload hosts.
        config.server.ips = uploadHosts.split(",");
        if (uploadServer != null) {
            config.server = uploadServer;
        }

        return config;
    }

    /**
     * Both ping variants are tagged TEST_TCPPING so that onPhaseEvent sends their events to
     * onPingEvent. buildPingConfig runs inside the chosen branch and sets the duration and step
     * fields.
     */
    private void startPingTest() {
        this.currentTest = TestStage.TEST_TCPPING;

        if (icmpPing) {
            runIcmpPing(buildPingConfig());
        } else {
            runTcpPing(buildPingConfig());
        }
    }


    private void runTcpPing(final PingConfig pingConfig) {
        result.LatencyTest.PingType = PingType.TPing;

        // TCP ping is posted to the main handler without delay, so it starts once the code now
        // running on the main thread returns.
        mainHandler.post(new TcpPingTask(this, pingConfig));
    }

    private void runIcmpPing(final PingConfig pingConfig) {
        result.LatencyTest.PingType = PingType.ICMP;

        // ICMP ping runs on the shared executor instead of the main handler.
        ExecutorProvider.getInstance().getExecutor().execute(new IcmpPingTask(this, pingConfig));
    }

    private void startDownloadTest() {
        // Reached from onPingEvent on ping END. The stage is switched before the task is posted,
        // so the first download event already goes to onDownloadEvent.
        this.currentTest = TestStage.TEST_TCPDOWNLOAD;

        if (fileDownload) {
            startFileDownloadTest();
        } else {
            startTcpDownloadTest();
        }

    }

    private void startUploadTest() {
        // Reached from onDownloadEvent on download END; the same stage-before-task order holds.
        this.currentTest = TestStage.TEST_TCPUPLOAD;

        if (fileUpload) {
            startFileUploadTest();
        } else {
            startTcpUploadTest();
        }
    }

    private void startFileDownloadTest() {
        final FileDownloadConfig downloadConfig = buildFileDownloadConfig();
        this.totalDuration = downloadConfig.testDuration;
        // With testDuration 7000 and reportingInterval 200, integer division gives stepCount 35.
        this.stepCount = (int) (totalDuration / downloadConfig.reportingInterval);

        // The download task is posted with a 500 ms delay after the ping stage has ended.
        mainHandler.postDelayed(new FileDownloadTask(this, downloadConfig), 500);
    }

    private void startTcpDownloadTest() {
        final TcpDownloadConfig downloadConfig = buildTcpDownloadConfig();
        this.totalDuration = downloadConfig.measureLength;
        this.stepCount = (int) (totalDuration / downloadConfig.reportingInterval);

        mainHandler.postDelayed(new TcpDownloadTask(this, downloadConfig), 500);
    }

    private void startFileUploadTest() {
        final FileUploadConfig config = buildFileUploadConfig();
        this.totalDuration = config.testDuration;
        this.stepCount = (int) (totalDuration / config.reportingInterval);

        mainHandler.postDelayed(new FileUploadTask(this, config), 500);
    }

    private void startTcpUploadTest() {
        final TcpUploadConfig uploadConfig = buildTcpUploadConfig();
        this.totalDuration = uploadConfig.measureLength;
        this.stepCount = (int) (totalDuration / uploadConfig.reportingInterval);

        mainHandler.postDelayed(new TcpUploadTask(this, uploadConfig), 500);
    }

    /**
     * Stores the run only when the questionnaire flag given to startTest was true. With false, or
     * before any start, it returns without writing anything.
     */
    private void saveResult() {
        if (result == null || !questionnaireEnabled) {
            return;
        }

        // The array keeps the insertion order and 1-based indexes that addQuestionAnswer assigned.
        result.QuestionAnswerList = questionAnswers.toArray(new QuestionAnswer[questionAnswers.size()]);
        result.QuestionnaireName = ListJoiner.format(questionnaireName);

        // Written to the main database under TestType.ST, and also to the stats database when the
        // config enables it.
        InsightCore.getDatabaseHelper().insert(TestType.ST, result);

        if (InsightCore.getInsightConfig().isStatsDatabaseEnabled()) {
            InsightCore.getStatsDatabase().addEntry(result);
        }
    }

    Handler mainHandler;

    /**
     * First lets the stage handler copy results and perhaps start the next stage, then applies the
     * run-level endings. These checks use the test argument, taken before the handler ran, so a
     * ping END that already moved currentTest to download matches none of the branches below.
     */
    private void onPhaseEvent(final TestStage test, final TestEventType event) {

        if (test == TestStage.TEST_TCPPING) {
            onPingEvent(event);
        } else if (test == TestStage.TEST_TCPDOWNLOAD) {
            onDownloadEvent(event);
        } else if (test == TestStage.TEST_TCPUPLOAD) {
            onUploadEvent(event);
        }

        // Only upload END finishes the run; ping and download END are handled fully by their stage
        // handlers.
        if (test == TestStage.TEST_TCPUPLOAD && event == TestEventType.END) {
            // Upload is the last test, so capture the end info and store the result.
            captureEndInfo();
            saveResult();
            notifyState(TestState.FINISH);
            running = false;
            testRunner.reset();
        } else if (event == TestEventType.ABORTED) {
            notifyState(TestState.ABORTED);
            running = false;
            testRunner.reset();
        } else if (event == TestEventType.ERROR) {
            captureEndInfo();
            saveResult();
            notifyState(TestState.ERROR);
            running = false;
            testRunner.reset();
        }
    }

    /**
     * Ping marks LatencyTestStart on RUN, while download and upload mark their start state on
     * CONNECT. On END and ERROR the stage result goes into result.LatencyTest and to the listener;
     * only END goes on to download.
     */
    private void onPingEvent(TestEventType event) {
        if (event == TestEventType.CONNECT) {
            notifyState(TestState.PING_INIT);
        } else if (event == TestEventType.RUN) {
            result.SpeedtestEndState = TestEndState.LatencyTestStart;
            notifyState(TestState.PING_RUN);
        } else if (event == TestEventType.END || event == TestEventType.ERROR) {
            ResultBase stageResult = testRunner.getResult();
            // When the stage result is not a LatencyResultData, or is null, nothing is copied and
            // no latency result is sent, but END still moves on to download.
            if (stageResult instanceof LatencyResultData) {
                LatencyResultData pingResult = (LatencyResultData) stageResult;
                // If clone throws CloneNotSupportedException, the trace is printed and the stage's
                // own object is used instead.
                try {
                    pingResult = (LatencyResultData) pingResult.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // Move data to LatencyTest object
                LatencyTest latResult = result.LatencyTest;
                latResult.TimeInfoOnStart = pingResult.TimeInfoOnStart;
                // Dereferences the stage's start time info, and later its end time info, so both
                // must be set on the stage result.
                latResult.TimestampOnStart = latResult.TimeInfoOnStart.TimestampTableau;
                latResult.BatteryInfoOnStart = pingResult.BatteryInfoOnStart;
                latResult.LocationInfoOnStart = pingResult.LocationInfoOnStart;
                latResult.MemoryInfoOnStart = pingResult.MemoryInfoOnStart;
                latResult.RadioInfoOnStart = pingResult.RadioInfoOnStart;
                latResult.TrafficInfoOnStart = pingResult.TrafficInfoOnStart;
                latResult.WifiInfoOnStart = pingResult.WifiInfoOnStart;
                latResult.TimeInfoOnEnd = pingResult.TimeInfoOnEnd;
                latResult.TimestampOnEnd = latResult.TimeInfoOnEnd.TimestampTableau;
                latResult.BatteryInfoOnEnd = pingResult.BatteryInfoOnEnd;
                latResult.LocationInfoOnEnd = pingResult.LocationInfoOnEnd;
                latResult.MemoryInfoOnEnd = pingResult.MemoryInfoOnEnd;
                latResult.RadioInfoOnEnd = pingResult.RadioInfoOnEnd;
                latResult.TrafficInfoOnEnd = pingResult.TrafficInfoOnEnd;
                latResult.WifiInfoOnEnd = pingResult.WifiInfoOnEnd;
                latResult.RatShare2G = pingResult.RatShare2G;
                latResult.RatShare3G = pingResult.RatShare3G;
                latResult.RatShare4G = pingResult.RatShare4G;
                latResult.RatShare4G5G = pingResult.RatShare4G5G;
                latResult.RatShare5GSA = pingResult.RatShare5GSA;
                latResult.RatShareWiFi = pingResult.RatShareWiFi;
                latResult.RatShareUnknown = pingResult.RatShareUnknown;
                latResult.Server = pingResult.Server;
                latResult.IpVersion = pingResult.IpVersion;
                latResult.MeasurementType = pingResult.MeasurementType;
                latResult.Jitter = pingResult.Jitter;
                // Round-trip statistics go through MetricConverter.round, while Jitter is copied
                // as given.
                latResult.RttMin = MetricConverter.round(pingResult.MinValue);
                latResult.RttMax = MetricConverter.round(pingResult.MaxValue);
                latResult.RttAvg = MetricConverter.round(pingResult.AvgValue);
                latResult.RttMed = MetricConverter.round(pingResult.MedValue);
                latResult.MeasurementPointsLatency = pingResult.MeasurementPoints;
                latResult.Success = pingResult.Success;

                notifyLatencyResult(result.LatencyTest);
            }

            if (event == TestEventType.END) {
                notifyState(TestState.PING_END);

                result.SpeedtestEndState = TestEndState.LatencyTestEnd;
                // The stage runner is reset before the download stage is started.
                testRunner.reset();
                // Go to next test
                startDownloadTest();
            }
        }
    }

    private void onDownloadEvent(TestEventType event) {
        if (event == TestEventType.CONNECT) {
            result.SpeedtestEndState = TestEndState.DownloadTestStart;
            notifyState(TestState.DOWN_INIT);
        } else if (event == TestEventType.RUN) {
            notifyState(TestState.DOWN_RUN);
        } else if (event == TestEventType.END || event == TestEventType.ERROR) {
            ResultBase stageResult = testRunner.getResult();
            // Download expects TestResultData. The copy mirrors the ping one, but the four
            // statistics are copied without rounding.
            if (stageResult instanceof TestResultData) {
                TestResultData testResult = (TestResultData) stageResult;
                try {
                    // On CloneNotSupportedException the stage's own object is used.
                    testResult = (TestResultData) testResult.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // Move data to downloadtest
                DownloadTest downResult = result.DownloadTest;
                downResult.TimeInfoOnStart = testResult.TimeInfoOnStart;
                downResult.TimestampOnStart = downResult.TimeInfoOnStart.TimestampTableau;
                downResult.BatteryInfoOnStart = testResult.BatteryInfoOnStart;
                downResult.LocationInfoOnStart = testResult.LocationInfoOnStart;
                downResult.MemoryInfoOnStart = testResult.MemoryInfoOnStart;
                downResult.RadioInfoOnStart = testResult.RadioInfoOnStart;
                downResult.TrafficInfoOnStart = testResult.TrafficInfoOnStart;
                downResult.WifiInfoOnStart = testResult.WifiInfoOnStart;
                downResult.TimeInfoOnEnd = testResult.TimeInfoOnEnd;
                downResult.TimestampOnEnd = downResult.TimeInfoOnEnd.TimestampTableau;
                downResult.BatteryInfoOnEnd = testResult.BatteryInfoOnEnd;
                downResult.LocationInfoOnEnd = testResult.LocationInfoOnEnd;
                downResult.MemoryInfoOnEnd = testResult.MemoryInfoOnEnd;
                downResult.RadioInfoOnEnd = testResult.RadioInfoOnEnd;
                downResult.TrafficInfoOnEnd = testResult.TrafficInfoOnEnd;
                downResult.WifiInfoOnEnd = testResult.WifiInfoOnEnd;
                downResult.RatShare2G = testResult.RatShare2G;
                downResult.RatShare3G = testResult.RatShare3G;
                downResult.RatShare4G = testResult.RatShare4G;
                downResult.RatShare5GSA = testResult.RatShare5GSA;
                downResult.RatShare4G5G = testResult.RatShare4G5G;
                downResult.RatShareWiFi = testResult.RatShareWiFi;
                downResult.RatShareUnknown = testResult.RatShareUnknown;
                downResult.Server = testResult.Server;
                downResult.IpVersion = testResult.IpVersion;
                downResult.MeasurementType = testResult.MeasurementType;
                downResult.MinValue = testResult.MinValue;
                downResult.MaxValue = testResult.MaxValue;
                downResult.AvgValue = testResult.AvgValue;
                downResult.MedValue = testResult.MedValue;
                downResult.MeasurementPointsDownload = testResult.MeasurementPoints;
                downResult.Success = testResult.Success;

                notifyDownloadResult(result.DownloadTest);
            }

            if (event == TestEventType.END) {
                notifyState(TestState.DOWN_END);

                result.SpeedtestEndState = TestEndState.DownloadTestEnd;
                // Reset comes before startUploadTest, as in the ping handler.
                testRunner.reset();
                // Go to next test
                startUploadTest();
            }
        }
    }

    private void onUploadEvent(TestEventType event) {
        if (event == TestEventType.CONNECT) {
            result.SpeedtestEndState = TestEndState.UploadTestStart;
            notifyState(TestState.UP_INIT);
        } else if (event == TestEventType.RUN) {
            notifyState(TestState.UP_RUN);

        } else if (event == TestEventType.END || event == TestEventType.ERROR) {
            ResultBase stageResult = testRunner.getResult();
            // Upload also expects TestResultData; any other type skips the copy and the result
            // notification.
            if (stageResult instanceof TestResultData) {
                TestResultData testResult = (TestResultData) stageResult;
                try {
                    // On CloneNotSupportedException the stage's own object is used.
                    testResult = (TestResultData) testResult.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // Move data to UploadTest
                UploadTest upResult = result.UploadTest;
                upResult.TimeInfoOnStart = testResult.TimeInfoOnStart;
                upResult.TimestampOnStart = upResult.TimeInfoOnStart.TimestampTableau;
                upResult.BatteryInfoOnStart = testResult.BatteryInfoOnStart;
                upResult.LocationInfoOnStart = testResult.LocationInfoOnStart;
                upResult.MemoryInfoOnStart = testResult.MemoryInfoOnStart;
                upResult.RadioInfoOnStart = testResult.RadioInfoOnStart;
                upResult.TrafficInfoOnStart = testResult.TrafficInfoOnStart;
                upResult.WifiInfoOnStart = testResult.WifiInfoOnStart;
                upResult.TimeInfoOnEnd = testResult.TimeInfoOnEnd;
                upResult.TimestampOnEnd = upResult.TimeInfoOnEnd.TimestampTableau;
                upResult.BatteryInfoOnEnd = testResult.BatteryInfoOnEnd;
                upResult.LocationInfoOnEnd = testResult.LocationInfoOnEnd;
                upResult.MemoryInfoOnEnd = testResult.MemoryInfoOnEnd;
                upResult.RadioInfoOnEnd = testResult.RadioInfoOnEnd;
                upResult.TrafficInfoOnEnd = testResult.TrafficInfoOnEnd;
                upResult.WifiInfoOnEnd = testResult.WifiInfoOnEnd;
                upResult.RatShare2G = testResult.RatShare2G;
                upResult.RatShare3G = testResult.RatShare3G;
                upResult.RatShare4G = testResult.RatShare4G;
                upResult.RatShare5GSA = testResult.RatShare5GSA;
                upResult.RatShare4G5G = testResult.RatShare4G5G;
                upResult.RatShareWiFi = testResult.RatShareWiFi;
                upResult.RatShareUnknown = testResult.RatShareUnknown;
                upResult.Server = testResult.Server;
                upResult.IpVersion = testResult.IpVersion;
                upResult.MeasurementType = testResult.MeasurementType;
                upResult.MinValue = testResult.MinValue;
                upResult.MaxValue = testResult.MaxValue;
                upResult.AvgValue = testResult.AvgValue;
                upResult.MedValue = testResult.MedValue;
                upResult.MeasurementPointsUpload = testResult.MeasurementPoints;
                upResult.Success = testResult.Success;

                notifyUploadResult(result.UploadTest);
            }

            if (event == TestEventType.END) {
                notifyState(TestState.UP_END);

                result.SpeedtestEndState = TestEndState.UploadTestEnd;
                testRunner.reset();
                // onPhaseEvent then runs its upload END branch, which captures end info and calls
                // saveResult.
            }

        }
    }

    /**
     * Posts instead of calling directly, so the listener always runs on the main thread and gets
     * states in the order they were posted, even when this is called from another thread.
     */
    private void notifyState(final TestState state) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTestStateChanged(state);
                }
            });
        }

    }

    /**
     * The object posted is the LatencyTest held inside result, so the listener reads its fields
     * when the post runs.
     */
    private void notifyLatencyResult(final LatencyTest latency) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLatencyTestResult(latency);
                }
            });
        }

    }

    private void notifyDownloadResult(final DownloadTest download) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadTestResult(download);
                }
            });
        }

    }

    private void notifyUploadResult(final UploadTest upload) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadTestResult(upload);
                }
            });
        }

    }

    /**
     * @return a copy of the current speedtest result
     */
    public SpeedtestResult getResultCopy() {
        // Falls back to the live result if clone throws. Calling this before the first startTest
        // throws NullPointerException, because result is still null.
        try {
            return (SpeedtestResult) result.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <i>No need to call this method anymore</i>
     */
    @Deprecated
    public void legacyReset() {
    }

    /**
     * <i>No need to call this method anymore</i>
     */
    @Deprecated
    public void legacyStop() {
    }

    /**
     * The name persists across runs and is formatted through ListJoiner.format only when
     * saveResult runs.
     */
    public void setQuestionnaireName(String name) {
        this.questionnaireName = name;
    }

    public void addQuestionAnswer(String answerText) {
        // Indexes are 1-based: the first answer after startTest gets 1, the next 2. startTest
        // empties the list, so answers added before a run starts are dropped.
        int answerIndex = questionAnswers.size() + 1;
        questionAnswers.add(new QuestionAnswer(answerIndex, answerText));
    }


    /**
     * <i>No need to call this method anymore</i>
     */
    @Deprecated
    public void setLegacyFlag(boolean legacyFlag) {
        this.legacyFlag = legacyFlag;
    }

    /**
     * <i>No need to call this method anymore</i>
     */
    @Deprecated
    public boolean isLegacyFlag() {
        return this.legacyFlag;
    }

    /**
     * Use this method to start a network quality test.<br>
     * The following tests will be run: ping, download and upload
     */
    public void start() {
        // The three mode flags are read from the global config at each call, and start always
        // passes true for the questionnaire flag, so its runs are stored.
        boolean icmpPing = InsightCore.getInsightConfig().useIcmpPing();
        boolean httpDown = InsightCore.getInsightConfig().useFileDownload();
        boolean httpUp = InsightCore.getInsightConfig().useFileUpload();

        startTest(icmpPing, httpDown, httpUp, true);
    }

    /**
     * Use this method to start a network quality test with custom settings.<br>
     * The following tests will be run: ping, download and upload
     *
     * @param icmpPing     [<b>true</b>]: run a ping test using ICMP<br>
     *                     [<b>false</b>]: run a ping test using TCP
     * @param fileDownload [<b>true</b>]: use HTTP file downloads to measure download throughput<br>
     *                     [<b>false</b>]: use multi socket TCP to measure download throughput
     * @param fileUpload   [<b>true</b>]: use HTTP file uploads to measure upload throughput<br>
     *                     [<b>false</b>]: use multi socket TCP to measure upload throughput
     * @param questionnaire [<b>true</b>]: store the result together with the questionnaire answers
     */
    public void startTest(boolean icmpPing, boolean fileDownload, boolean fileUpload, boolean questionnaire) {
        // A call during an active run is silently ignored, new flags included.
        if (this.running) return;

        // Hosts, socket count and ping count are read again for each run, so config changes take
        // effect from the next start.
        this.testSockets = InsightCore.getInsightConfig().getTestSockets();
        this.pingHosts = InsightCore.getInsightConfig().getPingHosts();
        this.downloadHosts = InsightCore.getInsightConfig().getDownloadHosts();
        this.uploadHosts = InsightCore.getInsightConfig().getUploadHosts();
        this.pingCount = InsightCore.getInsightConfig().getPingCount();
        this.icmpPing = icmpPing;
        this.fileDownload = fileDownload;
        this.fileUpload = fileUpload;
        this.questionnaireEnabled = questionnaire;

        resetQuestionAnswers();

        this.running = true;
        // A fresh result for each run, tagged with the config key and the settings' instance id.
        result = new SpeedtestResult(this.configKey, insightSettings.getInstanceId());

        captureStartInfo();


        // Example: speedtest port 20000 gives TCP20000 to all three stages, and any other port
        // gives HTTP. With fileDownload true, download becomes HTTP_FILE_DOWNLOAD while ping and
        // upload keep the port-based mode.
        MeasurementMode targetType = MeasurementMode.HTTP;
        if (InsightCore.getInsightConfig().getSpeedtestPort() == 20000) {
            targetType = MeasurementMode.TCP20000;
        }
        result.LatencyTest.MeasurementType = targetType;
        result.DownloadTest.MeasurementType = targetType;
        result.UploadTest.MeasurementType = targetType;

        if (this.fileDownload) {
            result.DownloadTest.MeasurementType = MeasurementMode.HTTP_FILE_DOWNLOAD;
        }
        if (this.fileUpload) {
            result.UploadTest.MeasurementType = MeasurementMode.HTTP_FILE_UPLOAD;
        }

        // First test is ping
        result.SpeedtestEndState = TestEndState.ConnectingToControlServer;
        startPingTest();
    }

    /**
     * Stops a currently started network test.
     */
    public void stop() {
        // Only cancels the current stage runner. running, result and the listener change only if
        // that stage then reports an event through onStateChanged.
        if (testRunner != null) {
            testRunner.cancel();
        }
    }

    public void setTestServers(String[] pingHosts, String[] downloadHosts, String[] uploadHosts) {
        // A null or empty array leaves that stage's earlier override in place. The arrays are
        // stored as given, with no comma splitting.
        if (pingHosts != null && pingHosts.length > 0) {
            pingServer = new ServerInfo();
            pingServer.ips = pingHosts;
        }

        if (downloadHosts != null && downloadHosts.length > 0) {
            downloadServer = new ServerInfo();
            downloadServer.ips = downloadHosts;
        }

        if (uploadHosts != null && uploadHosts.length > 0) {
            uploadServer = new ServerInfo();
            uploadServer.ips = uploadHosts;
        }
    }

    public boolean isRadioAvailable() {
        return InsightCore.getRadioController().isRadioAvailable();
    }

    @Override
    public void onProgressTime(final float progress, final long time) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgressTime(progress, time);
                }
            });
        }
    }

    /**
     * Partial updates are dropped.
     */
    @Override
    public void onPartialUpdate(float progress, long time) {
    }

    @Override
    public void onThroughput(final float progress, final int kbitsPerSec) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    listener.onThroughput(progress, kbitsPerSec);
                }
            });
        }
    }

    @Override
    public void onStateChanged(TestEventType event, ProgressInfo progress, long testId) {
        onPhaseEvent(currentTest, event);
    }

    @Override
    public void onEvent(float progress, String message, int code, int eventIndex) {
    }
}
