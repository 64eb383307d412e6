/*
 * Decides whether to ask the user to turn on autostart for the app on a fixed set of phone brands,
 * and builds the dialog that sends them to that brand's autostart settings screen.
 * shouldCheckAutoStart gates the prompt on the device brand, an installed security package, config
 * flags and a request counter kept in the permissions config.
 * buildCorrectNeedAutoStartPermissionDialog increments that counter and builds a dialog with no
 * cancel option. Its Yes button launches a brand-specific settings activity by explicit component,
 * trying fallback components where one fails, and its No button ends the flow through
 * PermissionCheckActivity.
 */
package com.calldorado.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import core.LocalizedStrings;
import app.core.Logger;
import app.core.PermissionHelper;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.CustomizationUtil;

import java.util.List;

public final class AutoStartHelper {
    private final static String TAG = "fKW";

    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile AutoStartHelper instance;

    private AutoStartHelper(Context ctx) {
        ;
    }

    /**
     * Only the first call creates the instance; the constructor ignores its context, so later
     * callers' contexts play no part.
     */
    public static AutoStartHelper getInstance(Context ctx) {
        if (instance == null) {
            synchronized (AutoStartHelper.class) {
                if (instance == null) {
                    instance = new AutoStartHelper(ctx);
                }
            }
        }
        return instance;

    }

