/*
 * Relays SDK loading events to one optional listener held by a lazily created shared instance,
 * clearing the stored loading flag on finish or error before notifying. When no callback is set,
 * events are only logged.
 */
package com.calldorado;

import android.content.Context;

import app.core.Logger;

public class CalldoradoEventsManager {

    private static final String TAG = "CalldoradoEventsManager";
    private CalldoradoEventCallback callback;
    public static CalldoradoEventsManager instance = null;

    /**
     * Creates the instance on first call and returns that same one afterward, unless the public
     * field is reassigned.
     */
    public static CalldoradoEventsManager getInstance() {
        if (instance == null) {
            instance = new CalldoradoEventsManager();
        }
        return instance;
    }

    /**
     * Replaces any earlier callback; passing null stops notifications.
     */
    public void setCalldoradoEventCallback(CalldoradoEventCallback calldoradoEventCallback) {
        this.callback = calldoradoEventCallback;
    }

    public void startLoadingSDK() {
        Logger.logDebug(TAG, "Loading started... callback = " + callback);

        if (callback != null) {
            callback.onLoadingStarted();
        }
    }

    public void finishedLoadingSDK(Context mcontext) {
        Logger.logDebug(TAG, "Loading finished... callback = " + callback);
        // Loading is over, so the stored loading flag is cleared
        CalldoradoApplication.getInstance(mcontext).getConfigs().getClientConfig().setSdkLoading(false);
        if (callback != null) {
            callback.onLoadingFinished();
        }
    }

    /**
     * Clears the loading flag just as a finish does, so a failed load does not stay marked as
     * loading.
     */
    public void onLoadingError(String errorString, Context context) {
        Logger.logDebug(TAG, "Loading error... callback = " + callback);
        CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().setSdkLoading(false);
        if (callback != null) {
            callback.onLoadingError(errorString);
        }

    }

    /**
     * Each method runs synchronously on the thread that calls the matching manager method.
     */
    public interface CalldoradoEventCallback {

        void onLoadingStarted();

        void onLoadingFinished();

        void onLoadingError(String errorMessage);

    }
}
