package com.calldorado.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;

/**
 * Starts in-app cleanup when its broadcast arrives, using the application's third-party cleaner.
 */
class SettingsActivity$3 extends BroadcastReceiver {
    final SettingsActivity activity;

    SettingsActivity$3(final SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CalldoradoThirdPartyCleaner calldoradoThirdPartyCleaner = CalldoradoApplication.getInstance(this.activity).getThirdPartyCleaner();
        String logTag = SettingsActivity.logTag;
        StringBuilder sb = new StringBuilder("onReceive: calldoradoThirdPartyCleaner ");
        sb.append(calldoradoThirdPartyCleaner);
        String str = " is set and ready to do in-app cleanup";
        // The log text comes from the same null check that decides below whether the cleanup runs.
        if (calldoradoThirdPartyCleaner == null)
            str = " is not set, can't do in-app cleanup. Failing the clean.";
        sb.append(str);
        Logger.logDebug(logTag, sb.toString());
        if (calldoradoThirdPartyCleaner != null) {
            calldoradoThirdPartyCleaner.doCleaningWork(this.activity, new CleanupListener(this));
        } else {
            Logger.logDebug(SettingsActivity.logTag, "No CalldoradoThirdPartyCleaner class found");
            activity.onThirdPartyCleanupFailed();
        }
    }
}
