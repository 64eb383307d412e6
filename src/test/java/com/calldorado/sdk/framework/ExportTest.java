package com.calldorado.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.measurement.ConfigLookupServer;
import stubs.measurement.StubHttpServer;
import stubs.measurement.UploadServer;

/** The database export and upload, the signed remote configuration download, the kill switch. */
@RunWith(RobolectricTestRunner.class)
// the remote configuration test runs last: the collection it starts goes on in the background after it ends
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UploadServer upload = new UploadServer();

    @Before
    public void setUp() throws Exception {
        MeasurementEnv.resetForCollection(app);
        upload.start();
        MeasurementEnv.setTut(app, new JSONObject().put("tutExportLogServerUrl", upload.getUploadUrl()));
    }

    @After
    public void tearDown() {
        upload.stop();
    }

    private static int count(SQLiteDatabase database, String table) {
        try (Cursor rows = database.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            rows.moveToFirst();
            return rows.getInt(0);
        }
    }

    private static int countIn(File file) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return count(database, "QoS");
        } finally {
            database.close();
        }
    }

    /** The database file inside the zip the export server received. */
    private File receivedDatabase(StubHttpServer.Request request) throws Exception {
        byte[] body = request.body;
        int start = 0;
        while (!(body[start] == 'P' && body[start + 1] == 'K' && body[start + 2] == 3 && body[start + 3] == 4)) {
            start++;
        }
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, start, body.length - start))) {
            ZipEntry entry = zip.getNextEntry();
            assertTrue(entry.getName(), entry.getName().startsWith("TNData_"));
            File file = new File(app.getCacheDir(), "received.sqlite");
            Files.write(file.toPath(), zip.readAllBytes());
            return file;
        }
    }

    /** Stores a measurement (every column is NOT NULL) through the collection's database. */
    private static void storeMeasurement() {
        ContentValues row = new ContentValues();
        try (Cursor columns = AppConfig.getDatabase().rawQuery("PRAGMA table_info(QoS)", null)) {
            while (columns.moveToNext()) {
                if (columns.getInt(5) == 0) {
                    row.put(columns.getString(1), 1);
                }
            }
        }
        AppConfig.getDatabase().insertOrThrow("QoS", null, row);
    }

    /**
     * A stored measurement is exported: refused while exports over mobile data are off, then
     * uploaded as the zipped database, and the local database is emptied for the next period,
     * which stores and exports the next measurement.
     */
    @Test
    public void exportUploadsTheStoredRowsAndEmptiesTheDatabase() throws Exception {
        AutomatedCollection.setUpNatFoundation(app, false);
        AppConfig.setConfig(new ConfigurationContainer());
        storeMeasurement();

        // Robolectric's network is mobile data, where the default configuration does not export
        assertFalse(AutomatedCollection.exportDb(false, false, false));
        assertTrue(upload.getRequests().isEmpty());

        AutomationConfig.setExportingOnCellular(true);
        AppConfig.setConfig(new ConfigurationContainer());
        AtomicInteger exportsEnded = new AtomicInteger();
        LocalBroadcaster.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                exportsEnded.incrementAndGet();
            }
        }, new IntentFilter("tusdk_6"));
        assertTrue(AutomatedCollection.exportDb(false, false, false));
        assertTrue(MeasurementEnv.pump(() -> exportsEnded.get() == 1, 300));

        StubHttpServer.Request request = upload.getRequests().get(0);
        assertEquals(UploadServer.UPLOAD_PATH, request.path);
        assertTrue(request.header("Content-Type"), request.header("Content-Type").startsWith("multipart/form-data"));
        assertEquals(1, countIn(receivedDatabase(request)));
        // the local database is emptied, and open again, for the next period
        assertTrue(AppConfig.isDatabaseOpen());
        assertEquals(0, countIn(app.getDatabasePath("TNData")));

        storeMeasurement();
        AppConfig.setConfig(new ConfigurationContainer());
        assertTrue(AutomatedCollection.exportDb(false, false, false));
        assertTrue(MeasurementEnv.pump(() -> upload.getRequests().size() == 2, 300));
        assertEquals(1, countIn(receivedDatabase(upload.getRequests().get(1))));
    }

    /**
     * At the start the SDK downloads its remote configuration; the stub can't sign it, so the
     * signature check refuses it (a signature failure is reported), the stored configuration
     * stays as it was and collection starts with it.
     */
    @Test
    public void unsignedRemoteConfigIsRefusedAndTheOldOneKept() throws Exception {
        String tutBefore = new PreferenceStore(app).get("tut");
        long expiry = System.currentTimeMillis() / 1000 + 3600;
        ConfigLookupServer lookup = new ConfigLookupServer(new JSONObject().put("tut",
                new JSONObject().put("tutExportLogServerUrl", "http://changed.example/upload")).toString(),
                String.valueOf(expiry));
        lookup.start();
        try {
            SdkConfig.configLookupUrl = lookup.getLookupUrl();
            PreferenceStore2.setDeploymentKey(app, "YOUR_TUTELA_DEPLOYMENT_KEY");
            AppConfig.setConfig(new ConfigurationContainer());
            AtomicBoolean signatureFailure = new AtomicBoolean();
            LocalBroadcaster.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    signatureFailure.set(intent.getBooleanExtra("SIGNATURE_FAILURE", false));
                }
            }, new IntentFilter("TU: Configuration_Refreshed"));

            AutomatedCollection.setUpNatFoundation(app, true);
            // refused, the SDK goes on with the configuration it has
            assertTrue(MeasurementEnv.pump(MonitorState::isRunning, 100));
            AutomatedCollection.stopNat(false, true, false, false);

            assertEquals(ConfigLookupServer.LOOKUP_PATH, lookup.getRequests().get(0).path);
            assertTrue(lookup.getRequests().get(0).query.startsWith("token=YOUR_TUTELA_DEPLOYMENT_KEY&"));
            assertEquals(tutBefore, new PreferenceStore(app).get("tut"));
            assertNull(PreferenceStore2.getString3(app, "LastSuccessfulDSCSignature"));
            assertTrue(signatureFailure.get());
        } finally {
            lookup.stop();
        }
    }

    /** With the remote kill switch on, the system's job does not start collection. */
    @Test
    public void killSwitchKeepsCollectionStopped() throws Exception {
        AutomatedCollection.setUpNatFoundation(app, false);
        PreferenceStorage.setKillSwitchActivated(app, true);

        Robolectric.buildService(AnaSDKService.class).create().get().onStartJob(null);
        MeasurementEnv.pump(() -> false, 2);

        assertFalse(MonitorState.isRunning());
        assertEquals("STOP", PreferenceStorage.getSdkState(app));
    }
}
