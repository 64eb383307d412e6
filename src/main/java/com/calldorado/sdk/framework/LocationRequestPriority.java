package com.calldorado.sdk.framework;

/**
 * Location request priorities of Google Play services' LocationRequest (the values of its
 * PRIORITY_* constants), chosen from the configured LocationPriority.
 */
enum LocationRequestPriority
{
    PRIORITY_HIGH_ACCURACY(100),
    PRIORITY_BALANCED_POWER_ACCURACY(102),
    PRIORITY_LOW_POWER(104),
    PRIORITY_NO_POWER(105);

    private final int value;

    LocationRequestPriority(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }
}