    /**
     * Returns true when the autostart prompt should be shown. The counter is not incremented here;
     * building the dialog does that, so repeated calls before a dialog is built keep taking the
     * first-time branch.
     */
    public static boolean shouldCheckAutoStart(final Context context) {
       try{

           final Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
           if (!isAutoStartManufacture(context) || !configs.getPermissionsConfig().getAskAutoRun() || !configs.getClientConfig().isAutoStartAllowed()) {
               // The READ_PHONE_STATE check appears only in this log line and does not affect the
               // result; isAutoStartManufacture runs again here and rescans installed apps.
               Logger.logInfo(TAG,"shouldCheckAutoStart: We should NOT show autostart activity1: "+!isAutoStartManufacture(context)+", "+!configs.getPermissionsConfig().getAskAutoRun()+", "
                       +!configs.getClientConfig().isAutoStartAllowed()+", "+!PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE));
               return false;
           }

               Logger.logInfo(TAG,"shouldCheckAutoStart: Last call detected "+ (System.currentTimeMillis() - configs.getPermissionsConfig().getLastAftercallTime())+"milli seconds ago");
               final int i = configs.getPermissionsConfig().getAutoStartRequestCounter();
               // A counter of zero means no dialog has been built yet, so the first prompt needs
               // no waiting time and records when it was requested.
               if (i == 0) {
                   configs.getPermissionsConfig().setAutoStartRequestTimestamp(System.currentTimeMillis());
                   Logger.logInfo(TAG,"shouldCheckAutoStart: We should show autostart activity on first time");
                   return true;
               }
               // ask again at most 5 times, and only after two days have passed
               if (i < 5 && System.currentTimeMillis() - configs.getPermissionsConfig().getLastAftercallTime() > 172800000L && configs.getClientConfig().isAutoStartRetryEnabled() && "0".compareTo(configs.getClientConfig().getAutoStartRetryValue()) != 0) {

                   // Reached only for counter values 1 to 4. For example, counter 3 with the last
                   // aftercall 50 hours ago (180000000 ms, more than 172800000) returns true if
                   // retry is enabled and the retry value is not "0". A null retry value makes
                   // compareTo throw, which the catch turns into false.
                   Logger.logInfo(TAG,"shouldCheckAutoStart: We should show autostart activity on timeout");
                   return true;
               }
               Logger.logInfo(TAG,"shouldCheckAutoStart: We should NOT show autostart activity2");
               return false;
           }catch (Exception e){
           // Any failure, including reading configs, suppresses the prompt.
           return false;
       }
    }

    /**
     * Uses Build.BRAND, not the manufacturer field. A brand counts only when its security package
     * is installed, and Huawei and Honor count only when the Android major version is below 7.
     */
    public static boolean isAutoStartManufacture(Context context) {

        try{

            String manufacturer = Build.BRAND.toLowerCase();
            // The major version of the release string: "9" gives 9, "8.1" gives 8, "10" gives 10.
            // A non-numeric major version throws and the method returns false.
            int version = Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]);
            Logger.logDebug(TAG, "Android version: " + version);
            // Brands outside this chain fall through to the final return and get false.
            if (manufacturer.equals("letv") && isPackageInstalled(context, "com.letv.android.letvsafe")) {
                //letv
                return true;
            } else if (manufacturer.equals("oppo") && isPackageInstalled(context, "com.coloros.safecenter")) {
                //oppo
                return true;
            } else if (manufacturer.equals("vivo") && isPackageInstalled(context, "com.iqoo.secure")) {
                // vivo
                return true;
            } else if (manufacturer.equals("xiaomi") && isPackageInstalled(context, "com.miui.securitycenter")) {
                //xiaomi
                return true;
            } else if (manufacturer.equals("honor") && isPackageInstalled(context, "com.huawei.systemmanager") && version < 7) {
                //honor
                return true;
            } else return manufacturer.equals("huawei") && isPackageInstalled(context, "com.huawei.systemmanager") && version < 7;
        }catch (Exception e){
            Logger.logDebug(TAG,"isAutoStartManufacture: "+e);
            // A failed version parse or a package lookup error means the brand is treated as
            // unsupported.
            return false;
        }

    }

    /**
     * The activity must be a PermissionCheckActivity, since the No button casts it to call
     * finishAutoRun.
     */
    private Dialog buildAutoStartDialog(@NonNull final Activity activity) {
        Logger.logDebug(TAG, "requesting AutoStart permission");

        Dialog dialog = CustomizationUtil.getMaterialDesignDialog(activity, null,
                getAutoStartMessage(activity), LocalizedStrings.getInstance(activity).autoStartButtonText, null,
                new CustomizationUtil.MaterialDialogListener() {
                    @Override
                    public void onButtonYes(final Dialog dialog) {
                        // The settings screen is launched before dismissing; an exception thrown
                        // here leaves the dialog open.
                        getAutoStartPermission(activity);
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonNo(final Dialog dialog) {
                        Logger.logDebug(TAG, "callback no on delete info dialog  = cancel");
                        dialog.dismiss();
                        ((PermissionCheckActivity) activity).finishAutoRun();
                    }
                });
        // Back presses and outside taps cannot dismiss the dialog, so it closes only through one
        // of its two buttons.
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Xiaomi, Vivo and unknown brands share the default text, and Huawei and Honor share one text.
     */
    private String getAutoStartMessage(Activity activity) {
        try{
            final String buildDevice = Build.BRAND.toLowerCase();
            switch (buildDevice) {
                case "xiaomi":
                    return LocalizedStrings.getInstance(activity).autoStartDefaultText;
                case "oppo":
                    return LocalizedStrings.getInstance(activity).autoStartOppoText;
                case "vivo":
                    return LocalizedStrings.getInstance(activity).autoStartDefaultText;
                case "huawei":
                    return LocalizedStrings.getInstance(activity).autoStartHuaweiText;
                case "honor":
                    return LocalizedStrings.getInstance(activity).autoStartHuaweiText;
                case "letv":
                    return LocalizedStrings.getInstance(activity).autoStartLetvText;
                default:
                    return LocalizedStrings.getInstance(activity).autoStartDefaultText;
            }
        } catch (Exception e){
            // Fallback English text used when the localized strings cannot be loaded.
            return "One last thing! Please scroll down to this app and enable \u201cAutostart\u201d in settings, for the app to run perfectly.";
        }
    }

    private void getAutoStartPermission(@NonNull Activity activity) {
        String sdk = Build.VERSION.RELEASE;
        Logger.logDebug(TAG, "getAutoStartPermission: " + sdk);
        final String buildDevice = Build.BRAND.toLowerCase();
        double version = 0;
        // Parses the first two characters of the release string. For example "9" gives 9.0, "8.1"
        // gives "8." and 8.0, "10" gives 10.0, and "4.4.2" gives 4.0. A release whose first two
        // characters are not numeric throws NumberFormatException, which is not caught in this
        // method.
        version = sdk.length() > 1 ? Double.parseDouble(sdk.substring(0, 2)) : Double.parseDouble(sdk);

        double finalVersion = version;
        // Brands without a case do nothing. The Huawei and Honor version limit matches the one in
        // isAutoStartManufacture.
        switch (buildDevice) {
            case "xiaomi":
                autoStartXiaomi(activity);
                break;
            case "oppo":
                autoStartOppo(activity);
                break;
            case "vivo":
                autoStartVivo(activity);
                break;
            case "huawei":
                if (finalVersion < 7) {
                    autoStartHuawei(activity);
                }
                break;
            case "honor":
                if (finalVersion < 7) {
                    autoStartHonor(activity);
                }
                break;
            case "letv":
                autoStartLetv(activity);
                break;
        }
    }

    /**
     * Huawei and Honor open the same system manager component. Launch failures are only logged.
     */
    private void autoStartHuawei(final Activity activity) {
        final String packageName = "com.huawei.systemmanager";
        if (isPackageInstalled(activity, packageName)) {
            final String className = "com.huawei.systemmanager.optimize.process.ProtectActivity";

            try {
                startAutoStartActivity(activity, packageName, className);
            } catch (Exception e) {
                Logger.logDebug(TAG, "autoStartHuawei: " + e);
            }
        }
    }

    /**
     * Opens the MIUI autostart management screen when the security center is installed.
     */
    private void autoStartXiaomi(final Activity activity) {
        final String packageName = "com.miui.securitycenter";

        if (isPackageInstalled(activity, packageName)) {
            final String className = "com.miui.permcenter.autostart.AutoStartManagementActivity";

            try {
                startAutoStartActivity(activity, packageName, className);
            } catch (Exception e) {
                Logger.logDebug(TAG, "autoStartXiaomi: " + e);
            }
        }
    }

    /**
     * Opens the Letv autoboot manager; a launch failure is printed and otherwise ignored.
     */
    private void autoStartLetv(final Activity activity) {
        final String packageName = "com.letv.android.letvsafe";

        if (isPackageInstalled(activity, packageName)) {
            final String className = "com.letv.android.letvsafe.AutobootManageActivity";

            try {
                startAutoStartActivity(activity, packageName, className);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same component as autoStartHuawei.
     */
    private void autoStartHonor(final Activity activity) {
        final String packageName = "com.huawei.systemmanager";

        if (isPackageInstalled(activity, packageName)) {
            final String className = "com.huawei.systemmanager.optimize.process.ProtectActivity";

            try {
                startAutoStartActivity(activity, packageName, className);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries three components in order, each only after the previous launch throws. The first and
     * third attempts use the ColorOS package even when only the Oppo package is installed.
     */
    private void autoStartOppo(final Activity activity) {
        final String packageName1 = "com.coloros.safecenter";
        final String packageName2 = "com.oppo.safe";

        if (isPackageInstalled(activity, packageName1) || isPackageInstalled(activity, packageName2)) {
            final String className1 = "com.coloros.safecenter.permission.startup.StartupAppListActivity";

            try {
                startAutoStartActivity(activity, packageName1, className1);
            } catch (Exception e) {
                e.printStackTrace();
                final String className2 = "com.oppo.safe.permission.startup.StartupAppListActivity";

                try {
                    startAutoStartActivity(activity, packageName2, className2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    final String className3 = "com.coloros.safecenter.startupapp.StartupAppListActivity";

                    try {
                        startAutoStartActivity(activity, packageName1, className3);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same three-step fallback as Oppo: two iQOO components and one from the Vivo permission
     * manager, tried in order until one launches.
     */
    private void autoStartVivo(final Activity activity) {
        final String packageName1 = "com.iqoo.secure";
        final String packageName2 = "com.vivo.permissionmanager";

        if (isPackageInstalled(activity, packageName1) || isPackageInstalled(activity, packageName2)) {
            final String className1 = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";

            try {
                startAutoStartActivity(activity, packageName1, className1);
            } catch (Exception e) {
                e.printStackTrace();
                final String className2 = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";

                try {
                    startAutoStartActivity(activity, packageName2, className2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    final String className3 = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager";

                    try {
                        startAutoStartActivity(activity, packageName1, className3);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rethrows after logging so callers can move on to their next fallback component. Starting an
     * explicit component that does not exist throws ActivityNotFoundException. The result comes
     * back to the activity's onActivityResult under this request code.
     */
    private void startAutoStartActivity(@NonNull final Activity activity, @NonNull final String packageName, @NonNull final String className) throws Exception {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, className));
            activity.startActivityForResult(intent, 154366743);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static boolean isPackageInstalled(Context context, String packageName) {

        // Flags of 0 request basic application info. The list is scanned linearly on every call.
        final List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * @param activity the activity that shows the dialog
     * @return the dialog, or null if it could not be built
     */
    public Dialog buildCorrectNeedAutoStartPermissionDialog(Activity activity) {
        try {
            final Configs configs = CalldoradoApplication.getInstance(activity).getConfigs();
            final int i = configs.getPermissionsConfig().getAutoStartRequestCounter();
            // The counter is incremented before the dialog is built, so it counts build attempts
            // even if the dialog is never shown. After this, shouldCheckAutoStart only allows
            // retries while the counter is below 5.
            configs.getPermissionsConfig().setAutoStartRequestCounter(i + 1);
            return buildAutoStartDialog(activity);

        } catch (Exception e){
            Logger.logDebug(TAG,"buildCorrectNeedAutoStartPermissionDialog: "+e);
            // Callers get null instead of an exception and must check for it before showing the
            // dialog.
            return null;
        }

    }

}
