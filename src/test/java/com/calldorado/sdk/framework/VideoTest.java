package com.calldorado.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import stubs.measurement.MediaServer;
import stubs.measurement.StubHttpServer;

/** The video test (URL resolver, ExoPlayer) against the stub media server. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MediaServer media = new MediaServer();
    private final SSLSocketFactory defaultSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final ExecutorService tester = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        MeasurementEnv.resetForCollection(app);
        // the page and the resolver are fetched over HTTPS: a key made for this run, trusted by the client
        SSLContext tls = selfSignedContext(app.getCacheDir());
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        media.start(tls);
        MeasurementEnv.setTut(app, new JSONObject().put("tutVideoLinkRetrievalUrl", media.getResolverUrl()));
        // the device's H.264 decoder (Robolectric has none), which passes the samples through
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MediaFormat.MIMETYPE_VIDEO_AVC)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
    }

    @After
    public void tearDown() {
        tester.shutdownNow();
        media.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSockets);
    }

    private static SSLContext selfSignedContext(File dir) throws Exception {
        File store = new File(dir, "media.p12");
        store.delete();
        char[] password = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "media", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    private static int queryInt(String sql) {
        try (Cursor rows = AppConfig.getDatabase().rawQuery(sql, null)) {
            return rows.moveToFirst() ? rows.getInt(0) : -1;
        }
    }

    /** The settings' one video test, as the remote configuration gives it (pattern null: the resolver's own). */
    private static VideoTestConfig configure(int type, String link, String pattern) throws Exception {
        AutomationConfig.setVideoTestsJson(new JSONArray().put(new JSONObject().put("videoTestType", type)
                .put("videoTestLinkV3", link).put("videoTestPattern", pattern)
                .put("videoTestTimeout", 20).put("videoTestSize", 100_000)).toString());
        AppConfig.setConfig(new ConfigurationContainer());
        assertEquals(1, AppConfig.getConfig().videoTests.size());
        return AppConfig.getConfig().videoTests.get(0);
    }

    /** Runs the test as VideoTestTask does past the licence check, on its own thread, while the clock goes on. */
    private VideoMetrics run(VideoTestConfig test) throws Exception {
        Future<VideoMetrics> running = tester.submit(() -> QosTestRunner.runVideoTest(app, test,
                AppConfig.getConfig().videoLinkRetrievalUrl, AppConfig.getDeploymentKey(), false));
        assertTrue(MeasurementEnv.pump(running::isDone, 60));
        return running.get();
    }

    /**
     * From where VideoTestTask's licence check hands over: the DASH page is fetched, the manifest
     * taken from it, its media loaded by ExoPlayer from the media server and played to the end (the
     * filler media gives no frames), and the result stored as a VTableABR row.
     */
    @Test
    public void dashVideoTestFromThePageIsStored() throws Exception {
        assertTrue(MeasurementEnv.connect(app));
        VideoMetrics result = run(configure(6, media.getPageUrl(), null));

        assertEquals("/page.html", media.getRequests().get(0).path);
        assertEquals("/video.mp4", media.getRequests().get(1).path);
        assertEquals(TestStatus.COMPLETED.getCode(), result.getTestStatus());

        result.setStartTimestamp(UtilityFunctions.toUnixSeconds(System.currentTimeMillis()));
        InsertDataHelper.executeDBOperationOnSingleThread(new VideoInsertTask(result));
        assertTrue(MeasurementEnv.pump(() -> queryInt("SELECT COUNT(*) FROM VTableABR") == 1, 10));
        assertEquals(TestStatus.COMPLETED.getCode(), queryInt("SELECT TVA21 FROM VTableABR"));
    }

    /**
     * A page on which the configured pattern finds no manifest goes, zipped and with the deployment
     * key, to the link resolver, whose URL (the page's manifest) is used; a link the resolver can't
     * resolve gives none.
     */
    @Test
    public void pageWithoutManifestIsResolvedRemotely() throws Exception {
        MediaUrlResolver resolver = new DashVideoResolver(configure(6, media.getPageUrl(), "\"hls_manifest\":\"([^\"]+)\""));

        assertEquals(media.getManifestUrl(), resolver.resolveUrl(app, AppConfig.getConfig().videoLinkRetrievalUrl, "key-1"));
        StubHttpServer.Request upload = media.getRequests().get(1);
        assertEquals("/v1/6/", upload.path);
        assertTrue(upload.query.startsWith("os=android&"));
        assertTrue(upload.bodyText().contains("name=\"payload\""));
        assertTrue(upload.bodyText().contains("name=\"deployment\"\r\n\r\nkey-1\r\n"));
        assertNull(new DashVideoResolver(configure(6, "htp:/not a url", null))
                .resolveUrl(app, AppConfig.getConfig().videoLinkRetrievalUrl, "key-1"));
    }
}
