package com.calldorado.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppLog;
import app.core.InterstitialController;
import app.core.InterstitialSerialLoader;

/**
 * Base of the SDK's screens. It carries the state of the enter interstitial that a screen loads
 * while it opens (loader view, loaded / shown / timed out), the foreground state, and the device
 * state checks (keyguard, interactive) the screens use.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /**
     * How long a screen waits for its enter interstitial before it gives up on showing it.
     */
    private static final long INTERSTITIAL_TIMEOUT_MS = 5000;

    /**
     * The view shown over the screen while the enter interstitial loads.
     */
    public LinearLayout interstitialLoadLayout;
    public boolean enterInterstitialIsLoaded = false;
    public boolean haveShownEnterInterstitial = false;
    public boolean interstitialTimeout = false;
    public boolean isScreenInForeground = false;

    private final Handler interstitialTimeoutHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onResume() {
        super.onResume();
        isScreenInForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isScreenInForeground = false;
    }

    @Override
    protected void onDestroy() {
        interstitialTimeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Unless the enter interstitial has loaded within the timeout, marks it timed out (it will not
     * be shown) and hides the loader view.
     */
    public void startInterstitialTimeoutHandler() {
        interstitialTimeoutHandler.postDelayed(() -> {
            if (!enterInterstitialIsLoaded) {
                AppLog.logDebug(TAG, "Enter interstitial timed out");
                interstitialTimeout = true;
                if (interstitialLoadLayout != null) {
                    interstitialLoadLayout.setVisibility(View.GONE);
                }
            }
        }, INTERSTITIAL_TIMEOUT_MS);
    }

    /**
     * An enter interstitial that loaded while the screen was in the background is shown once the
     * screen is back, if it has not been shown yet.
     */
    public void interstitialTryAgainAfterResume(String zone) {
        if (!enterInterstitialIsLoaded || haveShownEnterInterstitial) {
            return;
        }
        InterstitialSerialLoader loader = InterstitialController.getInstance(this).findInterstitial(zone);
        if (loader != null && loader.isInterstitialResultReady()) {
            boolean shown = loader.showInterstitial();
            AppLog.logDebug(TAG, "interstitialTryAgainAfterResume zone = " + zone + ", shown = " + shown);
            haveShownEnterInterstitial = true;
        }
    }

    /**
     * Opens the host app's launcher screen and closes this one.
     */
    public void startLauncherActivity() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }

    public boolean isKeyguardOn() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    /**
     * The lock screen check of the platform's deprecated API (restricted input mode).
     */
    @SuppressWarnings("deprecation")
    public boolean isDeviceLockedDeprecated() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }

    public boolean isDeviceInteractive() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    /**
     * The screen is on and not locked.
     */
    public boolean isDeviceInteractiveNoKeyguard() {
        return isDeviceInteractive() && !isKeyguardOn();
    }
}
