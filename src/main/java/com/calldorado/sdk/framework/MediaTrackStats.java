/*
 * Accumulates playback and download statistics for one media track format, identified by bitrate,
 * frame rate, width, height and codec string. The constructor copies those five values from an
 * ExoPlayer Format. Each update method calls matchesFormat first, so events for other formats
 * leave the counters untouched. Offsets are segment start positions measured against the playback
 * position given at construction. Bitrates are collected separately in a list that is not filtered
 * by format.
 */
package com.calldorado.sdk.framework;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;

final class MediaTrackStats
{

    private final long loadStartTimestamp;
    private final String codecs;
    private final int bitrate;
    private final int frameRate;
    private final int width;
    private final int height;
    private final long initialOffset;
    private long initialPlaybackPosition;
    private long currentOffset;
    private int matchCount = 0;
    private int downloadedDuration = 0;
    private int transferredBytes = 0;

    private List<Long> bitrateList = new ArrayList<>();

    MediaTrackStats(long loadStartTimestamp, Format trackFormat, long firstMediaSegmentStartPositionMs, long initialPlaybackPosition)
    {
        // Counters start at SdkConfig.getLowSentinel(). Before adding, the adders below replace
        // any negative value with zero, so a negative count means nothing has been recorded for
        // this format yet.
        this.matchCount = SdkConfig.getLowSentinel();
        this.downloadedDuration = SdkConfig.getLowSentinel();
        this.transferredBytes = SdkConfig.getLowSentinel();
        this.initialPlaybackPosition = initialPlaybackPosition;
        this.loadStartTimestamp = loadStartTimestamp;
        this.codecs = trackFormat.codecs;
        this.bitrate = trackFormat.bitrate;
        this.frameRate = (int) trackFormat.frameRate;
        this.width = trackFormat.width;
        this.height = trackFormat.height;
        // Example: a first segment at 10000 ms with playback at 4000 ms gives an initial offset of
        // 6000 ms. currentOffset starts equal to it and is later moved by updateOffset.
        this.initialOffset = firstMediaSegmentStartPositionMs - initialPlaybackPosition;
        this.currentOffset = firstMediaSegmentStartPositionMs - initialPlaybackPosition;
    }

    final boolean matchesFormat(int indicatedBitrate, int framerate, int width, int height, String codec)
    {
        if (this.bitrate == indicatedBitrate &&
                this.frameRate == framerate &&
                this.width == width &&
                this.height == height &&
                (this.codecs == null ? codec == null : this.codecs.equals(codec)))
        {
            return true;
        }

        return false;
    }

    final void updateOffset(long lastMediaSegmentStartPositionMs, Format trackFormat)
    {
        if (matchesFormat(trackFormat.bitrate, (int) trackFormat.frameRate, trackFormat.width, trackFormat.height, trackFormat.codecs))
        {
            // The construction-time baseline is reused: a later segment at 25000 ms, with playback
            // having started at 4000 ms, sets the offset to 21000 ms.
            this.currentOffset = lastMediaSegmentStartPositionMs - initialPlaybackPosition;
        }
    }

    final void incrementMatchCount(Format trackFormat)
    {
        if (matchesFormat(trackFormat.bitrate, (int) trackFormat.frameRate, trackFormat.width, trackFormat.height, trackFormat.codecs))
        {
            if (matchCount < 0) matchCount = 0;
            matchCount++;
        }
    }

    final void addDownloadStats(Format trackFormat, long numberOfBytesTransferred, long segmentsDownloadedDuration)
    {
        if (matchesFormat(trackFormat.bitrate, (int) trackFormat.frameRate, trackFormat.width, trackFormat.height, trackFormat.codecs))
        {
            if (downloadedDuration < 0) downloadedDuration = 0;
            // Compound assignment narrows the long arguments into the int fields.
            downloadedDuration += segmentsDownloadedDuration;

            if (transferredBytes < 0) transferredBytes = 0;
            transferredBytes += numberOfBytesTransferred;
        }
    }

    final void addBitrate(long bitrate)
    {
        bitrateList.add(bitrate);
    }

    final List<Long> getBitrates()
    {
        // Returns the internal list itself, so callers see later additions and any change they
        // make reaches this object.
        return this.bitrateList;
    }

    final long getLoadStartTimestamp()
    {
        return this.loadStartTimestamp;
    }

    final int getMatchCount()
    {
        return this.matchCount;
    }

    final int getDownloadedDuration()
    {
        return this.downloadedDuration;
    }

    final int getTransferredBytes()
    {
        return this.transferredBytes;
    }

    final long getCurrentOffset()
    {
        return this.currentOffset;
    }

    final long getInitialOffset()
    {
        return this.initialOffset;
    }


}
