package com.calldorado.start;

import app.core.StatsDatabase;

import org.robolectric.RuntimeEnvironment;

import stubs.backend.StubBackend;

/** What became of a stat. */
final class StartHelp {
    private StartHelp() {
    }

    /** The stat waits in the SDK's stats database to be sent, or the stats server received it. */
    static boolean statRecorded(StubBackend backend, String event) {
        return StatsDatabase.getInstance(RuntimeEnvironment.getApplication()).getAllEvents().containsEvent(event)
                || backend.statEvents().stream().anyMatch(received -> event.equals(received.get("event")));
    }
}
