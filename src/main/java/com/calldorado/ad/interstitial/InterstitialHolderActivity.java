/*
 * Shows the interstitial held for the zone named in the launching intent, and closes itself when
 * there is nothing to show. onCreate looks the zone up in the shared list from
 * InterstitialController, attaches a callback to the matching InterstitialSerialLoader and then
 * asks it to show. A failure callback destroys the loader's current item, drops the loader from
 * that list and finishes.
 */
package com.calldorado.ad.interstitial;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import core.AppLog;
import app.core.InterstitialController;
import app.core.InterstitialSerialLoader;
import app.core.NamedItemList;
import app.core.ResultCallback;

import com.calldorado.ui.BaseActivity;

public class InterstitialHolderActivity extends BaseActivity {

    private final static String logTag = InterstitialHolderActivity.class.getSimpleName();

    /**
     * Read from the FROM_SETTINGS extra, defaulting to false; here it is only written to the log.
     */
    private boolean rearranging;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String zone = getIntent().getStringExtra("INTERSTITIAL_ZONE");
        rearranging = getIntent().getBooleanExtra("FROM_SETTINGS", false);
        AppLog.logDebug(logTag, "zone=" + zone);
        AppLog.logDebug(logTag, "fromSettings=" + rearranging);
        // A missing INTERSTITIAL_ZONE extra skips every lookup, and the activity finishes without
        // showing anything.
        if(zone != null){
            NamedItemList list = InterstitialController.getInstance(this).getInterstitials();
            if(list == null || list.findByName(zone) == null){
                AppLog.logWarning(logTag, "Interstitial lists zone empty or null. Finishing activity");
                finish();
            } else {
                final InterstitialSerialLoader loader = list.findByName(zone);
                if (loader != null) {
                    // Attached before showInterstitial is called, so the failure path below is
                    // already in place when showing begins.
                    loader.setInterstitialInterface(new ResultCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {
                            AppLog.logDebug(logTag, "Finishing Interstitial holder activity. Rearranging = " + rearranging);
                            loader.destroyCurrent();
                            // After removal, a later launch for the same zone finds nothing and
                            // finishes at the check above.
                            list.remove(loader);
                            InterstitialHolderActivity.this.finish();
                        }

                        @Override
                        public void onError(int errorCode) {

                        }
                    });

                    // A false result means nothing was shown, so the activity closes at once
                    // instead of waiting for a callback.
                    if(!loader.showInterstitial()){
                        finish();
                    }


                } else {
                    AppLog.logWarning(logTag, "InterstitialSerialLoader is null. Finishing activity");
                    finish();
                }
            }
        } else {
            AppLog.logWarning(logTag, "Zone is null, finishing...");
            finish();
        }

        // finish() does not stop onCreate, so this full-screen layout is set on every path; a tap
        // anywhere on it closes the activity.
        FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(layout);
    }
}
