/*
 * Checks that starting the SDK schedules the two periodic daily workers and that their runs report
 * the daily-init stat to the stub backend. passTime stands in for the passing of days: it idles
 * the main looper, moves each worker's period start back by the same span and starts the work
 * directly. The partner stats are sent only when the server config switches the partners on and
 * the host has accepted both conditions; with either missing, only the plain daily stat arrives.
 */
package com.calldorado.start;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;

import com.calldorado.Calldorado;
import com.calldorado.testing.BackendTest;
import com.calldorado.testing.SdkTestEnv;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The config reply starts the partner SDKs, which schedule the daily DAU workers. */
@RunWith(RobolectricTestRunner.class)
public class DauWorkersTest extends BackendTest {
    private boolean scheduled(String uniqueName) {
        try {
            // get() blocks on WorkManager's future; exactly one entry in the ENQUEUED state counts
            // as scheduled.
            List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
            return work.size() == 1 && work.get(0).getState() == WorkInfo.State.ENQUEUED;
        } catch (Exception e) {
            // Any failure to read the work info fails the surrounding await as an assertion.
            throw new AssertionError(e);
        }
    }

    /**
     * The clock moves on to the workers' next run, and the system runs them as their job comes due
     * (WorkManager counts their period by the wall clock, which the looper's clock does not move).
     */
    private void passTime(Duration time) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        for (String name : new String[]{"dau_tutela_worker_tag", "dau_umlaut_worker_tag"}) {
            String id = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().get(0).getId().toString();
            WorkSpecDao specs = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao();
            // Pulling the period start back by the span, for example 120000 ms for two minutes,
            // makes the period look elapsed to WorkManager.
            specs.setPeriodStartTime(id, specs.getWorkSpec(id).periodStartTime - time.toMillis());
            // Starts the worker now instead of waiting for the system to run it.
            WorkManagerImpl.getInstance(app).startWork(id);
        }
    }

    @Test
    public void configReplySchedulesTheDailyWorkersWhichReportTheDailyInit() throws Exception {
        SdkTestEnv.startAccepted();

        HostRun.await("the daily workers", () -> scheduled("dau_tutela_worker_tag") && scheduled("dau_umlaut_worker_tag"));
        passTime(Duration.ofMinutes(2));

        HostRun.await("the daily init stat", () -> StartHelp.statRecorded(backend, "daily_init_data"));
        // The extra second gives any partner stat time to arrive before its absence is asserted.
        HostRun.idle(1000);
        // The stub server leaves both partners switched off.
        assertFalse(StartHelp.statRecorded(backend, "daily_init_data_partner_tu"));
        assertFalse(StartHelp.statRecorded(backend, "daily_init_data_partner_p3"));
    }

    @Test
    public void partnerDauNeedsThePartnerSwitchedOnAndTheConditionsAccepted() throws Exception {
        JsonObject umlaut = new JsonObject();
        umlaut.addProperty("enabled", true);
        // The server config switches both partners on, so only the missing consent holds their
        // stats back.
        backend.setConfig("umlaut", umlaut);
        backend.setConfig("tu-enable", new JsonPrimitive(true));
        // Started without accepting conditions, unlike the first test.
        SdkTestEnv.startSdk();
        HostRun.await("the daily workers", () -> scheduled("dau_tutela_worker_tag") && scheduled("dau_umlaut_worker_tag"));

        passTime(Duration.ofMinutes(2));
        HostRun.await("the daily init stat", () -> StartHelp.statRecorded(backend, "daily_init_data"));
        HostRun.idle(1000);
        assertFalse(StartHelp.statRecorded(backend, "daily_init_data_partner_tu"));
        assertFalse(StartHelp.statRecorded(backend, "daily_init_data_partner_p3"));

        Map<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(app, conditions);
        // A day has to pass so the daily workers run again with the conditions now accepted.
        passTime(Duration.ofDays(1));

        HostRun.await("the partner stats", () -> StartHelp.statRecorded(backend, "daily_init_data_partner_tu")
                && StartHelp.statRecorded(backend, "daily_init_data_partner_p3"));
    }
}
