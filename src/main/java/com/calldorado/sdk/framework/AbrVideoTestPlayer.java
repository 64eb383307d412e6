/*
 * Runs one adaptive-bitrate video playback test on ExoPlayer and turns the player's callbacks into
 * QoS statistics. The constructor probes which ExoPlayer classes exist to pick an ExoVersion.
 * pausePlayback then builds a muted player, optionally with configured track selection and
 * bandwidth metering, picks an inline-MPD, DASH or HLS source, and starts playback. The inner
 * PlayerEventListener fills the shared lists of segments, format changes, buffering events, load
 * errors and hosts, while StallDetector polls the position every 500 ms and, for live streams,
 * stops the player through seekTo once enough has played. Reaching the idle or ended state
 * finalizes the per-format statistics and calls shutdownPlayer, which releases the player and
 * reports completionState to the listener.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import static com.calldorado.qos.sdk.framework.NetworkHelper.NetworkType.TYPE_2G;
import static com.calldorado.qos.sdk.framework.NetworkHelper.NetworkType.TYPE_3G;
import static com.calldorado.qos.sdk.framework.NetworkHelper.NetworkType.TYPE_4G;
import static com.calldorado.qos.sdk.framework.NetworkHelper.NetworkType.TYPE_5G;
import static com.calldorado.qos.sdk.framework.NetworkHelper.NetworkType.TYPE_5G_MMWAVE;
import static com.calldorado.qos.sdk.framework.NetworkHelper.NetworkType.TYPE_5G_NSA;
import static com.calldorado.qos.sdk.framework.NetworkHelper.NetworkType.TYPE_5G_SA;
import static com.calldorado.qos.sdk.framework.NetworkHelper.NetworkType.TYPE_WIFI;
import static com.calldorado.sdk.framework.UtilityFunctions.toUnixSeconds;

/**
 * Holds all state for one test run; the package-private getters format the collected lists for
 * reporting.
 */
final class AbrVideoTestPlayer extends QoSVideoPlayer {

    /**
     * Either an inline MPD document, recognised by containing an XML version declaration, or a
     * manifest URL for DASH or HLS.
     */
    private final String manifest;
    /**
     * When true, positions are made relative to the live window, the test length is
     * stallTimeoutMs, and seekTo may stop playback.
     */
    private final boolean isLive;
    private final boolean useHls;
    /**
     * Cap for recorded load errors and cancels: recording continues while retryCount is at most
     * this value, so a limit of 3 records up to 4 events.
     */
    private final int maxRetries;


    /**
     * Numeric ExoVersion value chosen by the constructor; every version branch compares it with
     * getValue(), and the >= tests rely on the values rising from 1 to 4.
     */
    private int exoVersion = 0;

    /**
     * Resolved hosts, appended from background threads in handleLoadCompleted; both that writer
     * and getHosts lock on the list itself.
     */
    List<AbrVideoTestPlayer.HostEntry> hosts;
    private List<AbrVideoTestPlayer.LoadErrorEvent> loadErrors;
    /**
     * Finished load segments: a segment moves here when a later load has a different format, or
     * when playback ends.
     */
    private List<MediaTrackStats> completedSegments;
    /**
     * One record per downstream video format change, in order; the last record's playback offset
     * is filled in when playback ends.
     */
    private List<PlaybackTrackStats> formatChanges;
    /**
     * Segment currently accumulating loads of one format; null until the first qualifying load
     * starts.
     */
    private MediaTrackStats currentSegment;


    /**
     * Runnable posted to stallHandler; resumePlayback sets it to null.
     */
    private StallDetector stallDetector;
    /**
     * Scratch Period reused for the timeline lookups in computePositionMs.
     */
    private Timeline.Period period;

    private SimpleExoPlayer player;
    private AnalyticsListener analyticsListener;


    /**
     * Count of completed qualifying media loads; starts at the low sentinel and is reset to 0 on
     * the first such load if it is negative.
     */
    private int mediaSegmentCount;


    /**
     * Number of times the manifest bitrate dropped between consecutive format records, recomputed
     * when playback ends.
     */
    private int downSwitchCount;

    /**
     * Set on a qualifying load completion while bandwidthEstimate is still negative, so the next
     * onBandwidthEstimate stores exactly one value.
     */
    private boolean awaitingBandwidth;
    /**
     * First bitrate estimate in kbit/s, taken from the bits-per-second figure that ExoPlayer
     * reports.
     */
    private double bandwidthEstimate;

    /**
     * Shared by handleLoadCanceled and handleLoadError, so both kinds of event draw on one budget.
     */
    private int retryCount;


    /**
     * Media start time of the very first qualifying load; every later MediaTrackStats is created
     * with this same value.
     */
    private long firstPositionMs = 0;
    /**
     * For live tests, the position at which seekTo stopped playback; used as the last format
     * record's playback offset.
     */
    private long seekPositionMs;


    /**
     * Live-window-relative position at the first READY state; computePositionMs subtracts it from
     * later positions and treats a negative value as no start yet.
     */
    private long startPositionMs;


    /**
     * Version string from UtilityFunctions, compared in the constructor against one exact value.
     */
    private String libVersion;


