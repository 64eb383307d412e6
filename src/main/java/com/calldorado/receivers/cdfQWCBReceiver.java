/*
 * Debug switches driven by broadcasts. "cfgQWCB" sets or toggles the QWCB debug flag and can also
 * set a dummy return code in the communication config. "ccpaQWCB" sets or toggles the CCPA debug
 * flag. Each branch shows the resulting value in a toast and logs it, and any other action changes
 * nothing.
 */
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

            // Only the two listed actions have cases; any other action leaves the switch without
            // effect.
            switch (action) {
                case "cfgQWCB": {
                    // With no "debug" extra, the default is the negation of the current value, so
                    // a bare broadcast toggles the flag: enabled true becomes false, and false
                    // becomes true.
                    configs.getDebugConfig().setQwcbEnabled(context,
                            intent.getBooleanExtra("debug", !configs.getDebugConfig().isQwcbEnabled()));

                    // optional
                    if (intent.hasExtra("code")) {
                        // Runs only when "code" is present, so otherwise the existing dummy code
                        // is kept; the 0 default is never applied here.
                        configs.getCommunicationConfig().setDummyReturnCode(
                                intent.getIntExtra("code", 0));
                    }

                    Toast.makeText(context, "isCfgQWCB=" +
                            configs.getDebugConfig().isQwcbEnabled(), Toast.LENGTH_SHORT).show();

                    Log.d(TAG, "isCfgQWCB=" + configs.getDebugConfig().isQwcbEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent extras value=" + intent.getIntExtra("code", 0));
                    break;
                }
                case "ccpaQWCB":

                    // Uses the same toggle rule as the QWCB branch: an absent "debug" extra flips
                    // the current CCPA debug value.
                    configs.getDebugConfig().setCcpaDebug(context,
                            intent.getBooleanExtra("debug", !configs.getDebugConfig().isCcpaDebug()));

                    Toast.makeText(context, "ccpaQWCB=" +
                            configs.getDebugConfig().isCcpaDebug(), Toast.LENGTH_SHORT).show();

                    // This branch does not read "code"; the log prints 0 for it when the extra is
                    // absent.
                    AppLog.logDebug(TAG, "ccpaQWCB=" + configs.getDebugConfig().isCcpaDebug() + " - Intent extras=" + intent.hasExtra("code") + ", intent extras value=" + intent.getIntExtra("code", 0));
                    break;
            }
        }

    }
}
