/*
 * Runs a muted MediaPlayer playback test, times each stage, and reports an outcome code to the
 * listener. pausePlayback creates the player, resolves the host, records a traffic-byte baseline
 * and prepares asynchronously. onPrepared starts playback and a stall detector that polls every
 * 500 ms. onInfo and onBufferingUpdate record buffering stalls and download progress. onError and
 * resumePlayback both end in onCompletion, which releases the player, derives delays and bitrate,
 * reads stream metadata from the first track, and sends completionState to the listener. The
 * getters and formatters read the results afterwards.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;

/**
 * Plays a predefined video test file
 */
final class VideoTestPlayer extends QoSVideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * The Media URL.
     */
    private final String playbackUrl;

    /**
     * The Media Quality identifier.
     */
    private final String quality;

    /**
     * Non-null only between pausePlayback and onCompletion; onCompletion sets it back to null even
     * if the release throws.
     */
    private MediaPlayer player;

    private int startupDelay;

    private double bitrate;

    private int prepareDelay;

    private int bufferingUpdates;

    private int renderDelay;

    private long errorTime;

    private int errorType, errorDetail;

    private String hostName, hostAddress;

    {
        // Measured values start at the low sentinel and error and host fields at the mid sentinel;
        // getErrorSummary and onBufferingUpdate test for these exact values, so the initial values
        // must stay as they are.
        startupDelay = SdkConfig.getLowSentinel();
        bitrate = SdkConfig.getLowSentinel();
        prepareDelay = SdkConfig.getLowSentinel();
        bufferingUpdates = SdkConfig.getLowSentinel();
        renderDelay = SdkConfig.getLowSentinel();
        errorTime = SdkConfig.getMidSentinel();
        errorType = SdkConfig.getMidSentinel();
        errorDetail = SdkConfig.getMidSentinel();
        hostName = SdkConfig.getMidSentinelString();
        hostAddress = SdkConfig.getMidSentinelString();
    }

    /**
     * The Stall detector.
     */
    private Runnable stallDetector = new Runnable() {
        // Belongs to this single Runnable instance and is never reset, so the start time is
        // backdated only once per player object.
        private boolean positionRecorded = false;

        @Override
        public void run() {
            // Returns without reposting once the player is gone or the running flag has been
            // cleared, which is how the polling loop ends.
            if (player == null || !stallDetectorRunning) {
                return;
            }

            try {
                int currentPosition = player.getCurrentPosition();

                // The first nonzero position backdates the real start: at elapsed 2000 with
                // position 300, playback began at 1700; with lastStartTimeB 1000 the delta is 700.
                // It replaces startupDelay only if larger, and lastStopTimeB only moves later.
                if (!positionRecorded && currentPosition != 0) {
                    positionRecorded = true;

                    long currentFrameTime = SystemClock.elapsedRealtime();

                    long startTime = currentFrameTime - currentPosition;
                    long startTimeUnix = UtilityFunctions.toUnixSeconds(System.currentTimeMillis() - currentPosition);

                    long delta = startTime - lastStartTimeB;
                    if (delta > startupDelay) {
                        startupDelay = (int) delta;
                    }

                    if (startTimeUnix > lastStopTimeB) {
                        lastStopTimeB = startTimeUnix;
                    }
                }

                // The stall check sees the new position before lastPlaybackPosition is
                // overwritten, so it can compare the two.
                checkStall(currentPosition);
                lastPlaybackPosition = currentPosition;
                stallHandler.postDelayed(this, 500L);
            } catch (Exception e) {
                // Any exception stops the detector permanently instead of reposting a failing
                // task.
                stopStallDetector(stallDetector);
                SdkRegistry.log(LogLevel.WARNING.lowCode, "TTQoSVideoPlayer", "Ex in stall detector.", e);
            }
        }
    };

    /**
     * Instantiates a new video test player.
     *
     * @param context               the context
     * @param mediaUrl              the media url
     * @param testArgs              the test args
     * @param qoSVideoPlayerListener the listener notified of the test outcome
     */
    VideoTestPlayer(Context context, String mediaUrl, VideoTestConfig testArgs, QoSVideoPlayer.PlayerListener qoSVideoPlayerListener) {
        super(context, testArgs, qoSVideoPlayerListener);

        this.playbackUrl = mediaUrl;

        this.quality = testArgs.getVideoTestIdentifier();
    }

    /**
     * Resolves the host of the video link and stores its name and address.
     *
     * @param videoLink the link whose host is resolved
     * @return true if the host was resolved
     */
    private boolean resolveHost(String videoLink) {
        // Resolves the URL's host and stores its name and address for getHostKey; a malformed URL
        // or a lookup failure leaves both at the mid sentinel.
        try {
            InetAddress address = InetAddress.getByName(new URL(videoLink).getHost());
            hostAddress = address.getHostAddress();
            hostName = address.getHostName();

            return true;
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TTQoSVideoPlayer", "Cannot get host for video test.", e);
        }
        return false;
    }

    @Override
    final void resumePlayback() {
        SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "Video test shut down - " + completionState, null);
        // Clearing the running flag first makes any pending stall-detector run return; the player
        // is stopped only if it was started.
        if (player != null && stallDetectorRunning) {
            stallDetectorRunning = false;
            player.stop();
        }
        // Runs even when the player is null; onCompletion then reports ERROR, unless
        // completionState is still unknown.
        onCompletion(player);
    }

    @Override
    final void pausePlayback() {
        try {
            // The player is muted, and this object handles every playback callback, so all timing
            // and state updates happen in the methods below.
            player = new MediaPlayer();
            player.setVolume(0, 0);
            player.setOnPreparedListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);

            // A DNS failure reports DNS_ERROR and returns before any data source is set.
            if (!resolveHost(playbackUrl)) {
                listener.onPlaybackEvent(TestStatus.DNS_ERROR.getCode());
                return;
            }

            // Baseline traffic count; onCompletion subtracts it from the count taken in
            // onBufferingUpdate to get the bytes used by the test.
            bytesDownloaded = TestHelpers.getTrafficBytes(true, trafficStatType, appUid);

            // Start of the prepare interval that onPrepared measures; it is taken before
            // setDataSource, so source setup counts towards prepareDelay.
            lastStartTimeA = SystemClock.elapsedRealtime();
            player.setDataSource(playbackUrl);
            if (!isPlaying) {
                player.prepareAsync();
            }
        } catch (IOException e) {
            // IOexception is thrown when the network or remote media is not available
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TTQoSVideoPlayer", "VideoTest Init Error - Network not available", e);
            // Each failure class maps to its own status: I/O errors give UNABLE_TO_START, illegal
            // player states give MEDIA_INVALID_STATE, and anything else gives ERROR.
            listener.onPlaybackEvent(TestStatus.UNABLE_TO_START.getCode());
        } catch (IllegalStateException e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TTQoSVideoPlayer", "VideoTest Init Error - IllegalState", e);
            listener.onPlaybackEvent(TestStatus.MEDIA_INVALID_STATE.getCode());
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TTQoSVideoPlayer", "VideoTest Init Error", e);
            listener.onPlaybackEvent(TestStatus.ERROR.getCode());
        }
    }

    /**
     * On prepared.
     *
     * @param mediaplayer the mediaplayer
     */
    @Override
    public final void onPrepared(MediaPlayer mediaplayer) {
        // Recorded on every call, but the checks that follow only start playback while the stall
        // detector is not yet running.
        prepareDelay = (int) (SystemClock.elapsedRealtime() - lastStartTimeA);

        if (stallDetectorRunning) {
            return;
        }

        final int duration = player.getDuration();

        // screenWidth receives the stream duration in milliseconds, and getPlayerName later
        // reports it.
        screenWidth = duration;

        startStallDetector(stallDetector);

        final long currentFrameTime = SystemClock.elapsedRealtime();

        lastStartTimeB = currentFrameTime;

        player.start();

        lastStopTimeA = SystemClock.elapsedRealtime();
        // Only a first estimate of the time spent in player.start(); the rendering-start event and
        // the stall detector can later replace it with a longer delay.
        startupDelay = (int) (lastStopTimeA - lastStartTimeB);

        lastStopTimeB = UtilityFunctions.toUnixSeconds(System.currentTimeMillis());

        SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "Video Playback STARTED", null);
    }

    /**
     * On buffering update.
     *
     * @param mediaPlayer the media player
     * @param percent     the percent
     */
    @Override
    public final void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Only a percentage higher than the last one recorded is counted, so repeated or lower
        // reports are ignored. The traffic count read here becomes bytesPlayed, and reaching 100
        // sets lastFrameTime for the render delay.
        if (percent > errorCount) {
            SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "BUFFERING UPDATE: " + percent, null);
            errorCount = percent;

            long bytesDownloaded = TestHelpers.getTrafficBytes(true, trafficStatType, appUid);
            this.bytesPlayed = bytesDownloaded;

            // The counter starts at the low sentinel, so it is reset to zero before the first real
            // increment.
            if(bufferingUpdates == SdkConfig.getLowSentinel()){
                bufferingUpdates = 0;
            }

            bufferingUpdates++;

            if (percent == 100) {
                lastFrameTime = SystemClock.elapsedRealtime();
            }

        }
    }

    /**
     * On video size changed.
     *
     * @param mp     the mp
     * @param width  the width
     * @param height the height
     */
    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "onVideoSizeChanged " + width + ", " + height, null);

        // A zero dimension is stored as the low sentinel rather than as 0.
        if (width == 0) {
            connectionTypeId = SdkConfig.getLowSentinel();
        } else {
            connectionTypeId = width;
        }
        if (height == 0) {
            signalStrength = SdkConfig.getLowSentinel();
        } else {
            signalStrength = height;
        }
    }

    /**
     * On info.
     *
     * @param mediaPlayer the media player
     * @param what        the info type
     * @param extra       the extra info code
     * @return true if the info was handled
     */
    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        long currentTime = SystemClock.elapsedRealtime();
        long currentTimeUnix = System.currentTimeMillis();

        SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "ON INFO - " + what + " " + extra, null);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:

                // A negative position is treated as handled but not recorded; only the first start
                // of a buffering run stores its wall-clock and elapsed start times.
                int position = player.getCurrentPosition();
                if (position < 0) {
                    return true;
                }

                if (!isBuffering) {
                    isBuffering = true;
                    lastBufferPosition = currentTimeUnix;
                    totalStallTime = currentTime;
                    SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "START BUFFERING", null);
                }
                break;

            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:

                // Runs only once a positive start time has been recorded; it then measures startup
                // delay up to the first rendered frame.
                if (lastStartTimeB > 0) {
                    lastStopTimeA = currentTime;
                    lastStopTimeB = UtilityFunctions.toUnixSeconds(currentTimeUnix);
                    startupDelay = (int) (lastStopTimeA - lastStartTimeB);
                    SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "FIRST FRAME UPDATED - RENDERING_START", null);
                }

                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:

                // An end without a recorded start is ignored. Otherwise, e.g. a start at elapsed
                // 5000 and an end at 6200 gives a 1200 ms stall, stamped with the start time in
                // Unix seconds.
                if (!isBuffering) {
                    return true;
                }
                StallEvent sE = new StallEvent(UtilityFunctions.toUnixSeconds(lastBufferPosition), (int) (currentTime - totalStallTime));
                totalStallTime = 0;
                lastBufferPosition = SdkConfig.getMidSentinel();
                eventLog.add(sE);

                SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "STARTING PLAYBACK AFTER BUFFER UNDERRUN: " + sE.toString(), null);
                isBuffering = false;

                break;

            default:
                // Returning false tells MediaPlayer that other info codes were not handled.
                return false;
        }

        return true;
    }

    /**
     * On error.
     *
     * @param mediaPlayer the media player
     * @param what        the error type
     * @param extra       the extra error code
     * @return true, the error is always handled
     */
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Sets isPlaying, which pausePlayback checks before prepareAsync.
        isPlaying = true;

        errorTime = UtilityFunctions.toUnixSeconds(System.currentTimeMillis());

        int type;
        // Both codes are reduced to small numbers for getErrorSummary: the error type becomes 1 or
        // 2 and the detail becomes 1 to 5, with 0 for anything not listed.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                type = 1;
                break;

            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                type = 2;
                break;
            default:
                type = 0;
                break;

        }

        errorType = type;

        int detail;
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                detail = 1;
                break;

            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                detail = 2;
                break;

            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                detail = 3;
                break;

            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                detail = 4;
                break;


            case 0x80000000:
                detail = 5;
                break;

            default:
                detail = 0;
                break;
        }

        errorDetail = detail;

        // The completion path is run here directly, and returning true stops MediaPlayer from
        // calling onCompletion a second time for the same error.
        completionState = TestStatus.ERROR.getCode();
        onCompletion(player);

        return true;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            long currentTime = SystemClock.elapsedRealtime();

            stopStallDetector(stallDetector);

            SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "ON COMPLETION", null);
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                player = null;
            } catch (Exception e) {
                player = null;
            }

            // An unknown status ends the test silently: the player is released but the listener is
            // not told.
            if (completionState == TestStatus.UNKNOWN_STATUS.getCode()) {
                SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "RETURN ON UNKNOWN STATUS", null);
                return;
            }

            if (seekCount == SdkConfig.getLowSentinel()) {
                this.seekCount = 0;
            }

            // A positive lastStopTimeB means playback actually started. bufferEventCount holds the
            // milliseconds since start, and bitrateIndex holds prepare plus startup delay.
            if (lastStopTimeB > 0) {
                bufferEventCount = (int) (currentTime - lastStopTimeA);
                bitrateIndex = prepareDelay + startupDelay;

                if (lastFrameTime != SdkConfig.getLowSentinel()) {
                    // Set only when buffering reached 100 percent; the time from playback start to
                    // full buffer is added to bitrateIndex.
                    renderDelay = (int) (lastFrameTime - lastStopTimeA + bitrateIndex);
                }

                if (bytesPlayed > 0 && bytesDownloaded > 0) {
                    firstFrameTime = bytesPlayed - bytesDownloaded;
                }

                if (renderDelay > 0 && firstFrameTime > 0) {
                    // Bytes per millisecond times 8 gives bits per millisecond, e.g. 500000 bytes
                    // over 4000 ms gives 1000.
                    bitrate = ((double) firstFrameTime / (double) renderDelay) * 8d;
                }

                // VIDEO PROPERTIES
                try {
                    // Connectivity change, timeout and error outcomes skip metadata extraction and
                    // keep their status.
                    if (completionState == TestStatus.VIDEO_CONNECTIVITY_CHANGE.getCode() || completionState == TestStatus.TIMEOUT.getCode() || completionState == TestStatus.ERROR.getCode()) {
                        // No metadata is extracted after these outcomes.
                    } else {
                        ConnectivityState mobileAvaliable = ConnectionInformation.getConnectivityState(context);

                        // Without a mobile or Wi-Fi connection no metadata is fetched, and the
                        // outcome becomes CONNECTIVITY_ISSUE.
                        if (!UtilityFunctions.isMobileState(mobileAvaliable) && !UtilityFunctions.isWifiState(mobileAvaliable)) {
                            if (completionState != TestStatus.TIMEOUT.getCode()) {
                                completionState = TestStatus.CONNECTIVITY_ISSUE.getCode();
                            }
                        } else {
                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                            try {
                            metaRetriever.setDataSource(playbackUrl, Collections.<String, String>emptyMap());
                            String bitrateValue = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

                            if (bitrateValue != null) {
                                // The reported bitrate is divided by 1000, and an absent key
                                // leaves averageSpeed unchanged.
                                averageSpeed = Double.parseDouble(bitrateValue) / 1000;
                            }

                            } finally {
                                metaRetriever.release();
                            }

                            MediaExtractor extractor = new MediaExtractor();
                            try {
                            // Only the first track is inspected. Its MIME type feeds the profile
                            // lookup (API 21 and up), the level lookup (above 22) and the decoder
                            // name (above 17). The retriever and extractor are released in finally
                            // blocks even if a read throws.
                            extractor.setDataSource(playbackUrl);
                            if (extractor.getTrackCount() > 0) {
                                MediaFormat format = extractor.getTrackFormat(0);


                                if (format.containsKey(MediaFormat.KEY_MIME)) {
                                    carrierName = format.getString(MediaFormat.KEY_MIME);
                                }

                                int typeId = SdkConfig.getMidSentinel();

                                if (Build.VERSION.SDK_INT >= 21) {
                                    typeId = CodecProfileLevels.getMimeTypeCode(carrierName);
                                    if (format.containsKey(MediaFormat.KEY_PROFILE)) {
                                        osVersionName = CodecProfileLevels.getProfileName(typeId, format.getInteger(MediaFormat.KEY_PROFILE));
                                    }
                                }

                                if (Build.VERSION.SDK_INT > 22 && format.containsKey(MediaFormat.KEY_LEVEL)) {
                                    sdkVersionName = CodecProfileLevels.getLevelName(typeId, format.getInteger(MediaFormat.KEY_LEVEL));
                                }

                                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                    screenHeight = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                                }

                                if (Build.VERSION.SDK_INT > 17) {
                                    MediaCodec codec = MediaCodec.createDecoderByType(carrierName);
                                    deviceModel = codec.getName();
                                    codec.release();
                                }
                            }
                            } finally {
                                extractor.release();
                            }
                        }
                    }

                } catch (Exception e) {
                    // A failure during extraction changes only a COMPLETED outcome to
                    // UNABLE_TO_EXTRACT_METADATA; other statuses stay as they were.
                    if (completionState == TestStatus.COMPLETED.getCode()) {
                        completionState = TestStatus.UNABLE_TO_EXTRACT_METADATA.getCode();
                    }
                    SdkRegistry.log(LogLevel.WARNING.lowCode, "TTQoSVideoPlayer", "Connectivity Issue while extracting video info", e);
                }
            } else {
                // Playback never started, so anything other than an error is reported as
                // UNABLE_TO_START.
                if (completionState != TestStatus.ERROR.getCode()) {
                    completionState = TestStatus.UNABLE_TO_START.getCode();
                }
            }

            // stallCount receives the total elapsed time since the prepare start, whichever branch
            // ran.
            stallCount = (int) (SystemClock.elapsedRealtime() - lastStartTimeA);
        } else {
            if (completionState == TestStatus.UNKNOWN_STATUS.getCode()) {
                SdkRegistry.log(LogLevel.DEBUG.lowCode, "TTQoSVideoPlayer", "RETURN N UNKNOWN STATUS", null);
                return;
            }

            completionState = TestStatus.ERROR.getCode();
        }

        listener.onPlaybackEvent(completionState);
    }

    /**
     * Formats the video properties gathered by this test.
     *
     * @return the formatted video properties
     */
    @Override
    final String getPlayerName() {
        String mediaUrl = SdkConfig.getLowSentinelString();
        String mediaTitle = SdkConfig.getMidSentinelString();

        // Null values and values containing brackets or commas are replaced with sentinels so the
        // record stays parseable. A null title gives the mid sentinel, while a title with
        // delimiters gives the low sentinel.
        if (videoUrl != null && !videoUrl.matches(".*[\\[,\\]].*")) {
            mediaUrl = videoUrl;
        }

        if (videoTitle != null) {
            mediaTitle = SdkConfig.getLowSentinelString();
            if (!videoTitle.matches(".*[\\[,\\]].*")) {
                mediaTitle = videoTitle;
            }
        }

        return String.format(Locale.ENGLISH, "[%f,%s,%d,%d,%s,%s,%s,%d,%s,%d,%d,%s,%s]", averageSpeed, carrierName,
                connectionTypeId, signalStrength, deviceModel, osVersionName, sdkVersionName, screenWidth,
                mediaUrl, videoConfigId, screenHeight, quality, mediaTitle);
    }

    /**
     * Pairs the resolved host name and address; both remain mid sentinels if resolveHost failed.
     */
    final String getHostKey() {
        return UtilityFunctions.arrayToString(new String[]{
                hostName,
                hostAddress
        });
    }

    final int getStartupDelay() {
        return startupDelay;
    }

    final double getBitrate() {
        return bitrate;
    }

    final int getPrepareDelay() {
        return prepareDelay;
    }

    final int getBufferingUpdates() {
        return bufferingUpdates;
    }

    final int getRenderDelay() {
        return renderDelay;
    }

    final String getErrorSummary() {
        // All three fields still at the mid sentinel means onError never ran, so an empty array
        // string is returned instead of a record.
        if (errorType == errorTime && errorType == errorDetail &&
                errorType == SdkConfig.getMidSentinel()) {
            return SdkConfig.getEmptyArrayString();
        }

        return String.format(Locale.ENGLISH, "[[%d,%d,%d]]", errorTime, errorType, errorDetail);
    }

    /**
     * Stall event summary.
     */
    static final class StallEvent {

        /**
         * The Timestamp.
         */
        private final long timestamp;

        /**
         * The Duration ms.
         */
        private final int durationMs;

        /**
         * Instantiates a new Stall event.
         *
         * @param timestamp the timestamp
         * @param duration  the duration
         */
        StallEvent(long timestamp, int duration) {
            this.timestamp = timestamp;
            this.durationMs = duration;
        }

        @Override
        public final String toString() {
            // Rendered as a two-field bracketed record: start time in Unix seconds, then stall
            // length in milliseconds.
            return String.format(Locale.ENGLISH, "[%d,%d]", timestamp,
                    durationMs);
        }
    }

    @Override
    final boolean seekTo(long timestamp) {
        return false;
    }
}
