/*
 * Accumulates statistics for one playback track from per-segment MediaTrackStats records and
 * renders them as a bracketed list of fifteen values. A caller sets the current position with
 * setCurrentPlaybackOffset, then passes segments to addMediaSegments. That method keeps only
 * segments that match this track's manifest format and fall inside the playback window, sums their
 * counters, and fixes the start timestamps on the first match. toString sorts the collected
 * per-segment values to derive average, minimum and maximum, and picks the first video codec from
 * the codec string. Fields start at SdkConfig's low sentinel and are replaced as data arrives.
 */
package com.calldorado.sdk.framework;

import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class PlaybackTrackStats {
    /**
     * Values gathered from each accepted segment's getBitrates(); toString sorts this list in
     * place.
     */
    private final List<Long> segmentTimestamps;

    private final long roughPlaybackStartTimestamp;
    private long videoPlaybackStartTimestamp;
    private long firstSegmentTimestamp;

    private long segmentStartTime;
    private int totalBytes;
    private int totalDuration;
    private double averageTimestamp;
    private double minimumTimestamp;
    private double maximumTimestamp;
    private int totalSize;
    private int durationPlayed;
    private int playbackOffset;

    private final long roughPlaybackPosition;
    private final String codec;
    private final int manifestBitrate;
    private final int framerate;
    private final int width;
    private final int height;

    /**
     * True until the first accepted segment sets firstSegmentTimestamp.
     */
    private boolean roughStart;

    PlaybackTrackStats(long roughPlaybackStartTimestamp, long position, String cod,
                       int bitrate, int fps, int w, int h) {
        segmentTimestamps = new ArrayList<>();

        firstSegmentTimestamp = SdkConfig.getLowSentinel();

        videoPlaybackStartTimestamp = SdkConfig.getLowSentinel();

        segmentStartTime = SdkConfig.getLowSentinel();
        totalBytes = SdkConfig.getLowSentinel();
        totalDuration = SdkConfig.getLowSentinel();
        averageTimestamp = SdkConfig.getLowSentinel();
        minimumTimestamp = SdkConfig.getLowSentinel();
        maximumTimestamp = SdkConfig.getLowSentinel();
        totalSize = SdkConfig.getLowSentinel();
        durationPlayed = SdkConfig.getLowSentinel();
        playbackOffset = SdkConfig.getLowSentinel();
        roughStart = true;

        this.roughPlaybackStartTimestamp = roughPlaybackStartTimestamp;
        this.roughPlaybackPosition = position;
        this.codec = cod;
        this.manifestBitrate = bitrate;
        this.framerate = fps;
        this.width = w;
        this.height = h;
    }

    boolean isRoughStart() {
        return roughStart;
    }

    int getManifestBitrate() {
        return manifestBitrate;
    }

    int getDurationPlayed() {
        return durationPlayed;
    }

    void setDurationPlayed(int durationPlayed) {
        this.durationPlayed = durationPlayed;
    }

    void setCurrentPlaybackOffset(long position) {
        // Stored relative to the construction position: a position of 12000 with
        // roughPlaybackPosition 10000 gives an offset of 2000, truncated to int.
        this.playbackOffset = (int) (position - roughPlaybackPosition);
    }

    void addMediaSegments(List<MediaTrackStats> segments, boolean decodedVideo, long videoStartTimestamp) {
        for (MediaTrackStats segment : segments) {

            // Upper bound of the window: with position 10000 and offset 2000, a segment whose
            // current offset exceeds 12500 is skipped unless decodedVideo is true; the bound uses
            // playbackOffset as the last setCurrentPlaybackOffset call left it.
            long maxTimestamp = roughPlaybackPosition + this.playbackOffset + 500L;

            // Should match format, and only be the ones during playback
            if ((!decodedVideo && segment.getCurrentOffset() > maxTimestamp) ||
                    segment.getInitialOffset() < (roughPlaybackPosition) ||
                    !segment.matchesFormat(manifestBitrate, framerate, width, height, codec)) {
                continue;
            }
            // Segments reaching here start at or after roughPlaybackPosition and match bitrate,
            // frame rate, size and codec; the first one, found by a negative
            // firstSegmentTimestamp, fixes that timestamp and clears roughStart, and later
            // segments leave it alone.
            if (firstSegmentTimestamp < 0) {
                firstSegmentTimestamp = segment.getInitialOffset();
                roughStart = false;
            }

            segmentTimestamps.addAll(segment.getBitrates());

            // A negative total counts as unset, so the first accepted segment starts each sum from
            // 0; note that totalSize sums getTransferredBytes while totalBytes sums getMatchCount.
            if (totalSize < 0) totalSize = 0;
            totalSize += segment.getTransferredBytes();

            if (totalDuration < 0) totalDuration = 0;
            totalDuration += segment.getDownloadedDuration();

            if (totalBytes < 0) totalBytes = 0;
            totalBytes += segment.getMatchCount();

            // Keeps the load start of the first accepted segment only.
            if (segmentStartTime < 0) {
                segmentStartTime = segment.getLoadStartTimestamp();
            }
        }

        // A video start at or after the rough playback start is taken as given and overwrites the
        // field on each call; otherwise it is estimated once from the first segment: first offset
        // 13000 with position 10000 gives delta 3, so the start becomes
        // roughPlaybackStartTimestamp + 3.
        if (videoStartTimestamp >= roughPlaybackStartTimestamp) {
            videoPlaybackStartTimestamp = videoStartTimestamp;
        } else {
            long delta = (firstSegmentTimestamp - roughPlaybackPosition) / 1000;
            if (delta >= 0 && videoPlaybackStartTimestamp < 0) {
                videoPlaybackStartTimestamp = roughPlaybackStartTimestamp + delta;
            }
        }

        // Overwrites any value from setDurationPlayed with the running duration total, which keeps
        // the sentinel if no segment was ever accepted.
        durationPlayed = totalDuration;
    }

    @Override
    public String toString() {
        // With no collected values, the average, minimum and maximum keep their sentinel;
        // otherwise values 2000, 6000 and 4000 sort to 2000, 4000, 6000 and give average 4.0,
        // minimum 2.0 and maximum 6.0 after dividing by 1000.
        if (segmentTimestamps.size() > 0) {
            Collections.sort(segmentTimestamps);
            long total = 0;
            for (long ts : segmentTimestamps) {
                total += ts;
            }

            averageTimestamp = (double) total / segmentTimestamps.size() / 1000;
            long max = segmentTimestamps.get(segmentTimestamps.size() - 1);
            maximumTimestamp = (double) max / 1000;
            long min = segmentTimestamps.get(0);
            minimumTimestamp = (double) min / 1000;
        }

        String primaryVideoCodec = SdkConfig.getLowSentinelString();
        // The first codec whose MIME type is a video type wins; if none is video, the sentinel
        // string stays.
        for (String codec : Util.splitCodecs(codec)) {
            String mediaMimeType;
            if ((mediaMimeType = MimeTypes.getMediaMimeType(codec)) != null && MimeTypes.isVideo(mediaMimeType)) {
                primaryVideoCodec = codec;
                break;
            }
        }

        // A codec containing a bracket or comma would break the bracketed output, so it is
        // replaced by the sentinel string.
        if (primaryVideoCodec != null && primaryVideoCodec.matches(".*[\\[,\\]].*")) {
            primaryVideoCodec = SdkConfig.getLowSentinelString();
        }

        // Bitrate is printed divided by 1000 as a double, so 2500000 becomes 2500.0; toString also
        // stores the average, minimum and maximum into their fields as a side effect.
        return String.format(Locale.ENGLISH, "[%d,%d,%d,%d,%d,%s,%s,%s,%d,%s,%d,%s,%d,%d,%d]",
                segmentStartTime, videoPlaybackStartTimestamp, firstSegmentTimestamp,
                totalBytes, totalDuration, averageTimestamp, minimumTimestamp, maximumTimestamp, totalSize,
                primaryVideoCodec, durationPlayed, (double) manifestBitrate / 1000, framerate, width,
                height);
    }
}
