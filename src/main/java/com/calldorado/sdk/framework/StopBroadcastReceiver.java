/*
 * Stops AnaSDKService when the stop broadcast arrives: it unregisters itself first, then sets the
 * stopped flag so onDestroy skips its passive-test stop, then calls stopSelf; any error is only
 * logged.
 */
package com.calldorado.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class StopBroadcastReceiver extends BroadcastReceiver {

	private AnaSDKService service = null;
	
	StopBroadcastReceiver(AnaSDKService service) {
		
		super();
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		try {
			service.unregisterStopReceiver(context);
			service.stopped = true;
			service.stopSelf();
		}
		catch (Exception e) {
			Log.e("AnaSDKService", "Failed to STOP.");
		}
	}
}
