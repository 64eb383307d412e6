package com.calldorado.sdk.framework;

/**
 * Posted 30 seconds after the keep-alive job started or restarted collection: by then the job's
 * work is over, so it ends the job. afterRequest tells whether it follows a running-state request.
 */
final class StateCheckRunnable implements Runnable
{
    private final AnaSDKService service;
    private final boolean afterRequest;

    StateCheckRunnable(AnaSDKService service, boolean afterRequest) {
        this.service = service;
        this.afterRequest = afterRequest;
    }

    @Override
    public void run() {
        Logger.debug("TUStateCheck", "Ending job after state check, after request: " + afterRequest);
        service.finishJob();
    }
}
