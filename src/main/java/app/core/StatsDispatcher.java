/*
 * Routes stats work to WorkManager. Each public entry point stamps an Intent with a stats action
 * string, then enqueueWork turns the Intent's action and extras into Data and queues a one-time
 * worker. Every request uses the unique name cdo_stats_comm_worker with APPEND, so requests queue
 * behind each other in submission order. A flag in the communication config decides whether the
 * async worker or the plain stats worker runs it. The Intent's target class is never used; only
 * its action and extras reach the worker.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.stats.AsyncStatsCommunicationWorker;
import com.calldorado.stats.StatsCommunicationWorker;

import java.util.ArrayList;

public class StatsDispatcher {
    private static final String TAG = "fdo";


    /**
     * Starten eines Ping Events
     */
    public static void sendPingEvent(Context context) {
        Intent intent = new Intent(context, StatsDispatcher.class);
        intent.setAction("com.calldorado.stats.action.ping_event");
        AppLog.logDebug(TAG, "insertStatEvent - intent=" + intent.toString());
        enqueueWork(context, intent);
    }

    public static void sendInactivePingEvent(Context context) {
        Intent intent = new Intent(context, StatsDispatcher.class);
        intent.setAction("com.calldorado.stats.action.inactive_ping_event");
        AppLog.logDebug(TAG, "insertStatEvent - intent=" + intent.toString());
        enqueueWork(context, intent);
    }


    /**
     * Starten eines Events der Stats-Datenbank hinzufuegen (insertStatEvent)
     */
    public static void insertStatEvent(Context context, Intent intent) {
        // Overwrites the action on the caller's own Intent, so the caller's object changes too;
        // its extras, including the event string, pass through unchanged.
        intent.setAction("com.calldorado.stats.action.insert_stat_event");
        AppLog.logDebug(TAG, "insertStatEvent = " + intent.getStringExtra("com.calldorado.stats.receiver.extra.event_string"));
        enqueueWork(context, intent);
    }

    /**
     * Starten eines Stats-Sync Events (dispatchStatArrayEvent)
     */
    public static void dispatchStatArrayEvent(Context context, Intent intent) {
        // Also replaces the action on the passed-in Intent and keeps its extras as the payload.
        intent.setAction("com.calldorado.stats.action.dispatch_stat_array_event_string");
        AppLog.logDebug(TAG, "insertStatArrayEvent - intent=" + intent.toString());
        enqueueWork(context, intent);
    }

    /**
     * Sync starten
     */
    public static void dispatchStatEvent(Context context, String from) {
        Intent intent = new Intent(context, StatsDispatcher.class);
        intent.setAction("com.calldorado.stats.action.dispatch_stat_event");
        // The from value travels as a String extra named from and becomes a Data string under the
        // same key.
        intent.putExtra("from", from);
        enqueueWork(context, intent);
    }

    /**
     * Konvertiert die Action und die Extras des Intents in {@link Data} fuer den WorkManager
     *
     * @param intent, from which extras are collected.
     * @return {@link Data} with extras in it, including the action of the intent, or null on error
     */
    public static Data intentToData(Intent intent) {
        Data.Builder builder = new Data.Builder();
        // The action is written first, so an extra whose key is also action would replace it in
        // the Data.
        builder.putString("action", intent.getAction());
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    // Null values are skipped. A value of any type not listed below, such as a
                    // Double or a Parcelable, is logged but left out of the Data.
                    if (value != null) {
                        if (value instanceof String) {
                            builder.putString(key, (String) value);
                        } else if (value instanceof Boolean) {
                            builder.putBoolean(key, (Boolean) value);
                        } else if (value instanceof Long) {
                            builder.putLong(key, (Long) value);
                        } else if (value instanceof Integer) {
                            builder.putInt(key, (Integer) value);
                        } else if (value instanceof String[]) {
                            builder.putStringArray(key, (String[]) value);
                        } else if (value instanceof ArrayList) {
                            // The list is cast to hold Strings; if it holds anything else, toArray
                            // throws ArrayStoreException, the catch below fires and the whole
                            // method returns null.
                            builder.putStringArray(key, ((ArrayList<String>) value).toArray(new String[0]));
                        }
                        AppLog.logDebug(TAG, key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return builder.build();
    }

    /**
     * Enqueue work.
     */
    public static void enqueueWork(Context context, Intent workIntent) {
        try {
            // When getLogAsync is true, the async worker is queued and the method returns, so the
            // sync branch and its validation never run.
            if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogAsync()) {
                Data dataToSync = intentToData(workIntent);
                AppLog.logDebug(TAG, "async enqueue: " + workIntent.getAction());
                OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(AsyncStatsCommunicationWorker.class);
                // A null Data from intentToData still enqueues the worker, only with no input
                // data.
                if (dataToSync != null) {
                    requestBuilder.setInputData(dataToSync);
                }

                WorkManager.getInstance(context).beginUniqueWork("cdo_stats_comm_worker", ExistingWorkPolicy.APPEND, requestBuilder.build()).enqueue();
                return;
            }

            Data dataToSync = intentToData(workIntent);
            AppLog.logDebug(TAG, "sync enqueue: " + workIntent.getAction());
            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(StatsCommunicationWorker.class);
            if (dataToSync != null) {
                requestBuilder.setInputData(dataToSync);
            }

            try {
                // Validation only decides what gets logged; valid or not, the request is enqueued
                // below.
                if (dataToSync != null && com.calldorado.stats.StatsUtils.validateStat(dataToSync.getString("com.calldorado.stats.receiver.extra.event_string"))) {
                    AppLog.logVerbose(TAG, "event to insert " + dataToSync.getString("com.calldorado.stats.receiver.extra.event_string"));
                }
            } catch (Exception e) {
                AppLog.logError(TAG, "onHandleWork: Stat is invalid! " + dataToSync.getString("com.calldorado.stats.receiver.extra.event_string"));
            }

            // Uses the same unique name and policy as the async branch, so async and sync requests
            // share one ordered chain.
            WorkManager.getInstance(context).beginUniqueWork("cdo_stats_comm_worker", ExistingWorkPolicy.APPEND, requestBuilder.build()).enqueue();

        } catch (Exception e) {
            // errors while building or enqueueing the work are ignored
        }

    }
}
