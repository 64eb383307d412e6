package com.calldorado.start;

import app.core.StatsDatabase;

import com.calldorado.Calldorado;
import com.calldorado.configs.Configs;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubs.backend.StubBackend;

/** A host that accepted the SDK's conditions, and what became of a stat. */
final class StartHelp {
    private StartHelp() {
    }

    /** The host accepts the EULA and privacy policy, then starts the SDK; returns once it is initialized. */
    static Configs startAccepted() throws Exception {
        Map<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(RuntimeEnvironment.getApplication(), conditions);
        return HostRun.startSdk();
    }

    /** The stat waits in the SDK's stats database to be sent, or the stats server received it. */
    static boolean statRecorded(StubBackend backend, String event) {
        return StatsDatabase.getInstance(RuntimeEnvironment.getApplication()).getAllEvents().containsEvent(event)
                || backend.statEvents().stream().anyMatch(received -> event.equals(received.get("event")));
    }
}
