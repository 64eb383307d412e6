package com.calldorado.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.core.ReportingClient;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.services.CalldoradoJobSchedulerService;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.backend.StubBackend;

/**
 * What a host device gives the SDK under Robolectric: the stub backend on this machine as its
 * server, WorkManager, the Play Store's install referrer, and the system running the SDK's jobs.
 */
public final class SdkTestEnv {
    private static final String PLAY_STORE = "com.android.vending";
    private static final String REFERRER_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    private static final String REFERRER_SERVICE = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";

    private SdkTestEnv() {
    }

    /** Starts the stub backend, points the SDK at it and sets up WorkManager and the referrer. */
    public static StubBackend startBackend() throws Exception {
        forgetEarlierTests();
        StubBackend backend = new StubBackend();
        backend.start();
        CalldoradoApplication.serverUrl = backend.url();
        ReportingClient.reportingUrl = backend.url();
        // the reporting client is built once, at the first report's server: forget an earlier test's
        Field reportingApi = ReportingClient.class.getDeclaredField("api");
        reportingApi.setAccessible(true);
        reportingApi.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // as a host app that also uses JobScheduler must: WorkManager's jobs get ids clear of the SDK's fixed
        // job ids (1, 2, 2000-8000 ...), or a WorkManager job could replace the SDK's pending init job
        Configuration configuration = new Configuration.Builder()
                .setExecutor(Runnable::run)
                .setTaskExecutor(Runnable::run)
                .setJobSchedulerJobIdRange(10_000, 20_000)
                .build();
        // as androidx.work's WorkManagerTestInitHelper does: its database may be used on this thread
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        addPlayStoreReferrer(app, "utm_source=google-play&utm_medium=organic");
        connectNetworks(app);
        // what the host app's merged manifest has from play-services-basement (read by the advertising-id lookup)
        Bundle metaData = new Bundle();
        metaData.putInt("com.google.android.gms.version", GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        return backend;
    }

    /**
     * Connected Wi-Fi and mobile networks named as on a device (Robolectric's default network
     * infos have no type names, which the SDK's network check reads).
     */
    private static void connectNetworks(Application app) throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
        typeName.setAccessible(true);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
            typeName.set(info, type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(connectivity).setNetworkInfo(type, info);
            if (type == ConnectivityManager.TYPE_WIFI) {
                shadowOf(connectivity).setActiveNetworkInfo(info);
            }
        }
    }

    /**
     * Robolectric gives each test a new Application but keeps static fields: this forgets the
     * singletons (a static field of its own class's type) of the SDK and of WorkManager that an
     * earlier test in this JVM built around its own Application.
     */
    public static void forgetEarlierTests() throws Exception {
        ClassLoader loader = SdkTestEnv.class.getClassLoader();
        List<String> names = new ArrayList<>(List.of("androidx.work.impl.WorkManagerImpl"));
        Path classes = Paths.get(loader.getResource("com/calldorado/CalldoradoApplication.class").toURI())
                .getParent().getParent().getParent();
        for (String top : new String[]{"app", "core", "com/calldorado"}) {
            try (Stream<Path> files = Files.walk(classes.resolve(top))) {
                files.map(f -> classes.relativize(f).toString()).filter(f -> f.endsWith(".class"))
                        .forEach(f -> names.add(f.substring(0, f.length() - 6).replace('/', '.')));
            }
        }
        for (String name : names) {
            try {
                Class<?> type = Class.forName(name, false, loader);
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                            && field.getType().isAssignableFrom(type) && field.getType() != Object.class) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (Throwable notLoadable) {
                // a class that can't be loaded here holds nothing to forget
            }
        }
    }

    /** The host accepts the EULA and privacy policy, then starts the SDK; returns once it is initialized. */
    public static Configs startAccepted() throws Exception {
        Map<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(RuntimeEnvironment.getApplication(), conditions);
        return startSdk();
    }

    /** Starts the SDK from a host activity and waits for its init against the stub server. */
    public static Configs startSdk() throws Exception {
        Calldorado.start(Robolectric.buildActivity(Activity.class).setup().get());
        Configs configs = awaitInit();
        assertTrue("SDK not initialized", configs.getClientConfig().isSdkInitialized());
        return configs;
    }

    /** Runs the main looper and the SDK's jobs until the condition holds (20 s at most). */
    public static void await(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runPendingJobs(RuntimeEnvironment.getApplication());
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Runs the main looper and the SDK's jobs until the SDK says it is initialized and its workers
     * have finished with the config reply (60 s at most).
     */
    public static Configs awaitInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Configs configs = CalldoradoApplication.getInstance(app).getConfigs();
        WorkSpecDao work = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao();
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end
                && (!configs.getClientConfig().isSdkInitialized() || !work.getRunningWork().isEmpty())) {
            shadowOf(Looper.getMainLooper()).idle();
            runPendingJobs(app);
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return configs;
    }

    /** Waits (20 s at most) until no SDK worker runs: one still running would build the next test's singletons around this test's Application. */
    public static void awaitWorkDone() throws Exception {
        WorkSpecDao work = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).getWorkDatabase().workSpecDao();
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end && !work.getRunningWork().isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * The Play Store's install-referrer service, which Robolectric does not have: a package
     * com.android.vending that answers the referrer the install came with.
     */
    public static void addPlayStoreReferrer(Application app, String referrer) {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = PLAY_STORE;
        playStore.versionCode = 80837300;
        playStore.applicationInfo = new ApplicationInfo();
        playStore.applicationInfo.packageName = PLAY_STORE;
        shadowOf(app.getPackageManager()).installPackage(playStore);
        ComponentName service = new ComponentName(PLAY_STORE, REFERRER_SERVICE);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(REFERRER_ACTION));
        IGetInstallReferrerService.Stub binder = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle reply = new Bundle();
                reply.putString("install_referrer", referrer);
                return reply;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(REFERRER_ACTION).setComponent(service), service, binder);
    }

    /**
     * Runs the jobs the SDK scheduled, as the system would: Robolectric's JobScheduler only keeps
     * them.
     */
    public static void runPendingJobs(Application app) throws Exception {
        JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (!CalldoradoJobSchedulerService.class.getName().equals(job.getService().getClassName())) {
                continue;
            }
            jobScheduler.cancel(job.getId());
            CalldoradoJobSchedulerService service = Robolectric.buildService(CalldoradoJobSchedulerService.class).create().get();
            service.onStartJob(jobParameters(job.getId()));
        }
    }

    /** JobParameters has no public constructor: the widest hidden one, with the job id. */
    public static JobParameters jobParameters(int jobId) throws Exception {
        Constructor<?> widest = null;
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || constructor.getParameterCount() > widest.getParameterCount()) {
                widest = constructor;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : jobId;
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            }
        }
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }
}
