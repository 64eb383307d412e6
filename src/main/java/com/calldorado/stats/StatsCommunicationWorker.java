/*
 * Stores stat events in a local database and posts them in batches to a stats server, as a
 * WorkManager coroutine worker. doWork reads an "action" string from the input data and either
 * sends pending stats, records ping counters, or validates and saves one stat or an array of them.
 * Sending runs through dispatchAndSetAlarm, dispatchPendingStats, sendBatch, and then
 * reportBatchSuccess or reportBatchFailure. On success, dispatchPendingStats is called again, so
 * the database is drained one batch at a time until a batch comes back empty or a send fails.
 * Debug config flags can stop sending entirely or post a notification after each successful batch.
 */
package com.calldorado.stats;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.core.Logger;
import app.core.PacemakerBroadcaster;
import app.core.StatModel;
import app.core.StatsDatabase;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.util.AppUtils;
import com.calldorado.util.NotificationUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Random;

import kotlin.coroutines.Continuation;

/**
 * doWork returns a Result directly instead of suspending, so every database and network call below
 * runs to completion before the worker reports its result.
 */
public class StatsCommunicationWorker extends CoroutineWorker {

    private static final String LOG_TAG = "StatsCommunicationWorker";

    public StatsCommunicationWorker(@NonNull Context context,
                                    @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    /**
     * Stats are held back only when both debug flags are set. Otherwise the daily alarm is
     * rescheduled after dispatchPendingStats returns, which is after the whole chain of recursive
     * batches has finished.
     */
    private void dispatchAndSetAlarm() {
        Configs configs = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs();
        if (configs.getDebugConfig().isQwcbEnabled()) {
            if (configs.getDebugConfig().isDebugHaltStats()) {
                Logger.logDebug(LOG_TAG, "dispatchAndSetAlarm: NOT sending stats. Halting enabled");
                return;
            }
        }

        dispatchPendingStats();
        StatsUtils.scheduleDailyAlarm(getApplicationContext());
    }

    /**
     * Posts a debug notification only when both the debug switch and the stats-notification flag
     * are on. The text shows the batch size and the value stored under last_work_manager_activator
     * in default shared preferences, or an empty string if nothing was stored there.
     */
    private void showDispatchNotification(int size) {
        Configs configs = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs();

        if (configs.getDebugConfig().isQwcbEnabled() && configs.getDebugConfig()
                .isStatsNotifications()) {

            // The channel is created before building the notification, because on newer Android
            // versions a notification posted to a channel that does not exist is not shown.
            NotificationUtil.createNotificationChannel(getApplicationContext(), "Stat", "",
                    "Stat_debug");

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    getApplicationContext(), "Stat_debug")
                    .setSmallIcon(R.drawable.cdo_ic_re_star)
                    .setContentTitle("Stat sent!")
                    .setContentText("Dispatching " + size + " stats from " + PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext())
                            .getString("last_work_manager_activator", ""))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            NotificationManagerCompat notificationManager = NotificationManagerCompat
                    .from(getApplicationContext());
            // random id so each debug notification is shown separately
            notificationManager.notify(new Random().nextInt(100000),
                    builder.build());
        }
    }

    /**
     * This method saves a string stat event in our local database.
     *
     * @param eventString
     * @param timestamp
     * @param count
     */
    private void saveStringEvent(String eventString, long timestamp, String adUnitID, int count) {
        // The log line is written before the empty check, so empty or null events are still logged
        // and then dropped.
        Logger.logDebug(LOG_TAG,
                "Saving event to local db: " + eventString + ",    timestamp = " + timestamp + ",    adUnitID = " + adUnitID);

        // Returning here skips both the insert and the consent-revoked dispatch below.
        if (eventString == null || TextUtils.isEmpty(eventString)) {
            return;
        }

        CalldoradoApplication appInstance = CalldoradoApplication
                .getInstance(getApplicationContext());

        String versionName = appInstance.getVersionName();
        // Each stat is tagged with the app version at save time, not at send time.
        StatModel stat = new StatModel(eventString, timestamp, adUnitID, versionName);
        long rowId = StatsDatabase.getInstance(getApplicationContext())
                .insertEvent(stat); //add it to db
        // insertEvent returns -1 when the insert fails. doWork passes count = 1, so the calls go 1
        // → 2 → 3. If the insert fails with count at 3, the method stops retrying and falls
        // through, which gives three attempts in all.
        if (rowId != -1) {
            Logger.logInfo(LOG_TAG, "handleStringEventDispatch for rowID = " + rowId);
        } else if (count < 3) {
            count += 1;
            // The insert operation failed for some reason. We make another attempt.
            // We try a number of times before giving up and moving on.
            saveStringEvent(eventString, timestamp, adUnitID, count);
            // The return keeps the consent check below from running once per attempt: only the
            // innermost call reaches it.
            return;
        }

        // A revoked-consent event triggers a send right away instead of waiting for the daily
        // alarm. This happens even when all three insert attempts failed.
        if ("user_consent_revoked_by_user".equals(eventString)) {
            Logger.logDebug(LOG_TAG, "consent revoked by user -dispatching event");
            triggerDispatch(getApplicationContext(), "User revoke");
        }


    }

    /**
     * Gets the json eventsArray from our local database and dispatches them to a remote server
     */
    private void dispatchPendingStats() {
        StatsDatabase statsDatabase = StatsDatabase
                .getInstance(getApplicationContext()); // get the database

        getMemoryInfo();

        // The batch size is capped by the send limit in the communication config.
        int limit = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs()
                .getCommunicationConfig().getSendStatsLimit(); // get row limit from server
        Logger.logDebug(LOG_TAG, "Row limit from server = " + limit);
        EventBatch batch = statsDatabase
                .getEventsLimit(limit); // get the first """limit""" number of rows from our local db

        // An empty batch ends the recursion started by reportBatchSuccess. Saving the dispatch
        // time here means that emptying the database also counts as a completed dispatch.
        if (batch.isEmpty()) {// if rows are empty then we have no events to transmit, we will return
            StatsUtils.saveLastDispatchTime(getApplicationContext());
            Logger.logDebug(LOG_TAG, "Rows are empty, returning");
            return;
        }

        sendBatch(batch);

    }

    /**
     * Asks ActivityManager to fill a fresh MemoryInfo and returns it.
     */
    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }


    /**
     * This method takes a batch of stats and dispatches them to the server.
     *
     * @param batch A batch containing the stats we desire to transmit together.
     */
    private void sendBatch(EventBatch batch) {

        final String LOG_TAG = "StatsCommunicationWorker";
        Logger.logInfo(LOG_TAG,
                "Trying to dispatch " + batch.size() + " event(s) in this batch");
        // The body is the query parameters from StatsUtils followed directly by the batch's log
        // string. Nothing is inserted between the two parts here.
        StringBuilder stringBuilder = new StringBuilder();

        // build query parameters
        stringBuilder.
                append(StatsUtils.buildQueryParams(getApplicationContext(), batch));

        // gather all events into a single string so we can transmit
        String allEvents = batch.toLogString();
        Logger.logDebug(LOG_TAG, "allEvents = " + allEvents);

        stringBuilder.append(allEvents);

        String body = stringBuilder.toString();
        Logger.logInfo(LOG_TAG, "Dispatching event: " + body);

        HttpURLConnection connection = null;
        boolean success = false;
        try {
            String urlString = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs()
                    .getCommunicationConfig().getStatsUrl();

            Logger.logDebug(LOG_TAG, "url = " + urlString); // log stats url


            // A malformed URL string throws here and lands in the generic catch. The connection is
            // still null at that point, so the finally block logs "connection is null" and the
            // batch is reported as failed.
            java.net.URL url = new URI(urlString).toURL();
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The header counts UTF-8 bytes, not characters: "é" counts as 2.
            connection.setRequestProperty("Content-Length", Integer.toString(body.getBytes("UTF-8").length));
            // A timeout on connect or read surfaces as SocketTimeoutException. That exception has
            // its own catch only to log a more specific message; the outcome is the same failure
            // as any other exception.
            int connectionTimeout = 10000; // 10 seconds
            connection.setConnectTimeout(connectionTimeout);
            int socketTimeout = 10000; // 10 seconds
            connection.setReadTimeout(socketTimeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);

            // A chunk length of 0 tells HttpURLConnection to use its default chunk size.
            connection.setChunkedStreamingMode(0);

            BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());
            // Traffic from this thread is tagged for Android network-usage accounting, and the
            // finally block clears the tag on every path.
            TrafficStats.setThreadStatsTag(3520);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    os, "UTF-8"));
            writer.write(body);

            writer.flush();
            writer.close();
            os.close();

            connection.connect();


            // log result
            String result = batch.size() + " event(s) strings dispatched";
            Logger.logDebug(LOG_TAG, result);
            int requestStatusCode;
            // Only 200 counts as success. Any other status, including other 2xx codes such as 204,
            // sends the batch to reportBatchFailure.
            requestStatusCode = connection.getResponseCode();

            if (requestStatusCode == HttpURLConnection.HTTP_OK) {

                Logger.logInfo(LOG_TAG,
                        "Successfully dispatched " + batch.size()
                                + " event(s) with the following rowIds " + batch.toString());
                success = true;

            } else {
                Logger.logError(LOG_TAG, "Failed to dispatch " + batch.size() + " event(s)");

            }


        } catch (SocketTimeoutException e) {
            Logger.logWarning(LOG_TAG, "Stat transmission failed because of a SocketTimeoutException! The batch of " + batch.size()
                    + " events not sent this round.");
        } catch (Exception e) {
            Logger.logWarning(LOG_TAG, "Stat transmission failed! The batch of " + batch.size()
                    + " events not sent this round." + "      exception = " + e.getMessage());
        } finally {
            // Reading the code and message again here is only for logging. If no response was ever
            // received, these calls throw, and the exception is swallowed so that disconnect still
            // runs.
            if (connection != null) {
                try {
                    int requestStatusCode = connection.getResponseCode();
                    String requestStatusMessage = connection.getResponseMessage();
                    Logger.logDebug(LOG_TAG,
                            "Statserver: requestStatusCode = " + requestStatusCode + ", requestStatusMessage = " + requestStatusMessage);
                } catch (Exception e) {
                    Logger.logDebug(LOG_TAG, "Exception on response message and code");


                }
                connection.disconnect();
            } else {
                Logger.logError(LOG_TAG, "connection is null");
            }

            TrafficStats.clearThreadStatsTag();
        }

        // The outcome is reported only after the connection is closed and the traffic tag is
        // cleared.
        if (success) {
            reportBatchSuccess(batch);
        } else {
            reportBatchFailure(batch);
        }
    }

    /**
     * If the dispatch fails, we handle it here. The statuses of the eventsArray is reported as failed
     *
     * @param batch
     */
    private void reportBatchFailure(EventBatch batch) {

        // A failed batch is marked STATUS_FAIL and handed to StatsUtils. No new send is started
        // here, so the remaining rows wait for the next trigger or alarm.
        if (!batch.isEmpty()) {
            batch.setStatus(EventBatch.Status.STATUS_FAIL);
            Logger.logInfo(LOG_TAG, "Handle dispatch completed reportError for ids above");
            StatsUtils.handleDispatchCompleted(getApplicationContext(), batch);
        } else {
            Logger.logWarning(LOG_TAG, "ids = null in reportError");
        }


    }

    /**
     * If the dispatch succeeds, we handle it here. The statuses of the eventsArray is reported as success
     *
     * @param batch
     */
    private void reportBatchSuccess(EventBatch batch) {

        // The dispatch time is recorded before the status update, so it is saved even if later
        // steps throw.
        StatsUtils.saveLastDispatchTime(getApplicationContext());

        showDispatchNotification(batch.size());
        if (!batch.isEmpty()) {
            // flag the eventsArray as SUCCESS
            batch.setStatus(EventBatch.Status.STATUS_SUCCESS);
            Logger.logInfo(LOG_TAG, "Handle dispatch completed reportSuccess for ids above");
            StatsUtils
                    .handleDispatchCompleted(getApplicationContext(), batch);
            // Data is deleted only after the server has answered 200 for a batch that contains the
            // revocation event. The DATA_CLEARED broadcast, carrying this package name, goes out
            // just before the deletion.
            if (batch.containsEvent("user_consent_revoked_by_user")) {
                Intent intent = new Intent("com.calldorado.android.intent.DATA_CLEARED");
                intent.putExtra("packageName", getApplicationContext().getPackageName());

                PacemakerBroadcaster.sendToReceivers(getApplicationContext(), intent);
                AppUtils.deleteAppData(getApplicationContext());
            }
            // dispatch again
            dispatchPendingStats();
        } else {
            Logger.logWarning(LOG_TAG, "statBatchList is empty in reportSuccess");
        }


    }

    /**
     * Records daily and monthly active-user entries through StatsUtils. Nothing is sent over the
     * network in this method.
     */
    private void sendPing() {
        StatsUtils.addDailyActiveUsers(getApplicationContext());
        StatsUtils.addMonthlyActiveUsers(getApplicationContext());
    }

    /**
     * Records the inactive counterparts of the daily and monthly user entries.
     */
    private void sendInactivePing() {
        StatsUtils.addDailyInactiveUsers(getApplicationContext());
        StatsUtils.addMonthlyInactiveUsers(getApplicationContext());
    }

    /**
     * A null reason falls back to the "from" value in the input data. The reason goes to
     * checkStatsHandling, and the send still obeys the debug halt flags in dispatchAndSetAlarm.
     */
    public void triggerDispatch(Context context, String reason) {
        if (reason == null) {
            reason = getInputData().getString("from");
        }

        StatsUtils.checkStatsHandling(context, reason);
        dispatchAndSetAlarm();
    }

    @Nullable
    @Override
    public Object doWork(@NonNull Continuation<? super ListenableWorker.Result> continuation) {
        final String TAG = "StatsCommunicationWorker";
        Logger.logDebug(TAG, "doWork: START");

        CalldoradoApplication appInstance = CalldoradoApplication.getInstance(getApplicationContext());
        boolean serverEnabledStatsg = appInstance.getConfigs().getCommunicationConfig()
                .isStatsEnabled();
        if (!serverEnabledStatsg) {
            Logger.logDebug(TAG,
                    "Skipping event logging, disabled from server or locally. " + "ServerEnabledStats=" + serverEnabledStatsg);
            return Result.success();
        }

        Data data = getInputData();


        String action = data.getString("action");

        // A missing or empty action is the only input that makes the work fail before anything
        // else runs.
        if (action == null || action.isEmpty()) {
            return Result.failure();
        }

        switch (action) {
            case "com.calldorado.stats.action.dispatch_stat_event":
                Logger.logDebug(TAG, "ACTION_DISPATCH_STAT_EVENT");
                dispatchAndSetAlarm();
                break;
            case "com.calldorado.stats.action.inactive_ping_event":
                Logger.logDebug(TAG, "ACTION_PING_INACTIVE");
                sendInactivePing();
                break;
            case "com.calldorado.stats.action.ping_event":
                Logger.logDebug(TAG, "ACTION_PING");
                sendPing();
                break;

            case "com.calldorado.stats.action.insert_stat_event":
                // statstring may be null if the key is absent. Whatever happens then depends on
                // validateStat, and the check below guards contains against null.
                String statstring = data.getString("com.calldorado.stats.receiver.extra.event_string");

                boolean valid = false;
                // An invalid stat is dropped with no retry; the work still succeeds, as a failure
                // would also fail the stats work chained behind it.
                try {
                    valid = StatsUtils.validateStat(statstring);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(TAG, "onHandleWork: Stat is invalid! " + statstring);
                    return Result.success();
                }
                if (valid) {
                    // A missing timestamp defaults to 0, and a missing ad unit id is passed on as
                    // null.
                    saveStringEvent(statstring, data.getLong("PARAM_EXTRA_EVENT_TIMESTAMP", 0),
                            data.getString("PARAM_EXTRA_AD_UNIT_ID_STRING"), 1);

                    // A stat found in the critical list is sent immediately, labelled "Critical
                    // stat: " plus the stat name, instead of waiting for the next alarm.
                    if (statstring != null && AutoGenStats.getCriticalStats() != null
                            && AutoGenStats.getCriticalStats().contains(statstring)) {
                        Logger.logDebug(LOG_TAG, "ACTION_DISPATCH_STAT_EVENT from critical");

                        String criticalStat = "Critical stat: " + statstring;
                        StatsUtils.checkStatsHandling(getApplicationContext(),
                                criticalStat);
                        dispatchAndSetAlarm();
                    }
                } else {
                    // An invalid stat is dropped with a success result, the same as when
                    // validation throws.
                    return Result.success();
                }
                break;
            case "com.calldorado.stats.action.dispatch_stat_array_event_string":
                String[] statEventArray = data.getStringArray(
                        "com.calldorado.stats.receiver.extra.event_array");
                // When a string throws, the strings before it are already saved and the rest are
                // dropped.
                for (String statString : statEventArray) {

                    try {
                        // An invalid string is skipped on its own with continue and the loop moves
                        // on. Only an exception ends the loop.
                        if (!StatsUtils.validateStat(statString)) {
                            Logger.logError(TAG, "onHandleWork: Stat is invalid! " + statString);
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logError(TAG, "onHandleWork: Stat is invalid!");
                        return Result.success();
                    }
                    Logger.logDebug(LOG_TAG, "Stat = " + statString);

                    // Every string in the array is saved with the same timestamp and ad unit id
                    // from the input data.
                    saveStringEvent(statString, data.getLong("PARAM_EXTRA_EVENT_TIMESTAMP", 0),
                            data.getString("PARAM_EXTRA_AD_UNIT_ID_STRING"), 1);
                    Logger.logInfo(LOG_TAG,
                            "ACTION_PERMISSION_CLICK_EVENT: " + statString);
                }
                break;

            // The test action always fails, without touching the database or the network.
            case "com.calldorado.stats.action.test":
                return Result.failure();
            default:
                // An unknown action is logged and still ends in success, so WorkManager will not
                // retry it.
                Logger.logWarning(TAG, "Default case...");
                break;
        }

        Logger.logDebug(TAG, "doWork: END");

        return Result.success();
    }
}
