/*
 * Converts network quality snapshots into rows of the QoS table, reads fields back from the newest
 * row, and patches columns of an existing row. toContentValues flattens a NetworkSnapshot and its
 * nested speed-test, server-response, signal, ping and secondary-cell results into ContentValues
 * keyed by short column names. The three getters each select from the row with the highest _id.
 * When the table is empty, the database is unavailable or a value cannot be parsed, they return a
 * sentinel default. The two update methods rewrite a few columns of a row picked by its _id,
 * replacing values written at insert time.
 */
package com.calldorado.sdk.framework;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

@SuppressWarnings("unused")
final class QosTable {

	/**
	 * Every query and update in this class targets this table, and the getters read only its row
	 * with the highest _id.
	 */
	static final String TABLE_NAME = DbTables.qosTableName;

	/**
	 * None of the nested results are null-checked and nothing here catches exceptions. A null
	 * getSpeedTestResult, getSrResult, getSignalStrength, getPingResult or getSecondaryCellResult
	 * therefore throws a NullPointerException straight to the caller. The same holds for the two
	 * secondary-cell enums whose getValue is called. The returned ContentValues holds one entry
	 * per put below.
	 */
	static ContentValues toContentValues(NetworkSnapshot qosResult, long startDate) {

		final ContentValues values = new ContentValues();

		values.put("CID", qosResult.getConnectionId());
		// Q0 is the column getLastQosStartTime parses back as a long from the newest row.
		values.put("Q0", qosResult.getQosStartTime());
		values.put("Q1", qosResult.getSpeedTestResult().getDownloadThroughput());
		values.put("Q2", qosResult.getSpeedTestResult().getUploadThroughput());
		values.put("Q3", qosResult.getSrResult().getLatencySummary());
		values.put("Q4", qosResult.getSignalStrength().getRssi());
		values.put("Q5", qosResult.getSignalStrength().getRxLinkSpeed());
		values.put("Q6", qosResult.getLocationArray());
		values.put("T1", qosResult.getSrResult().getJitterSummary());
		values.put("T2", qosResult.getSrResult().getLossSummary());
		values.put("T3", qosResult.getFirstMeasuredTime());
		values.put("T4", qosResult.getSecondMeasuredTime());
		values.put("T5", qosResult.getThirdMeasuredTime());
		values.put("T6", qosResult.getFourthMeasuredTime());
		values.put("T10", qosResult.getSrResult().getDiscardSummary());
		// CD comes from the caller's startDate parameter, not from the snapshot, and
		// getLastConnectionInfo reads it back as a long.
		values.put("CD", startDate);


		values.put("TQ11", qosResult.getLatLng());

		values.put("TQ13", qosResult.getMemoryFree());
		values.put("TQ14", qosResult.getCpuLoad());
		values.put("TQ15", qosResult.getBatteryLevel());
		values.put("TQ16", qosResult.getBatteryState());
		values.put("TQ17", qosResult.getStorageFree());
		values.put("TQ18", qosResult.getDeltaTxBytes());
		values.put("TQ19", qosResult.getDeltaRxBytes());
		values.put("TQ20", qosResult.getSignalStrength().getTxLinkSpeed());
		values.put("TQ21", qosResult.getSignalStrength().getRsrp());
		values.put("TQ22", qosResult.getSignalStrength().getRsrq());
		values.put("TQ23", qosResult.getSignalStrength().getRssnr());

		values.put("TQ24", qosResult.getSignalStrength().getCqi());
		values.put("TQ25", qosResult.getSpeedTestResult().getDownloadTestSize());
		values.put("TQ26", qosResult.getSpeedTestResult().getUploadTestSize());
		// TQ27 is the column getLastQosTrigger parses back as an int, so it must hold a numeric
		// string or number.
		values.put("TQ27", qosResult.getTestTrigger());
		values.put("TQ28", qosResult.getStartTimestamp());
		values.put("TQ29", qosResult.getSpeedTestResult().getDownloadHostAddresses());
		values.put("TQ30", qosResult.getSpeedTestResult().getUploadHostAddresses());

		values.put("TQ31", qosResult.getSrResult().getSrHostAddresses());
		values.put("TQ32", qosResult.getSpeedTestResult().getDownloadTPStatus());
		values.put("TQ33", qosResult.getSpeedTestResult().getUploadTPStatus());
		values.put("TQ34", qosResult.getSrResult().getPacketSummary());
		values.put("TQ35", qosResult.getSrResult().getServerResponseStatus());

		values.put("TQ36", qosResult.getSignalStrength().getTa());
		values.put("TQ37", qosResult.getSignalStrength().getEcio());
		// TQ39 is put before TQ38, but ContentValues is keyed by name, so the order of puts has no
		// effect on the stored row.
		values.put("TQ39", qosResult.getSignalStrength().getGsmBer());
		values.put("TQ38", qosResult.getSignalStrength().getEvdoSnr());
		values.put("TQ40", qosResult.getSignalStrength().getAsu());
		values.put("TQ41", qosResult.getSignalStrength().getSignalRaw());
		values.put("TQ42", qosResult.getAppState());
		values.put("TQ43", qosResult.getServiceState());

		values.put("TQ44", qosResult.getLteDuplexMode());
		values.put("TQ45", qosResult.getVpnConnected());
		values.put("TQ46", qosResult.getDownLinkBandwidth());
		values.put("TQ47", qosResult.getUpLinkBandwidth());
		values.put("TQ48", qosResult.getPingResult().getIcmpServerAddresses());
		values.put("TQ49", qosResult.getPingResult().getIcmpLatencySummary());
		values.put("TQ50", qosResult.getPingResult().getIcmpPacketSummary());
		values.put("TQ51", qosResult.getPingResult().getTracerouteSummary());
		values.put("TQ52", qosResult.getPingResult().getIcmpBytesSent());
		values.put("TQ53", qosResult.getPingResult().getIcmpTtl());
		values.put("TQ54", qosResult.getPingResult().getIcmpTestStatus());
		values.put("TQ55", qosResult.getPingResult().getIcmpArguments());
		values.put("TQ56", qosResult.getTotalCellQuota());
		values.put("TQ57", qosResult.getRemainingCellQuota());

		values.put("TQ58", qosResult.getQuotaStartTime());
		values.put("TQ59", qosResult.getUserInteraction());
		values.put("TQ60", qosResult.getDozeMode());
		values.put("TQ61", qosResult.getNetworkRestrictions());
		values.put("TQ62", qosResult.getCallState());
		values.put("TQ63", qosResult.getLocationAge());
		values.put("TQ64", qosResult.getLocationUpToDate());
		values.put("TQ65", qosResult.getSrResult().getSrDNS());
		values.put("TQ66", qosResult.getSpeedTestResult().getDlDNS());
		values.put("TQ67", qosResult.getSpeedTestResult().getDlTTFA());
		values.put("TQ68", qosResult.getSpeedTestResult().getUlTTFA());
		values.put("TQ69", qosResult.getSpeedTestResult().getUlDNS());
		values.put("TQ70", qosResult.getSpeedTestResult().getDlTTFB());
		values.put("TQ71", qosResult.getSignalStrength().getLevel());
		values.put("TQ72", qosResult.getSignalStrength().getCsiRsrp());
		values.put("TQ73", qosResult.getSignalStrength().getCsiRsrq());
		values.put("TQ74", qosResult.getSignalStrength().getCsiSinr());
		values.put("TQ75", qosResult.getSignalStrength().getSsRsrp());
		values.put("TQ76", qosResult.getSignalStrength().getSsRsrq());
		values.put("TQ77", qosResult.getSignalStrength().getSsSinr());
		values.put("TQ78", qosResult.getNrState());
		values.put("TQ79", qosResult.getEndcState());
		values.put("TQ80", qosResult.getNrFreqRange());
		values.put("TQ81", qosResult.getLightReading());
		values.put("TQ82", qosResult.getCellListSize());
		values.put("TQ83", qosResult.getCellBandwidths());
		values.put("TQ84", qosResult.getLteCAState());
		values.put("TQ85", qosResult.getTotalWifiQuota());
		values.put("TQ86", qosResult.getRemainingWifiQuota());
		values.put("TQ87", qosResult.getDataDeviceSettings());

		values.put("TQ88", qosResult.getSpeedTestResult().getAwsEdgeLocationDownload());
		values.put("TQ89", qosResult.getSpeedTestResult().getAwsEdgeLocationUpload());
		values.put("TQ90", qosResult.getSpeedTestResult().getAwsXCacheDownload());
		values.put("TQ91", qosResult.getActive());
		values.put("TQ92", qosResult.getSpeedTestResult().getDownloadThroughputAvg());
		values.put("TQ93", qosResult.getSpeedTestResult().getUploadThroughputAvg());

		// TQ94 starts as the configured empty-array string rather than a snapshot value.
		// updateTraceRoute overwrites it with the hop list once a trace route completes.
		values.put("TQ94", SdkConfig.getEmptyArrayString());
		values.put("TQ95", qosResult.getPingResult().getTracerouteStatus());
		values.put("TQ96", qosResult.getTetheringStatus());
		values.put("TQ97", qosResult.getDnsList());
		values.put("TQ98", qosResult.getSignalStrength().getEcno());
		values.put("TQ99", qosResult.getAirplaneMode());
		values.put("TQ100", qosResult.getLocationAccuracy());
		values.put("TQ101", qosResult.getDisplayedNetworkType());
		values.put("TQ102", qosResult.getSignalStrength().getRscp());
		values.put("TQ103", qosResult.getThrottlingDetectionHistory());
		values.put("TQ104", qosResult.getSpeedTestResult().getDlTpDiagnosticAWS());
		values.put("TQ105", qosResult.getSpeedTestResult().getUlTpDiagnosticAWS());
		values.put("TQ106", qosResult.getSpeedTestResult().getLastTPServerTime());
		values.put("TQ107", qosResult.getAppStandByBucket());
		values.put("TQ108", qosResult.getSignalStrength().getCqiTableIndex());
		values.put("TQ109", qosResult.getSignalStrength().getCsiCqiTableIndex());
		values.put("TQ110", qosResult.getSignalStrength().getCsiCqiReport());
		values.put("TQ111", qosResult.getTimeSinceLastTPTest());
		values.put("TQ112", qosResult.getTimeSinceLastSRTest());
		values.put("TQ113", qosResult.getTimeSinceLastAppState());
		// TQ114 and TQ116 are filled from SdkConfig defaults, not from the snapshot, so every row
		// gets the same configured values.
		values.put("TQ114", SdkConfig.getDefaultThreads());
		values.put("TQ115", qosResult.getSpeedTestResult().getUploadHttpMethod());
		values.put("TQ116", SdkConfig.getDefaultPriority());
		values.put("TQ117", qosResult.getSpeedTestResult().getDownloadThroughputByteCounts());
		values.put("TQ118", qosResult.getSpeedTestResult().getUploadThroughputByteCounts());
		values.put("TQ119", qosResult.getNetworkRegInfo());
		values.put("TQ120", qosResult.getThrottlingDetectionConfig());
		values.put("TQ121", qosResult.getSpeedTestResult().getMonitorCollectionRates());
		values.put("TQ122", qosResult.getLastConfigTimestamp());
		values.put("TQ123", qosResult.getLastDKCheckTimestamp());
		values.put("TQ124", qosResult.getLightSensorAccuracy());
		values.put("TQ125", qosResult.getBatteryTemperature());
		values.put("TQ126", qosResult.getSrResult().getResultString());
		values.put("TQ127", qosResult.getServiceStateInfo());
		values.put("TQ128", qosResult.getPermissionsGrantedStatus());
		values.put("TQ129", qosResult.getIgnoringBatteryOptimization());
		values.put("TQ130", qosResult.getSecondaryCellResult().getSecondaryCellCID());
		values.put("TQ131", qosResult.getSecondaryCellResult().getSecondaryCellLAC());
		values.put("TQ132", qosResult.getSecondaryCellResult().getSecondaryCellPCI());
		values.put("TQ133", qosResult.getSecondaryCellResult().getSecondaryCellRfcn());
		values.put("TQ134", qosResult.getSecondaryCellResult().getSecondaryCellBands());
		values.put("TQ135", qosResult.getSecondaryCellResult().getSecondaryCellAdditionalPLMNs());
		// The connection status and cell type are stored as their getValue() results rather than
		// as the enum objects.
		values.put("TQ136", qosResult.getSecondaryCellResult().getSecondaryCellConnectionStatus().getValue());
		values.put("TQ137", qosResult.getSecondaryCellResult().getSecondaryCellType().getValue());
		values.put("TQ138", qosResult.getSecondaryCellResult().getSecondaryCellMcc());
		values.put("TQ139", qosResult.getSecondaryCellResult().getSecondaryCellNci());
		values.put("TQ140", qosResult.getServiceStateString());

		return values;
	}

