/*
 * Applies an enabled or disabled setting broadcast to AnaSDKService, then unregisters itself in
 * the finally block, so it handles one broadcast per registration. From API 26 an enable triggers
 * a start and a delayed state check, and a disable cancels the running job; below API 26 a disable
 * stops the service and an enable restarts the SDK only if it is initialized.
 */
package com.calldorado.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

final class SettingsBroadcastReceiver extends BroadcastReceiver {


	private AnaSDKService service = null;
	
	SettingsBroadcastReceiver(AnaSDKService service) {
		
		super();
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		
		try {
			// A missing extra reads as false, so an intent without it is treated as a disable.
			final boolean isEnabledSetting = intent.getBooleanExtra(SdkConfig.getNatKey7(), false);	

			if (Build.VERSION.SDK_INT >= 26) {

				if (isEnabledSetting) {
					service.jobState = AnaSDKService.JOB_STATE_INIT;

					AutomatedCollection.startSdk(true);

					if (service.jobState == AnaSDKService.JOB_STATE_NONE) {

						service.finishJob();
					}
					else {

						// check if SDK is running OK after some time
						long delay = 30000;
						SdkHandler.postTaskDelayed(new StateCheckRunnable(service, false), delay);
					}
				} else {

					SdkRunningTracker.cancelRunningJob(context);
				}
				
			} else { // Before API 26: handle the setting in this service

				if (! isEnabledSetting) {

					service.stopped = true;
					service.stopSelf(); // Stop SDK NOW!
				} else {
					if (MonitorState.isInitialized()) {
						if (MonitorState.isRunning()) {

							AutomatedCollection.stopNat(true, false, false, false);
						}

						AutomatedCollection.ensureInitialized();
						AutomatedCollection.startSdk(true);
					}
				}
			}
		} catch (Exception e) {
			Log.e("SettingsBroadcastReceiver", "Failed to apply enabled setting", e);
		} finally {
			service.unregisterSettingsReceiver(service.getApplicationContext());
		}
	}
}
