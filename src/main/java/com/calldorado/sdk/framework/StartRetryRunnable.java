/*
 * Retries the SDK start that onStartJob posts when the SDK was not initialized: if
 * SdkRunningTracker allows the check it starts with the last stored deployment key, otherwise, or
 * on any exception, it records NOT_STARTED and finishes the job.
 */
package com.calldorado.sdk.framework;

import android.util.Log;

final class StartRetryRunnable implements Runnable {
	
	private AnaSDKService service = null;
	
	StartRetryRunnable(AnaSDKService service) {

		this.service = service;
	}

	@Override
	public final void run() {
		
		try {
			if (SdkRunningTracker.isCheckAllowed()) {

				AutomatedCollection.startWithDeploymentKey(PreferenceStore2.getLastKnownDkKey(service.getApplicationContext()), service.getApplication(), true, true);
			} else {

				Log.w("AnaSDKService", "SDK start aborted #E4");
				PreferenceStorage.setSdkState(service.getApplicationContext(), "NOT_STARTED");
				SdkRunningTracker.cancelRunningJob(service.getApplicationContext());

				service.finishJob();
			}
			
			// Reached only when nothing threw; it reverses the false that onStartJob set before
			// posting this retry.
			SdkRunningTracker.setInitTimeoutPassed(true);
			
		} catch (Exception e) {

			service.finishJob();
			Log.e("AnaSDKService", "SDK start aborted #E5");
			PreferenceStorage.setSdkState(service.getApplicationContext(), "NOT_STARTED");
		} 
	}
}