	/**
	 * Returns the Q0 value of the newest row parsed as a long. It returns the low sentinel when
	 * the table is empty, the database is null, the column is missing, the value is null or empty,
	 * or any exception is thrown. For example, a stored "12345" yields 12345, while "abc" throws
	 * NumberFormatException, which is logged, and the sentinel is returned because value is
	 * assigned only after a successful parse.
	 */
	static long getLastQosStartTime() {

		final String table = TABLE_NAME;

		// An empty table returns before any database handle or cursor is opened, so no cursor
		// needs closing on this path.
		if (DatabaseUtilities.isTableEmpty(table)) {
			return SdkConfig.getLowSentinel();
		}

		long value = SdkConfig.getLowSentinel();

		Cursor cursor = null;
		String timeString;
		try {
			SQLiteDatabase database = AppConfig.getDatabase();
			if (database == null)
				return value;

			// Ordering by _id descending with LIMIT 1 selects the single row with the largest _id.
			cursor = database.rawQuery("Select Q0 FROM " + table + " ORDER BY _id DESC LIMIT 1", new String[]{});

			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("Q0");
				if (index == -1) {
					return value;
				}
				// getStringSafe reads the column here, whereas getLastQosTrigger reads its column
				// with a plain cursor.getString.
				timeString = DatabaseUtilities.getStringSafe(cursor, index);
				if (timeString != null && !timeString.equals(""))
					value = Long.parseLong(timeString);

			}
		} catch (Exception e) {
			Logger.error("TNAT_DBTABLE_QoS", "Error retrieving start of last qos test", e);
		} finally {
			// closeCursor runs on every path, including the early returns inside the try, so the
			// cursor opened by rawQuery is released.
			DatabaseUtilityFunctions.closeCursor(cursor);
		}

