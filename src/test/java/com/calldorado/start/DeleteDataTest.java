/*
 * Checks the user's "delete my data" flow: a yes in the SDK's confirmation dialog sends a
 * consent-revocation stat, and the app's data is cleared only after the server has taken it.
 * dataClearedBroadcast and revokedAtServer observe the two outcomes, one in the app's sent
 * broadcasts and one in the stub backend's stats. When the stats endpoint fails, the revocation
 * stays in the local stats database, nothing is cleared and a later yes completes the flow. The
 * last test shows a host-supplied third-party cleaner is kept and announced locally, and that
 * running the cleanup also revokes consent at the server.
 */
package com.calldorado.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.LocalizedStrings;
import app.core.StatsDatabase;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.testing.BackendTest;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;
import com.calldorado.util.third_party.ThirdPartyListener;
import com.calldorado.testing.SdkTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The user's "delete my data": consent revoked at the server first, then the data cleared. */
@RunWith(RobolectricTestRunner.class)
public class DeleteDataTest extends BackendTest {
    /**
     * Broadcast sent once the data has been cleared.
     */
    private static final String DATA_CLEARED = "com.calldorado.android.intent.DATA_CLEARED";

    @Before
    public void setUp() throws Exception {
        SdkTestEnv.startAccepted();
    }

    private boolean revokedAtServer() {
        return backend.statEvents().stream().anyMatch(event -> "user_consent_revoked_by_user".equals(event.get("event")));
    }

    private boolean dataClearedBroadcast() {
        // Only a broadcast naming this app's package in its "packageName" extra counts.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> DATA_CLEARED.equals(sent.getAction())
                && app.getPackageName().equals(sent.getStringExtra("packageName")));
    }

    private static void click(View view, String text) {
        // contentEquals compares characters, so styled text still matches; every matching view in
        // the tree is clicked, not just the first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private void answerYesToDeleteMyData() {
        Activity host = HostRun.hostActivity();
        Calldorado.deleteApplicationDataAndCloseApp(host);
        // The dialog shows the localized yes text in upper case, so it is searched in that form.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                LocalizedStrings.getInstance(host).yesText.toUpperCase());
    }

    @Test
    public void yesToDeleteMyDataRevokesConsentAtTheServerThenClearsTheData() throws Exception {
        answerYesToDeleteMyData();

        HostRun.await("the data-cleared broadcast", this::dataClearedBroadcast);
        assertTrue(revokedAtServer());
    }

    @Test
    public void dataStaysUntilTheServerHasTheRevocation() throws Exception {
        // With stats failing at the server, the revocation cannot be delivered.
        backend.setStatsStatus(500);
        answerYesToDeleteMyData();
        HostRun.idle(3000);
        assertFalse(dataClearedBroadcast());
        // The unsent revocation stays queued locally and nothing has been cleared.
        assertTrue(StatsDatabase.getInstance(app).getAllEvents().containsEvent("user_consent_revoked_by_user"));

        backend.setStatsStatus(200);
        // A second yes, once the server accepts again, completes the deletion.
        answerYesToDeleteMyData();
        HostRun.await("the data-cleared broadcast", this::dataClearedBroadcast);
    }

    @Test
    public void hostCleanerIsKeptAndThirdPartyCleanupRevokesConsent() throws Exception {
        List<Intent> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter(CalldoradoThirdPartyCleaner.CLEANER_CLASS_SET_ACTION));
        CalldoradoThirdPartyCleaner cleaner = new CalldoradoThirdPartyCleaner() {
            @Override
            public void doCleaningWork(Context context, ThirdPartyListener listener) {
                listener.onAllDone();
            }
        };

        // Setting a cleaner stores it and announces it once on the local broadcast this test
        // listens to.
        Calldorado.setDeleteMyData(app, cleaner);
        assertSame(cleaner, CalldoradoApplication.getInstance(app).getThirdPartyCleaner());
        HostRun.await("the cleaner broadcast", () -> local.size() == 1);

        AtomicBoolean done = new AtomicBoolean();
        // Only success is awaited here; onAllFail is left empty.
        Calldorado.cleanThirdParties(app, new ThirdPartyListener() {
            @Override
            public void onAllDone() {
                done.set(true);
            }

            @Override
            public void onAllFail() {
            }
        });
        HostRun.await("the clean-up callback", done::get);
        // Cleaning third parties also revokes consent at the server.
        HostRun.await("the revocation at the server", this::revokedAtServer);
    }
}
