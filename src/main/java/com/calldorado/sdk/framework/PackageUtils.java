package com.calldorado.sdk.framework;

import android.content.Context;

/**
 * The host app's package name and version name for the device record.
 */
final class PackageUtils
{
    private PackageUtils() {
    }

    static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * In the form UtilityFunctions.isDeviceDataChanged compares the stored one (TD14) with:
     * AppInfo.getVersionName, "name(code)".
     */
    static String getVersionName(Context context) {
        return AppInfo.getVersionName(context);
    }
}
