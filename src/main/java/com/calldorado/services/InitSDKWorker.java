/*
 * Background worker that reads an "action" string from its input data, wraps it in an Intent and
 * passes it with the application context to InitReceiver.initSdk, then reports success.
 */
package com.calldorado.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import com.calldorado.receivers.chain.InitReceiver;

import kotlin.coroutines.Continuation;

public class InitSDKWorker extends CoroutineWorker {
    private final Context context;

    public InitSDKWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.context = appContext;
    }


    @Nullable
    @Override
    public Object doWork(@NonNull Continuation<? super Result> cont) {
        // A missing key yields null here, giving an Intent with no action.
        String action = getInputData().getString("action");
        InitReceiver.initSdk(context, new Intent(action));
        return Result.success();
    }
}
