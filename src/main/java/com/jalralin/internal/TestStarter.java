/*
 * Carries a test's start arguments into a Runnable that logs the start event, prepares the test,
 * starts it with those arguments and then posts a start callback to the test's handler.
 */
package com.jalralin.internal;

class TestStarter implements Runnable {
    final String target;
    final int primaryValue;
    final int secondaryValue;
    final ServerInfo server;
    final long duration;
    final TestCallback callback;
    final TestRequest request;
    final NetworkTest test;

    TestStarter(NetworkTest networkTest, String target, int primaryValue, int secondaryValue, ServerInfo serverInfo, long duration, TestCallback testCallback, TestRequest testRequest) {
        this.test = networkTest;
        this.target = target;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.server = serverInfo;
        this.duration = duration;
        this.callback = testCallback;
        this.request = testRequest;
    }

    @Override
    public void run() {
        StageTask.logEvent(this.test, TestType.YT);
        // prepare runs before startTest so that the test is set up before it begins, and the start
        // callback is posted only after startTest returns.
        this.test.prepare();
        this.test.startTest(this.target, this.primaryValue, this.secondaryValue, this.server, this.duration, this.callback, this.request);
        this.test.handler.post(new TestStartCallback(this));
    }
}
