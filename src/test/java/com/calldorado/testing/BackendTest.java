package com.calldorado.testing;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.StubBackend;

/** A test class whose tests each run against a fresh stub backend ({@link SdkTestEnv#startBackend()}). */
public abstract class BackendTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected StubBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = SdkTestEnv.startBackend();
    }

    @After
    public void stopBackend() throws Exception {
        SdkTestEnv.awaitWorkDone();
        backend.stop();
    }
}
