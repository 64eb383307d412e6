package app.core;

import java.util.Collections;
import java.util.Set;

/**
 * Special cases for particular host apps, by package name: caller-id apps (blocking always on,
 * reinitialisation on upgrade, reminder/SMS features left out), SMS apps (no third-party libraries
 * on API 26-28) and whitelisted apps (SMS quick actions). The lists name the maker's own apps,
 * which this project does not hold, so they are empty and every host gets the general behaviour.
 */
public class PackageFilter {
    private static final String TAG = "PackageFilter";
    private static final Set<String> CALLER_ID_PACKAGES = Collections.emptySet();
    private static final Set<String> SMS_PACKAGES = Collections.emptySet();
    private static final Set<String> WHITELISTED_PACKAGES = Collections.emptySet();

    /**
     * Logs which of the lists the host package is on.
     */
    public static void init(String packageName) {
        AppLog.logDebug(TAG, "init " + packageName + ": callerId=" + isCallerIdPackage(packageName)
                + ", sms=" + isSmsPackage(packageName) + ", whitelisted=" + isWhitelisted(packageName));
    }

    public static boolean isCallerIdPackage(String packageName) {
        return CALLER_ID_PACKAGES.contains(packageName);
    }

    public static boolean isSmsPackage(String packageName) {
        return SMS_PACKAGES.contains(packageName);
    }

    public static boolean isWhitelisted(String packageName) {
        return WHITELISTED_PACKAGES.contains(packageName);
    }
}
