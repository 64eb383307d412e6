/*
 * Timer tick that decides which measurement to request, using counters and intervals kept as
 * static fields of AutomatedCollection and shared across runs. Each run first wraps any counter
 * that has reached Integer.MAX_VALUE - 1 back to zero. It then fires at most one of the
 * throughput, server-response or passive tests, checked in that order, and separately may fire a
 * video test. A test fires when its counter is a multiple of its interval, after which the counter
 * is set to the interval. Every counter then advances by one.
 */
package com.calldorado.sdk.framework;

import java.util.TimerTask;

/*package*/ final class DataCollectionTask extends TimerTask {
    /**
     * Fixed at construction; a disabled test never fires, but its counter still advances on every
     * run.
     */
    private boolean throughputEnabled;
    private boolean serverResponseEnabled;
    private boolean passiveEnabled;
    private boolean videoEnabled;

    /*package*/ DataCollectionTask(boolean throughputEnabled, boolean serverResponseEnabled, boolean passiveEnabled, boolean videoEnabled) {
        this.throughputEnabled = throughputEnabled;
        this.serverResponseEnabled = serverResponseEnabled;
        this.passiveEnabled = passiveEnabled;
        this.videoEnabled = videoEnabled;
    }

    @Override
    public final void run() {

        try {
            // Resetting to zero keeps the following += 1 from overflowing. Because 0 is a multiple
            // of any interval, a wrapped counter fires its test on that same run if it is enabled
            // and not pre-empted.
            if (AutomatedCollection.qosCountdownThroughput == (Integer.MAX_VALUE - 1)) {
                AutomatedCollection.qosCountdownThroughput = 0;
            }

            if (AutomatedCollection.qosCountdownServerResponse == (Integer.MAX_VALUE - 1)) {
                AutomatedCollection.qosCountdownServerResponse = 0;
            }

            if (AutomatedCollection.qosCountdownVideo == (Integer.MAX_VALUE - 1)) {
                AutomatedCollection.qosCountdownVideo = 0;
            }

            if (AutomatedCollection.qosCountdownPassive == (Integer.MAX_VALUE - 1)) {
                AutomatedCollection.qosCountdownPassive = 0;
            }

            // The else-if chain means a throughput hit on this run suppresses the server-response
            // and passive checks, and those counters move past their multiple. Example with
            // interval 5: fire, counter set to 5 and then incremented to 6; the next fire comes at
            // 10, five runs later.
            if(throughputEnabled && AutomatedCollection.qosCountdownThroughput % AutomatedCollection.qosIntervalThroughput == 0) {
                // A new randomized interval is drawn on each fire, and the counter is set to it.
                // The next fire comes at twice the new value, one new interval later.
                AutomatedCollection.qosIntervalThroughput = UtilityFunctions.randomizeFrequency(AppConfig.getConfig().throughputTestFrequency, AppConfig.getConfig().throughputTestRandomizationFactor);
                AutomatedCollection.qosCountdownThroughput = AutomatedCollection.qosIntervalThroughput;
                AutomatedCollection.requestTest(true, false, 0, TriggerType.OnThroughputTimer);
            }
            else if(serverResponseEnabled && AutomatedCollection.qosCountdownServerResponse % AutomatedCollection.qosIntervalServerResponse == 0) {
                AutomatedCollection.qosIntervalServerResponse = UtilityFunctions.randomizeFrequency(AppConfig.getConfig().serverResponseTestFrequency, AppConfig.getConfig().serverResponseTestRandomizationFactor);
                AutomatedCollection.qosCountdownServerResponse = AutomatedCollection.qosIntervalServerResponse;
                AutomatedCollection.requestTest(false, false, 0, TriggerType.OnServerResponseTimer);
            }else if(passiveEnabled && AutomatedCollection.qosCountdownPassive % AutomatedCollection.qosIntervalPassive == 0) {
                AutomatedCollection.qosIntervalPassive = UtilityFunctions.randomizeFrequency(AppConfig.getConfig().periodicPassiveTestFrequency, AppConfig.getConfig().periodicPassiveTestRandomizationFactor);
                AutomatedCollection.qosCountdownPassive = AutomatedCollection.qosIntervalPassive;
                AutomatedCollection.requestTest(false, false, 0, TriggerType.OnPassiveTimer);
            }

            // Video is checked outside the chain, so it can fire on the same run as another test.
            // Its interval is reused, not redrawn.
            if(videoEnabled && AutomatedCollection.qosCountdownVideo % AutomatedCollection.qosIntervalVideo == 0) {
                AutomatedCollection.qosCountdownVideo = AutomatedCollection.qosIntervalVideo;
                AutomatedCollection.requestTest(false, true, 0, TriggerType.VideoStart);
            }

            // The increments run after the checks, so a counter is tested at its current value
            // before it moves.
            AutomatedCollection.qosCountdownThroughput += 1;
            AutomatedCollection.qosCountdownServerResponse += 1;
            AutomatedCollection.qosCountdownVideo += 1;
            AutomatedCollection.qosCountdownPassive += 1;

        } catch (Exception ex) {
            // Any exception skips the remaining increments for this run and is logged. Because it
            // is not rethrown, it cannot terminate the Timer's thread.
            Logger.logError("AutomatedCollection", "Error inside data collection loop", ex);
        }
    }
}
