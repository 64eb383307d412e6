/*
 * Converts one VideoMetrics result into a ContentValues row for the video table, putting each of
 * its 28 getters under its own column key from TVA0 to TVA27. TABLE and TABLE_NAME both hold the
 * same table name taken from DbTables.
 */
package com.calldorado.sdk.framework;

import android.content.ContentValues;

final class VideoResultValues {

	final static String TABLE = DbTables.vTableAbrName;
	/**
	 * Builds a fresh ContentValues on each call and keeps no reference, so the caller owns the
	 * row; a null argument fails at the first getter call.
	 */
	static ContentValues toContentValues(VideoMetrics vTableResult) {
		
		ContentValues cv = new ContentValues();
		cv.put("TVA0", vTableResult.getQosStartId());
		cv.put("TVA1", vTableResult.getQosEndId());
		cv.put("TVA2", vTableResult.getStartTimestamp());
		cv.put("TVA3", vTableResult.getEndTimestamp());
		cv.put("TVA4", vTableResult.getTestConfig());
		cv.put("TVA5", vTableResult.getInitialBufferInterval());
		cv.put("TVA6", vTableResult.getInitialEstimatedLinkSpeed());
		cv.put("TVA7", vTableResult.getPlaybackStartTimestamp());
		cv.put("TVA8", vTableResult.getPlaybackDuration());
		cv.put("TVA9", vTableResult.getTestDuration());
		cv.put("TVA10", vTableResult.getBufferUnderrunCount());
		cv.put("TVA11", vTableResult.getBytesTransferred());
		cv.put("TVA12", vTableResult.getStallCount());
		cv.put("TVA13", vTableResult.getBufferUnderrunEvents());
		cv.put("TVA14", vTableResult.getVideoCodeSegment());
		cv.put("TVA15", vTableResult.getVideoServers());
		cv.put("TVA16", vTableResult.getMediaSegmentCount());
		cv.put("TVA17", vTableResult.getCodeSegmentCount());
		cv.put("TVA18", vTableResult.getQualityDowngradeCount());
		cv.put("TVA19", vTableResult.getStreamErrors());
		cv.put("TVA20", vTableResult.getStreamErrorCount());
		cv.put("TVA21", vTableResult.getTestStatus());
		cv.put("TVA22", vTableResult.getVideoQuotaStart());
		cv.put("TVA23", vTableResult.getVideoTotalQuota());
		cv.put("TVA24", vTableResult.getVideoRemainingQuota());
		cv.put("TVA25", vTableResult.getVideoWifiTotalQuota());
		cv.put("TVA26", vTableResult.getVideoWifiRemainingQuota());
		// Keys must stay unique, because put with a key already present replaces the earlier
		// value.
		cv.put("TVA27", vTableResult.getExoplayerDefaultsSet());
		
		return cv;
	}
	static final String TABLE_NAME = DbTables.vTableAbrName;
}
