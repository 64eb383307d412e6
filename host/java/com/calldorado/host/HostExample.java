package com.calldorado.host;

import com.calldorado.configs.Configs;
import com.calldorado.testing.SdkTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.StubBackend;

/**
 * Runs the host example under Robolectric against the stub backend on this machine, and prints what
 * the SDK did: its init, the config reply it stored and the callbacks the host got.
 * Run: mvn -B -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void startInHost() throws Exception {
        StubBackend backend = SdkTestEnv.startBackend();
        try {
            System.out.println("[example] starting HostActivity against " + backend.url());
            Robolectric.buildActivity(HostActivity.class).setup();
            Configs configs = SdkTestEnv.awaitInit();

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
}