    /**
     * Fields get their starting values before the config is read; the version probes then run in
     * order, and each later match overrides the earlier result.
     */
    AbrVideoTestPlayer(Context context, String manifest, VideoTestConfig ttQoSVideoConfig, PlayerListener listener) {
        super(context, ttQoSVideoConfig, listener);

        bandwidthEstimate = SdkConfig.getLowSentinel();

        mediaSegmentCount = SdkConfig.getLowSentinel();

        downSwitchCount = SdkConfig.getLowSentinel();
        awaitingBandwidth = false;

        seekPositionMs = 0;

        startPositionMs = SdkConfig.getLowSentinel();

        retryCount = 0;

        hosts = new ArrayList<>();
        loadErrors = new ArrayList<>();
        completedSegments = new ArrayList<>();
        formatChanges = new ArrayList<>();
        currentSegment = null;

        stallDetector = null;
        period = new Timeline.Period();

        player = null;
        analyticsListener = null;

        libVersion = null;

        this.manifest = manifest;

        isLive = ttQoSVideoConfig.isLiveType();
        useHls = ttQoSVideoConfig.isHls();
        maxRetries = ttQoSVideoConfig.getStreamErrorLimit();

        stallDetector = new StallDetector();

        libVersion = UtilityFunctions.getExoPlayerVersion();
        // If MediaLoadData and LoadEventInfo both load, the version is exoV212; a failed lookup
        // falls back to exoV211.
        try {
            Class.forName("com.google.android.exoplayer2.source.MediaLoadData");
            Class.forName("com.google.android.exoplayer2.source.LoadEventInfo");
            exoVersion = ExoVersion.exoV212.getValue();
        } catch (Exception ignored1) {
            exoVersion = ExoVersion.exoV211.getValue();
        }

        // If ExoPlayerFactory is absent, the result is raised to exoV214, overriding the step
        // above.
        try {
            Class.forName("com.google.android.exoplayer2.ExoPlayerFactory");
        } catch (Exception ignored2) {
            exoVersion = ExoVersion.exoV214.getValue();
        }


        // This exact library string is also treated as exoV214, whatever the class probes found.
        if ("2.13.3".equals(libVersion)) {
            exoVersion = ExoVersion.exoV214.getValue();
        }

        // Runs last, so a present PlaybackException wins over every earlier result:
        // ExoPlayerFactory missing and PlaybackException present ends at exoV215.
        try {
            Class.forName("com.google.android.exoplayer2.PlaybackException");
            exoVersion = ExoVersion.exoV215.getValue();
        } catch (Exception ignored1) {
            // PlaybackException is missing on versions before 2.15
        }

    }


