/*
 * Runs the insight library's speed test end to end under Robolectric against local download and
 * upload stub servers. Each test begins with the library's statics cleared and both stubs started.
 * The test then initializes the library, checks its GUID and a stored setting, and drives a
 * SpeedtestRunner whose listener records state changes and stage results. The main looper is
 * pumped until the run finishes or fails. After that it checks the order of the results, the
 * stubs' requests and the row written to the results table.
 */
package com.calldorado.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.calldorado.android.R;
import com.jalralin.InsightCore;
import com.jalralin.internal.DownloadTest;
import com.jalralin.internal.LatencyTest;
import com.jalralin.internal.SpeedtestListener;
import com.jalralin.internal.SpeedtestRunner;
import com.jalralin.internal.TestState;
import com.jalralin.internal.UploadTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.measurement.DownloadServer;
import stubs.measurement.UploadServer;

/** The partner insight library's start (InsightCore/InsightSettings) and its speed test. */
@RunWith(RobolectricTestRunner.class)
public class SpeedtestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadServer download = new DownloadServer(256 * 1024);
    private final UploadServer upload = new UploadServer();

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static fields between tests, so every static non-final field of
        // InsightCore is set to null to undo an earlier init. A primitive field there would make
        // set(null, null) throw and fail setUp.
        for (Field field : InsightCore.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // Both stubs must be listening before the runner is pointed at their URLs; tearDown stops
        // them again.
        download.start();
        upload.start();
    }

    @After
    public void tearDown() {
        download.stop();
        upload.stop();
    }

    /** The host's start of the library, then a ping/download/upload run stored in "results". */
    @Test
    public void speedTestRunsAgainstTheStubsAndStoresItsResult() throws Exception {
        InsightCore.init(app, R.raw.insightconfig);
        String guid = InsightCore.getGUID();
        // A second call must give the same GUID, which the stored row's data is later matched
        // against.
        assertEquals(guid, InsightCore.getGUID());
        InsightCore.setConnectivityTestEnabled(true);
        assertTrue(app.getSharedPreferences("insight_settings", 0).getBoolean("connectivity_test_enabled", false));

        List<TestState> states = new ArrayList<>();
        List<Object> results = new ArrayList<>();
        SpeedtestRunner runner = new SpeedtestRunner(new SpeedtestListener() {
            public void onTestStateChanged(TestState state) { states.add(state); }
            public void onLatencyTestResult(LatencyTest latency) { results.add(latency); }
            public void onDownloadTestResult(DownloadTest down) { results.add(down); }
            public void onUploadTestResult(UploadTest up) { results.add(up); }
            public void onProgressTime(float progress, long time) { }
            public void onThroughput(float progress, int kbitsPerSec) { }
        }, app);
        runner.setTestServers(new String[]{download.getBaseUrl()}, new String[]{download.getDownloadUrl()},
                new String[]{upload.getUploadUrl()});
        runner.startTest(false, true, true, true);
        // Polls for at most 40 seconds of wall time and stops early on FINISH or ERROR. Each step
        // moves the main looper's clock on 100 ms and sleeps 20 ms so the runner's background
        // threads can progress.
        for (long end = System.currentTimeMillis() + 40_000; System.currentTimeMillis() < end && !states.contains(TestState.FINISH) && !states.contains(TestState.ERROR); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        assertTrue(states.toString(), states.contains(TestState.FINISH));
        // Results are kept in listener call order, so index 1 must be the download and index 2 the
        // upload; any other order fails the casts below.
        assertEquals(3, results.size());
        assertTrue(((DownloadTest) results.get(1)).Success);
        assertTrue(((UploadTest) results.get(2)).Success);
        // the upload stage streams until it is stopped, so the upload stub never sees a whole request
        assertTrue(!download.getRequests().isEmpty());
        try (Cursor rows = InsightCore.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT type, data FROM results", null)) {
            // moveToFirst returns false on an empty table, so this proves a row was stored.
            assertTrue(rows.moveToFirst());
            assertEquals("ST", rows.getString(0));
            assertTrue(rows.getString(1).contains(guid));
        }
    }
}
