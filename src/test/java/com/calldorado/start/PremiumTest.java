/*
 * Tests the premium check: Calldorado.updatePremiumUsers starts GoogleSyncService, which the test
 * then runs itself, and the service binds to a billing service that Robolectric maps to the
 * in-test PlayBilling stub. The stub answers every request with response code 0 and its owned
 * list, so each test decides what the user bought by filling owned before the check. Outcomes are
 * read from shared preferences, the ad config, the purchase count and the commands the fake
 * backend received. setUp starts the SDK as accepted and keeps the Configs both tests read.
 */
package com.calldorado.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import app.core.InAppBillingService;
import app.core.SkuInfo;

import com.calldorado.Calldorado;
import com.calldorado.configs.Configs;
import com.calldorado.services.GoogleSyncService;
import com.calldorado.testing.BackendTest;
import com.calldorado.testing.SdkTestEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The premium check asks Play billing what the user owns; ads go off only for a bought SKU. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest extends BackendTest {
    private Configs configs;

    @Before
    public void setUp() throws Exception {
        configs = SdkTestEnv.startAccepted();
    }

    /** Runs the service the premium check started, as the system does. */
    private void runStartedSyncService() {
        // Robolectric only records startService calls, so this pops recorded intents until the
        // sync service's appears and builds the service with that intent; if none was started,
        // getNextStartedService returns null and the loop throws.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getComponent() == null
                || !GoogleSyncService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(GoogleSyncService.class, started).create().startCommand(0, 1);
        // Idles afterwards so main-thread work posted by the service runs before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void premiumCheckWithNothingBoughtLeavesTheUserUnpaid() {
        // Binding with the billing BIND action to the Play package now connects to the given stub.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), new PlayBilling());
        Calldorado.updatePremiumUsers(app);
        runStartedSyncService();

        // what the query stored: Play's (empty) subscription list, and ads on
        assertEquals("", app.getSharedPreferences("cdo_config_debug", 0).getString("activeSubs", null));
        assertTrue(app.getSharedPreferences("cdo_prefs_unsec", 0).getBoolean("showAds", false));
        // Nothing bought, so no purchase is counted.
        assertEquals(0, configs.getCommunicationConfig().getPurchaseCount());
    }

    @Test
    public void onlyABoughtServerSkuTurnsAdsOffAndIsReportedToTheServer() throws Exception {
        // The server's billing info lists "remove_ads" as the one SKU that counts.
        configs.getCommunicationConfig().setBillingInfo(SkuInfo.fromJson(new JSONObject("{\"suid\":\"7\",\"sku\":[\"remove_ads\"]}")));
        PlayBilling billing = new PlayBilling();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), billing);

        // An owned item the server does not list leaves ads on.
        billing.owned.add("some_other_item");
        Calldorado.updatePremiumUsers(app);
        runStartedSyncService();
        assertTrue(configs.getAdConfig().isShowAds());

        billing.owned.add("remove_ads");
        // The command count before the second check lets the await below look only at commands
        // sent after it.
        int sent = backend.commands().size();
        Calldorado.updatePremiumUsers(app);
        runStartedSyncService();
        assertFalse(configs.getAdConfig().isShowAds());
        // One qualifying purchase gives a purchase count of 1.
        assertEquals(1, configs.getCommunicationConfig().getPurchaseCount());
        // The premium flag reaches the server in a later request sent off the test thread, so it
        // is polled for.
        HostRun.await("the premium config request", () -> backend.commands().stream().skip(sent)
                .anyMatch(command -> command.toString().contains("\"premium\":true")));
    }

    /** The test's own Play billing: what the user bought, in-app items and subscriptions alike. */
    private static class PlayBilling extends InAppBillingService.Stub {
        /**
         * The test adds to this list between checks; requestBundle replies with a copy of it.
         */
        final ArrayList<String> owned = new ArrayList<>();

        PlayBilling() {
            // Attaching the interface under this descriptor makes queryLocalInterface hand back
            // this object in-process, so the SDK calls the stub directly instead of through a
            // proxy.
            attachInterface(this, "com.android.vending.billing.IInAppBillingService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle requestBundle(int apiVersion, String packageName, String requestType, String requestToken) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 0);
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
            return reply;
        }
    }
}
