package com.calldorado.sdk.framework;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * This class stores information about the app
 */
final class AppInfo {

    /**
     * Cached for the process lifetime. The sentinel values mean "not resolved yet".
     */
    private static String versionName;
	private final static String defaultPackageName;
	private static String packageName;

    static {
	    defaultPackageName = SdkConfig.getMidSentinelString();
	    packageName = defaultPackageName;
	    versionName = SdkConfig.getLowSentinelString();
    }

	/**
	 * Returns the package name of this app
	 */
	protected static String getPackageName(Context cont) {
		String defValue = defaultPackageName;

		//Only look for a package name if we don't have a valid one already.
		if (packageName.equals(defValue)) {
			packageName = cont.getPackageName();

			//If we get a bad value, set it back to the default value.
			if (packageName == null || packageName.equals("")) {
				// Resetting to the default makes the next call try again.
				packageName = defValue;
			}
		}

		return packageName;
	}

    /**
     * Returns the version name of this app
     */
    static String getVersionName(Context cont) {
        if (AppInfo.versionName.equals(SdkConfig.getLowSentinelString())) {
            try {
                PackageInfo pInfo = cont.getPackageManager().getPackageInfo(cont.getPackageName(), 0);
                String versionName = pInfo.versionName;

                // The format is name(code), for example "1.2(34)". A null versionName gives
                // "null(34)".
                AppInfo.versionName = versionName + "(" + UtilityFunctions.getVersionCode(cont, pInfo) + ")";
            } catch (Exception e) {
                //On failure the sentinel value is kept
            }
        }
        // If the lookup failed, the sentinel is kept and the next call retries.
        return AppInfo.versionName;
    }
}
