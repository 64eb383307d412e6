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

    static String getVersionName(Context context) throws Exception {
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        return versionName == null ? "" : versionName;
    }
}
