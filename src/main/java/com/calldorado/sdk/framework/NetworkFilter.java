/*
 * Decides whether network tests may run now by checking the elapsed time since the last recorded
 * test, the current connection type, the MCC/MNC or SSID filters, the location filter and
 * per-app-state run counters. canRunTest chains these checks. isTestDue routes each TestType to a
 * delta check. Each delta check compares the current seconds against a timestamp read from
 * preferences. Foreground and background states use separate config deltas. The save methods write
 * the same preference keys that the checks read, so a test is due again only after its caller
 * records the new time.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Random;

final class NetworkFilter {
	private static String TAG = "TNAT_SDK_NetworkFilter";
	
	/**
	 * The index values match the integer codes that network-type filters use, as listed in
	 * isNetworkTypeAllowed; UNKNOWN (-1) matches only a filter that contains -1.
	 */
	enum FilterNetworkType {
		UNKNOWN(-1),
		WIFI(0),
		CDMA(1),
		TDSCDMA(2),
		GSM(3),
		WCDMA(4),
		LTE(5),
		NR_SA(6),
		NR_NSA(7);

		private final int index;

		FilterNetworkType(int index) {
			this.index = index;
		}
	}

	/**
	 * Wifi is checked against the SSID list, mobile against the MCC/MNC lists, Ethernet always
	 * passes, and any other state fails. Any exception, such as a null mobile filter list or a
	 * null SSID, is logged and gives false.
	 */
	static boolean matchesMccMncAndSsid(ArrayList<String> mccCountryFilter, ArrayList<String> mccMNCFilter, ArrayList<String> ssidFilter) {
		try {
			final ConnectivityState networkType = AppConfig.getConnectionType();
			// If we're on Wifi, then do SSID check
			if (UtilityFunctions.isWifiState(networkType)) {
				if (ssidFilter != null) {
					if (ssidFilter.isEmpty()) {
						// If Wifi and empty filter list, always return true
						return true;
					}
					final String currentSsid = AppConfig.getSsid();
					// The SSID is lowercased before lookup, so only lowercase filter entries can
					// match.
					return ssidFilter.contains(currentSsid.toLowerCase());
				} else {
					return true;
				}
			} else if (UtilityFunctions.isMobileState(networkType)) {
				// Otherwise, if we're mobile, then do MCC/MNC check with
				// the alternative that ONLY MCC/MNC or ONLY the country-MCC
				// needs to match (one or the other).
				final boolean mccCountryFilterSet = !mccCountryFilter.isEmpty();
				final boolean mccMNCFilterSet = !mccMNCFilter.isEmpty();
				// With both lists set, either match is enough. For example, a code "310|260"
				// passes if "310" is in the country list or "310|260" is in the MCC/MNC list.
				if (mccCountryFilterSet && mccMNCFilterSet) {
					//Full check MCC & MNC.
					if (!mccCountryFilter.contains(AppConfig.getMccMnc().split("\\|")[0])) {
						return mccMNCFilter.contains(AppConfig.getMccMnc());
					} else {
						return true;
					}
				} else if (!mccCountryFilterSet && mccMNCFilterSet) {
					return mccMNCFilter.contains(AppConfig.getMccMnc());
				} else if (mccCountryFilterSet) {
					return mccCountryFilter.contains(AppConfig.getMccMnc().split("\\|")[0]);
				} else {
					//Both lists are empty, return true.
					return true;
				}
			} else if (ConnectivityState.ETHERNET == networkType) {
				// And finally, if we're Ethernet, then return true
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger.error(TAG, "Error during network ssid/mccmnc filtering.", e);
			return false;
		}
	}


	/**
	 * For a connection-change trigger, this returns true when qosTestOnConnectivityChange is off
	 * or when isTestDue reports the QoS connection delta as not elapsed. Every other trigger gives
	 * false.
	 */
	static boolean isConnectionChangeTestDue(int triggerType, long requestTestTimestamp) {
		if (triggerType == TriggerType.ConnectionChange.getValue()) {
			// If the delta is not used, then we don't care about time intervals
			// Otherwise, if there's a long enough pause since the last test
			return !AppConfig.getConfig().qosTestOnConnectivityChange
					|| !isTestDue(AppConfig.getContext(),
					UtilityFunctions.toUnixSeconds(requestTestTimestamp),
					TestType.QOS_CONNECTION_DELTA);
		}

		return false;
	}
	
	/**
	 * The && chain short-circuits in order, so later checks are skipped once one fails.
	 * currentTimeInSeconds is used only by the SR delta check.
	 */
	static boolean canRunTest(
			ThroughputTestConfig testParams, Context context, long currentTimeInSeconds) {

		return isTestDue(context, currentTimeInSeconds, TestType.SR_DELTA)

				// And if the network type is OK, then proceed
				&& isNetworkTypeAllowed(testParams.getNetworkTypeFilter(), AppConfig.getConnectionType(),
				AppConfig.getNetworkTechnology())

				// And if the MCC/MNC or SSID filter is not active or
				// active and matching, then proceed
				&& matchesMccMncAndSsid(testParams.getMccCountryFilter(),
				testParams.getMccMncFilter(), testParams.getSsidTestFilter())

				// And if the location is within filter, return true
				&& UtilityFunctions.isInLocationFilter(testParams.getLocationFilter(), true);
	}
	
	/**
	 * Counts calls in preferences and returns true on every count-th call. With count 3, calls one
	 * and two store 1 and 2 and return false, and call three resets the counter to 0 and returns
	 * true. A count of 0 or less makes every call return true.
	 */
	static boolean isTestDueByCounter(Context context) {
		int count;
		if (AppStateProvider.getAppState() == ResultCodes.AppState.FOREGROUND.getValue()) {
			count = AppConfig.getConfig().foregroundLocationThroughputTestDelta;
		} else {
			count = AppConfig.getConfig().locationThroughputTestDelta;
		}

		// The early return skips reading and updating the stored counter.
		if (count == 1) { // Run on every connection change
			return true;
		}

		int cont = PreferenceStorage.getLocationThroughputTestCounter(context);
		cont++;

		if (cont >= count) {
			PreferenceStorage.setLocationThroughputTestCounter(context, 0);
			return true;
		}

		PreferenceStorage.setLocationThroughputTestCounter(context, cont);
		return false;
	}
	
	/**
	 * Uses the same counting scheme as isTestDueByCounter, with the server-response deltas and its
	 * own stored counter, so the two counters advance independently.
	 */
	static boolean isTestDueByAltCounter(Context context) {
		int count;
		if (AppStateProvider.getAppState() == ResultCodes.AppState.FOREGROUND.getValue()) {
			count = AppConfig.getConfig().foregroundLocationServerResponseTestDelta;
		} else {
			count = AppConfig.getConfig().locationServerResponseTestDelta;
		}

		if (count == 1) { // Run on every connection change
			return true;
		}

		int cont = PreferenceStorage.getLocationServerResponseTestCounter(context);
		cont++;

		if (cont >= count) {
			PreferenceStorage.setLocationServerResponseTestCounter(context, 0);
			return true;
		}

		PreferenceStorage.setLocationServerResponseTestCounter(context, cont);
		return false;
	}
	
	/**
	 * The last passive time comes from the passive counter preference via getLastTestTime. If it
	 * is 0, the test is due once the current seconds reach the delta.
	 */
	static boolean isPassiveTestDue(Context thisContext, long currentTimeInSeconds) {
		long delta;
		if (AppStateProvider.getAppState() == ResultCodes.AppState.FOREGROUND.getValue()) {
			delta = AppConfig.getConfig().foregroundMinPassiveTestDelta;
		} else {
			delta = AppConfig.getConfig().minPassiveTestDelta;
		}

		// If there's a long enough pause since the last test
		return (currentTimeInSeconds -
				getLastTestTime(thisContext, TestType.PASSIVE_DELTA)) >= delta;
	}
	
	/**
	 * The delta does not depend on app state or standby bucket. It is compared directly against
	 * the time saved by saveLastSciInsertTime.
	 */
	static boolean isSciInsertDue(Context thisContext, long currentTimeInSeconds) {

		long delta = AppConfig.getConfig().secondaryCellTimeDelta;

		// If there's a long enough pause since the last insert
		return (currentTimeInSeconds -
				PreferenceStore2.getLong4(thisContext, "last_sci_insert_time")) >= delta;
	}
	
	/**
	 * The config delta is passed through StorageQuotaChecker.getAdjustedDelta with the standby
	 * bucket before the comparison. The last time is parsed from a string preference.
	 */
	private static boolean isSrTestDue(Context thisContext, long currentTimeInSeconds) {
		long delta;
		if (AppStateProvider.getAppState() == ResultCodes.AppState.FOREGROUND.getValue()) {
			delta = AppConfig.getConfig().foregroundMinResponseTestDelta;
		} else {
			delta = AppConfig.getConfig().minResponseTestDelta;
		}
		delta = StorageQuotaChecker.getAdjustedDelta(delta, AppConfig.getStandbyBucket());

		// If there's a long enough pause since the last test
		return (currentTimeInSeconds -
				getLastTestTime(thisContext, TestType.SR_DELTA)) >= delta;
	}
	
	/**
	 * Wifi and mobile keep separate last-run keys and deltas. Any other connection is never due.
	 */
	private static boolean isThroughputTestDue(Context thisContext, long currentTimeInSeconds) {
		long delta;
		String keyName;
		if (UtilityFunctions.isWifiState(AppConfig.getConnectionType())) {
			if (AppStateProvider.getAppState() == ResultCodes.AppState.FOREGROUND.getValue()) {
				delta = AppConfig.getConfig().foregroundMinWiFiThroughputTestDelta;
			} else {
				delta = AppConfig.getConfig().minWiFiThroughputTestDelta;
			}
			keyName = "last_qos_test_1";

		} else if (UtilityFunctions.isMobileState(AppConfig.getConnectionType())) {
			if (AppStateProvider.getAppState() == ResultCodes.AppState.FOREGROUND.getValue()) {
				delta = AppConfig.getConfig().foregroundMinCellularThroughputTestDelta;
			} else {
				delta = AppConfig.getConfig().minCellularThroughputTestDelta;
			}
			keyName = "last_qos_test_2";
		} else {
			return false;
		}
		delta = StorageQuotaChecker.getAdjustedDelta(delta, AppConfig.getStandbyBucket());

		// If there's a long enough pause since the last test
		return (currentTimeInSeconds -
				getLastThroughputTestTime(thisContext, keyName)) >= delta;
	}
	
	/**
	 * This reads the timestamp written by saveLastQosConnTime.
	 */
	private static boolean isQosConnectionTestDue(Context thisContext, long currentTimeInSeconds) {
		long delta;
		if (AppStateProvider.getAppState() == ResultCodes.AppState.FOREGROUND.getValue()) {
			delta = AppConfig.getConfig().foregroundConnectivityQoSTestDelta;
		} else {
			delta = AppConfig.getConfig().connectivityQoSTestDelta;
		}
		delta = StorageQuotaChecker.getAdjustedDelta(delta, AppConfig.getStandbyBucket());

		// If there's a long enough pause since the last test
		return (currentTimeInSeconds -
				getLastTestTime(thisContext, TestType.QOS_CONNECTION_DELTA)) >= delta;
	}
	
	/**
	 * This reads the same per-network keys that initVideoTestTimes seeds. On a first run those
	 * seeds make the first video test wait up to the given minutes value.
	 */
	private static boolean isVideoTestDue(Context context, long currentTimeInSeconds) {
		long delta;

		String keyName;
		if (UtilityFunctions.isWifiState(AppConfig.getConnectionType())) {
			if (AppStateProvider.getAppState() == ResultCodes.AppState.FOREGROUND.getValue()) {
				delta = AppConfig.getConfig().foregroundMinVideoWiFiTestDelta;
			} else {
				delta = AppConfig.getConfig().minVideoWiFiTestDelta;
			}
			keyName = "last_vtest_wifi";
		} else if (UtilityFunctions.isMobileState(AppConfig.getConnectionType())) {
			if (AppStateProvider.getAppState() == ResultCodes.AppState.FOREGROUND.getValue()) {
				delta = AppConfig.getConfig().foregroundMinVideoCellularTestDelta;
			} else {
				delta = AppConfig.getConfig().minVideoCellularTestDelta;
			}
			keyName = "last_vtest_cell";
		} else {
			return false;
		}
		delta = StorageQuotaChecker.getAdjustedDelta(delta, AppConfig.getStandbyBucket());

		// If there's a long enough pause since the last test
		return (currentTimeInSeconds
				- PreferenceStore2.getLong4(context, keyName)) >= delta;
	}
	
	private static boolean isVideoConnectionTestDue(Context context, long currentTimeInSeconds) {
		long delta;

		if (AppStateProvider.getAppState() == ResultCodes.AppState.FOREGROUND.getValue()) {
			delta = AppConfig.getConfig().foregroundConnectivityVideoTestDelta;
		} else {
			delta = AppConfig.getConfig().connectivityVideoTestDelta;
		}
		delta = StorageQuotaChecker.getAdjustedDelta(delta, AppConfig.getStandbyBucket());

		// If there's a long enough pause since the last test
		return (currentTimeInSeconds -
				getLastTestTime(context, TestType.VIDEO_CONNECTION_DELTA)) >= (delta);
	}
	
	/**
	 * Runs only if either per-network video key is 0, and then it overwrites both. They are copied
	 * from "last_vtest_time" when that is set, or else given randomized times.
	 */
	static void initVideoTestTimes(Context context, int cellMin, int wifiMin) {
		long lastCellTestTime = PreferenceStore2.getLong4(context, "last_vtest_cell");
		long lastWifiTestTime = PreferenceStore2.getLong4(context, "last_vtest_wifi");

		if (lastCellTestTime == 0 || lastWifiTestTime == 0) {
			long last = PreferenceStore2.getLong4(context, "last_vtest_time");

			if (last == 0) {
				setRandomizedTestTime(context, "last_vtest_cell", cellMin);
				setRandomizedTestTime(context, "last_vtest_wifi", wifiMin);
			} else {
				PreferenceStore2.putLong(context, "last_vtest_cell", last);
				PreferenceStore2.putLong(context, "last_vtest_wifi", last);
			}
		}
	}
	
	/**
	 * Only five types are routed; any other type, including PASSIVE_DELTA, returns false.
	 */
	static boolean isTestDue(Context context, long currentTimeInSeconds, TestType type) {
		switch (type) {
			case SR_DELTA:
				return isSrTestDue(context, currentTimeInSeconds);
			case TP_DELTA:
				return isThroughputTestDue(context, currentTimeInSeconds);
			case VIDEO_DELTA:
				return isVideoTestDue(context, currentTimeInSeconds);
			case VIDEO_CONNECTION_DELTA:
				return isVideoConnectionTestDue(context, currentTimeInSeconds);
			case QOS_CONNECTION_DELTA:
				return isQosConnectionTestDue(context, currentTimeInSeconds);
		}

		return false;
	}
	
	/**
	 * Unlisted types, such as TP_DELTA, give 0.
	 */
	private static long getLastTestTime(Context thisContext, TestType networkTag) {
		long timeStamp = 0;

		switch (networkTag) {
			case SR_DELTA:
				timeStamp = getLastServerResponseTestTime(thisContext);
				break;
			case PASSIVE_DELTA:
				timeStamp = PreferenceStorage.getPassiveTestCounter(thisContext);
				break;
			case VIDEO_CONNECTION_DELTA:
				timeStamp = PreferenceStore2.getLong4(thisContext, "last_vtest_c_time");
				break;
			case QOS_CONNECTION_DELTA:
				timeStamp = PreferenceStore2.getLong4(thisContext, "last_qostest_conn");
				break;
		}
		return timeStamp;
	}
	
	/**
	 * Stores timeInSeconds as the passive test time read by isPassiveTestDue and returns whatever
	 * the store call returns.
	 */
	static boolean isTimeDeltaElapsed(Context thisContext, long timeInSeconds) {
		return PreferenceStorage.setPassiveTestCounter(thisContext, timeInSeconds);
	}
	
	/**
	 * A non-numeric legacy string makes Long.parseLong throw NumberFormatException, which is not
	 * caught here and passes to the caller.
	 */
	private static long getLastThroughputTestTime(Context context, String networkTag) {
		long timeStamp = PreferenceStore2.getLong4(context, networkTag);
		if (timeStamp == 0) {
			// Fall back to the legacy throughput test time and store it under the new key
			String throughputTestTime = PreferenceStore2.getString3(context,
					"TTQoS: LAST_THROUGHPUT_TEST_TIME");

			if (throughputTestTime != null) {
				timeStamp = Long.parseLong(throughputTestTime);
				// The legacy value is written under the new key, so later reads for this key no
				// longer consult the legacy string.
				PreferenceStore2.putLong(context, networkTag, timeStamp);
			}
		}

		return timeStamp;
	}
	
	/**
	 * A missing or unparsable value gives 0. That makes the SR test due whenever the current
	 * seconds reach the delta.
	 */
	private static long getLastServerResponseTestTime(Context context) {
		String ts = PreferenceStore2.getString3(context,
				"TTQoS: LAST_SERVER_RESPONSE_TEST_TIME");

		long timeStamp = 0;

		if (ts != null) {
			try {
				timeStamp = Long.parseLong(ts);
			} catch (Exception e) {
				Logger.error(TAG, "Error retrieving last SR test time: " + ts, e);
			} // No matter what - time will still be 0
		}

		return timeStamp;
	}
	
	/**
	 * The tag must be one of the keys read above, such as "last_vtest_cell", for the save to
	 * affect a due check.
	 */
	static void saveLastTestTime(Context context, long timestamp, String lastTestTag) {
		PreferenceStore2.putLong(context, lastTestTag, timestamp);
	}
	
	static void saveLastQosConnTime(Context context, long timestamp) {
		PreferenceStore2.putLong(context, "last_qostest_conn", timestamp);
	}
	
	static void saveLastSciInsertTime(Context context, long timestamp) {
		PreferenceStore2.putLong(context, "last_sci_insert_time", timestamp);
	}

	/**
	 * Stores a start time between now minus minutes and now, in seconds, so devices do not all
	 * become due at once. The minutes value is subtracted from seconds as it stands.
	 */
	private static void setRandomizedTestTime(Context context, String preferenceKey, int minutes) {
		long now = System.currentTimeMillis();
		// Set timer to a random time within a time span of the minimum test
		// value for video tests.

		int random = new Random(now).nextInt(minutes + 1);
		now = UtilityFunctions.toUnixSeconds(now) - minutes + random;
		PreferenceStore2.putLong(context, preferenceKey, now);
	}
	
	/**
	 * Maps the current connection to a FilterNetworkType and returns true if its index is in the
	 * list. An empty list allows all types.
	 */
	static boolean isNetworkTypeAllowed(
			ArrayList<Integer> networkFilter, ConnectivityState connectionType,
			NetworkTechnology networkTech) {

		/*
		0 = WiFi
		1 = cdma
		2 = tdscdma
		3 = gsm
		4 = wcdma
		5 = lte
		6 = Nr Stand alone 5g
		7 = Nr non Stand alone 5g
		 */

		if (networkFilter.size() == 0) {
			return true;
		}

		FilterNetworkType networkType = FilterNetworkType.UNKNOWN;

		// Ethernet is treated as WiFi, so it matches code 0.
		if (UtilityFunctions.isWifiState(connectionType) || connectionType == ConnectivityState.ETHERNET) {
			networkType = FilterNetworkType.WIFI;
		} else if (UtilityFunctions.isMobileState(connectionType)) {
			ResultCodes.CellType ct = ResultCodes.CellType.fromNetworkTechnology(networkTech);
			switch (ct) {
				case CDMA:
					networkType = FilterNetworkType.CDMA;
					break;
				case TD_SCDMA:
					networkType = FilterNetworkType.TDSCDMA;
					break;
				case _5G:
					// 5G reported as FIVEG_LTE or FIVEG_UNKNOWN is classed as NSA; any other 5G
					// technology is classed as SA.
					if (networkTech == NetworkTechnology.FIVEG_LTE ||
							networkTech == NetworkTechnology.FIVEG_UNKNOWN) {  // In NSA mode
						networkType = FilterNetworkType.NR_NSA;
					} else {
						networkType = FilterNetworkType.NR_SA;
					}
					break;
				case _4G:
					networkType = FilterNetworkType.LTE;

					// On API levels above O_MR1 (27), an LTE cell with an NR connection in the
					// service state is upgraded to NR_NSA.
					if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1
							&& ConnectionInformation.getServiceState(AppConfig.getContext()).isNrConnected()) {
						networkType = FilterNetworkType.NR_NSA;
					}
					break;
				case _3G:
					networkType = FilterNetworkType.WCDMA;
					break;
				case _2G:
					networkType = FilterNetworkType.GSM;
					break;
			}
		}

		for (Integer networkInt : networkFilter) {
			// The Integer unboxes for the comparison, so a null entry in the list throws
			// NullPointerException.
			if (networkInt == networkType.index) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the seconds from the last throughput test on the current network type to
	 * cycleStartTime. It uses the same keys and legacy fallback as isThroughputTestDue.
	 */
	static long getSecondsSinceQosTest(Context context, long cycleStartTime) {
		String keyName;
		if (UtilityFunctions.isWifiState(AppConfig.getConnectionType())) {
			keyName = "last_qos_test_1";
		} else if (UtilityFunctions.isMobileState(AppConfig.getConnectionType())) {
			keyName = "last_qos_test_2";
		} else {
			// Current connection is neither Wifi nor mobile
			SdkConfig.getLowSentinel();
			// The fixed value -32768 is returned when the connection is neither wifi nor mobile,
			// or when no time is stored.
			return -32768L;
		}

		long lastWifiTime = getLastThroughputTestTime(context, keyName);

		if (lastWifiTime == 0) {
			// Never run a QoS test in this connection before
			SdkConfig.getLowSentinel();
			return -32768L;
		}

		// A last time later than cycleStartTime gives a negative result.
		return cycleStartTime - lastWifiTime;
	}
	
	/**
	 * This mirrors getSecondsSinceQosTest but uses the SR keys and has no legacy fallback.
	 */
	static long getSecondsSinceSrTest(Context context, long cycleStartTime) {
		String keyName;
		if (UtilityFunctions.isWifiState(AppConfig.getConnectionType())) {
			keyName = "last_sr_test_1";
		} else if (UtilityFunctions.isMobileState(AppConfig.getConnectionType())) {
			keyName = "last_sr_test_2";
		} else {
			// Current connection is neither Wifi nor mobile
			SdkConfig.getLowSentinel();
			return -32768L;
		}

		long lastWifiTime = PreferenceStore2.getLong4(context, keyName);

		if (lastWifiTime == 0) {
			// Never run a SR test in this connection before
			SdkConfig.getLowSentinel();
			return -32768L;
		}

		// A last time later than cycleStartTime gives a negative result.
		return cycleStartTime - lastWifiTime;
	}
}
