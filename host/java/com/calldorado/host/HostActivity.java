/*
 * Starts the SDK when the Activity is created and prints every event it reports to standard
 * output. The loading callback is registered before Calldorado.start, so it is already in place
 * when start runs.
 */
package com.calldorado.host;

import android.app.Activity;
import android.os.Bundle;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoEventsManager;

import java.util.Arrays;

/**
 * The shortest host app: an Activity that starts the SDK and prints each callback it gets.
 */
public class HostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each of the three callbacks only prints one tagged line. Errors arrive as a message
        // string.
        CalldoradoEventsManager.getInstance().setCalldoradoEventCallback(new CalldoradoEventsManager.CalldoradoEventCallback() {
            @Override
            public void onLoadingStarted() {
                System.out.println("[host] SDK loading started");
            }

            @Override
            public void onLoadingFinished() {
                System.out.println("[host] SDK loading finished");
            }

            @Override
            public void onLoadingError(String errorMessage) {
                System.out.println("[host] SDK loading error: " + errorMessage);
            }
        });
        // The init lambda prints the success flag and both arrays. Arrays.toString prints "null"
        // for a null array instead of throwing.
        Calldorado.start(this, (success, permissions, grantResults) ->
                System.out.println("[host] onInitDone: success=" + success
                        + ", permissions=" + Arrays.toString(permissions)
                        + ", grantResults=" + Arrays.toString(grantResults)));
    }
}
