package com.calldorado.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AnaSDKService job and AutomatedCollection's passive collection into the local database. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MeasurementEnv.resetForCollection(app);
    }

    private static int count(String table) {
        try (Cursor rows = AppConfig.getDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            rows.moveToFirst();
            return rows.getInt(0);
        }
    }

    /**
     * From the licence check's hand-over (setUpNatFoundation) the system's job starts collection;
     * the system's connectivity broadcast then gives a stored Connection record and the Device
     * record (no signed remote configuration stored yet).
     */
    @Test
    public void jobStartsCollectionAndConnectivityChangeIsStored() throws Exception {
        AutomatedCollection.setUpNatFoundation(app, false);
        assertTrue(MonitorState.isInitialized());

        Robolectric.buildService(AnaSDKService.class).create().get().onStartJob(null);
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(MeasurementEnv.pump(() -> !shadowOf(app).getReceiversForIntent(connectivity).isEmpty(), 10));
        assertTrue(MonitorState.isRunning());
        assertEquals("STARTED", PreferenceStorage.getSdkState(app));

        // the system's broadcast for Robolectric's connected mobile network
        app.sendBroadcast(connectivity.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()));
        assertTrue(MeasurementEnv.pump(() -> count("Connection") == 1, 15));
        assertEquals(1, count("Device"));
        assertEquals(1, AppConfig.getConnectionId());
        assertEquals(ConnectivityState.MOBILE, AppConfig.getConnectionType());
    }
}
