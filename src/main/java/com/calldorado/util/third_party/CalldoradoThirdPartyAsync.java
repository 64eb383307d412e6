/*
 * Runs third-party shutdown off the main thread. doInBackground asks ThirdPartyLibraries to
 * disable all libraries using the app's configs, then refreshes the InsightCore GUID when
 * Util.processEqualsPackageName(context) holds. onPostExecute then notifies the listener on the
 * main thread and, if asked to, broadcasts the consent-revoked stat. The context-free constructor
 * leaves the disabling step with nothing to work on.
 */
package com.calldorado.util.third_party;

import android.content.Context;
import android.os.AsyncTask;

import core.AppLog;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ThirdPartyLibraries;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.Util;
import com.jalralin.InsightCore;

public class CalldoradoThirdPartyAsync extends AsyncTask {
    private static final String TAG = CalldoradoThirdPartyAsync.class.getSimpleName();

    private Context context;
    private ThirdPartyListener thirdPartyListener;

    private final long SLEEP_TIME = 100;
    private final int WAIT_COUNTER_LIMIT = 50;

    /**
     * When this flag is true, "user_consent_revoked_by_user" is broadcast once the
     * 3rd party clean up is completed. Default is false, so any other calls to
     * @CalldoradoThirdPartyAsync will not get this broadcast.
     */
    boolean shouldClearInappDataAfter3rdPartyCleared = false;

    public CalldoradoThirdPartyAsync(Context context, boolean shouldClearInappDataAfter3rdPartyCleared, ThirdPartyListener thirdPartyListener) {
        this.context = context;
        this.shouldClearInappDataAfter3rdPartyCleared = shouldClearInappDataAfter3rdPartyCleared;
        this.thirdPartyListener = thirdPartyListener;
    }

    /**
     * Leaves context null, so doInBackground only logs an error for the disabling step and
     * onPostExecute never broadcasts.
     */
    public CalldoradoThirdPartyAsync(ThirdPartyListener thirdPartyListener) {
        this.thirdPartyListener = thirdPartyListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Object o) {
        // The listener is optional, and it is told before the broadcast is sent.
        if (thirdPartyListener != null) {
            thirdPartyListener.onAllDone();
        }

        if (shouldClearInappDataAfter3rdPartyCleared && context != null)
            StatsReceiver.broadcastStats(context, "user_consent_revoked_by_user", null);

        super.onPostExecute(o);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        if (context != null) {
            new ThirdPartyLibraries(context, CalldoradoApplication.getInstance(context).getConfigs()).disableAll();
        } else {
            AppLog.error(TAG, "doInBackground: can't stop 3rd parties as context is null!");
        }

        // Any exception from the process check or the GUID refresh is logged and swallowed, so the
        // task still completes and onPostExecute runs.
        try {
            if (Util.processEqualsPackageName(context)) {
                InsightCore.refreshGuid();
            }
        } catch (Exception e) {
            AppLog.error(TAG, "InsightCore.refreshGuid()" , e);
        }


        return null;
    }
}
