/*
 * Manages location updates through one static broadcast receiver and a GoogleLocationService kept
 * in AppConfig. connect either tears everything down when the location setting is restricted, or
 * registers the receiver once, works out update intervals from the config and starts updates on
 * the service, creating it first if needed. removeLocationServices undoes both parts, while the
 * static getters and checks read the last location held by GoogleLocationService.
 */
package com.calldorado.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

final class LocationController
{
	/**
	 * Prevents registering the receiver twice; set by connect and cleared by unregisterReceiver.
	 */
	private static boolean locationReceiverRegistered = false;
	
	/**
	 * Epoch milliseconds before which received broadcasts are ignored; set to now plus 10000 on
	 * each new registration.
	 */
	private static long receiverExpiry = 0; 
	private static BroadcastReceiver locationReceiver = new BroadcastReceiver()
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			Logger.debug("TNAT_LISTENER_Location", "new Location Received");

			// location broadcasts are ignored for the first 10 seconds after registering
			if(System.currentTimeMillis() <= receiverExpiry)
				return;
			
			try
			{
				// Each accepted broadcast starts a QoS test with the LocationChange trigger;
				// failures are only logged so the receiver stays registered.
				AutomatedCollection.startQosTest(TriggerType.LocationChange, 0);
			}
			
			catch (Exception e)
			{
				Logger.error("TNAT_LISTENER_Location",
						"NEW Location Received Error.", e);
			}
		}

	};

	/**
	 * Creates a GoogleLocationService only when none is stored, so repeated calls reuse the same
	 * instance.
	 */
	static void ensureProvider()
	{
		if (AppConfig.getLocationService() == null)
		{
			GoogleLocationService loc = new GoogleLocationService();
			AppConfig.setLocationService(loc);
		}
	}

	static void connect(boolean inBackground)
	{

		Logger.debug("TNAT_LISTENER_Location", "connect To Location Services ");

		int restrict = AppStateProvider.getLocationSetting();
		if (AppStateProvider.isLocationRestricted(restrict))
		{

			Logger.debug("TNAT_LISTENER_Location",
					"STOPPING LOCATION RECEIVER: BG LOCATION RESTRICTION");

			// A restricted setting restores the stored location and removes the receiver and the
			// service before returning, so no updates start.
			GoogleLocationService.restoreStoredLocation();

			removeLocationServices();

			return;
		}

		if (!inBackground)
		{
			// The unavailable status is reset only on foreground connects.
			if (GoogleLocationService.getLocationStatus() == GoogleLocationService.STATUS_UNAVAILABLE)
			{
				GoogleLocationService.resetLocationStatus();
			}
		}

		if (!locationReceiverRegistered)
		{
			// The 10 second window starts only on a new registration, not on every connect.
			receiverExpiry = System.currentTimeMillis() + 10000;
			IntentFilter ifil = new IntentFilter("tusdk_10");
			LocalBroadcaster.getInstance(AppConfig.getContext()).registerReceiver(locationReceiver,
					ifil);
			locationReceiverRegistered = true;
		}

		// Config values are in seconds and converted to milliseconds, e.g. a locationUpdateTime of
		// 30 gives 30000.
		long activeInterval = AppConfig.getConfig().locationUpdateTime * 1000L;
		long passiveInterval = AppConfig.getConfig().locationPassiveUpdateTime * 1000L;

		if (inBackground)
		{
			// Only on API 23 and above does the background update time replace the active
			// interval; the passive interval is the same in both modes.
			if (Build.VERSION.SDK_INT > 22)
			{
				activeInterval = AppConfig.getConfig().locationBackgroundUpdateTime * 1000L;
			}
		}

		Logger.info("TNAT_LISTENER_Location", "Init GooglePlayServ - BG:" + inBackground + ",A:" + activeInterval + ", P:"
				+ passiveInterval);

		ensureProvider();

		if (AppConfig.getLocationService() != null)
		{
			// The last argument is the background or foreground test time delta, picked by
			// inBackground.
			AppConfig.getLocationService().startLocationUpdates(
					AppConfig.getContext(),
					AppConfig.getConfig().locationUpdateDistance,
					activeInterval,
					passiveInterval,
					LocationPriority.toPriorityMode(AppConfig.getConfig().locationRequestType),
					AppConfig.getConfig().runTestsOnPassiveLocationUpdate,
					inBackground ? AppConfig.getConfig().locationTestTimeDelta : AppConfig.getConfig().foregroundLocationTestTimeDelta);
		}
	}

	static void removeLocationServices()
	{

		Logger.debug("TNAT_LISTENER_Location", "Removing location services");

		unregisterReceiver(); 

		if (AppConfig.getLocationService() != null)
		{
			AppConfig.getLocationService().stopLocationUpdates();
			// Clearing the stored service makes the next ensureProvider call create a fresh one.
			AppConfig.setLocationService((GoogleLocationService) null);
		}
	}

	private static void unregisterReceiver(){
		if (locationReceiverRegistered && locationReceiver != null)
		{
			LocalBroadcaster.getInstance(AppConfig.getContext()).unregisterReceiver(locationReceiver);
			locationReceiverRegistered = false;
		}
	}

	static double getLatitude()
	{
		return GoogleLocationService.getLatitude();
	}

	static double getLongitude()
	{
		return GoogleLocationService.getLongitude();
	}

	static int getAccuracy()
	{
		return GoogleLocationService.getLastLocationAgeSeconds();
	}

	static int getLocationState()
	{
		return GoogleLocationService.getLocationStatus();
	}

	static String getLocationString()
	{
		return "[" + GoogleLocationService.getLatitude() + "," + GoogleLocationService.getLongitude() + "," + GoogleLocationService.getAltitude() + "," + GoogleLocationService.getAccuracy() + "," + GoogleLocationService.getVerticalAccuracy() + "]";
	}

	/**
	 * Each check is skipped when its config value is 0; otherwise a location older than
	 * minimumLocationAge seconds (e.g. age 90 against a limit of 60) fails, as does an accuracy
	 * value above minimumLocationAccuracy or, with the availability flag on, any status other than
	 * STATUS_ACTIVE.
	 */
	static boolean isLocationAllowed()
	{
		if (AppConfig.getConfig().minimumLocationAge != 0)
		{
			if (AppConfig.getConfig().minimumLocationAge < GoogleLocationService.getLastLocationAgeSeconds())
			{
				return false;
			}
		}
		if (AppConfig.getConfig().minimumLocationAccuracy != 0)
		{
			if (AppConfig.getConfig().minimumLocationAccuracy < GoogleLocationService.getAccuracy())
			{
				return false;
			}
		}
		if (AppConfig.getConfig().useLocationAvailabilityFlag)
		{
			if ((GoogleLocationService.getLocationStatus() != GoogleLocationService.STATUS_ACTIVE))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Same three checks as isLocationAllowed, using the HAIL config fields instead.
	 */
	static boolean isLocationAllowedInBackground()
	{
		if (AppConfig.getConfig().minimumHAILLocationAge != 0)
		{
			if (AppConfig.getConfig().minimumHAILLocationAge < GoogleLocationService.getLastLocationAgeSeconds())
			{
				return false;
			}
		}
		if (AppConfig.getConfig().minimumHAILLocationAccuracy != 0)
		{
			if (AppConfig.getConfig().minimumHAILLocationAccuracy < GoogleLocationService.getAccuracy())
			{
				return false;
			}
		}
		if (AppConfig.getConfig().useLocationAvailabilityFlagHAIL)
		{
			if ((GoogleLocationService.getLocationStatus() != GoogleLocationService.STATUS_ACTIVE))
			{
				return false;
			}
		}
		return true;
	}
}
