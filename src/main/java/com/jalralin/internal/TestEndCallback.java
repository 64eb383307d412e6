package com.jalralin.internal;

/**
 * Tells the test's callback that the test has finished, with its result.
 */
class TestEndCallback implements Runnable {
    private final TestFinisher finisher;

    TestEndCallback(TestFinisher finisher) {
        this.finisher = finisher;
    }

    @Override
    public void run() {
        TestCallback callback = finisher.test.callback;
        if (callback != null) {
            callback.onTestFinished(finisher.test, finisher.test.result);
        }
    }
}
