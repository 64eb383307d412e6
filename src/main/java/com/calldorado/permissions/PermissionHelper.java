package com.calldorado.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import app.core.Logger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Static permission checks. Only getDeniedPermissions needs an instance, and only this package can
 * create one.
 */
public class PermissionHelper implements Serializable {

    PermissionHelper() {

    }

    /**
     * This method will decide the type permission and pass it to the method which will return if the
     * permission is granted
     *
     * @param context    the context
     * @param permission the type of permission
     * @return true if the permission is granted and otherwise if the permission is missing or not
     * accepted
     */
    public static boolean hasPermission(Context context, String permission) {

        // Before Android 6.0 permissions are granted at install time
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Runtime permission APIs exist only from API 23, so every name counts as granted
            // below that.
            return true;
        }

        switch (permission) {
            // The overlay setting is passed in as its Settings action string. It is not a runtime
            // permission, so checkSelfPermission cannot answer it.
            case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                return hasOverlayPermission(context);

            default:
                return hasPermissionCompat(context, permission);
        }
    }

    /**
     * @param context    the context
     * @param permission the type of permission
     * @return true if the permission is granted and otherwise if the permission is missing or not
     * accepted
     */
    @Deprecated
    private static boolean hasPermissionCompat(final Context context, final String permission) {
        // Fallback for when PermissionChecker is missing at runtime. Apps targeting below API 23
        // get install-time grants, so they report true. Targeting API 23 or higher, or failing to
        // look up our own package, reports false.
        try {
            final int result = PermissionChecker.checkSelfPermission(context, permission);
            return result == PackageManager.PERMISSION_GRANTED;
        }
        catch (final NoClassDefFoundError e) {
            try {
                final PackageManager pm = context.getPackageManager();
                final int targetSdkVersion = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    Logger.logDebug("PermissionObject", "NoClassDefFoundError when looking for android.support.v4.content.PermissionChecker -a bad version of v4 may be used");
                    return false;
                }
            }
            catch (final PackageManager.NameNotFoundException e1) {
                Logger.logDebug("PermissionObject", "NameNotFoundException: " + e1.getMessage());
                return false;
            }
            return true;
        }
    }

    /**
     * Checks whether the app may draw over other apps
     *
     * @param context the context
     * @return true if overlay permission is granted otherwise return false
     */
    public static boolean hasOverlayPermission(final Context context) {
        // Repeats the API check because this method is public and can be called directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return app.core.PermissionHelper.canDrawOverlays(context);
        }
        return true;
    }


    /**
     * get the denied permissions to pass when requesting for runtime permissions
     *
     * @param context     the context
     * @param permissions the list of permissions requested by the developer to be granted by the
     *                    user
     * @return a list of denied Permissions
     */
    public ArrayList<String> getDeniedPermissions(Context context, ArrayList<String> permissions) {
        // A null list gives an empty result. Input order is kept, and duplicates stay duplicated.
        ArrayList<String> deniedPermissions = new ArrayList<>();

        if (permissions != null) {
            for (int i = 0; i < permissions.size(); i++) {
                if (!hasPermission(context, permissions.get(i))) {
                    Logger.logDebug("PermissionObject", "permission is not granted: " + permissions.get(i));
                    deniedPermissions.add(permissions.get(i));
                }
            }
        }
        return deniedPermissions;
    }


}
