/*
 * Runs as a WorkManager job that stores stat events in a local database and uploads them to the
 * stats server in batches. doWork reads an action string from the input data and then inserts one
 * or more events, starts an upload, or adds active or inactive user stats. An upload reads up to a
 * server-given number of rows and posts them through a Volley queue shared by every worker
 * instance. The success or error callback marks the batch, and on success it starts the next
 * batch. The stats timestamp in the communication config acts as a lock: it is set when a request
 * is queued and reset to zero by either callback, and an upload attempt less than 30 seconds after
 * a set stamp returns early.
 */
package com.calldorado.stats;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import core.AppLog;
import app.core.PacemakerBroadcaster;
import app.core.StatModel;
import app.core.StatsDatabase;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.configs.DebugConfig;
import com.calldorado.util.AppUtils;
import com.calldorado.util.NotificationUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import kotlin.coroutines.Continuation;

public class AsyncStatsCommunicationWorker extends CoroutineWorker {
    /**
     * Static so the queue outlives each worker instance; WorkManager builds a new worker object
     * for each run, and every run reuses this one queue.
     */
    private static RequestQueue requestQueue = null;

    public AsyncStatsCommunicationWorker(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    /**
     * Creates one Volley queue shared by all worker instances on first use. It returns null if creation
     * throws, and transmitEvents treats null as a failed dispatch.
     */
    private RequestQueue getRequestQueue() {
        try {
            if (requestQueue == null) {
                AppLog.logDebug("AsyncStatsCommunicationWorker", "Creating new RequestQueue");
                requestQueue = Volley.newRequestQueue(getApplicationContext());
                requestQueue.start();
            }
            return requestQueue;
        } catch (Exception e) {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "getRequestQueue Exception caught: " + e.getMessage());
            return null;
        }
    }

