/*
 * Builds a BatteryInfo from the sticky ACTION_BATTERY_CHANGED intent, which registerReceiver
 * returns when it is given a null receiver, so no receiver stays registered.
 */
package com.jalralin.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery state from the sticky battery broadcast.
 */
class BatteryInfoCollector {
    private final Context context;

    BatteryInfoCollector(Context context) {
        this.context = context;
    }

    BatteryInfo getBatteryInfo() {
        BatteryInfo batteryInfo = new BatteryInfo();
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Without the sticky intent, the defaults are returned: Level -1, not charging, and
        // Plugged and Temperature 0.
        if (battery == null) {
            return batteryInfo;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            // Integer division scales the level to percent, e.g. level 37 with scale 50 gives 74;
            // when either extra is missing, Level stays -1.
            batteryInfo.Level = level * 100 / scale;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery also counts as charging.
        batteryInfo.Charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        batteryInfo.Plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        batteryInfo.Temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        return batteryInfo;
    }
}