    /**
     * Builds and starts the test player. Any Exception or Error during setup sets UNKNOWN_STATUS
     * and shuts down, so the listener still receives a status.
     */
    @Override
    final void pausePlayback() {

        try {

            // Baseline traffic reading taken before playback; the end-of-test handler subtracts it
            // from a second reading.
            bytesDownloaded = TestHelpers.getTrafficBytes(true, trafficStatType, appUid);

            //Set up the player using our default data source and adaptive bitrate support
            if (exoVersion >= ExoVersion.exoV214.getValue()) {

                // videoSource is only null-checked here: when it is null, the player keeps the
                // library's default track selection and bandwidth metering.
                if (videoSource == null) {
                    player = new SimpleExoPlayer.Builder(context).build();

                } else {

                    BandwidthMeter bandwidthMeter = null;
                    DefaultTrackSelector trackSelector = null;

                    AdaptiveTrackSelection.Factory trackSelectionFactory;

                    // All four tuning values must be set. If any of them equals the mid sentinel,
                    // the library's default adaptive factory is used instead.
                    if (VideoBandwidthSettings.getMinDurationForQualityIncreaseMs() == SdkConfig.getMidSentinel()
                            || VideoBandwidthSettings.getMaxDurationForQualityDecreaseMs() == SdkConfig.getMidSentinel()
                            || VideoBandwidthSettings.getMinDurationToRetainAfterDiscardMs() == SdkConfig.getMidSentinel()
                            || VideoBandwidthSettings.getBandwidthFraction() == SdkConfig.getMidSentinel()) {

                        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                    } else {
                        trackSelectionFactory = new AdaptiveTrackSelection.Factory(
                                VideoBandwidthSettings.getMinDurationForQualityIncreaseMs(),
                                VideoBandwidthSettings.getMaxDurationForQualityDecreaseMs(),
                                VideoBandwidthSettings.getMinDurationToRetainAfterDiscardMs(),
                                VideoBandwidthSettings.getBandwidthFraction());
                    }

                    // The DefaultTrackSelector(Context, ExoTrackSelection.Factory) constructor is
                    // found by reflection; if that class does not load, Class.forName throws and
                    // the outer catch reports UNKNOWN_STATUS.
                    Class[] cArgTsf = new Class[1];
                    cArgTsf[0] = Class.forName("com.google.android.exoplayer2.trackselection.ExoTrackSelection$Factory");

                    Class[] cArgDts = new Class[2];
                    cArgDts[0] = Context.class;
                    cArgDts[1] = cArgTsf[0];

                    trackSelector = (DefaultTrackSelector) (Class.forName("com.google.android.exoplayer2.trackselection.DefaultTrackSelector")).getConstructor(cArgDts).newInstance(context, trackSelectionFactory);

                    // Overrides 1 and 2 both go through applyBandwidthConfig, which adds the
                    // per-network-type estimates only for 2. Override 3 uses the VideoRegistry
                    // builder with every setting.
                    if (VideoBandwidthSettings.getBandwidthOverride() == 1) {
                        DefaultBandwidthMeter.Builder bandwidthMeterBuilder = new DefaultBandwidthMeter.Builder(context);
                        applyBandwidthConfig(bandwidthMeterBuilder, VideoBandwidthSettings.getBandwidthOverride());
                        bandwidthMeter = bandwidthMeterBuilder.build();

                    } else if (VideoBandwidthSettings.getBandwidthOverride() == 2) {
                        DefaultBandwidthMeter.Builder bandwidthMeterBuilder = new DefaultBandwidthMeter.Builder(context);
                        applyBandwidthConfig(bandwidthMeterBuilder, VideoBandwidthSettings.getBandwidthOverride());
                        bandwidthMeter = bandwidthMeterBuilder.build();

                    } else if (VideoBandwidthSettings.getBandwidthOverride() == 3) {
                        VideoRegistry.Builders.BandwidthMeterBuilder bandwidthMeterBuilder = new VideoRegistry.Builders.BandwidthMeterBuilder(context);
                        // Each setting equal to the mid sentinel is left at the builder's default.
                        if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate()) {
                            bandwidthMeterBuilder.setInitialBitrateEstimate(VideoBandwidthSettings.getInitialBitrateEstimate());
                        }
                        if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getSlidingWindowMaxWeight()) {
                            bandwidthMeterBuilder.setSlidingWindowMaxWeight(VideoBandwidthSettings.getSlidingWindowMaxWeight());
                        }
                        if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimateWifi()) {
                            bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_WIFI.getValue(), VideoBandwidthSettings.getInitialBitrateEstimateWifi());
                        }
                        if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate2G()) {
                            bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_2G.getValue(), VideoBandwidthSettings.getInitialBitrateEstimate2G());
                        }
                        if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate3G()) {
                            bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_3G.getValue(), VideoBandwidthSettings.getInitialBitrateEstimate3G());
                        }
                        if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimateLte()) {
                            bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_4G.getValue(), VideoBandwidthSettings.getInitialBitrateEstimateLte());
                        }
                        if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate5G()) {
                            bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_5G.getValue(), VideoBandwidthSettings.getInitialBitrateEstimate5G());
                        }
                        if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate5GNsa()) {
                            bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_5G_NSA.getValue(), VideoBandwidthSettings.getInitialBitrateEstimate5GNsa());
                        }
                        if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate5GSa()) {
                            bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_5G_SA.getValue(), VideoBandwidthSettings.getInitialBitrateEstimate5GSa());
                        }
                        if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate5GMmWave()) {
                            bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_5G_MMWAVE.getValue(), VideoBandwidthSettings.getInitialBitrateEstimate5GMmWave());
                        }

                        bandwidthMeter = bandwidthMeterBuilder.build();
                    }

                    // With any other override value, bandwidthMeter stays null and the player is
                    // built with defaults, without the track selector made above.
                    if (bandwidthMeter != null) {
                        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
                    } else {
                        player = new SimpleExoPlayer.Builder(context).build();
                    }


                }

            } else {
                // Releases before exoV214 get a player with default selection, and
                // VideoBandwidthSettings is not applied.
                player = new SimpleExoPlayer.Builder(context).build();
            }


            player.setVolume(0f);

            //Create an appropriate media source for our given manifest URL
            MediaSource mediaSource = null;

            // Inline detection is a plain substring test for an XML version declaration; any other
            // text is parsed as a URI.
            if (manifest.contains("xml version=\"")) {

                //The manifest is an inline MPD document
                mediaSource = buildMediaSource(context, manifest);

            } else if (!useHls) {

                //DASH stream loaded from the manifest URL
                boolean newExo = false;
                if (exoVersion >= ExoVersion.exoV212.getValue()) {
                    newExo = true;
                }
                // For a manifest URL, the DASH factory loads over a DefaultDataSourceFactory with
                // the "exoplayer" user agent; the HLS branch below does the same.
                Uri abrUri = Uri.parse(manifest);
                DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(context, "exoplayer");
                DashMediaSource.Factory dashFact = new DashMediaSource.Factory(mediaDataSourceFactory);
                mediaSource = !newExo ? dashFact.createMediaSource(MediaItem.fromUri(abrUri)) : dashFact.createMediaSource(MediaItem.fromUri(abrUri));

            } else {

                //HLS stream loaded from the manifest URL
                boolean newExo = false;
                if (exoVersion >= ExoVersion.exoV212.getValue()) {
                    newExo = true;
                }
                Uri abrUri = Uri.parse(manifest);
                DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(context, "exoplayer");
                HlsMediaSource.Factory hlsFact = new HlsMediaSource.Factory(mediaDataSourceFactory);
                mediaSource = !newExo ? hlsFact.createMediaSource(MediaItem.fromUri(abrUri)) : hlsFact.createMediaSource(MediaItem.fromUri(abrUri));

            }

            SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "MANIFEST: " + manifest, null);

            // Only buildMediaSource returns null, when the inline MPD fails to parse. The player is
            // released and cleared here, so shutdownPlayer skips stop and release and just notifies
            // the listener with MEDIA_INVALID_STATE.
            if (mediaSource == null) {
                player.release();
                player = null;
                completionState = TestStatus.MEDIA_INVALID_STATE.getValue();
                shutdownPlayer();
                return;
            }

            // Listener variant by version: exoV211 through exoV214 get an onPlayerError taking
            // ExoPlaybackException that always records RENDERER_ERROR, and exoV215 and later map
            // PlaybackException codes.
            if (exoVersion == ExoVersion.exoV211.getValue()) {
                analyticsListener = new PlayerEventListener() {
                    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {

                        // requireNonNull throws NullPointerException on a null error before any
                        // status is recorded.
                        Objects.requireNonNull(error);

                        completionState = TestStatus.RENDERER_ERROR.getValue();
                    }
                };
            } else if (exoVersion >= ExoVersion.exoV212.getValue() && exoVersion < ExoVersion.exoV215.getValue()) {
                analyticsListener = new PlayerEventListener() {
                    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {

                        Objects.requireNonNull(error);


                        completionState = TestStatus.RENDERER_ERROR.getValue();
                    }
                };
            } else if (exoVersion >= ExoVersion.exoV215.getValue()) {
                analyticsListener = new PlayerEventListener() {
                    public void onPlayerError(EventTime eventTime, PlaybackException error) {

                        // Each error code maps to one TestStatus, and the handler only records it
                        // without stopping the player. For example, ERROR_CODE_IO_BAD_HTTP_STATUS
                        // becomes READ_EXCEPTION, and any code not listed becomes ERROR.
                        int errorCode = error.errorCode;
                        switch (errorCode) {
                            case PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW:
                                completionState = TestStatus.EXOPLAYER_BEHIND_WINDOW.getValue();
                                break;
                            case PlaybackException.ERROR_CODE_TIMEOUT:
                                completionState = TestStatus.EXOPLAYER_TIMEOUT.getValue();
                                break;
                            case PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK:
                                completionState = TestStatus.API_RUNTIME_ERROR.getValue();
                                break;
                            case PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED:
                            case PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED:
                                completionState = TestStatus.EXOPLAYER_AUDIO_ERROR.getValue();
                                break;
                            case PlaybackException.ERROR_CODE_DRM_UNSPECIFIED:
                            case PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR:
                            case PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED:
                            case PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION:
                            case PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED:
                            case PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED:
                            case PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED:
                            case PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED:
                            case PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR:
                                completionState = TestStatus.EXOPLAYER_DRM_ERROR.getValue();
                                break;
                            case PlaybackException.ERROR_CODE_IO_UNSPECIFIED:
                            case PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE:
                            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
                            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                            case PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED:
                            case PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE:
                                completionState = TestStatus.READ_EXCEPTION.getValue();
                                break;
                            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
                            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED:
                            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
                            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED:
                            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
                            case PlaybackException.ERROR_CODE_DECODING_FAILED:
                            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
                            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
                                completionState = TestStatus.RENDERER_ERROR.getValue();
                                break;
                            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                                completionState = TestStatus.REMOTE_CONNECTION_FAILURE.getValue();
                                break;
                            case PlaybackException.ERROR_CODE_UNSPECIFIED:
                            default:
                                completionState = TestStatus.ERROR.getValue();
                                break;

                        }
                    }
                };
            }


            //Attach the event listeners to the player based on the above version
            player.setPlayWhenReady(true);
            // Order is play-when-ready, then the listener, then prepare; prepare starts the
            // loading whose callbacks drive every handler below.
            player.addAnalyticsListener(analyticsListener);
            player.prepare(mediaSource);

        } catch (Exception | Error ex) {
            // Catching Error as well as Exception means a missing library class during setup still
            // ends in shutdownPlayer.
            Logger.error("TTQoSVideoPlayer", "Video ABR Test Init Error - " + ex.getLocalizedMessage(), ex);
            completionState = TestStatus.UNKNOWN_STATUS.getValue();
            shutdownPlayer();
        }

    }

    /**
     * Ends the test on request: stops the stall detector, drops it, and shuts down with whatever
     * completionState currently holds.
     */
    @Override
    final void resumePlayback() {
        SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "stopVideoTestAbruptly", null);
        stopStallDetector(stallDetector);
        stallDetector = null;
        shutdownPlayer();
    }

    /**
     * StallDetector calls this on each poll with the current position. It returns true only after
     * stopping a live player, which ends the polling; non-live tests always get false.
     */
    @Override
    final boolean seekTo(long playbackPosition) {

        boolean ok = false;

        if (isLive) {
            // Live playback ends once the position passes stallTimeoutMs, for example 30500 ms
            // against a 30000 ms limit; a position of 0 or less never stops it.
            if (playbackPosition > 0 && playbackPosition > stallTimeoutMs) {
                if (player != null) {

                    if (exoVersion >= ExoVersion.exoV212.getValue()) {

                        // On exoV212 and later, stopping also waits until stallTimeoutMs has
                        // passed since the first READY time stored in lastStopTimeA.
                        boolean delay = (SystemClock.elapsedRealtime() - lastStopTimeA) < stallTimeoutMs;
                        if (delay) {
                            return false;
                        }
                    }

                    // Cleared before stop, so StallDetector.run does nothing if it runs again.
                    stallDetectorRunning = false;
                    seekPositionMs = playbackPosition;
                    // Stopping moves the player to STATE_IDLE, where
                    // handlePlaybackState finalizes and shuts down.
                    player.stop();
                    ok = true;
                }
            }
        }

        return ok;
    }

    /**
     * Builds "[screenWidth,url,configId,title]" for reporting. A URL or title containing '[', ','
     * or ']' is replaced by the low sentinel string so it cannot break the bracketed list; a null
     * URL also gives the low sentinel, but a null title gives the mid sentinel.
     */
    @Override
    final String getPlayerName() {
        String gottenUrl = null;
        if (videoUrl == null || videoUrl.matches(".*[\\[,\\]].*")) {
            gottenUrl = SdkConfig.getLowSentinelString();
        } else {
            gottenUrl = videoUrl;
        }
        String gottenTitle = null;
        if (videoTitle == null) {
            gottenTitle = SdkConfig.getMidSentinelString();
        } else if (videoTitle.matches(".*[\\[,\\]].*")) {
            gottenTitle = SdkConfig.getLowSentinelString();
        } else {
            gottenTitle = videoTitle;
        }
        return String.format(Locale.ENGLISH, "[%d,%s,%d,%s]", screenWidth, gottenUrl, videoConfigId, gottenTitle);
    }


    final int getMediaSegmentCount() {
        return mediaSegmentCount;
    }

    /**
     * Counts format records, including the first format reported after playback starts.
     */
    final int getFormatChangeCount() {
        return formatChanges.size();
    }

    final int getDownSwitchCount() {
        return downSwitchCount;
    }

    /**
     * Each LoadErrorEvent renders as "[timestamp,type]"; joining the entries is left to
     * listToStringSafe.
     */
    final String getLoadErrors() {
        return UtilityFunctions.listToStringSafe(loadErrors);
    }


    final int getLoadErrorCount() {
        return loadErrors.size();
    }

    final String getFormatChanges() {
        return UtilityFunctions.listToStringSafe(formatChanges);
    }

    /**
     * Reads MediaLoadData.trackType; -1 is returned only if exoVersion matches neither branch.
     */
    private int getTrackType(Object mediaData) {
        int trackType = -1;
        if (exoVersion == ExoVersion.exoV211.getValue()) {
            trackType = ((MediaLoadData) mediaData).trackType;
        } else if (exoVersion >= ExoVersion.exoV212.getValue()) {
            trackType = ((MediaLoadData) mediaData).trackType;
        }
        return trackType;
    }

    /**
     * With a null player, only the listener is notified. An Exception from stop or release is
     * logged and swallowed, and the listener is still called with completionState afterwards.
     */
    private void shutdownPlayer() {

        try {

            SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "Video test shut down - " + completionState, null);

            if (player != null) {

                stopStallDetector(stallDetector);

                // The listener is removed before stop, so the IDLE transition caused by stop is
                // not handled by handlePlaybackState, which would call back into this method.
                player.removeAnalyticsListener(analyticsListener);

                player.stop();
                player.release();

                player = null;

            }

        } catch (Exception ex) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TTQoSVideoPlayer", "Error shutting down player: " + completionState, null);
        }

        if (listener != null) {
            listener.onPlaybackEvent(completionState);
        }

    }

    /**
     * Parses an inline MPD string with DashManifestParser against an empty Uri and builds a DASH
     * source from the parsed manifest; an IOException during parsing returns null.
     */
    private static MediaSource buildMediaSource(Context context, String mpdString) {

        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(context, "exoplayer");

        DashMediaSource.Factory dashFact = new DashMediaSource.Factory(mediaDataSourceFactory);

        DashManifestParser parser = new DashManifestParser();

        ByteArrayInputStream bais = new ByteArrayInputStream(mpdString.getBytes());

        DashManifest manifest = null;

        Uri vidUri = Uri.parse("");

        try {
            manifest = parser.parse(vidUri, bais);
        } catch (IOException ex) {
            return null;
        }

        return dashFact.createMediaSource(manifest);

    }

    /**
     * Copies configured values onto the builder, skipping any that equal the mid sentinel.
     * Settings 1 sets only the global initial estimate and the sliding-window weight; settings 2
     * adds the per-network-type initial estimates for Wi-Fi, 2G, 3G, LTE and the 5G variants.
     */
    private void applyBandwidthConfig(DefaultBandwidthMeter.Builder bandwidthMeterBuilder, int settings) {

        if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate()) {
            bandwidthMeterBuilder.setInitialBitrateEstimate(VideoBandwidthSettings.getInitialBitrateEstimate());
        }
        if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getSlidingWindowMaxWeight()) {
            bandwidthMeterBuilder.setSlidingWindowMaxWeight(VideoBandwidthSettings.getSlidingWindowMaxWeight());
        }
        if (settings == 2) {
            if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimateWifi()) {
                bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_WIFI.getValue(), VideoBandwidthSettings.getInitialBitrateEstimateWifi());
            }
            if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate2G()) {
                bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_2G.getValue(), VideoBandwidthSettings.getInitialBitrateEstimate2G());
            }
            if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate3G()) {
                bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_3G.getValue(), VideoBandwidthSettings.getInitialBitrateEstimate3G());
            }
            if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimateLte()) {
                bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_4G.getValue(), VideoBandwidthSettings.getInitialBitrateEstimateLte());
            }
            if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate5G()) {
                bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_5G.getValue(), VideoBandwidthSettings.getInitialBitrateEstimate5G());
            }
            if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate5GNsa()) {
                bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_5G_NSA.getValue(), VideoBandwidthSettings.getInitialBitrateEstimate5GNsa());
            }
            if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate5GSa()) {
                bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_5G_SA.getValue(), VideoBandwidthSettings.getInitialBitrateEstimate5GSa());
            }
            if (SdkConfig.getMidSentinel() != VideoBandwidthSettings.getInitialBitrateEstimate5GMmWave()) {
                bandwidthMeterBuilder.setInitialBitrateEstimate(TYPE_5G_MMWAVE.getValue(), VideoBandwidthSettings.getInitialBitrateEstimate5GMmWave());
            }
        }

    }

    /**
     * Stays at the low sentinel if no estimate arrived after a qualifying load.
     */
    final double getBandwidthEstimate() {
        return bandwidthEstimate;
    }


    /**
     * Locks on hosts because resolver threads may still be appending to it.
     */
    final String getHosts() {
        synchronized (hosts) {
            return UtilityFunctions.listToStringSafe(hosts);
        }
    }

    /**
     * Non-live positions are returned unchanged. For live, the period's offset in the window is
     * subtracted, and unless start is true the recorded start position is subtracted too, clamped
     * at 0. Example: position 65000, window offset 60000 and start 2000 give 3000; a negative
     * start gives 0.
     */
    private long computePositionMs(boolean start, long startPosMs, long posMs, AnalyticsListener.EventTime eventTime) {
        long position = posMs;
        if (isLive) {
            Timeline timeline;
            int periodIndex;
            // StallDetector passes null, so the player's current timeline and period are used;
            // callbacks use the event's own timeline and period.
            if (eventTime == null || eventTime.mediaPeriodId == null) {
                timeline = player.getCurrentTimeline();
                periodIndex = player.getCurrentPeriodIndex();
            } else {
                timeline = eventTime.timeline;
                periodIndex = timeline.getIndexOfPeriod(eventTime.mediaPeriodId.periodUid);
            }
            // An empty timeline leaves the position unadjusted.
            if (!timeline.isEmpty()) {
                position -= timeline.getPeriod(periodIndex, period).getPositionInWindowMs();
            }
            if (!start) {
                if (startPosMs < 0) {
                    position = 0;
                } else {
                    position = Math.max((position - startPosMs), 0);
                }
            }
        }
        return position;
    }

    /**
     * Subclassed anonymously in pausePlayback to add the version-specific onPlayerError; every
     * other handler here is shared by all versions.
     */
    class PlayerEventListener implements AnalyticsListener {

        @Override
        public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
            // Only the first estimate after awaitingBandwidth is set is kept, divided by 1000, so
            // 2500000 becomes 2500.0. Every estimate is also added to the current segment.
            if (awaitingBandwidth) {
                awaitingBandwidth = false;
                bandwidthEstimate = ((double) bitrateEstimate) / 1000d;
            }
            if (currentSegment != null) {
                currentSegment.addBitrate(bitrateEstimate);
            }
        }

        /**
         * The older and newer state-change callbacks both feed handlePlaybackState.
         */
        public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
            handlePlaybackState(eventTime, playbackState);
        }

        public void onPlaybackStateChanged(EventTime eventTime, int playbackState) {
            handlePlaybackState(eventTime, playbackState);
        }

        /**
         * Drives the test lifecycle: the first BUFFERING stamps the start time, the first READY
         * starts the stall detector, later BUFFERING and READY pairs produce BufferingEvents, and
         * IDLE or ENDED finalizes and shuts down.
         */
        private void handlePlaybackState(EventTime eventTime, int playbackState) {
            long posMs;
            switch (playbackState) {
                case Player.STATE_IDLE:
                case Player.STATE_ENDED:

                    SdkRegistry.log(LogLevel.INFO.lowCode, "TTQoSVideoPlayer", "PLAYER IDLE", null);

                    stopStallDetector(stallDetector);

                    // bufferEventCount receives the milliseconds from the first READY to this end
                    // event.
                    if (lastStopTimeA > 0) {
                        bufferEventCount = (int) (eventTime.realtimeMs - lastStopTimeA);
                    }

                    // The open segment is closed here so that addMediaSegments below can see it.
                    if (currentSegment != null) {
                        completedSegments.add(currentSegment);
                    }


                    //If we had played any format changes, fill in the playback offset for the last one
                    if (formatChanges.size() > 0) {
                        PlaybackTrackStats lastSeen = formatChanges.get(formatChanges.size() - 1);
                        lastSeen.setCurrentPlaybackOffset(isLive ? seekPositionMs : eventTime.eventPlaybackPositionMs);
                    }

                    // Per-format pass: each record receives the completed segments, the live time
                    // budget is shared out, rough starts are applied, and down switches are
                    // counted.
                    downSwitchCount = 0;
                    int prevBitrate = 0;
                    int segmentCount = 0;
                    // Live budget example: screenWidth 30000 with played durations of 10000, 12000
                    // and 15000 leaves 20000, then 8000, and the last record is capped to 8000.
                    int accDur = screenWidth;
                    boolean roughStart = false;


                    for (PlaybackTrackStats trackStats : formatChanges) {


                        segmentCount++;
                        // The boolean tells addMediaSegments whether this is the last record.
                        trackStats.addMediaSegments(completedSegments, segmentCount == formatChanges.size(), lastStopTimeB);

                        if (isLive) {
                            if (trackStats.getDurationPlayed() > 0) {

                                if (segmentCount != formatChanges.size()) {
                                    accDur -= trackStats.getDurationPlayed();
                                } else {
                                    //cap the last segment durPlayed at the max accumulated duration
                                    accDur = Math.min(trackStats.getDurationPlayed(), accDur);
                                    trackStats.setDurationPlayed(accDur);
                                }

                            }
                        }

                        // Once any record reports a rough start, that record and every later one
                        // have durationPlayed set to the low sentinel.
                        if (trackStats.isRoughStart()) {
                            roughStart = true;
                        }
                        //cancel duration played if a rough start has been detected
                        if (roughStart) {
                            trackStats.setDurationPlayed(SdkConfig.getLowSentinel());
                        }

                        // Bitrates of 800000, 400000 and 1200000 count one down switch; the first
                        // record is compared with 0 and never counts.
                        if (prevBitrate > trackStats.getManifestBitrate()) {
                            downSwitchCount++;
                        }
                        prevBitrate = trackStats.getManifestBitrate();

                    }


                    // stallCount receives the milliseconds from the first BUFFERING to this end
                    // event.
                    stallCount = (int) (eventTime.realtimeMs - lastStartTimeA);

                    // Runs only when a positive baseline was taken. The traffic delta, for example
                    // 4500000 minus 1000000 giving 3500000, goes to firstFrameTime; a reading
                    // lower than the baseline leaves it unchanged.
                    if (bytesDownloaded > 0) {

                        bytesPlayed = TestHelpers.getTrafficBytes(true, trafficStatType, appUid);

                        if (bytesPlayed >= bytesDownloaded) {
                            firstFrameTime = bytesPlayed - bytesDownloaded;
                        }

                    }
                    shutdownPlayer();
                    break;
                case Player.STATE_BUFFERING:
                    SdkRegistry.log(LogLevel.INFO.lowCode, "TTQoSVideoPlayer", "Buffering start", null);
                    // While lastStartTimeA equals the mid sentinel, BUFFERING only records the
                    // start time.
                    if (lastStartTimeA == SdkConfig.getMidSentinel()) {
                        lastStartTimeA = eventTime.realtimeMs;
                    } else {
                        posMs = computePositionMs(false, startPositionMs, eventTime.eventPlaybackPositionMs, eventTime);
                        // A stall is tracked only if it starts at least 1000 ms before
                        // screenWidth. With 30000, a stall at 29500 is ignored.
                        if (posMs <= (screenWidth - 1000)) {
                            totalStallTime = eventTime.realtimeMs;
                            playbackStartPosition = posMs;
                            lastBufferPosition = System.currentTimeMillis();
                        }
                    }
                    break;
                case Player.STATE_READY:
                    SdkRegistry.log(LogLevel.INFO.lowCode, "TTQoSVideoPlayer", "PLAYER Ready", null);
                    // Runs on the first READY only, while lastStopTimeB is negative; this block
                    // then sets it to a Unix timestamp.
                    if (lastStopTimeB < 0) {
                        //epoch timestamp
                        lastStopTimeB = toUnixSeconds(System.currentTimeMillis());
                        // screenWidth becomes the test length: stallTimeoutMs for live streams,
                        // otherwise the media duration.
                        screenWidth = isLive ? stallTimeoutMs : (int) player.getDuration();
                        startStallDetector(stallDetector);
                        // bitrateIndex receives the milliseconds from the first BUFFERING to the
                        // first READY.
                        bitrateIndex = (int) (eventTime.realtimeMs - lastStartTimeA);
                        lastStopTimeA = eventTime.realtimeMs;
                        if (isLive) {
                            startPositionMs = computePositionMs(true, startPositionMs, eventTime.eventPlaybackPositionMs, eventTime);
                        }

                    }
                    // Closes an open stall. Buffering at realtime 50000 and READY at 51200 log a
                    // 1200 ms event, and the stall fields are then reset.
                    if (totalStallTime > 0) {
                        BufferingEvent evt = new BufferingEvent(toUnixSeconds(lastBufferPosition), (int) (eventTime.realtimeMs - totalStallTime), playbackStartPosition);
                        eventLog.add(evt);
                        totalStallTime = 0;
                        playbackStartPosition = SdkConfig.getLowSentinel();
                        lastBufferPosition = SdkConfig.getMidSentinel();
                    }

                    break;
            }
        }

        public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
            handleDownstreamFormatChanged(eventTime, mediaLoadData);
        }

        /**
         * Both version branches read the same MediaLoadData fields.
         */
        private void handleDownstreamFormatChanged(EventTime eventTime, Object mediaLoadData) {
            Format format = null;
            int trackType = 0;
            long mediaStartTimeMs = -1;
            if (exoVersion == ExoVersion.exoV211.getValue()) {
                MediaLoadData ldata = (MediaLoadData) mediaLoadData;
                format = ldata.trackFormat;
                trackType = ldata.trackType;
                mediaStartTimeMs = ldata.mediaStartTimeMs;
            } else if (exoVersion >= ExoVersion.exoV212.getValue()) {
                MediaLoadData ldata = (MediaLoadData) mediaLoadData;
                format = ldata.trackFormat;
                trackType = ldata.trackType;
                mediaStartTimeMs = ldata.mediaStartTimeMs;
            }
            // Only video formats count, or, for HLS, any format with a width and a known media
            // start time.
            if (format != null && (trackType == C.TRACK_TYPE_VIDEO || (useHls && format.width > 0 && mediaStartTimeMs >= 0))) {
                SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "onDownstreamFormatChanged: " + format.toString(), null);
                long posMs = computePositionMs(false, startPositionMs, eventTime.eventPlaybackPositionMs, eventTime);
                // The previous format record ends at the position where this one starts.
                if (formatChanges.size() > 0) {
                    PlaybackTrackStats lastSeen = formatChanges.get(formatChanges.size() - 1);
                    lastSeen.setCurrentPlaybackOffset(posMs);
                }
                //Record the new format and its codec parameters
                PlaybackTrackStats trackStats = new PlaybackTrackStats(
                        toUnixSeconds(System.currentTimeMillis()), posMs, format.codecs, format.bitrate, (int) format.frameRate, format.width, format.height);
                formatChanges.add(trackStats);
            }
        }

        public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            handleLoadStarted(eventTime, loadEventInfo, mediaLoadData);
        }

        /**
         * Groups consecutive qualifying loads into MediaTrackStats by format. A different bitrate,
         * frame rate, size or codecs closes the current segment into completedSegments.
         */
        private void handleLoadStarted(EventTime eventTime, Object loadEventInfo, Object mediaLoadData) {
            Format format = null;
            int trackType = 0;
            long mediaStartTimeMs = -1;
            int dataType = 0;
            if (exoVersion == ExoVersion.exoV211.getValue()) {
                MediaLoadData ldata = (MediaLoadData) mediaLoadData;
                format = ldata.trackFormat;
                trackType = ldata.trackType;
                mediaStartTimeMs = ldata.mediaStartTimeMs;
                dataType = ldata.dataType;
            } else if (exoVersion >= ExoVersion.exoV212.getValue()) {
                MediaLoadData ldata = (MediaLoadData) mediaLoadData;
                format = ldata.trackFormat;
                trackType = ldata.trackType;
                mediaStartTimeMs = ldata.mediaStartTimeMs;
                dataType = ldata.dataType;
            }
            // A load qualifies when it has a known media start time and is either a video media
            // chunk or, for HLS, any format with a width.
            if (format != null && mediaStartTimeMs >= 0 && ((trackType == C.TRACK_TYPE_VIDEO && dataType == C.DATA_TYPE_MEDIA) || (useHls && format.width > 0))) {
                if (currentSegment == null) {
                    // firstPositionMs is fixed by the very first qualifying load.
                    firstPositionMs = mediaStartTimeMs;
                    currentSegment = new MediaTrackStats(toUnixSeconds(System.currentTimeMillis()), format, mediaStartTimeMs, firstPositionMs);
                } else if (!currentSegment.matchesFormat(format.bitrate, (int) format.frameRate, format.width, format.height, format.codecs)) {
                    completedSegments.add(currentSegment);
                    currentSegment = new MediaTrackStats(toUnixSeconds(System.currentTimeMillis()), format, mediaStartTimeMs, firstPositionMs);
                }
                currentSegment.incrementMatchCount(format);
            }
        }

        public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            handleLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
        }

        /**
         * Uses the same filter as handleLoadStarted. Each qualifying completion adds one to
         * mediaSegmentCount and adds its bytes and media duration to the current segment: a chunk from
         * 12000 to 16000 ms contributes 4000.
         */
        private void handleLoadCompleted(EventTime eventTime, Object loadEventInfo, Object mediaLoadData) {
            Format format = null;
            int trackType = 0;
            long mediaStartTimeMs = -1;
            int dataType = 0;
            long bytesLoaded = 0;
            long mediaEndTimeMs = 0;
            DataSpec dataSpec = null;

            if (exoVersion == ExoVersion.exoV211.getValue()) {
                MediaLoadData ldata = (MediaLoadData) mediaLoadData;
                format = ldata.trackFormat;
                trackType = ldata.trackType;
                mediaStartTimeMs = ldata.mediaStartTimeMs;
                dataType = ldata.dataType;
                LoadEventInfo lInfo = (LoadEventInfo) loadEventInfo;
                bytesLoaded = lInfo.bytesLoaded;
                dataSpec = lInfo.dataSpec;
                mediaEndTimeMs = ldata.mediaEndTimeMs;
            } else if (exoVersion >= ExoVersion.exoV212.getValue()) {
                MediaLoadData ldata = (MediaLoadData) mediaLoadData;
                format = ldata.trackFormat;
                trackType = ldata.trackType;
                mediaStartTimeMs = ldata.mediaStartTimeMs;
                dataType = ldata.dataType;
                LoadEventInfo lInfo = (LoadEventInfo) loadEventInfo;
                bytesLoaded = lInfo.bytesLoaded;
                dataSpec = lInfo.dataSpec;
                mediaEndTimeMs = ldata.mediaEndTimeMs;
            }
            if (format != null && mediaStartTimeMs >= 0 && ((trackType == C.TRACK_TYPE_VIDEO && dataType == C.DATA_TYPE_MEDIA) || (useHls && format.width > 0))) {

                // A still-negative estimate arms awaitingBandwidth, so onBandwidthEstimate stores
                // the next value it receives.
                if (bandwidthEstimate < 0.0) {
                    awaitingBandwidth = true;
                }
                if (mediaSegmentCount < 0) {
                    mediaSegmentCount = 0;
                }
                mediaSegmentCount++;
                //Save the download stats of this segment
                if (currentSegment != null) {
                    currentSegment.addDownloadStats(format, bytesLoaded, mediaEndTimeMs - mediaStartTimeMs);
                    currentSegment.updateOffset(mediaStartTimeMs, format);
                    // Host resolution runs on a new thread because InetAddress.getByName can block
                    // on a DNS lookup.
                    if (currentSegment.getMatchCount() == 1) {    //This is the first time we detect a format match
                        DataSpec finalDataSpec = dataSpec;
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    HostEntry hostEntry = new HostEntry(toUnixSeconds(System.currentTimeMillis()), finalDataSpec.uri.getHost(),
                                            InetAddress.getByName(finalDataSpec.uri.getHost()).getHostAddress());
                                    //don't save duplicate entries for the same host back to back
                                    synchronized (hosts) {
                                        // Only consecutive duplicates by IP are skipped; a host
                                        // seen again after a different one is added again.
                                        if (hosts.size() == 0 || !hosts.get(hosts.size() - 1).ipAddress.equals(hostEntry.ipAddress)) {
                                            hosts.add(hostEntry);
                                        }
                                    }
                                } catch (Exception ignored) {
                                    //Hosts that cannot be resolved are not recorded
                                }
                            }
                        }).start();
                    }
                }
            }
        }

        public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            handleLoadCanceled(mediaLoadData);
        }

        /**
         * Recorded for video tracks, or for any track under HLS, while retryCount is at most
         * maxRetries; later cancels are dropped.
         */
        private void handleLoadCanceled(Object mediaLoadData) {
            int trackType = getTrackType(mediaLoadData);
            if (retryCount <= maxRetries && (trackType == C.TRACK_TYPE_VIDEO || useHls)) {
                retryCount++;
                loadErrors.add(new LoadErrorEvent(toUnixSeconds(System.currentTimeMillis()), "CANCELLED"));
            }
        }

        public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException exception, boolean wasCanceled) {
            handleLoadError(mediaLoadData);
        }

        /**
         * Uses the same filter and the shared retryCount as handleLoadCanceled, but tags the event
         * IO_ERROR.
         */
        private void handleLoadError(Object mediaLoadData) {
            int trackType = getTrackType(mediaLoadData);
            if (retryCount <= maxRetries && (trackType == C.TRACK_TYPE_VIDEO || useHls)) {
                retryCount++;
                loadErrors.add(new LoadErrorEvent(toUnixSeconds(System.currentTimeMillis()), "IO_ERROR"));
            }

        }

    }

    /**
     * One resolved download host; ipAddress is package-visible for the duplicate check.
     */
    final class HostEntry {
        private final long timestampMs;
        private final String hostName;
        final String ipAddress;


        HostEntry(long timestamp, String host, String ip) {
            timestampMs = timestamp;
            hostName = host;
            ipAddress = ip;
        }


        /**
         * Formats "[timestamp,host,ip]"; a null value, or one containing '[', ',' or ']', becomes
         * the low sentinel string.
         */
        public final String toString() {

            String gottenHost = SdkConfig.getLowSentinelString();
            String gottenIP = SdkConfig.getLowSentinelString();

            if (hostName != null && !hostName.matches(".*[\\[,\\]].*")) {
                gottenHost = hostName;
            }
            if (ipAddress != null && !ipAddress.matches(".*[\\[,\\]].*")) {
                gottenIP = ipAddress;
            }


            return String.format(Locale.ENGLISH, "[%d,%s,%s]", timestampMs, gottenHost, gottenIP);
        }
    }

    /**
     * One cancelled or failed load, with its timestamp and a type label.
     */
    final class LoadErrorEvent {
        private final long timestampMs;
        private final String type;

        LoadErrorEvent(long timestamp, String type) {
            this.timestampMs = timestamp;
            this.type = type;
        }


        /**
         * Formats "[timestamp,type]", replacing a null type, or one containing a bracket or comma,
         * with the low sentinel string.
         */
        public final String toString() {
            String gottenType = SdkConfig.getLowSentinelString();
            if (type != null && !type.matches(".*[\\[,\\]].*")) {
                gottenType = type;
            }
            return String.format(Locale.ENGLISH, "[%d,%s]", timestampMs, gottenType);
        }
    }

    /**
     * One finished stall: the Unix timestamp of its start, its duration in ms and the playback
     * position. All fields are numeric, so toString needs no escaping.
     */
    static final class BufferingEvent {
        private final long timestampMs;
        private final int durationMs;
        private final long playbackPositionMs;

        BufferingEvent(long timestamp, int duration, long position) {
            timestampMs = timestamp;
            durationMs = duration;
            playbackPositionMs = position;
        }


        public final String toString() {
            return String.format(Locale.ENGLISH, "[%d,%d,%d]", timestampMs, durationMs, playbackPositionMs);
        }
    }

    /**
     * Polling loop posted on stallHandler. Each run measures the position, calls checkStall,
     * records lastPlaybackPosition and asks seekTo whether to stop; it reposts itself every 500 ms
     * until seekTo returns true, the player is gone, or stallDetectorRunning is false.
     */
    private final class StallDetector implements Runnable {
        private AbrVideoTestPlayer owner = AbrVideoTestPlayer.this;

        public final void run() {
            if (this.owner.player != null && this.owner.stallDetectorRunning) {

                try {
                    long posMs = this.owner.computePositionMs(false, this.owner.startPositionMs, this.owner.player.getCurrentPosition(), null);
                    this.owner.checkStall(posMs);
                    this.owner.lastPlaybackPosition = posMs;
                    boolean ok = this.owner.seekTo(posMs);
                    if (!ok) {
                        this.owner.stallHandler.postDelayed(this, 500L);
                    }

                } catch (Exception e) {
                    // Any exception removes pending runs and ends polling without changing
                    // completionState.
                    this.owner.stallHandler.removeCallbacks(this);
                    SdkRegistry.log(LogLevel.WARNING.lowCode, "TTQoSVideoPlayer", "Ex in stall detector.", e);
                }

            }
        }
    }


    /**
     * Values rise in library release order, so the >= and < comparisons elsewhere order versions
     * correctly.
     */
    enum ExoVersion {

        exoV211(1),
        exoV212(2), exoV214(3), exoV215(4);

        private int value;

        ExoVersion(int value) {
            this.value = value;
        }

        final int getValue() {
            return value;
        }


    }

}
