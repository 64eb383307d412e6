/*
 * Stats follow one path: each test stores events in the SDK's StatsDatabase, runs the dispatch the
 * periodic worker would run, and polls the stub backend for what arrived. It then checks that the
 * stored rows go away. BackendTest supplies a fresh backend before each test and, after it, waits
 * for running workers before stopping the backend. setUp runs after that superclass @Before, so
 * the stats URL and the database belong to this test's backend and Application.
 */
package com.calldorado.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.StatsDatabase;
import app.core.StatsDispatcher;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.testing.BackendTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Stats are stored, sent to the stats server, and deleted only once it answers 200. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest extends BackendTest {
    /**
     * Fetched after BackendTest's startBackend has cleared the singletons, so getInstance builds
     * it around this test's Application.
     */
    private StatsDatabase database;

    @Before
    public void setUp() throws Exception {
        // the stats URL the config reply's "stats-dns" sets
        CalldoradoApplication.getInstance(app).getConfigs().getCommunicationConfig().setStatsUrl(backend.statsUrl());
        Calldorado.setLogLevelConfig(app, "logLevelString", "inapp");
        database = StatsDatabase.getInstance(app);
    }

    /**
     * Rebuilt from the backend's received events on every call, so each poll in await sees the
     * latest requests. Each entry is that event's "event" value.
     */
    private List<String> eventsReceived() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> event : backend.statEvents()) {
            names.add(event.get("event"));
        }
        return names;
    }

    /** What the periodic stats worker (SendStatsWorker) does: dispatch the stored events. */
    private void dispatch() {
        StatsDispatcher.dispatchStatEvent(app, "WORKER");
    }

    @Test
    public void statsReachTheServerAndAreDeleted() throws Exception {
        Calldorado.sendStat(app, "host_level_up");
        StatsReceiver.broadCastAfterCallClickEvent(app, "aftercall_click_call");
        // Two events are stored, one from sendStat and one from the after-call click broadcast.
        // The count is awaited because storing may finish after the calls return.
        HostRun.await("two stored stats", () -> database.getEventCount() == 2);

        dispatch();
        HostRun.await("the stats request", () -> eventsReceived().size() == 2);
        assertTrue(eventsReceived().contains("host_level_up"));
        assertTrue(eventsReceived().contains("aftercall_click_call"));
        // The first stats request must carry the host's package name.
        assertEquals(app.getPackageName(), backend.statRequests().get(0).get("package"));
        HostRun.await("the deletion", () -> database.getEventCount() == 0);
    }

    /** Invalid names are dropped; events stay stored after a non-200 reply until a 200. */
    @Test
    public void statsAreKeptUntilTheServerAnswers200() throws Exception {
        // With this invalid name dropped, the two sendStat calls store one row, so the count
        // awaited below is 1, not 2.
        Calldorado.sendStat(app, "not a valid stat!");
        Calldorado.sendStat(app, "host_level_up");
        HostRun.await("the stored stat", () -> database.getEventCount() == 1);

        backend.setStatsStatus(500);
        dispatch();
        HostRun.idle(3000);
        assertEquals(1, database.getEventCount());
        // After the 500 reply, the row is still stored and the backend has recorded no event.
        assertTrue(eventsReceived().isEmpty());

        backend.setStatsStatus(200);
        dispatch();
        HostRun.await("the stats request", () -> eventsReceived().contains("host_level_up"));
        HostRun.await("the deletion", () -> database.getEventCount() == 0);
        // A size of 1 shows that the dropped name was never sent, and that host_level_up was sent
        // only once despite two dispatches.
        assertEquals(1, eventsReceived().size());
    }

    /** The daily active user is reported again on the same day of the year a year later. */
    @Test
    public void dailyActiveUserIsReportedOnTheSameDayAYearLater() throws Exception {
        Calendar lastReport = Calendar.getInstance();
        int today = lastReport.get(Calendar.DAY_OF_YEAR);
        // Subtracting a year keeps the month and day, not the day of the year. If today is March 1
        // of a leap year (day 61), the result is March 1 (day 60). The next line moves it to day
        // 61 of the earlier year.
        lastReport.add(Calendar.YEAR, -1);
        lastReport.set(Calendar.DAY_OF_YEAR, today);
        CalldoradoApplication.getInstance(app).getConfigs().getCommunicationConfig().setLatestDauTimestamp(lastReport.getTimeInMillis());
        // The monthly timestamp is set to now, so that only the year-old daily timestamp is stale.
        CalldoradoApplication.getInstance(app).getConfigs().getCommunicationConfig().setLatestMauTimestamp(System.currentTimeMillis());
        StatsReceiver.broadcastActiveUserPing(app);
        dispatch();
        HostRun.await("the stats request", () -> eventsReceived().contains("ActiveUsers"));
    }
}
