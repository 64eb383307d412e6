/*
 * Abstract Android service base: construction creates an AdResultSetQueue, and onCreate runs the
 * platform setup, then fetches the application's configs and creates an AdStats object.
 */
package com.calldorado.ad;

import android.app.Service;

import app.core.AdResultSetQueue;

import com.calldorado.CalldoradoApplication;

public abstract class BaseAdLoadingService extends Service
{

    public BaseAdLoadingService()
    {
        new AdResultSetQueue();
        AdResultSet.LoadedFrom loadedFrom = AdResultSet.LoadedFrom.RECOVERED;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        CalldoradoApplication.getInstance(this).getConfigs();
        new AdStats();
    }
}