    /**
     * Either sends the pending batch and then reschedules the daily alarm, or does neither when
     * both isQwcbEnabled and isDebugHaltStats hold. The alarm is scheduled as soon as the request
     * is queued, not after the server answers.
     */
    private void dispatchAndSetAlarm() {
        try {
            DebugConfig debugConfig = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getDebugConfig();
            if (debugConfig.isQwcbEnabled() && debugConfig.isDebugHaltStats()) {
                AppLog.logDebug("AsyncStatsCommunicationWorker", "dispatchAndSetAlarm: NOT sending stats. Halting enabled");
            } else {
                handleEventTransmissionForRowIDs();
                StatsUtils.scheduleDailyAlarm(getApplicationContext());
            }
        } catch (Exception e) {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "dispatchAndSetAlarm Exception caught: " + e.getMessage());
        }
    }


    /**
     * Debug aid that only acts when both isQwcbEnabled and isStatsNotifications hold. It posts a
     * notification with the count and the stored "last_work_manager_activator" value, or an empty
     * string if none is stored. The id is random in 0..99999, so repeated sends usually show as
     * separate notifications instead of replacing one.
     */
    private void sendStatNotification(int statCount) {
        try {
            Configs configs = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs();
            if (configs.getDebugConfig().isQwcbEnabled() && configs.getDebugConfig().isStatsNotifications()) {
                String channelId = "Stat_debug";
                NotificationUtil.createNotificationChannel(getApplicationContext(), "Stat", "", channelId);
                NotificationManagerCompat.from(getApplicationContext()).notify(
                        new Random().nextInt(100000), new NotificationCompat.Builder(getApplicationContext(), channelId)
                                .setSmallIcon(R.drawable.cdo_ic_re_star)
                                .setContentTitle("Stat sent!")
                                .setContentText("Dispatching " + statCount + " stats from " + PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_work_manager_activator", ""))
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .build()
                );
            }
        } catch (Exception e) {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "sendStatNotification Exception caught: " + e.getMessage());
        }
    }

    /**
     * attempt counts insert tries and starts at 1 from doWork. A row id of -1 means the insert
     * failed, and the recursion retries while attempt is below 3, so tries 1, 2 and 3 give at most
     * three inserts. Null or empty events are dropped without an insert.
     */
    private void handleStringEventDispatch(String event, long timestamp, String adUnitId, int attempt) {
        try {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "Saving event to local db: " + event + ",    timestamp = " + timestamp + ",    adUnitID = " + adUnitId);
            if (event != null && !TextUtils.isEmpty(event)) {
                long insertedRowId = StatsDatabase.getInstance(getApplicationContext()).insertEvent(new StatModel(event, timestamp, adUnitId, CalldoradoApplication.getInstance(getApplicationContext()).getVersionName()));
                if (insertedRowId != -1) {
                    AppLog.logInfo("AsyncStatsCommunicationWorker", "handleStringEventDispatch for rowID = " + insertedRowId);
                } else if (attempt < 3) {
                    // Retry the insert a limited number of times
                    handleStringEventDispatch(event, timestamp, adUnitId, attempt + 1);
                }
                // Revoked consent starts an upload right away instead of waiting for the alarm.
                // reportSuccess later looks for this same event in the sent batch to broadcast
                // DATA_CLEARED and delete the app data.
                if ("user_consent_revoked_by_user".equals(event)) {
                    AppLog.logDebug("AsyncStatsCommunicationWorker", "consent revoked by user -dispatching event");
                    dispatchStatEvents(getApplicationContext(), "User revoke");
                }
            }
        } catch (Exception e) {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "handleStringEventDispatch Exception caught: " + e.getMessage());
        }
    }

    /**
     * Starts one upload round. It returns without sending when there is no network or when the
     * stats stamp is at most 30 seconds old. Example: with the stamp set at 1,000,000 ms, a call
     * at 1,020,000 ms sees 20,000, which is not above 30,000, so it waits. Once a callback resets
     * the stamp to 0, any current time passes the check.
     */
    private void handleEventTransmissionForRowIDs() {
        try {
            // A dispatch older than 30 seconds is no longer considered in progress
            boolean noDispatchInProgress = System.currentTimeMillis() - CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().getStatsTimestamp() > 30000;
            boolean hasNetworkConnection = StatsUtils.hasNetworkConnection(getApplicationContext());
            if (!hasNetworkConnection || !noDispatchInProgress) {
                if (!hasNetworkConnection) {
                    AppLog.logDebug("AsyncStatsCommunicationWorker", "handleEventTransmissionForRowIDs - No network available");
                } else {
                    AppLog.logDebug("AsyncStatsCommunicationWorker", "handleEventTransmissionForRowIDs - Dispatch in progress. Waiting....");
                }
                return;
            }
            // getSendStatsLimit caps how many rows getEventsLimit reads into a single batch.
            int rowLimit = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().getSendStatsLimit();
            AppLog.logDebug("AsyncStatsCommunicationWorker", "Row limit from server = " + rowLimit);
            EventBatch eventBatch = StatsDatabase.getInstance(getApplicationContext()).getEventsLimit(rowLimit);
            // An empty database still saves the last dispatch time, just as a successful post
            // does, even though nothing was sent.
            if (eventBatch.isEmpty()) {
                StatsUtils.saveLastDispatchTime(getApplicationContext());
                AppLog.logDebug("AsyncStatsCommunicationWorker", "Rows are empty, returning");
                return;
            }
            AppLog.logDebug("AsyncStatsCommunicationWorker", "Attempting to dispatch " + eventBatch.size() + " events");
            transmitEvents(eventBatch);
        } catch (Exception e) {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "handleEventTransmissionForRowIDs Exception caught: " + e.getMessage());
        }
    }

    /**
     * Builds the POST body from the buildQueryParams output followed directly by the batch's log
     * string, then queues the request. The method returns once the request is queued.
     * reportSuccess or reportError runs later from a Volley callback, so doWork's Result never
     * depends on the HTTP outcome.
     */
    private void transmitEvents(final EventBatch eventBatch) {
        try {
            AppLog.logInfo("AsyncStatsCommunicationWorker", "Async: Trying to dispatch " + eventBatch.size() + " event(s) in this batch");
            StringBuilder sb = new StringBuilder();
            sb.append(StatsUtils.buildQueryParams(getApplicationContext(), eventBatch));
            String logString = eventBatch.toLogString();
            AppLog.logDebug("AsyncStatsCommunicationWorker", "allEvents = " + logString);
            sb.append(logString);
            final String requestBody = sb.toString();
            AppLog.logInfo("AsyncStatsCommunicationWorker", "Dispatching event: " + requestBody);
            final String statsUrl = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().getStatsUrl();
            RequestQueue queue = getRequestQueue();
            // A null queue means creation threw. The batch goes through reportError, which resets
            // the stamp and marks the batch as failed.
            if (queue == null) {
                AppLog.logDebug("AsyncStatsCommunicationWorker", "objRequestQueue was null. Cannot dispatch");
                reportError(eventBatch);
            } else {
                StringRequest stringRequest = new StringRequest(Request.Method.POST, statsUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.logDebug("AsyncStatsCommunicationWorker", "Volley Response");
                        AppLog.logDebug("AsyncStatsCommunicationWorker", response.toString());
                        // The string passed in here is the status code produced by
                        // parseNetworkResponse, not the server's response body.
                        reportSuccess(eventBatch);
                    }
                },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                AppLog.logDebug("AsyncStatsCommunicationWorker", "Volley Error");
                                AppLog.logDebug("AsyncStatsCommunicationWorker", volleyError.toString());
                                // Network failures and HTTP statuses that Volley treats as errors
                                // end up here instead of in onResponse.
                                reportError(eventBatch);
                            }
                        }
                ) {
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    public byte[] getBody() throws AuthFailureError {
                        try {
                            if (requestBody != null) {
                                return requestBody.getBytes("utf-8");
                            }
                            return null;
                        } catch (UnsupportedEncodingException e) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }

                    // Replaces the response body with the HTTP status code as a string, for
                    // example "200", or "" when there is no response object. Nothing from the
                    // server body reaches onResponse.
                    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
                        String statusCode;
                        if (networkResponse != null) {
                            statusCode = String.valueOf(networkResponse.statusCode);
                        } else {
                            statusCode = "";
                        }
                        AppLog.logDebug("AsyncStatsCommunicationWorker", "Volley HTTP response Code " + statusCode);
                        return Response.success(statusCode, HttpHeaderParser.parseCacheHeaders(networkResponse));
                    }

                    // Content-Length is the byte count of the UTF-8 body, so a 12-character ASCII
                    // body gives "12", while each non-ASCII character adds two to four bytes.
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap hashMap = new HashMap();
                        hashMap.put("User-Agent", "Mozilla/5.0");
                        hashMap.put("Content-Type", "application/x-www-form-urlencoded");
                        hashMap.put("Content-Length", Integer.toString(getBody().length));
                        return hashMap;
                    }
                };
                // The stamp is set right before queue.add, so calls to
                // handleEventTransmissionForRowIDs over the next 30 seconds return early unless a
                // callback resets it to 0 first.
                CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().setStatsTimestamp(System.currentTimeMillis());
                queue.add(stringRequest);
            }
        } catch (Exception e) {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "transmitEvents Exception caught: " + e.getMessage());
        }
    }

    /**
     * Resets the stamp first so a failed send does not block the next attempt for 30 seconds. It
     * then marks the batch STATUS_FAIL and passes it to handleDispatchCompleted. No retry starts
     * from here; the next try needs a later dispatch call.
     */
    private void reportError(EventBatch eventBatch) {
        try {
            CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().setStatsTimestamp(0);
            if (!eventBatch.isEmpty()) {
                eventBatch.setStatus(EventBatch.Status.STATUS_FAIL);
                AppLog.logInfo("AsyncStatsCommunicationWorker", "Handle dispatch completed reportError for ids above");
                StatsUtils.handleDispatchCompleted(getApplicationContext(), eventBatch);
                return;
            }
            AppLog.logWarning("AsyncStatsCommunicationWorker", "ids = null in reportError");
        } catch (Exception e) {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "reportError Exception caught: " + e.getMessage());
        }
    }

    /**
     * After a successful post, this unlocks the stamp, saves the dispatch time and shows the debug
     * notification. It then marks the batch STATUS_SUCCESS and passes it to
     * handleDispatchCompleted. If the batch held the consent-revoked event, it broadcasts
     * DATA_CLEARED with the package name and deletes the app data.
     */
    private void reportSuccess(EventBatch eventBatch) {
        try {
            CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().setStatsTimestamp(0);
            StatsUtils.saveLastDispatchTime(getApplicationContext());
            sendStatNotification(eventBatch.size());
            if (!eventBatch.isEmpty()) {
                eventBatch.setStatus(EventBatch.Status.STATUS_SUCCESS);
                AppLog.logDebug("AsyncStatsCommunicationWorker", "Successfully dispatched " + eventBatch.size() + " events");
                AppLog.logInfo("AsyncStatsCommunicationWorker", "Handle dispatch completed reportSuccess for ids above");
                StatsUtils.handleDispatchCompleted(getApplicationContext(), eventBatch);
                if (eventBatch.containsEvent("user_consent_revoked_by_user")) {
                    Intent intent = new Intent("com.calldorado.android.intent.DATA_CLEARED");
                    intent.putExtra("packageName", getApplicationContext().getPackageName());
                    PacemakerBroadcaster.sendToReceivers(getApplicationContext(), intent);
                    AppUtils.deleteAppData(getApplicationContext());
                }
                // Starts the next round at once. Because the stamp was just reset, the 30-second
                // check passes. The chain of rounds ends when a batch comes back empty, the
                // network is gone, a send fails, or a step throws.
                handleEventTransmissionForRowIDs();
                return;
            }
            AppLog.logWarning("AsyncStatsCommunicationWorker", "statBatchList is empty in reportSuccess");
        } catch (Exception e) {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "reportSuccess Exception caught: " + e.getMessage());
        }
    }


    /**
     * Adds both the daily and the monthly active-user stats; the ping action reaches only this
     * method.
     */
    private void addActiveUsersStatsOld() {
        try {
            StatsUtils.addDailyActiveUsers(getApplicationContext());
            StatsUtils.addMonthlyActiveUsers(getApplicationContext());
        } catch (Exception e) {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "addActiveUsersStatsOld Exception caught: " + e.getMessage());
        }
    }


    private void addInactiveUsersStats() {
        try {
            StatsUtils.addDailyInactiveUsers(getApplicationContext());
            StatsUtils.addMonthlyInactiveUsers(getApplicationContext());
        } catch (Exception e) {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "addInactiveUsersStats Exception caught: " + e.getMessage());
        }
    }

    /**
     * from labels where the dispatch came from, and when it is null the "from" input string is
     * used instead. checkStatsHandling always runs before the send and the alarm.
     */
    public void dispatchStatEvents(Context context, String from) {
        try {
            if (from == null) {
                from = getInputData().getString("from");
            }
            StatsUtils.checkStatsHandling(context, from);
            dispatchAndSetAlarm();
        } catch (Exception e) {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "dispatchStatEvents Exception caught: " + e.getMessage());
        }
    }

    @Nullable
    @Override
    public Object doWork(@NonNull Continuation<? super Result> continuation) {
        try {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "doWork: START");
            // With stats disabled the job ends as success without reading the action, so insert
            // requests made while disabled are dropped.
            boolean statsEnabled = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().isStatsEnabled();
            if (!statsEnabled) {
                AppLog.logDebug("AsyncStatsCommunicationWorker", "Skipping event logging, disabled from server or locally. ServerEnabledStats=" + statsEnabled);
                return Result.success();
            }
            Data inputData = getInputData();
            String action = inputData.getString("action");
            if (action == null || action.isEmpty()) {
                return Result.failure();
            }
            switch (action) {
                case "com.calldorado.stats.action.insert_stat_event": {
                    String event = inputData.getString("com.calldorado.stats.receiver.extra.event_string");
                    boolean isValid;
                    try {
                        AppLog.logDebug("AsyncStatsCommunicationWorker", "event to insert = " + event);
                        // An invalid stat is dropped: the work still succeeds, as a failure would
                        // also fail the stats work chained behind it.
                        isValid = StatsUtils.validateStat(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.logError("AsyncStatsCommunicationWorker", "onHandleWork: Stat is invalid! " + event);
                        return Result.success();
                    }
                    if (!isValid) {
                        return Result.success();
                    }
                    // The timestamp defaults to 0 when absent, and the ad unit id may be null.
                    // Insert tries start at attempt 1.
                    handleStringEventDispatch(event, inputData.getLong("PARAM_EXTRA_EVENT_TIMESTAMP", 0), inputData.getString("PARAM_EXTRA_AD_UNIT_ID_STRING"), 1);
                    if (event != null) {
                        // A critical stat is uploaded at once instead of waiting for the daily
                        // alarm. A null critical list means no stat counts as critical.
                        if (!(AutoGenStats.getCriticalStats() == null || !AutoGenStats.getCriticalStats().contains(event))) {
                            AppLog.logDebug("AsyncStatsCommunicationWorker", "ACTION_DISPATCH_STAT_EVENT from critical");
                            StatsUtils.checkStatsHandling(getApplicationContext(), "Critical stat: " + event);
                            dispatchAndSetAlarm();
                        }
                    }
                    break;
                }
                case "com.calldorado.stats.action.dispatch_stat_array_event_string": {
                    // A missing array throws here, and the outer catch turns that into success.
                    // Only an exception from validateStat stops the loop; its boolean result is
                    // ignored. On an invalid one, earlier stats in the array stay inserted.
                    String[] stringArray = inputData.getStringArray("com.calldorado.stats.receiver.extra.event_array");
                    int length = stringArray.length;
                    int i = 0;
                    while (i < length) {
                        String stat = stringArray[i];
                        try {
                            StatsUtils.validateStat(stat);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logError("AsyncStatsCommunicationWorker", "onHandleWork: Stat is invalid!");
                            return Result.success();
                        }
                        AppLog.logDebug("AsyncStatsCommunicationWorker", "Stat = " + stat);
                        // Every stat in the array gets the same timestamp and ad unit id taken
                        // from the input data.
                        handleStringEventDispatch(stat, inputData.getLong("PARAM_EXTRA_EVENT_TIMESTAMP", 0), inputData.getString("PARAM_EXTRA_AD_UNIT_ID_STRING"), 1);
                        AppLog.logInfo("AsyncStatsCommunicationWorker", "ACTION_PERMISSION_CLICK_EVENT: " + stat);
                        i++;
                    }
                    break;
                }
                case "com.calldorado.stats.action.dispatch_stat_event":
                    AppLog.logDebug("AsyncStatsCommunicationWorker", "ACTION_DISPATCH_STAT_EVENT");
                    dispatchAndSetAlarm();
                    break;
                case "com.calldorado.stats.action.ping_event":
                    AppLog.logDebug("AsyncStatsCommunicationWorker", "ACTION_PING");
                    addActiveUsersStatsOld();
                    break;
                case "com.calldorado.stats.action.test":
                    return Result.failure();
                case "com.calldorado.stats.action.inactive_ping_event":
                    AppLog.logDebug("AsyncStatsCommunicationWorker", "ACTION_PING_INACTIVE");
                    addInactiveUsersStats();
                    break;
                default:
                    AppLog.logWarning("AsyncStatsCommunicationWorker", "Default case...");
                    break;
            }
            AppLog.logDebug("AsyncStatsCommunicationWorker", "doWork: END");
        } catch (Exception e) {
            AppLog.logDebug("AsyncStatsCommunicationWorker", "doWork Exception caught: " + e.getMessage());
        }
        return Result.success();
    }
}
