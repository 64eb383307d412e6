/*
 * Tracks telephony state through one PhoneStateListener registered with the system
 * TelephonyManager. The start method registers it with flags built from the subscription id, API
 * level, SIM count and permission. The callback stores the latest signal strength, service state
 * and display info in its own fields. Getters read those fields back, with fallback values when no
 * listener exists. Service-state and cell-location changes that show a new non-Wi-Fi connection go
 * to ConnectivityReceiver, and mobile service or display changes go to AutomatedCollection. The
 * TelephonyManager, subscriptionId and appContext come from TelephonyStrategy; the manager is
 * fetched lazily and cached until updateSignalListener clears it.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;

@SuppressWarnings("deprecation")
class TelephonyMonitor extends TelephonyStrategy
{
	/**
	 * Null means no listener is registered. stopPhoneStateListener sets it back to null only when
	 * unregistering succeeds.
	 */
	private PhoneStateCallback phoneStateListener = null;
	
	@Override void startPhoneStateListener()
	{
		try
		{
			// An existing listener is reused, so calling start again registers the same object
			// with freshly built flags. listen then replaces its earlier event set.
			if (phoneStateListener == null)
			{
				phoneStateListener = new PhoneStateCallback();
			}

			int flags = UtilityFunctions.buildTelephonyFlags(subscriptionId, Build.VERSION.SDK_INT, PreferenceStore2.hasMultipleSims(appContext), UtilityFunctions.hasPhoneStatePermission(appContext));

			getTelephonyManager().listen(phoneStateListener, flags);
		}
		catch(SecurityException ex)
		{
			SdkRegistry.log(LogLevel.WARNING.highCode, "TUTelephonyManager", "Start PhoneStateListener failed due to permission: " + ex.getMessage(), ex);
		}
		catch(Exception ex)
		{
			SdkRegistry.log(LogLevel.WARNING.highCode, "TUTelephonyManager", "Start PhoneStateListener failed: " + ex.getMessage(), ex);
			stopPhoneStateListener();
		}
	}
	
	@Override void stopPhoneStateListener()
	{
		if (phoneStateListener == null) return;

		try
		{
			getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
		catch(Exception ex)
		{
			SdkRegistry.log(LogLevel.WARNING.highCode, "TUTelephonyManager", "Stop PhoneStateListener failed: " + ex.getMessage(), ex);
		}
	}
	
	@Override boolean isSubscriptionActive(int newSubscriptionId)
	{
		// Returns false with no change when no listener is registered or the id is the same.
		// Otherwise the stored id is updated and true is returned, even if the reflective write
		// below fails.
		if(phoneStateListener == null || subscriptionId == newSubscriptionId) return false;

		try
		{
			// Try to set the new mSubId field in PhoneStateListener class
			Field field = PhoneStateListener.class.getDeclaredField("mSubId");
			field.setAccessible(true);
			field.set(phoneStateListener, newSubscriptionId);
		}
		catch(Exception ex)
		{
			SdkRegistry.log(LogLevel.ERROR.highCode, "TUTelephonyManager", "Setting mSubId in PhoneStateListener failed", ex);
		}

		// Update the stored subscription id
		subscriptionId = newSubscriptionId;

		return true;
	}
	
	@Override void refreshCellInfo()
	{
		// Re-registers when the cached precise-location flag no longer matches the current access
		// check, so the listen flags are rebuilt.
		if(UtilityFunctions.hasPreciseLocationAvailable != UtilityFunctions.hasLocationAccess(appContext, true))
		{
			stopPhoneStateListener();
			startPhoneStateListener();
		}
	}
	
	@Override TelephonyManager getTelephonyManager() throws TelephonyException
	{
		if (telephonyManager == null)
		{
			try
			{
				telephonyManager = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));
			}
			catch (Exception e)
			{
				SdkRegistry.log(LogLevel.ERROR.highCode, "TUTelephonyManager", "Exception while getting telephony service: " + e.getMessage(), e);

				// The check matches the exception's class name as text. Either branch turns the
				// failure into a TelephonyException for callers.
				if(e.getClass().toString().contains("DeadSystemException"))
				{
					throw new TelephonyException("DeadSystemException was thrown by TUTelephonyManager.");
				}
				else
				{
					throw new TelephonyException("An Exception was thrown by TUTelephonyManager. Exception: " + e.getMessage());
				}
			}
		}

		return telephonyManager;
	}
	
	@Override SignalStrength getSignalStrength(long connectionTime)
	{
		if(phoneStateListener == null) return null;

		// A strength received before connectionTime counts as stale. For example, connectionTime
		// 1000 with signalStrengthTime 900 gives null, while equal times return the stored value.
		return connectionTime > phoneStateListener.signalStrengthTime ? null : phoneStateListener.signalStrength;
	}
	
	@Override ServiceState getServiceState()
	{
		return phoneStateListener == null ? null : phoneStateListener.serviceState;
	}
	
	@Override ResultCodes.ModemState getDisplayedNetworkType()
	{
		return phoneStateListener == null ? ResultCodes.ModemState.UNKNOWN : phoneStateListener.networkType;
	}
	
	@Override NetworkTechnology getNetworkTechnology()
	{
		return phoneStateListener == null ? NetworkTechnology.UNKNOWN : phoneStateListener.radioTech;
	}
	
	@Override ServiceStateData getServiceStateData()
	{
		return new ServiceStateData(getServiceState(), getDataState(), getDisplayedNetworkType(), getNetworkTechnology());
	}

	@Override int getCallState()
	{
		try
		{
			return getTelephonyManager().getCallState();
		}
		catch (TelephonyException e)
		{
			// When the telephony service cannot be obtained, the low sentinel stands in for the
			// call state.
			return SdkConfig.getLowSentinel();
		}
	}

	@Override void updateSignalListener()
	{
		// The next getTelephonyManager call fetches the service again. The listener stays
		// registered, but its stored values return to their defaults.
		telephonyManager = null;
		if (phoneStateListener != null) phoneStateListener.reset();
	}

	@Override ResultCodes.DataConnectionState getDataState()
	{
		return phoneStateListener == null ? ResultCodes.DataConnectionState.NOT_PERFORMED : phoneStateListener.dataConnectionState;
	}

	/**
	 * Listens to events from the {@link TelephonyManager} & {@link ServiceState}
	 */
	static final class PhoneStateCallback extends PhoneStateListener
	{
		/**
		 * The application context is read once, when the callback is constructed.
		 */
		private final Context context = AppConfig.getContext();

		/**
		 * While true, onCellLocationChanged skips reporting. It is always cleared after the first
		 * cell-location callback, and by onServiceStateChanged only when precise location is
		 * unavailable.
		 */
		private boolean firstChange = true;
		
		private SignalStrength signalStrength = null;
		/**
		 * Time in milliseconds of the last signal update. It stays 0 until the first update and is
		 * used by getSignalStrength to reject stale values.
		 */
		private long signalStrengthTime = 0;
		private ServiceState serviceState = null;
		private ResultCodes.ModemState networkType = ResultCodes.ModemState.UNKNOWN;
		private NetworkTechnology radioTech = NetworkTechnology.UNKNOWN;
		private ResultCodes.DataConnectionState dataConnectionState = ResultCodes.DataConnectionState.NOT_PERFORMED;
		
		@Override public final void onCellLocationChanged(CellLocation location)
		{
			ConnectivityState newType;

			if(!firstChange)
			{
				newType = ConnectionInformation.getConnectivityState(context);
				// Wi-Fi states are left to other handling, so cell changes while on Wi-Fi are
				// ignored.
				if(UtilityFunctions.isWifiState(newType)) return;

				ConnectionSnapshot currentConnectionInfo = ConnectivityReceiver.createConnectionInfo(context, System.currentTimeMillis(), newType);

				ConnectivityReceiver.handleConnectionState(context, currentConnectionInfo);
			}

			firstChange = false;
		}

		@Override public final void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			signalStrengthTime = System.currentTimeMillis();
			this.signalStrength = signalStrength;
		}

		@Override public final void onServiceStateChanged(ServiceState serviceState)
		{
			ConnectivityState newType;

			this.serviceState = serviceState;

			// Reports only when the current connection type is mobile. The NR state is read from
			// ServiceState only on Android Q and above.
			boolean registered = UtilityFunctions.isMobileState(AppConfig.getConnectionType());

			if (registered && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ResultCodes.DataConnectionState dataConnectionState = ServiceStateSnapshot.readNrStateFromServiceState(serviceState, ResultCodes.DataConnectionState.NOT_PERFORMED, true);

				// This callback has no display info, so the modem state is NOT_PERFORMED and the
				// technology UNKNOWN. The false flag here contrasts with true in
				// onDisplayInfoChanged.
				ServiceStateData serviceStateData = new ServiceStateData(serviceState, dataConnectionState, ResultCodes.ModemState.NOT_PERFORMED, NetworkTechnology.UNKNOWN);

				AutomatedCollection.handleServiceStateChange(serviceStateData, false, AppConfig.getConnectionId());
			}

			newType = ConnectionInformation.getConnectivityState(context);

			// Reports only a connection type that differs from the one AppConfig last recorded.
			if(!firstChange && newType != AppConfig.getConnectionType())
			{
				if(UtilityFunctions.isWifiState(newType)) return;

				ConnectionSnapshot currentConnectionInfo = ConnectivityReceiver.createConnectionInfo(context, System.currentTimeMillis(), newType);

				ConnectivityReceiver.handleConnectionState(context, currentConnectionInfo);
			}
			else if(firstChange && !UtilityFunctions.hasPreciseLocationAvailable)
			{
				firstChange = false;
			}
		}

		@RequiresApi(Build.VERSION_CODES.R)
		@Override public final void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo telephonyDisplayInfo)
		{
			// Both the override type and the base network type from the display info are mapped
			// into SDK enums before the NSA check below.
			this.networkType = ResultCodes.ModemState.fromOverrideNetworkType(telephonyDisplayInfo.getOverrideNetworkType());
			this.radioTech = NetworkTechnology.fromTech(telephonyDisplayInfo.getNetworkType());

			this.dataConnectionState = ResultCodes.DataConnectionState.UNKNOWN; // Set DataConnectionState to UNKNOWN

			if (radioTech == NetworkTechnology.LTE && networkType == ResultCodes.ModemState.NR_NSA) {
				this.dataConnectionState = ResultCodes.DataConnectionState.CONNECTED; // Set DataConnectionState to CONNECTED if LTE with NSA IS connected
			}

			boolean registered = UtilityFunctions.isMobileState(AppConfig.getConnectionType());

			// Unlike onServiceStateChanged, this has no API-level check beyond the RequiresApi
			// marker. It forwards the last stored serviceState, which may still be null.
			if(registered)
			{
				ServiceStateData serviceStateData = new ServiceStateData(serviceState, dataConnectionState, networkType, radioTech);

				AutomatedCollection.handleServiceStateChange(serviceStateData, true, AppConfig.getConnectionId());
			}
		}

		final void reset()
		{
			// Restores the same defaults the fields start with, so getters behave as they did
			// right after construction.
			signalStrength = null;
			signalStrengthTime = 0;
			serviceState = null;
			networkType = ResultCodes.ModemState.UNKNOWN;
			radioTech = NetworkTechnology.UNKNOWN;
			dataConnectionState = ResultCodes.DataConnectionState.NOT_PERFORMED;
		}

	}
}
