/*
 * Enumerates four location priorities, each tied to an integer from 0 to 3, and converts a raw
 * integer to a constant and a constant to the matching LocationRequestPriority.
 */
package com.calldorado.sdk.framework;

enum LocationPriority {
    PRIORITY_NO_POWER(0),
    PRIORITY_BALANCED_POWER_ACCURACY(1),
    PRIORITY_HIGH_ACCURACY(2),
    PRIORITY_LOW_POWER(3);

    private static final String TAG = LocationPriority.class.getSimpleName();
    /**
     * Every constant's constructor sets this field, so the -1 initializer is always overwritten.
     */
    int priority = -1;

    LocationPriority(int prior) {
        this.priority = prior;
    }

    /**
     * Balanced is handled by the default branch; a null argument throws NullPointerException at
     * the switch.
     */
    protected static LocationRequestPriority toPriorityMode(LocationPriority natRequestType) {
        switch (natRequestType) {
            case PRIORITY_HIGH_ACCURACY:
                return LocationRequestPriority.PRIORITY_HIGH_ACCURACY;
            case PRIORITY_LOW_POWER:
                return LocationRequestPriority.PRIORITY_LOW_POWER;
            case PRIORITY_NO_POWER:
                return LocationRequestPriority.PRIORITY_NO_POWER;
            default:
                return LocationRequestPriority.PRIORITY_BALANCED_POWER_ACCURACY;
        }
    }

    /**
     * Scans values() for an exact match; any integer outside 0 to 3 is logged and mapped to
     * PRIORITY_BALANCED_POWER_ACCURACY, so fromValue(7) returns that default instead of throwing.
     */
    protected static LocationPriority fromValue(int natRequestType) {


        for (LocationPriority candidate : values()) {
            if (candidate.priority == natRequestType) {
                return candidate;
            }
        }

        Logger.log(
                        TAG,
                        "Wrong value for location type: "
                                + natRequestType,
                        "Value passed in method is out of range <0,3>");
        return PRIORITY_BALANCED_POWER_ACCURACY;
    }

}
