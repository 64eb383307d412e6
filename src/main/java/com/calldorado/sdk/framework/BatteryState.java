package com.calldorado.sdk.framework;

/**
 * Battery charge states; codes are the BatteryManager BATTERY_STATUS values.
 */
enum BatteryState
{
    TUDeviceBatteryStateUnknown(1),
    TUDeviceBatteryStateCharging(2),
    TUDeviceBatteryStateDischarging(3),
    TUDeviceBatteryStateNotCharging(4),
    TUDeviceBatteryStateFull(5);

    private final int code;

    BatteryState(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
