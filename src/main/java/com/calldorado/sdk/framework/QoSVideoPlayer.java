package com.calldorado.sdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the video test players (MediaPlayer and ExoPlayer). It holds the metrics both players
 * fill, whose names are reused for other meanings by the players (see their comments), the stall
 * detector plumbing and the outcome listener. pausePlayback starts the test and resumePlayback
 * stops it; QosTester calls them through startPlayback and stopPlayback.
 */
abstract class QoSVideoPlayer {

    /**
     * Told once of the test's outcome, a TestStatus code.
     */
    interface PlayerListener {
        void onPlaybackEvent(int status);
    }

    final Context context;
    final PlayerListener listener;

    /**
     * Outcome reported when the player finishes; QosTester sets it before a stop it requests.
     */
    int completionState = TestStatus.COMPLETED.getCode();

    boolean stallDetectorRunning = false;
    boolean isBuffering = false;
    boolean isPlaying = false;
    Handler stallHandler;

    long lastStartTimeA = SdkConfig.getMidSentinel();
    long lastStartTimeB = 0;
    long lastStopTimeA = 0;
    long lastStopTimeB = SdkConfig.getLowSentinel();
    long lastFrameTime = SdkConfig.getLowSentinel();
    long lastBufferPosition = SdkConfig.getMidSentinel();
    long totalStallTime = 0;
    long bytesDownloaded = SdkConfig.getLowSentinel();
    long bytesPlayed = SdkConfig.getLowSentinel();
    long firstFrameTime = SdkConfig.getLowSentinel();
    long lastPlaybackPosition = 0;
    long playbackStartPosition = SdkConfig.getLowSentinel();

    int errorCount = 0;
    int connectionTypeId = SdkConfig.getLowSentinel();
    int signalStrength = SdkConfig.getLowSentinel();
    int screenWidth = SdkConfig.getLowSentinel();
    int screenHeight = SdkConfig.getLowSentinel();
    int seekCount = SdkConfig.getLowSentinel();
    int bufferEventCount = SdkConfig.getLowSentinel();
    int bitrateIndex = SdkConfig.getLowSentinel();
    int stallCount = SdkConfig.getLowSentinel();
    int videoConfigId;
    /**
     * Which traffic counter TestHelpers.getTrafficBytes reads (1 app, 2 device, 3 none).
     */
    int trafficStatType;
    /**
     * The app's uid, for the traffic counter.
     */
    int appUid;
    /**
     * Length of a live test in milliseconds.
     */
    int stallTimeoutMs;

    double averageSpeed = SdkConfig.getLowSentinel();
    String carrierName = SdkConfig.getMidSentinelString();
    String osVersionName = SdkConfig.getMidSentinelString();
    String sdkVersionName = SdkConfig.getMidSentinelString();
    String deviceModel = SdkConfig.getMidSentinelString();
    String videoUrl;
    String videoTitle;
    /**
     * Player settings from the test config; null keeps the library defaults.
     */
    VideoBandwidthSettings videoSource;

    final List<Object> eventLog = new ArrayList<>();

    /**
     * Set once a position check has seen playback stand still, until it moves again.
     */
    private boolean positionStalled = false;

    QoSVideoPlayer(Context context, VideoTestConfig config, PlayerListener listener) {
        this.context = context;
        this.listener = listener;
        this.videoUrl = config.getVideoTestLink();
        this.videoConfigId = config.getConfigHash();
        this.stallTimeoutMs = config.getVideoPlaybackLength() * 1000;
        this.videoSource = config.getAdaptiveConfig();
        this.appUid = UtilityFunctions.getAppUid(context);
        this.trafficStatType = TestHelpers.getTrafficStatType(appUid);
    }

    /**
     * Starts the test.
     */
    abstract void pausePlayback();

    /**
     * Stops the test and reports completionState.
     */
    abstract void resumePlayback();

    abstract String getPlayerName();

    abstract boolean seekTo(long timestamp);

    final void startPlayback() {
        pausePlayback();
    }

    final void stopPlayback() {
        resumePlayback();
    }

    /**
     * Runs the detector every 500 ms on the calling thread's looper.
     */
    final void startStallDetector(Runnable detector) {
        if (detector == null) {
            return;
        }
        if (stallHandler == null) {
            Looper looper = Looper.myLooper();
            stallHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        }
        stallDetectorRunning = true;
        stallHandler.postDelayed(detector, 500L);
    }

    final void stopStallDetector(Runnable detector) {
        stallDetectorRunning = false;
        if (stallHandler != null && detector != null) {
            stallHandler.removeCallbacks(detector);
        }
    }

    /**
     * Counts a stall (seekCount) each time the position stops advancing between two checks.
     */
    final void checkStall(long position) {
        if (seekCount == SdkConfig.getLowSentinel()) {
            seekCount = 0;
        }
        if (position > 0 && position == lastPlaybackPosition) {
            if (!positionStalled) {
                positionStalled = true;
                seekCount++;
            }
        } else {
            positionStalled = false;
        }
    }

    /**
     * Number of buffer underruns logged.
     */
    final int getQueueSize() {
        return eventLog.size();
    }

    /**
     * The player settings used, or the empty array when the defaults were kept.
     */
    final String getSourceName() {
        return videoSource == null ? SdkConfig.getEmptyArrayString() : videoSource.toString();
    }
}
