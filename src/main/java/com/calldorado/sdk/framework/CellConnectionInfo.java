/*
 * Captures a one-time snapshot of the mobile cell connection when constructed and exposes it
 * through package-private getters. The constructor first gives every field a default, then gets
 * the telephony manager and picks the network type by SIM setup and API level. It then resolves
 * MCC/MNC and a CellTower through ConnectionInformation and copies the tower's values into the
 * fields. If the telephony manager is unavailable or any step throws, the fields keep the defaults
 * or the values already written, so callers get the defaults or a partly filled object.
 */
package com.calldorado.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;

final class CellConnectionInfo extends ConnectivityStateInfo
{
	/**
	 * Numeric network type; starts as the UNKNOWN technology number and is replaced by the
	 * adjustTechnology result once a cell tower is read.
	 */
	private int networkTypeCode;
	private String networkOperator;
	private long cellId;
	private int lac;
	private String mcc;
	private String mnc;
	private int signalLevel;
	private int psc;
	private int bsic;
	private int arfcn;
	private int pci;
	private int ecgi;

	/**
	 * Technology class reported by the cell tower; getTechnologyCode returns its code, separately
	 * from the adjusted networkTypeCode.
	 */
	private ResultCodes.CellType technology;

	private String simOperator;
	private String simOperatorName;
	private String deviceId;
	private String subscriberId;
	private String countryCode;

	/**
	 * Result of the mobile-data-allowed check; permissionDetail is only filled in when this equals
	 * the NOT_ALLOWED value.
	 */
	private int permissionStatus;
	private String permissionDetail;
	private int dataState;
	private int roamingState; 
	private int dataEnabled;

