/*
 * Static helpers that probe for classes by name, build short random strings, read account and app
 * ids from the manifest meta-data, and check whether the current process is the one named after
 * the package. isCCPAUser decides whether the device's country code contains "us" and its time
 * zone looks Pacific. To get the country code it goes through getDeviceCountryCode, which tries
 * SIM, network or CDMA operator data and then the locale. For CDMA phones that path uses
 * getCDMACountryIso, which reads a system property by reflection. No state is shared, and each
 * call reads the context or system services afresh.
 */
package com.calldorado.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import core.AppLog;

import com.calldorado.CalldoradoApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class Util {

    public static final String TAG = "Util";

    /**
     * Returns null rather than throwing when the class cannot be loaded. The class is looked up
     * twice, first through canFindClassThroughReflection and then again here.
     */
    public static Class getClassThroughReflection(String classNameIncoming) {

        Class returnClass = null;
        if (canFindClassThroughReflection(classNameIncoming)) {
            try {
                returnClass = Class.forName(classNameIncoming);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return returnClass;

    }

    /**
     * Catches any Exception, so a null name also yields false instead of propagating.
     */
    public static boolean canFindClassThroughReflection(String classNameIncoming) {
        try {
            AppLog.logDebug(TAG, "Testing for presence of class: " + classNameIncoming);
            Class.forName(classNameIncoming);
            return true;
        } catch (Exception e) {
            AppLog.logDebug(TAG, "Failed to find local class: " + classNameIncoming);

            return false;
        }
    }


    /**
     * Produces zero to two characters. nextInt(3) picks the length 0, 1 or 2, and each char is
     * nextInt(96)+32, so its code is 32 to 127. For example, draws 2, 1 and 65 give the characters
     * with codes 33 and 97, "!a".
     */
    public static String randomString() {
        Random r = new Random();

        StringBuilder sb = new StringBuilder();

        for (int i = 0, cnt = r.nextInt(3); i < cnt; i++) {
            sb.append((char) (r.nextInt(96) + 32));
        }

        return sb.toString();
    }

    /**
     * Reads the manifest meta-data string under the AccountId key. Returns null when the key is
     * absent, and also when there is no meta-data bundle or the package lookup fails, since those
     * throw and are caught.
     */
    public static String getAccountId(@NonNull Context context) {

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            return bundle.getString("com.calldorado.AccountId");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same lookup as getAccountId but for the AppId key, with the same null result on any failure.
     */
    public static String getAppId(Context context) {

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            return bundle.getString("com.calldorado.AppId");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Finds the running-process entry whose pid matches this process and compares its process name
     * with the package name. Returns false if the system gives no list or no entry matches.
     */
    public static boolean processEqualsPackageName(Context ctx) {
        int pid = android.os.Process.myPid();
        ActivityManager manager =
                (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = manager.getRunningAppProcesses();
        if (pids != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : pids) {
                if (procInfo.pid == pid) {
                    return ctx.getPackageName().equals(procInfo.processName);
                }
            }
        }
        return false;
    }

    /**
     * A debug flag forces true. Otherwise the result is true only when the country code contains
     * "us" and either the default time zone id contains Los_Angeles or its display name contains
     * Pacific Standard Time. For example, a "us" SIM with zone America/Los_Angeles gives true,
     * while the same SIM with America/New_York gives false.
     */
    public static boolean isCCPAUser(Context context) {
        boolean result = false;

        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isCcpaDebug())
            return true;

        // getDeviceCountryCode never returns null, so toLowerCase here and below always has a
        // string. The country lookup runs twice, once just for this log.
        Log.d(TAG, "isCCPAUser: 123" + getDeviceCountryCode(context).toLowerCase().contains("us"));

        if (getDeviceCountryCode(context).toLowerCase().contains("us")) {
            TimeZone tz = TimeZone.getDefault();
            if (tz.getID().contains("Los_Angeles") || tz.getDisplayName().contains("Pacific Standard Time")) {
                result = true;
            }
        }

        return result;
    }


    /**
     * Sources are tried in order and the first two-letter value wins, lowercased: SIM country
     * first, then the home-operator mapping for CDMA phones or the network country for others,
     * then the first locale's country. From API level N that is the first entry of the locale
     * list, before it the single locale. Returns an empty string when none fits.
     */
    private static String getDeviceCountryCode(Context context) {
        String countryCode;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String simCountryIso = tm.getSimCountryIso();
            if (simCountryIso != null && simCountryIso.length() == 2) {
                countryCode = simCountryIso.toLowerCase();
                return countryCode;
            }

            String cdmaCountryCode = null;
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                cdmaCountryCode = getCDMACountryIso();
            } else {
                cdmaCountryCode = tm.getNetworkCountryIso();
            }

            if (cdmaCountryCode != null && cdmaCountryCode.length() == 2) {
                countryCode = cdmaCountryCode.toLowerCase();
                return countryCode;
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            String localCountryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            if (localCountryCode != null && localCountryCode.length() == 2) {
                countryCode = localCountryCode.toLowerCase();
                return countryCode;
            }
        } else {
            String localCountryCode = context.getResources().getConfiguration().locale.getCountry();
            if (localCountryCode != null && localCountryCode.length() == 2) {
                countryCode = localCountryCode.toLowerCase();
                return countryCode;
            }
        }
        return "";
    }

    // Maps the mobile country code of the CDMA home operator to an ISO country code
    @SuppressLint("PrivateApi")
    private static String getCDMACountryIso() {
        // Stays 0 when the property is empty or shorter than three chars, which falls through the
        // switch to null.
        int mcc = 0;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            // SystemProperties is not public API, so get is invoked reflectively with the property
            // key. Any failure, including a non-numeric prefix in parseInt, is caught below and
            // returns null.
            String homeOperator = ((String) get.invoke(c, "ro.cdma.home.operator.numeric"));

            if (!TextUtils.isEmpty(homeOperator) && homeOperator.length() >= 3) {
                // Only the first three digits are used: a value of 310260 gives mcc 310, and the
                // switch returns US, which the caller lowercases.
                mcc = Integer.parseInt(homeOperator.substring(0, 3));
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        } catch (Exception e) {
            return null;
        }

        switch (mcc) {
            case 310:
            case 311:
            case 312:
            case 316:
                return "US";

            case 262:
                return "DE";

            case 232:
                return "AT";

            case 247:
                return "LV";

            case 255:
                return "UA";

            case 204:
                return "NL";

            case 414:
                return "MM";

            case 330:
                return "PR";

            case 434:
                return "UZ";

            case 450:
                return "KR";

            case 460:
                return "CN";

            case 455:
                return "MO";

            case 634:
                return "SD";

            case 619:
                return "SL";

            case 283:
                return "AM";
        }
        return null;
    }

}
