package com.calldorado.sdk.framework;

import android.content.Context;

/**
 * Retries a deployment-key check that the server could not answer, after growing delays; the
 * number of attempts made is kept in the preferences until the check resolves.
 */
final class DkRetryManager
{
    private static final String RETRY_ATTEMPTS_KEY = "DKCheckRetryAttempts";
    private static final long[] retryDelays = {60000L, 300000L, 900000L};

    private DkRetryManager() {
    }

    static long[] getRetryDelays() {
        return retryDelays;
    }

    static int getRetryAttempts(Context context) {
        try {
            return Integer.parseInt(PreferenceStore2.getString3(context, RETRY_ATTEMPTS_KEY));
        } catch (Exception e) {
            return 0;
        }
    }

    static void resetRetryAttempts(Context context) {
        PreferenceStore2.putString(context, RETRY_ATTEMPTS_KEY, "0");
    }

    /**
     * Counts one more attempt and checks the key of the request again after the next delay.
     */
    static void scheduleDkCheck(final StartRequest request) {
        final Context context = request.getContext();
        int attempts = getRetryAttempts(context);
        if (attempts >= retryDelays.length) {
            return;
        }
        PreferenceStore2.putString(context, RETRY_ATTEMPTS_KEY, String.valueOf(attempts + 1));
        SdkHandler.postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                DeploymentKeyRegistration.startRegistrationTask(context, request.getDeploymentKey(),
                        request.shouldBroadcast(), request.isFromInit(), request.isFromService());
            }
        }, retryDelays[attempts]);
    }
}
