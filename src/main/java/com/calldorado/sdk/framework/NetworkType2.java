package com.calldorado.sdk.framework;

import android.util.SparseArray;

/**
 * Network types, each with a unique representation number.
 */

enum NetworkType2 {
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

	/**
	 * Maps each representation number back to its constant.
	 */
	private static final SparseArray<NetworkType2> valueMap;

	static {
		NetworkType2[] values = values();
		valueMap = new SparseArray<>(values.length);
		for (NetworkType2 singleNetworkType2 : values) {
			// A duplicated number makes class initialisation fail, so every constant's number must
			// stay unique.
			if (valueMap.get(singleNetworkType2.repNumber) != null) {
				throw new RuntimeException("Duplicate representation number " + singleNetworkType2.repNumber + " for " + singleNetworkType2.name() + ", already assigned to " + valueMap.get(singleNetworkType2.repNumber).name());
			}
			valueMap.put(singleNetworkType2.repNumber, singleNetworkType2);
		}
	}

	private final int repNumber;

	NetworkType2(int repNumber) {
		this.repNumber = repNumber;
	}

	/**
	 * Returns null for a number with no constant.
	 */
	protected static NetworkType2 fromRepNumber(int repNumber) {
		return valueMap.get(repNumber);
	}

	protected final int getRepNumber() {
		return repNumber;
	}
}
