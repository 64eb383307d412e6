/*
 * Sends the broadcasts the SDK's manifest receivers handle (init, heartbeat, device-id exchange,
 * data cleared, package replaced and the debug switches) and checks the configs and the fake
 * backend afterwards. send limits each broadcast to this app and idles the main looper; outcomes
 * that need a server round trip or a job are polled with HostRun.await. Tests that act on a
 * started SDK note the backend's command count first, so checks only see commands their broadcast
 * caused.
 */
package com.calldorado.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;
import com.calldorado.receivers.chain.UpgradeReceiver;
import com.calldorado.services.CalldoradoJobSchedulerService;
import com.calldorado.testing.BackendTest;
import com.calldorado.testing.SdkTestEnv;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The broadcasts the system and other SDK apps send to the SDK's manifest receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends BackendTest {
    /**
     * One action serves both for device ids coming in and for the SDK's answer going out.
     */
    private static final String CDOID = "com.calldorado.android.intent.CDOID";

    private void send(Intent intent) {
        // Setting the package limits delivery to this app's receivers.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Extras 4, 5 and 6 carry the device id, the caller tag and the sending package.
     */
    private static Intent deviceId(String id, String callerTag, String senderPackage) {
        return new Intent(CDOID).putExtra("CALLDORADO_PACKAGES_EXTRA_4", id)
                .putExtra("CALLDORADO_PACKAGES_EXTRA_5", callerTag)
                .putExtra("CALLDORADO_PACKAGES_EXTRA_6", senderPackage);
    }

    @Test
    public void initBroadcastGetsADeviceIdThenRegistersWithTheServer() throws Exception {
        ClientConfig client = CalldoradoApplication.getInstance(app).getConfigs().getClientConfig();

        // The init broadcast alone leads to a device id and a registration; the backend then knows
        // exactly one client id, the SDK's guid.
        send(new Intent("com.calldorado.android.intent.INITSDK"));

        HostRun.await("the init", client::isSdkInitialized);
        assertNotNull(client.getDeviceId());
        assertEquals(Collections.singleton(client.getGuid()), backend.clientIds());
    }

    @Test
    public void deviceIdOfAnotherAppIsAdoptedAndAnsweredWhenItsCallerIsKnown() {
        ClientConfig client = CalldoradoApplication.getInstance(app).getConfigs().getClientConfig();

        // With a known caller tag the id is adopted, and a later one replaces it.
        send(deviceId("id-1", "OtherSdkApp", "com.other.app"));
        assertEquals("id-1", client.getDeviceId());
        send(deviceId("id-2", "OtherSdkApp", "com.other.app"));
        assertEquals("id-2", client.getDeviceId());
        // Only a white-label client takes ids from the white-label action.
        send(new Intent("WHITELABEL_ID").putExtras(deviceId("id-3", "OtherSdkApp", "com.other.app")));
        assertEquals("id-2", client.getDeviceId());

        // Clears recorded broadcasts so the reply search below sees only what this send causes.
        shadowOf(app).clearBroadcastIntents();
        // With UpgradeReceiver's tag as the caller, the id is not adopted; instead the SDK answers
        // with its own id.
        send(deviceId("id-4", UpgradeReceiver.TAG, "com.other.app"));
        assertEquals("id-2", client.getDeviceId());
        // The reply is the CDOID broadcast whose sender extra is this app; get() fails the test if
        // none was sent.
        Intent answer = shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> CDOID.equals(sent.getAction())
                        && app.getPackageName().equals(sent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_6"))).findFirst().get();
        assertEquals("id-2", answer.getStringExtra("CALLDORADO_PACKAGES_EXTRA_4"));
        assertEquals(app.getPackageName(), answer.getStringExtra("CALLDORADO_PACKAGES_EXTRA_6"));
    }

    @Test
    public void anotherAppsClearedDataGoesToTheServerInTheChangeList() throws Exception {
        Configs configs = SdkTestEnv.startAccepted();
        int sent = backend.commands().size();

        send(new Intent("com.calldorado.android.intent.DATA_CLEARED").putExtra("packageName", "com.other.app"));

        // read from what the server got: its reply may already have started the local list again
        HostRun.await("the change list", () -> backend.commands().stream().skip(sent).anyMatch(this::hasChangeList));
        // The same predicate as the await picks the first command that carried the change list.
        JsonObject changes = backend.commands().stream().skip(sent).filter(this::hasChangeList).findFirst().get()
                .getAsJsonObject("changelist");
        // The list id is 1, and the package array holds one object with the other app under
        // "packet".
        assertEquals(1, changes.get("cclid").getAsInt());
        assertEquals("[{\"packet\":\"com.other.app\"}]", changes.get("package").toString());
        // The server took it (its reply names the list's id): the list starts again.
        HostRun.await("the list taken", () -> configs.getHostAppConfig().getChangeList().getPackages().isEmpty());

        // Our own data cleared (the user's own revocation) changes nothing.
        send(new Intent("com.calldorado.android.intent.DATA_CLEARED").putExtra("packageName", app.getPackageName()));
        // Checked right after send, with no waiting.
        assertTrue(configs.getHostAppConfig().getChangeList().getPackages().isEmpty());
    }

    /**
     * Matches on the command's JSON text, so any command mentioning the other package counts.
     */
    private boolean hasChangeList(JsonObject command) {
        return command.toString().contains("com.other.app");
    }

    @Test
    public void appUpgradeRunsOnceThroughTheUpgradeJobAndAsksTheServerForTheUpdate() throws Exception {
        SdkTestEnv.startAccepted();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Raising versionCode to 2 makes the replace broadcast look like an upgrade.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        int sent = backend.commands().size();

        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        // The receiver hands the upgrade to the upgrade job rather than running it in place.
        assertNotNull(jobs.getPendingJob(CalldoradoJobSchedulerService.JOB_UPGRADE));
        HostRun.await("the update request", () -> backend.commands().size() > sent);
        HostRun.await("the update stat", () -> StartHelp.statRecorded(backend, "client_update"));

        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The awaits above ran pending jobs, so the upgrade is done; a second broadcast at the
        // same version code leaves no upgrade job pending.
        assertNull(jobs.getPendingJob(CalldoradoJobSchedulerService.JOB_UPGRADE));
    }

    @Test
    public void heartbeatRetriesAMissingHandshake() throws Exception {
        ClientConfig client = CalldoradoApplication.getInstance(app).getConfigs().getClientConfig();

        // A heartbeat with no prior init still completes the handshake and registers one client.
        send(new Intent("com.calldorado.android.intent.HEARTBEAT"));

        HostRun.await("the init", client::isSdkInitialized);
        assertEquals(Collections.singleton(client.getGuid()), backend.clientIds());
    }

    @Test
    public void debugBroadcastsSwitchTheDebugFlags() {
        Configs configs = CalldoradoApplication.getInstance(app).getConfigs();

        // The debug extra set to true turns the flag on and shows a toast; sent without the extra,
        // the same action turns it off.
        send(new Intent("cfgQWCB").putExtra("debug", true));
        assertTrue(configs.getDebugConfig().isQwcbEnabled());
        assertEquals("isCfgQWCB=true", ShadowToast.getTextOfLatestToast());
        send(new Intent("cfgQWCB"));
        assertFalse(configs.getDebugConfig().isQwcbEnabled());

        // The CCPA switch follows the same extra.
        send(new Intent("ccpaQWCB").putExtra("debug", true));
        assertTrue(configs.getDebugConfig().isCcpaDebug());
    }
}
