/*
 * Maps one VideoMetrics result onto ContentValues for a row of the video table. That table's name
 * comes from DbTables.vTableName and is exposed under two equal constants. The start and end QoS
 * ids go to named columns, and every other metric goes to a TV-numbered column.
 */
package com.calldorado.sdk.framework;

import android.content.ContentValues;

/*package*/ final class VTableResultValues {
    /*package*/ static final String VIDEO_TABLE_NAME = DbTables.vTableName;
    /*package*/
    static final String VIDEO_TABLE = VIDEO_TABLE_NAME;

    /*package*/
    static ContentValues toContentValues(VideoMetrics videoResult) {
        // Column keys must match the video table schema exactly. Renumbering a TV key moves that
        // metric into a different column of stored and exported rows.
        ContentValues cv = new ContentValues();

        cv.put("QoSIDStart", videoResult.getQosStartId());
        cv.put("QoSIDEnd", videoResult.getQosEndId());
        cv.put("TV0", videoResult.getInitialBufferInterval());
        cv.put("TV1", videoResult.getBufferingInterval());
        cv.put("TV2", videoResult.getFirstFrameInterval());
        cv.put("TV3", videoResult.getInitializationInterval());
        cv.put("TV4", videoResult.getPlaybackStartTimestamp());
        cv.put("TV5", videoResult.getPlaybackDuration());
        cv.put("TV6", videoResult.getTestDuration());
        cv.put("TV7", videoResult.getBufferingCount());
        cv.put("TV8", videoResult.getBufferUnderrunCount());
        cv.put("TV9", videoResult.getBytesTransferred());
        cv.put("TV10", videoResult.getStallCount());
        cv.put("TV11", videoResult.getBufferUnderrunEvents());
        cv.put("TV12", videoResult.getObservedBitrate());
        cv.put("TV13", videoResult.getPlaybackErrors());
        cv.put("TV14", videoResult.getTestServer());
        cv.put("TV15", videoResult.getTestConfig());
        cv.put("TV16", videoResult.getTestStatus());

        // TV17 to TV21 carry the quota values and TV22/TV23 the start and end timestamps, appended
        // after the core metrics in TV0 to TV16.
        cv.put("TV17", videoResult.getVideoTotalQuota());
        cv.put("TV18", videoResult.getVideoRemainingQuota());
        cv.put("TV19", videoResult.getVideoQuotaStart());

        cv.put("TV20", videoResult.getVideoWifiTotalQuota());
        cv.put("TV21", videoResult.getVideoWifiRemainingQuota());
        cv.put("TV22", videoResult.getStartTimestamp());
        cv.put("TV23", videoResult.getEndTimestamp());
        return cv;
    }
}
