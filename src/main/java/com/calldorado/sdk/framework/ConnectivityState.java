/*
 * Maps each connectivity state to a fixed integer code and back, so a state can be stored or
 * passed on as a number. The lookup table is built once when the enum class loads, and
 * getRepNumber and fromRepNumber both rely on it.
 */
package com.calldorado.sdk.framework;

import android.util.SparseArray;

/**
 * Network types, each with a unique representation number.
 */

enum ConnectivityState {
	WIFI(0),
	WIFI_ROAMING(1),
	MOBILE(2),
	MOBILE_ROAMING(3),
	NONE(4),
	UNKNOWN(5),
	CALL_SERVICE_ONLY(6),
	CALL_SERVICE_ONLY_ROAMING(7),
	NO_SERVICE(8),
	ETHERNET(9);

	private static final SparseArray<ConnectivityState> valueMap;

	static {
		ConnectivityState[] values = values();
		valueMap = new SparseArray<>(values.length);
		for (ConnectivityState singleConnectivityState : values) {
			// If two constants share a code, class initialisation fails, so the enum breaks on
			// first use instead of decoding one code ambiguously.
			if (valueMap.get(singleConnectivityState.repNumber) != null) {
				throw new RuntimeException("Duplicate representation number " + singleConnectivityState.repNumber + " for " + singleConnectivityState.name() + ", already assigned to " + valueMap.get(singleConnectivityState.repNumber).name());
			}
			valueMap.put(singleConnectivityState.repNumber, singleConnectivityState);
		}
	}

	private final int repNumber;

	ConnectivityState(int repNumber) {
		this.repNumber = repNumber;
	}

	protected static ConnectivityState fromRepNumber(int repNumber) {
		// Returns null for a code that no constant has, for example 10 or -1.
		return valueMap.get(repNumber);
	}

	protected final int getRepNumber() {
		return repNumber;
	}
}