	@SuppressLint("MissingPermission")
	CellConnectionInfo(final Context cont, long scts, ConnectivityState connectionType)
	{
		super(scts, connectionType, false);
		// Defaults are assigned up front so every getter has a value even when the constructor
		// returns early below.
		networkOperator = SdkConfig.getMidSentinelString();
		SdkConfig.getMidSentinel();
		cellId = -16384L; 
		lac = SdkConfig.getMidSentinel(); 
		mcc = SdkConfig.getMidSentinelString();
		mnc = SdkConfig.getMidSentinelString();
		signalLevel = SdkConfig.getMidSentinel(); 
		networkTypeCode = NetworkTechnology.UNKNOWN.getRepNumber();
		psc = SdkConfig.getMidSentinel();
		bsic = SdkConfig.getMidSentinel(); 
		arfcn = SdkConfig.getMidSentinel();
		pci = SdkConfig.getMidSentinel();
		ecgi = SdkConfig.getMidSentinel();

		technology = ResultCodes.CellType.UNKNOWN;

		simOperator = SdkConfig.getMidSentinelString();
		simOperatorName = SdkConfig.getMidSentinelString();
		deviceId = SdkConfig.getEmptyArrayString();
		subscriberId = SdkConfig.getEmptyArrayString();
		countryCode = SdkConfig.getEmptyArrayString();
		permissionStatus = ResultCodes.DataAllowedResult.NOT_PERFORMED.getValue();
		permissionDetail = SdkConfig.getEmptyArrayString();
		dataState = ResultCodes.ConnectionStatus.NOT_PERFORMED.getValue();

		roamingState = ResultCodes.NrBearerResult.NOT_PERFORMED.getValue();
		dataEnabled = ResultCodes.PreferredNetworkModeResult.NOT_PERFORMED.getValue();

		// A TelephonyException or a null manager ends construction here, leaving only the
		// defaults.
		TelephonyManager telephonyManager;
		try {
			TelephonyStrategy myTelephonyStrategy = TelephonyStrategy.getInstance();
			telephonyManager = myTelephonyStrategy.getTelephonyManager();
		}
		catch (TelephonyException e) {
			return;
		}
		if (telephonyManager == null)
		{
			return;
		}
		try
		{
			boolean needCelldata = true;
			// Location access gates both the cell-info list and the service state; without it
			// getCellTower receives null for both and a false flag.
			boolean mayAccessLocation = UtilityFunctions.hasLocationAccess(cont, needCelldata);

			// More than one phone slot means the current SIM has to be passed explicitly to the
			// calls below.
			boolean multiSimSupported = PreferenceStore2.getPhoneCount(cont) > 1;

			int networkTypeFinal;

			// Single-SIM devices and API 24 (Android N) and above ask ConnectionInformation
			// directly; older multi-SIM devices derive the type from the active network or the
			// selected SIM.
			if(!multiSimSupported || android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				networkTypeFinal = ConnectionInformation.getNetworkTypeForData(cont, telephonyManager);
				networkOperator = ConnectionInformation.getNetworkOperatorName(telephonyManager);
			} 
			else 
			{
				SimConfig simConfig = PreferenceStore2.getCurrentSim(cont);
				networkOperator = ConnectionInformation.getOperatorName(cont, telephonyManager, simConfig);
				ConnectivityManager cm = (ConnectivityManager)cont.getSystemService(Context.CONNECTIVITY_SERVICE);

				// Returning here skips the tower read, so only networkOperator differs from the
				// defaults.
				if (cm == null) return;

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

				int networkType = 0;
				// The subtype is only used when the active network is mobile; a 0 result, for
				// example on Wi-Fi or with no active network, falls back to the SIM's own network
				// type.
				if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					networkType = activeNetwork.getSubtype();
				}
				if (networkType == 0)
				{
					networkType = ConnectionInformation.getNetworkTypeForSim(telephonyManager, simConfig);
				}

				networkTypeFinal = networkType;										
			}
			// Elements [0] and [1] of the returned array are passed to getCellTower as the MCC and
			// MNC.
			String[] mccMncPairs = ConnectionInformation.getNetworkMccMnc(telephonyManager, mayAccessLocation, NetworkTechnology.fromTech(networkTypeFinal), multiSimSupported, multiSimSupported ? PreferenceStore2.getCurrentSim(cont) : null);
			List cellInfos = null;
			ServiceStateSnapshot serviceStateObject = null;

			if (mayAccessLocation)
			{
				cellInfos = ConnectionInformation.getAllCellInfos(cont, telephonyManager);
				serviceStateObject = ConnectionInformation.getServiceState(cont);
			}
			// Single-SIM devices pass slot index 0 and a phone count of 1; multi-SIM devices pass
			// the current SIM's slot and the real count.
			final CellTower cell = ConnectionInformation.getCellTower(cellInfos, telephonyManager, serviceStateObject, mayAccessLocation, mccMncPairs[0], mccMncPairs[1], NetworkTechnology.fromTech(networkTypeFinal), multiSimSupported ? PreferenceStore2.getCurrentSim(cont).getSlotIndex() : 0, multiSimSupported ? PreferenceStore2.getPhoneCount(cont) : 1);

			cellId = cell.getCid();
			lac = cell.getLac();
			signalLevel = cell.getSignalLevel();
			ecgi =  cell.getRfcn();  
			pci = cell.getPci();
			psc = cell.getRssi();
			arfcn = cell.getEarfcn();
			bsic = cell.getBandwidth();
			mcc = cell.getMccString();
			mnc = cell.getMncString();
			technology = cell.getTechnologyClass();
			simOperator = cell.getMcc();
			simOperatorName = cell.getMnc();
			deviceId = cell.getCellBands();
			subscriberId = cell.getPlmnList();
			countryCode = ConnectionInformation.getEquivalentHomePlmns(cont);
			// The final network type number is adjusted against the technology class the tower
			// reported.
			networkTypeCode = ConnectionInformation.adjustTechnology(technology, NetworkTechnology.fromTech(networkTypeFinal).getRepNumber());

			permissionStatus = ConnectionInformation.getMobileDataAllowed(cont, telephonyManager);
			// Extra reasons are fetched only when data is not allowed; otherwise permissionDetail
			// keeps its default.
			if (permissionStatus == ResultCodes.DataAllowedResult.NOT_ALLOWED.getValue())
			{
				permissionDetail = ConnectionInformation.getMobileDataEnabledReasons(cont, telephonyManager);
			}
			dataState = cell.getConnectionStatus();
			dataEnabled = ConnectionInformation.getPreferredNetworkType(cont);
			roamingState = cell.getNrBearer();  


		} catch (Exception e)
		{
			// Any failure is only logged at warning level; fields assigned before the failing call
			// keep their new values, so the object can be partly filled.
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnection_Cell_Info", "Could not retrieve cell info when creating TUCell_Connection_Info object", e);
		}
	}

	final int getNetworkTypeCode()
	{
		return this.networkTypeCode;
	}

	final String getNetworkOperator()
	{
		return this.networkOperator;
	}

	final long getCellId()
	{
		return this.cellId;
	}

	final int getLac()
	{
		return this.lac;
	}

	final String getMcc()
	{
		return this.mcc;
	}

	final String getMnc()
	{
		return this.mnc;
	}

	final int getSignalLevel()
	{
		return this.signalLevel;
	}

	final int getPsc()
	{
		return this.psc;
	}

	final int getBsic()
	{
		return this.bsic;
	}

	final int getArfcn()
	{
		return this.arfcn;
	}

	final int getPci()
	{
		return pci;
	}

	final int getEcgi()
	{
		return ecgi;
	}

	/**
	 * Returns the code of the UNKNOWN class unless a tower read replaced the technology.
	 */
	final int getTechnologyCode()
	{
		return this.technology.getCode();
	}

	final String getSimOperator()
	{
		return this.simOperator;
	}

	final String getSimOperatorName()
	{
		return this.simOperatorName;
	}

	final String getDeviceId()
	{
		return this.deviceId;
	}

	final String getSubscriberId()
	{
		return this.subscriberId;
	}

	final String getCountryCode()
	{
		return this.countryCode;
	}

	final int getPermissionStatus()
	{
		return this.permissionStatus;
	}

	final String getPermissionDetail()
	{
		return this.permissionDetail;
	}

	final int getDataState()
	{
		return this.dataState;
	}

	final int getDataEnabled()
	{
		return this.dataEnabled;
	}

	final int getRoamingState()
	{
		return this.roamingState;
	}
}
