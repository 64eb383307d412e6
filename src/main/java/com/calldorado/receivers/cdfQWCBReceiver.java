package com.calldorado.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import core.AppLog;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;

@SuppressLint("AndroidLogDetector")
public class cdfQWCBReceiver extends BroadcastReceiver {

    private static final String TAG = "cdfQWCB";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (context != null && intent != null) {
            String action;

            CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context);
            Configs configs = calldoradoApplication.getConfigs();

            action = intent.getAction();

            switch (action) {
                case "cfgQWCB": {
                    configs.getDebugConfig().setCfgEnabled(context,
                            intent.getBooleanExtra("debug", !configs.getDebugConfig().isCfgEnabled()));

                    // optional
                    if (intent.hasExtra("code")) {
                        configs.getCommunicationConfig().setCode(
                                intent.getIntExtra("code", 0));
                    }

                    Toast.makeText(context, "isCfgQWCB=" +
                            configs.getDebugConfig().isCfgEnabled(), Toast.LENGTH_SHORT).show();

                    Log.d(TAG, "isCfgQWCB=" + configs.getDebugConfig().isCfgEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent extras value=" + intent.getIntExtra("code", 0));
                    break;
                }
                case "ccpaQWCB":

                    configs.getDebugConfig().setCcpaEnabled(context,
                            intent.getBooleanExtra("debug", !configs.getDebugConfig().isCcpaEnabled()));

                    Toast.makeText(context, "ccpaQWCB=" +
                            configs.getDebugConfig().isCcpaEnabled(), Toast.LENGTH_SHORT).show();

                    AppLog.logDebug(TAG, "ccpaQWCB=" + configs.getDebugConfig().isCcpaEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent extras value=" + intent.getIntExtra("code", 0));
                    break;
            }
        }

    }
}
