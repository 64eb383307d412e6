package com.calldorado.stats;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import core.AppLog;
import app.core.StatModel;
import app.core.StatsDatabase;
import app.core.StatsDispatcher;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.StatsConfig;
import com.calldorado.configs.Configs;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatsUtils {

    private static final String TAG = "uO1";

    /**
     * Determines if the device is connected to any type of network
     * @param context Application Context
     * @return {@code true} if a network exists, {@code false} otherwise
     */
    public static boolean hasNetworkConnection(Context context) {
        boolean wiFiNework = false;
        boolean mobileNetwork = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            for (NetworkInfo netInfo : cm.getAllNetworkInfo()) {
                // Type names are compared case-insensitively, and only connected WIFI or MOBILE
                // networks count. Other network types return false.
                if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (netInfo.isConnected()) {
                        wiFiNework = true;
                    }
                }
                if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (netInfo.isConnected()) {
                        mobileNetwork = true;
                    }
                }
            }
        } else {
            return false;
        }
        return wiFiNework || mobileNetwork;
    }

    /**
     * Returns the configured override country if enabled, otherwise the country code of the current network if possible
     * @param context SDK initiation context
     * @return Country code if possible, empty string otherwise
     */
    public static String getCountryCode(Context context) {
        String countryCode = "";

        // The override country is used only when it is enabled and not empty. Otherwise the
        // network country is used.
        if(CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isCountryOverrideEnabled() && !CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().getCountryCode().isEmpty()) {
            return CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().getCountryCode();
        }

        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) (context.getApplicationContext()).getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Locale.ENGLISH keeps lowercasing independent of the device locale. Any exception
                // here yields "".
                countryCode = telephonyManager.getNetworkCountryIso().toLowerCase(Locale.ENGLISH);
            } else {
                countryCode = "";
            }
        } catch (Exception e) {
            countryCode = "";
        }
        return countryCode;
    }

    /**
     * Generates all the query parameters needed to send a stat
     * @param context
     * @return
     */
    public static String buildQueryParams(Context context, EventBatch statBatchList) {

        CalldoradoApplication app = CalldoradoApplication.getInstance(context.getApplicationContext());
        Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
        String packageName = context.getPackageName();
        String countryCode = getCountryCode(context.getApplicationContext());
        String version;
        // The version comes from the first event in the batch and stands for the whole batch. It
        // falls back to the app version only for a null or empty list.
        if (statBatchList != null && !statBatchList.isEmpty()){
            version = statBatchList.get(0).getCdoVersion();
        } else {
            version = app.getVersionName();
        }

        String bnid = app.getBnid();
        String clid = configs.getClientConfig().getGuid();
        String apid = configs.getClientConfig().getAppId();
        String adid = app.getConfigs().getCommunicationConfig().getAdidString();

        // grab the android version from the build values
        String osVersion = Build.VERSION.SDK_INT + "";
        String appVersion = null;
        String appVersionCode = null;
        try {
            // If the package lookup fails, appVersion and appVersionCode stay null and are sent as
            // the text "null".
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName + "";
            appVersionCode = pInfo.versionCode + "";
            AppLog.logDebug(TAG, "appVersionCode = " + appVersionCode);
            AppLog.logDebug(TAG, "appVersion = " + appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // grab the manufacturer and model name from the build values
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;


        // The resource is looked up by name at runtime. An id of 0 means it is absent, and
        // optin-version is then sent empty.
        int optin_id = context.getResources().getIdentifier("OPTIN_VERSION_ID", "string", context.getPackageName());
        String optInVersion = "";

        if (optin_id != 0){
            optInVersion = context.getResources().getString(optin_id);
        }

        // The result is key=value pairs, each ending with ';', e.g.
        // "package=x;adid=y;...;optin-version=;".
        return "package=" + packageName + ";" +
                "adid=" + adid + ";" +
                "bnid=" + bnid + ";" +
                "clid=" + clid + ";" +
                "country=" + countryCode + ";" +
                "version=" + version + ";" +
                "apid=" + apid + ";" +
                "os-version=" + osVersion + ";" +
                "app-version=" + appVersion + ";" +
                "manufacturer=" + manufacturer + ";" +
                "model=" + model + ";" +
                "app-version-code=" + appVersionCode + ";" +
                "optin-version=" + optInVersion +
                ";";
    }

    /**
     * Method that builds a string with stats in the calldorado stat format
     * @param tag
     * @param timeStamp
     * @param adUnitId
     * @param version
     * @return
     */
    public static String buildStatString(String tag, long timeStamp, String adUnitId, String version) {

        AppLog.logDebug(TAG, " Timestamp added before server transmit: " + timeStamp);
        StringBuilder sb = new StringBuilder();

        if (tag != null){
            sb.append("event=").append(tag).append(";");
        }
        // A time of -1 and null fields are left out, e.g. ("Foo", 1000, null, "2") gives
        // "event=Foo;time=1000;version=2;".
        if (timeStamp != -1) {
            sb.append("time=").append(timeStamp).append(";");
        }
        if (adUnitId != null) {
            sb.append("adunitid=").append(adUnitId).append(";");
        }
        if (version != null) {
            sb.append("version=").append(version).append(";");
        }
        return sb.toString();
    }

    /**
     * Handles all the logic that happens after a stat batch has been sent to the server
     * @param context SDK initiation context
     * @param statBatchList The stat selection that was attempted sent
     */
    public static void handleDispatchCompleted(Context context, EventBatch statBatchList) {
        if (statBatchList != null && !statBatchList.isEmpty()) {
            // On success the sent rows are deleted from the database. On failure they are kept, so
            // the next batch includes them again. A null or empty batch is only logged.
            switch (statBatchList.getStatus()) {
                case STATUS_SUCCESS:
                    AppLog.logDebug(TAG, "Completed " + statBatchList.size() + " events in string dispatch");
                    StatsDatabase.getInstance(context).deleteEvents(statBatchList);
                    break;
                case STATUS_FAIL:
                    AppLog.logDebug(TAG, "Error did not send stat batch. " + statBatchList.size() + " events stay in the database until nex batch");
                    break;
                default:
                    AppLog.logWarning(TAG, "No status on batch");
                    break;
            }
        } else {
            AppLog.logWarning(TAG, "statBatchList = null or empty in handleServiceDispatchCompletedCall");
        }
    }

    /**
     * Adds an "ActiveUsersOld" stat to the database for this session if not added today
     * @param context
     */
    public static void addDailyActiveUsers(Context context) {
        Calendar today = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        // Each stat type has its own timestamp slot: 0 daily active, 1 monthly active, 2 daily
        // inactive, 3 monthly inactive. Reusing a slot would make one stat suppress the other.
        long timestamp = StatsDatabase.getInstance(context).getActiveUserTimestamp(context, 0);
        current.setTimeInMillis(timestamp);


        // A stored value of 0 means never added. Otherwise a new stat is added when the stored day
        // of month or month differs from today's.
        if (timestamp == 0 ||
                (current.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH) ||
                        current.get(Calendar.MONTH) != today.get(Calendar.MONTH))) {

            String statString = CalldoradoApplication.getInstance(context).getVersionName();
            StatModel statModel = new StatModel("ActiveUsersOld", System.currentTimeMillis(), null, statString);

            long rowId = StatsDatabase.getInstance(context).insertEvent(statModel);

            // The timestamp is saved only after a successful insert (-1 means failure), so a
            // failed insert is tried again on the next call.
            if (rowId != -1) {

                StatsDatabase.getInstance(context).setActiveUserTimestamp(context,
                        0, today.getTimeInMillis());
                AppLog.logInfo(TAG, "addDailyActiveUsersStat for rowID = " + rowId);
            } else {
                AppLog.logError(TAG, "addDailyActiveUsersStat for rowID = " + rowId);
            }
        }
    }

    /**
     * Adds an "InactiveUsers" stat to the database for this session if not added today
     * @param context
     */
    public static void addDailyInactiveUsers(Context context) {
        Calendar today = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        long timestamp = StatsDatabase.getInstance(context).getActiveUserTimestamp(context, 2);
        current.setTimeInMillis(timestamp);


        if (timestamp == 0 ||
                (current.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH) ||
                        current.get(Calendar.MONTH) != today.get(Calendar.MONTH))) {

            String statString = CalldoradoApplication.getInstance(context).getVersionName();
            StatModel statModel = new StatModel("InactiveUsers", System.currentTimeMillis(), null, statString);

            long rowId = StatsDatabase.getInstance(context).insertEvent(statModel);

            if (rowId != -1) {

                StatsDatabase.getInstance(context).setActiveUserTimestamp(context,
                        2, today.getTimeInMillis());
                AppLog.logInfo(TAG, "addDailyInactiveUsersStat for rowID = " + rowId);
            } else {
                AppLog.logError(TAG, "addDailyInactiveUsersStat for rowID = " + rowId);
            }
        }
    }

    /**
     * Adds a "MonthlyActiveUsersOld" stat to the database for this session if not added this month
     * @param context
     */
    public static void addMonthlyActiveUsers(Context context) {
        Calendar today = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        long timestamp = StatsDatabase.getInstance(context).getActiveUserTimestamp(context, 1);
        current.setTimeInMillis(timestamp);


        // Monthly stats compare month and year, so the same month in a different year also counts
        // as new.
        if (timestamp == 0 ||
                (current.get(Calendar.MONTH) != today.get(Calendar.MONTH) ||
                        current.get(Calendar.YEAR) != today.get(Calendar.YEAR))) {
            String statString = CalldoradoApplication.getInstance(context).getVersionName();
            StatModel statModel = new StatModel("MonthlyActiveUsersOld", System.currentTimeMillis(), null, statString);
            long rowId = StatsDatabase.getInstance(context).insertEvent(statModel);

            if (rowId != -1) {

                StatsDatabase.getInstance(context).setActiveUserTimestamp(context,
                        1, today.getTimeInMillis());
                AppLog.logInfo(TAG, "addMonthlyActiveUsersStat for rowID = " + rowId);
            } else {
                AppLog.logError(TAG, "addMonthlyActiveUsersStat for rowID = " + rowId);
            }
        }

    }

    /**
     * Adds a "MonthlyInactiveUsers" stat to the database for this session if not added this month
     * @param context
     */
    public static void addMonthlyInactiveUsers(Context context) {
        Calendar today = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        long timestamp = StatsDatabase.getInstance(context).getActiveUserTimestamp(context, 3);
        current.setTimeInMillis(timestamp);


        if (timestamp == 0 ||
                (current.get(Calendar.MONTH) != today.get(Calendar.MONTH) ||
                        current.get(Calendar.YEAR) != today.get(Calendar.YEAR))) {
            String statString = CalldoradoApplication.getInstance(context).getVersionName();
            StatModel statModel = new StatModel("MonthlyInactiveUsers", System.currentTimeMillis(), null, statString);
            long rowId = StatsDatabase.getInstance(context).insertEvent(statModel);

            if (rowId != -1) {

                StatsDatabase.getInstance(context).setActiveUserTimestamp(context,
                        3, today.getTimeInMillis());
                AppLog.logInfo(TAG, "addMonthlyInactiveUsersStat for rowID = " + rowId);
            } else {
                AppLog.logError(TAG, "addMonthlyInactiveUsersStat for rowID = " + rowId);
            }
        }

    }


    /**
     * Schedules a repeating alarm to fire the StatsReceiver class on the configured interval
     * @param context Initiation Context
     */
    public static void scheduleDailyAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long system_current_time = Calendar.getInstance().getTimeInMillis();

        StatsConfig config = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig();
        long firstTrigger = 0;
        if (config.getSearchDelayTimestamp() == 0){
            // With no stored search delay, the first alarm fires one full interval from now, e.g.
            // 24 hours gives 86,400,000 ms. Otherwise the stored value is added to the current
            // time as an offset.
            firstTrigger = config.getAlarmIntervalHours() * 1000 * 60 * 60;
        } else {
            firstTrigger = config.getSearchDelayTimestamp();
        }

        Intent intent = new Intent(context, StatsReceiver.class);
        intent.setAction("ACTION_DAILY_ALARM");
        // The request code 1 and the action identify this PendingIntent. AlarmManager cancels an
        // existing alarm for an equal PendingIntent before setting the new one, so calling this
        // again updates the alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        long interval = config.getAlarmIntervalHours() * 1000 * 60 * 60;

        if (alarmManager != null) {
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, system_current_time + firstTrigger, interval, pendingIntent);
            AppLog.logDebug(TAG, "Stat alarm set/updated");
        } else {
            AppLog.logWarning(TAG, "AlarmManager was null - postponing stats");
        }
    }

    /**
     * Sets up the workManger that sends out all the stats on a set interval
     * @param context App context
     */
    public static void setupStatsWorker(Context context) {
        try {
            int currentApiVersion = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Fifteen minutes is the smallest periodic interval WorkManager accepts; shorter
            // values are raised to it. Otherwise the configured value is in hours, e.g. 4 gives
            // 240 minutes.
            int interval = 15;
            if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isDispatchEvery15Min()) {
                interval = 15;
            } else {
                interval = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getWorkManagerInterval() * 60;
            }
            AppLog.logDebug(TAG, "setupStatsWorker: interval = " + interval);
            Data data = new Data.Builder().putString("from", "stats_verifier").build();
            // The worker runs only with a connected network, and low battery does not hold it
            // back.
            Constraints constraints = new Constraints.Builder().setRequiresBatteryNotLow(false).setRequiredNetworkType(NetworkType.CONNECTED).build();
            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(SendStatsWorker.class, interval, TimeUnit.MINUTES).setConstraints(constraints).addTag("stats_verifier").setInputData(data).build();
            // The unique name "stats_verifier" is what KEEP matches on. The tag and the "from"
            // input value use the same string.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("stats_verifier", ExistingPeriodicWorkPolicy.KEEP, workRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if the user has been away long enough for a stat dispatch to be necessary
     * @param context Application or activity context
     * @param from The entry point that has called this function
     */
    public static void checkStatsHandling(Context context, String from) {
        if (shouldDispatch(context)) {
            AppLog.logDebug(TAG, "checkStatsHandling: from = " + from);
            StatsDispatcher.dispatchStatEvent(context, from);
        }

        // This runs whether or not a dispatch happened above. Because the work is enqueued with
        // KEEP, repeated calls leave an already scheduled worker and its interval unchanged.
        setupStatsWorker(context);
    }

    /**
     * Calculates the hours that have passed since the stats send from the SDK
     *
     * @param context SDK Cunstructing Context
     * @return
     */
    static long getHoursSinceLastDispatch(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // When no dispatch time is stored, the default is the current time, so the result is 0
        // hours. Integer division truncates, e.g. 5,399,999 ms gives 1 hour, not 1.5.
        return (System.currentTimeMillis() - sharedPref.getLong("last_stats_dispatch", System.currentTimeMillis())) / (1000 * 60 * 60);
    }

    /**
     * Checks if the time since the user has been away long enough for a stat dispatch to be necessary
     *
     * @param context Initiation context
     * @return whether or not a dispatch should be dispatched
     */
    private static boolean shouldDispatch(Context context) {
        if (CalldoradoApplication.getInstance(context).getConfigs() != null) {
            // A stat is sent once at least the configured number of whole hours has passed, e.g.
            // 24 with an interval of 24. If configs are null, nothing is sent.
            return (getHoursSinceLastDispatch(context) >= CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getStatSendingInterval());

        }
        return false;
    }

    /**
     * The timestamp to register when the stats was successfully sent out
     *
     * @param context Initiation context
     */
    static void saveLastDispatchTime(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putLong("last_stats_dispatch", System.currentTimeMillis()).apply();
    }

    /**
     * Used to see what created a Workmanager worker that dispatched stuff
     *
     * @param context
     * @param reason
     */
    static void saveLastWorkManagerActivator(Context context, String reason) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString("last_work_manager_activator", reason).apply();
    }

    /**
     * Validates if the supplied stat can be sent to the server
     *
     * @param stat the stat that is about to be build into a parameter string
     * @return true if it is valid and does not break the calldorado stat rules
     * @throws Exception if the stat is invalid
     */
    public static boolean validateStat(String stat) throws Exception {
        // Stats containing ";topic-id=" or ";zone=" are accepted here before any other check, so
        // they skip the character, length and ASCII rules. This must stay first, because ';' and
        // '=' would fail the character pattern below.
        if (stat.contains(";topic-id=") || stat.contains(";zone=")) {
            return true;
        }
        // The checks run in order: characters, then length, then ASCII. The first one that fails
        // sets the exception message. A null stat already throws NullPointerException at the
        // contains call above.
        if (hasIllegalChars(stat)) {
            String error = "Stat is invalid. " + stat + " has illegal chars";
            AppLog.logDebug(TAG, error);
            throw new Exception(error);
        }
        if (isTooLong(stat)) {
            String error = "Stat is invalid. " + stat + " has illegal length";
            AppLog.logDebug(TAG, error);
            throw new Exception(error);
        }
        if (!isAscii(stat)) {
            String error = "Stat is invalid. " + stat + " is non-ASCII, only ASCII is allowed";
            AppLog.logDebug(TAG, error);
            throw new Exception(error);
        }
        return true;
    }


    private static boolean isTooLong(@NonNull String stat) {
        // The limit is 70 UTF-16 chars inclusive: a 70 char stat passes and a 71 char stat is
        // rejected.
        return stat.length() > 70;
    }

    private static boolean isAscii(@NonNull String stat) {
        // Below KitKat no encoder check is done, and every string is reported as ASCII.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return StandardCharsets.US_ASCII.newEncoder().canEncode(stat);
        } else {
            return true;
        }
    }

    private static boolean hasIllegalChars(@NonNull String stat) {
        // The whole string must be one or more ASCII letters, digits or underscores. An empty
        // string therefore counts as illegal.
        String pattern = "^[A-Za-z0-9_]+$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(stat);
        return !m.matches();
    }

    public static void clearStatsOfType(Context context, int type) {
        StatsDatabase.getInstance(context).deleteEventsOlderThan(type);
    }

    public static void closeDb(Context context) {
        StatsDatabase.getInstance(context).closeDb();
        AppLog.logDebug(TAG, "closeDB: for stats");
    }
}
