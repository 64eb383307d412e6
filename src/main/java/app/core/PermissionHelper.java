/*
 * Static permission queries for the running app: whether a runtime permission is granted, whether
 * overlay drawing is allowed, and whether the manifest requests a permission, plus a helper that
 * widens a permission list with companion permissions. Below API 23 the grant and overlay checks
 * return true, except READ_CALL_LOG, which defers to TelephonyUtil. Grant results are logged under
 * a short tag.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import com.calldorado.util.TelephonyUtil;

import java.util.ArrayList;

public class PermissionHelper {

    private static final String TAG = "MHR";

    /**
     * @param context
     * @param androidPermission the permission you wish to check, examples are viewed
     *                          at Manifest.permission
     * @return true if permission was already granted
     * false if permission was not granted already
     */
    public static boolean hasPermission(Context context, String androidPermission) {

        // Below API 23 permissions are granted at install, so only the call-log check is
        // delegated.
        if (Build.VERSION.SDK_INT < 23) {
            if (Manifest.permission.READ_CALL_LOG.equalsIgnoreCase(androidPermission)) {
                return TelephonyUtil.hasReadCallLogPermission(context);
            }
            return true;
        }
        if (checkPermission(context, androidPermission)
                == PackageManager.PERMISSION_GRANTED) {
            Logger.logInfo(TAG, "GRANTED " + androidPermission);

            return true;
        } else {
            Logger.logError(TAG, "DENIED " + androidPermission);
            return false;
        }
    }

    public static int checkPermission(Context context, String androidPermission) {
        try {
            return PermissionChecker.checkSelfPermission(context, androidPermission);
        } catch (NoClassDefFoundError e) {
            return PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean canDrawOverlays(Context context) {
        boolean bool;
        if (Build.VERSION.SDK_INT < 23) {
            bool = true;
        } else {
            try {
                bool = Settings.canDrawOverlays(context);
            } catch (Exception e) {
                bool = false;
            }
        }
        return bool;
    }

    /**
     * Adds the permissions implied by the permissions already in the list.
     */
    public static void addImpliedPermissions(ArrayList<String> permissions) {

        // For example, [READ_PHONE_STATE] on API 26 or later becomes [READ_PHONE_STATE,
        // CALL_PHONE, ANSWER_PHONE_CALLS, READ_CALL_LOG].
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            // CALL_PHONE, ANSWER_PHONE_CALLS, READ_CONTACTS and ACCESS_FINE_LOCATION are added
            // without a contains check, so a second call, or a list that already holds them, ends
            // up with duplicates; READ_CALL_LOG is the one guarded addition.
            permissions.add(Manifest.permission.CALL_PHONE);
            if (Build.VERSION.SDK_INT >= 26) {
                permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
            }

            if(!permissions.contains(Manifest.permission.READ_CALL_LOG)) {
                permissions.add(Manifest.permission.READ_CALL_LOG);
            }
        }

        if (permissions.contains(Manifest.permission.WRITE_CONTACTS)) {
            permissions.add(Manifest.permission.READ_CONTACTS);
        }

        if (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    public static boolean isPermissionRequested(Context context,
                                                String permissionNeeded) {

        boolean result = false;
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, packageInfo stays null and the method returns false.
            e.printStackTrace();
        }

        if (packageInfo != null) {
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                for (String permission : requestedPermissions) {
                    // An exact, case-sensitive match against the names the manifest requests.
                    if (permission.equals(permissionNeeded)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static boolean hasLocationPermission(Context context){
        // Checks only that the manifest declares one of the two location permissions, not that
        // either is granted.
        return isPermissionRequested(context, Manifest.permission.ACCESS_COARSE_LOCATION) || isPermissionRequested(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
