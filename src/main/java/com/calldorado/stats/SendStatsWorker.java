/*
 * Runs as a WorkManager job that starts a stats dispatch through StatsDispatcher and always
 * reports success. It logs the "from" input, but the dispatch itself is always tagged "WORKER".
 * cancelStatsVerifier cancels all work tagged "stats_verifier".
 */
package com.calldorado.stats;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.core.StatsDispatcher;
import core.AppLog;

import kotlin.coroutines.Continuation;

public class SendStatsWorker extends CoroutineWorker {

    public static final String LOG_TAG = SendStatsWorker.class.getSimpleName();

    public SendStatsWorker(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    /**
     * synchronized locks only this worker object, and each run gets a new one.
     */
    private synchronized void runStatsWork() {
        Data data = getInputData();
        AppLog.logDebug(LOG_TAG, "doWork: start working on stats, from: " + data.getString("from"));
        StatsDispatcher.dispatchStatEvent(getApplicationContext(), "WORKER");
    }

    public static void cancelStatsVerifier() {
        WorkManager.getInstance().cancelAllWorkByTag("stats_verifier");
    }

    @Nullable
    @Override
    public Object doWork(@NonNull Continuation<? super Result> continuation) {
        runStatsWork();
        return Result.success();
    }
}
