package com.calldorado.sdk.framework;

import android.content.Context;

import java.io.Serializable;

/**
 * One deployment-key check or registration: what was asked, where it came from, and whether it
 * succeeded. It travels in the local result broadcasts ("tusdk_13", "tusdk_15"); the context is
 * not serialised.
 */
final class StartRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final transient Context context;
    private String deploymentKey;
    private final String registrationKey;
    private final boolean shouldBroadcast;
    private final String referrer;
    private final boolean fromInit;
    private final boolean fromService;
    private boolean success;

    StartRequest(Context context, String deploymentKey, String registrationKey, boolean shouldBroadcast,
                 String referrer, boolean fromInit, boolean fromService) {
        this.context = context;
        this.deploymentKey = deploymentKey;
        this.registrationKey = registrationKey;
        this.shouldBroadcast = shouldBroadcast;
        this.referrer = referrer;
        this.fromInit = fromInit;
        this.fromService = fromService;
    }

    /**
     * The sender's context, or the SDK's one once the request has been through a broadcast.
     */
    Context getContext() {
        return context != null ? context : AppConfig.getContext();
    }

    String getDeploymentKey() {
        return deploymentKey;
    }

    void setDeploymentKey(String key) {
        deploymentKey = key;
    }

    String getRegistrationKey() {
        return registrationKey;
    }

    String getReferrer() {
        return referrer;
    }

    boolean shouldBroadcast() {
        return shouldBroadcast;
    }

    boolean isFromInit() {
        return fromInit;
    }

    boolean isFromService() {
        return fromService;
    }

    boolean isSuccessful() {
        return success;
    }

    void setSuccess(boolean successful) {
        success = successful;
    }
}
