package com.jalralin.internal;

/**
 * Tells the starter's callback that its test has started.
 */
class TestStartCallback implements Runnable {
    private final TestStarter starter;

    TestStartCallback(TestStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        if (starter.callback != null) {
            starter.callback.onTestStarted(starter.test);
        }
    }
}
