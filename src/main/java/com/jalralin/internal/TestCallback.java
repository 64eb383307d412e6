package com.jalralin.internal;

/**
 * Told on the main thread when a NetworkTest has started and when it has finished.
 */
interface TestCallback {
    void onTestStarted(NetworkTest test);

    void onTestFinished(NetworkTest test, NetworkTestResult result);
}
