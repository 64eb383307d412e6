package com.calldorado.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.core.ReportingClient;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.services.CalldoradoJobSchedulerService;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

import stubs.backend.StubBackend;

/**
 * Runs the host example under Robolectric against the stub backend on this machine, and prints what
 * the SDK did: its init, the config reply it stored and the callbacks the host got.
 * Run: mvn -B -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static final String PLAY_STORE = "com.android.vending";
    private static final String REFERRER_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    private static final String REFERRER_SERVICE = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";

    @Test
    public void startInHost() throws Exception {
        StubBackend backend = new StubBackend();
        backend.start();
        try {
            CalldoradoApplication.serverUrl = backend.url();
            ReportingClient.reportingUrl = backend.url();
            Application app = RuntimeEnvironment.getApplication();
            WorkManager.initialize(app, new Configuration.Builder()
                    .setExecutor(Runnable::run)
                    .setTaskExecutor(Runnable::run)
                    .build());
            addPlayStoreReferrer(app, "utm_source=google-play&utm_medium=organic");

            System.out.println("[example] starting HostActivity against " + backend.url());
            Robolectric.buildActivity(HostActivity.class).setup();

            Configs configs = CalldoradoApplication.getInstance(app).getConfigs();
            long end = System.currentTimeMillis() + 60_000;
            while (System.currentTimeMillis() < end && !configs.getClientConfig().isSdkInitialized()) {
                shadowOf(Looper.getMainLooper()).idle();
                runPendingJobs(app);
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("[example] commands the server got: " + backend.commands().size());
            System.out.println("[example] client ids the server assigned: " + backend.clientIds());
            System.out.println("[example] handshake done: " + configs.getClientConfig().isSrvHandshakeEnabled()
                    + ", SDK initialized: " + configs.getClientConfig().isSdkInitialized());
            System.out.println("[example] stored client id: " + configs.getClientConfig().getGuid());
            System.out.println("[example] stored settings: " + configs.getHostAppConfig().getSettings());
            System.out.println("[example] stats events the server got: " + backend.statEvents().size());
        } finally {
            backend.stop();
        }
    }

    /**
     * The Play Store's install-referrer service, which Robolectric does not have: a package
     * com.android.vending that answers the referrer the install came with.
     */
    private static void addPlayStoreReferrer(Application app, String referrer) {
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
    private static void runPendingJobs(Application app) throws Exception {
        JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (!CalldoradoJobSchedulerService.class.getName().equals(job.getService().getClassName())) {
                continue;
            }
            jobScheduler.cancel(job.getId());
            System.out.println("[example] running job " + job.getId());
            CalldoradoJobSchedulerService service = Robolectric.buildService(CalldoradoJobSchedulerService.class).create().get();
            service.onStartJob(jobParameters(job.getId()));
        }
    }

    /** JobParameters has no public constructor: the widest hidden one, with the job id. */
    private static JobParameters jobParameters(int jobId) throws Exception {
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
