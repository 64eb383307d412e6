/*
 * Starts SDK initialization when the service is first created. onCreate marks the service as
 * created in the communication config, registers a loading-event callback and sends the init
 * broadcast. Later starts through launch only log, because onCreate runs once per service
 * instance. Loading errors are forwarded to the permission handler with empty permission and
 * result arrays. Clients that bind get an empty LocalBinder, and onComplete logs when its Boolean
 * argument reports internet.
 */
package com.calldorado.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.receivers.chain.InitReceiver;
import com.calldorado.util.GenericCompletedListener;

public class InitService extends Service implements GenericCompletedListener {
    public static final String TAG = InitService.class.getSimpleName();

    /**
     * The action travels on the start intent, but onStartCommand never reads the intent, so it
     * changes nothing here.
     */
    public static void launch(final Context context, final String action) {
        Intent intent = new Intent(context, InitService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug(TAG, "onCreate: we startin' alright!");
        CalldoradoApplication.getInstance(this).getConfigs().getCommunicationConfig().setInitServiceCreated(true);

        CalldoradoEventsManager.getInstance().setCalldoradoEventCallback(new CalldoradoEventsManager.CalldoradoEventCallback() {
            @Override
            public void onLoadingStarted() {
                Logger.logInfo(TAG, "onLoadingStarted");
            }

            @Override
            public void onLoadingFinished() {
                Logger.logInfo(TAG, "onLoadingFinished");
            }

            @Override
            public void onLoadingError(String s) {
                Logger.logError(TAG, "onLoadingError = " + s);
                // Empty arrays report no permissions or results; the last argument names this
                // caller to the handler.
                CalldoradoPermissionHandler.sendCallback(InitService.this, new String[0], new int[0], "InitService.onLoadingError()");
            }
        });
        InitReceiver.sendInitBroadcast(this, TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(TAG, "onStartCommand - Start id=" + startId + ", flags=" + flags);

        // A killed service is not recreated, so initialization runs again only on the next launch.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.logInfo(TAG, "onDestroy");
        super.onDestroy();
    }

    // Binder given to clients
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // Class used for the client Binder.
    public class LocalBinder extends Binder {
    }

    @Override
    public void onComplete(Object callBackObject) {
        // Expects a Boolean: another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        boolean hasInternet = (Boolean) callBackObject;
        if (hasInternet) {
            Logger.logInfo(TAG, "Network restored!");
        }
    }
}