		return value;
	}

	/**
	 * Works like getLastQosStartTime, but on column TQ27 with -1 as the default. A stored "3"
	 * returns 3; a null, empty or missing value returns -1. A non-numeric value is logged and also
	 * returns -1.
	 */
	static int getLastQosTrigger() {

		final String table = TABLE_NAME;

		if (DatabaseUtilities.isTableEmpty(table)) {
			return -1;
		}

		int value = -1;

		Cursor cursor = null;
		String trigger;
		try {
			SQLiteDatabase database = AppConfig.getDatabase();
			if (database == null)
				return -1;

			cursor = database.rawQuery("Select TQ27 FROM " + table + " ORDER BY _id DESC LIMIT 1", new String[]{});

			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("TQ27");
				if (index == -1) {
					return -1;
				}
				trigger = cursor.getString(index);

				if (trigger != null && !trigger.equals(""))
					value = Integer.parseInt(trigger);

			}
		} catch (Exception e) {
			Logger.error("TNAT_DBTABLE_QoS", "Error retrieving the last qos test trigger", e);
		} finally {
			DatabaseUtilityFunctions.closeCursor(cursor);
		}

		return value;
	}

	/**
	 * Returns a Bundle with CID as an int and CD as a long, both taken from the newest row. The
	 * defaults are put first, so every return path, including an empty table, carries both keys.
	 */
	static Bundle getLastConnectionInfo() {


		final Bundle bundle = new Bundle();

		// Default values
		bundle.putInt("CID", SdkConfig.getLowSentinel());
		bundle.putLong("CD", SdkConfig.getLowSentinel());

		final String table = TABLE_NAME;

		if (DatabaseUtilities.isTableEmpty(table)) {
			return bundle;
		}

		Cursor cursor = null;
		String timeString;
		String ConId;

		try {
			SQLiteDatabase database = AppConfig.getDatabase();
			if (database == null) {
				bundle.putInt("CID", SdkConfig.getLowSentinel());
				bundle.putLong("CD", SdkConfig.getLowSentinel());
				return bundle;
			}

			cursor = database.rawQuery("Select CID, CD FROM " + table + " ORDER BY _id DESC LIMIT 1", new String[]{});

			// Unlike the other getters, the cursor is not null-checked here. A null cursor would
			// throw, and the catch block then restores both sentinel defaults.
			if (!cursor.moveToFirst()) {
				bundle.putInt("CID", SdkConfig.getLowSentinel());
				bundle.putLong("CD", SdkConfig.getLowSentinel());
				return bundle;
			}

			// Columns are read by position, 0 for CID and 1 for CD, matching the order in the
			// SELECT list. Reordering that list would swap the two values.
			ConId = cursor.getString(0);
			timeString = cursor.getString(1);
			long value = SdkConfig.getLowSentinel();
			int newConnectionId = SdkConfig.getLowSentinel();

			// Both values are parsed into locals before either is put into the bundle. If the CD
			// parse succeeds but the CID parse fails, the catch resets both keys, so the bundle
			// never mixes parsed and default values.
			if (timeString != null && !timeString.equals(""))
				value = Long.parseLong(timeString);

			if (ConId != null && !ConId.equals(""))
				newConnectionId = Integer.parseInt(ConId);

			bundle.putInt("CID", newConnectionId);
			bundle.putLong("CD", value);


		} catch (Exception e) {
			Logger.error("TNAT_DBTABLE_QoS", "Error retrieving start and connID of last qos test", e);
			bundle.putInt("CID", SdkConfig.getLowSentinel());
			bundle.putLong("CD", SdkConfig.getLowSentinel());
		} finally {
			DatabaseUtilityFunctions.closeCursor(cursor);
		}

		return bundle;
	}


	/**
	 * Writes the light reading to TQ81 and its accuracy to TQ124 on the row whose _id equals
	 * idOfLastQosTest. The id is concatenated into the WHERE clause as a quoted literal. If the
	 * database is closed, only a warning is logged, and any exception is logged rather than
	 * thrown; no result is reported to the caller.
	 */
	static void updateLightReading(float lightReading, int accuracy, int idOfLastQosTest) {


		try {
			if (!AppConfig.isDatabaseOpen()) {
				Logger.warn("TNAT_DBTABLE_QoS", "DB is closed during updateLightReading");
				return;
			}
			ContentValues values = new ContentValues();
			values.put("TQ81", lightReading);
			values.put("TQ124", accuracy);

			DatabaseHelper.executeOperation(values, TABLE_NAME, "TNAT_DBTABLE_QoS",
				"_id='" + idOfLastQosTest + "'", DatabaseHelper.DbOperation.UPDATE, null, null);
		} catch (Exception e) {
			Logger.error("TNAT_DBTABLE_QoS", "Error updating qos table with LR.", e);
		}

	}

	/**
	 * Returns true when executeOperation reports at least one updated row. It returns false when
	 * no row matched or when an exception was caught and logged. Hop data in TQ53 and TQ94 is
	 * written only for a COMPLETED status. Any other status, for example a failed run, updates
	 * TQ95 alone and leaves the insert-time hop and TTL values in place.
	 */
	static Boolean updateTraceRoute(String traceRouteHops, int status, int highestHop, int idOfLastQosTest) {
		try {
			ContentValues values = new ContentValues();
			if (status == TestStatus.COMPLETED.getValue()) {
				// TQ53 is also the column toContentValues fills with the ICMP TTL, so a
				// completed trace route replaces that value.
				values.put("TQ53", highestHop);
				values.put("TQ94", traceRouteHops);
			}
			// TQ95 holds the trace-route status from insert; this replaces it with the final
			// status.
			values.put("TQ95", status);

			return DatabaseHelper.executeOperation(values, TABLE_NAME, "TNAT_DBTABLE_QoS",
				"_id='" + idOfLastQosTest + "'", DatabaseHelper.DbOperation.UPDATE, null, null) >= 1;
		} catch (Exception e) {
			Logger.error("TNAT_DBTABLE_QoS", "Error updating qos table with TR.", e);
		}
		return false;
	}
}
