/*
 * Tracks device connectivity by listening to system Wi-Fi and connectivity broadcasts, and keeps
 * the last reported state, Wi-Fi access point and cell parameters in static fields. The receiver
 * timestamps the supplicant stages (associated, authenticating, obtaining an IP address) to work
 * out a setup duration and a connected duration. It attaches these to a snapshot built by
 * createConnectionInfo and passes the snapshot to handleConnectionState. handleConnectionState
 * compares the snapshot with the cached state under a lock. Only on a change does it update the
 * cache, rebroadcast the snapshot locally as an intent and, for Wi-Fi and mobile states, hand it
 * to a details reporter.
 */
package com.calldorado.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Every member is static, so one receiver and one cache are shared by all callers in the process.
 */
final class ConnectivityReceiver
{
	// current connectivity state will be updated through caching the values from broadcast intent when it is fired in onReceive

	// variables for identifying and checking connectivity state
	private static final String	TAG	= "TUConnectivityReceiver";

	/**
	 * Set on the first OBTAINING_IPADDR event of an attempt so that repeats of that state do not
	 * move ipObtainingTime; resetTimers clears it.
	 */
	private static boolean		ipAddressObtained		= false;
	/**
	 * Guards authenticatingTime so that only the first AUTHENTICATING event of an attempt is
	 * timed.
	 */
	private static boolean		authenticating			= false;
	/**
	 * True after a Wi-Fi CONNECTING network state; while set, SupplicantState.COMPLETED leaves the
	 * report to the CONNECTED network state.
	 */
	private static boolean		connecting				= false;
	/**
	 * Set when Wi-Fi reaches CONNECTED after a CONNECTING state or a completed supplicant; without
	 * it the connectivity-action path drops Wi-Fi events.
	 */
	private static boolean		connected				= false;
	/**
	 * Lets a CONNECTED network state count as a real connection even when no CONNECTING state was
	 * seen.
	 */
	private static boolean		supplicantCompleted		= false;
	/**
	 * Wall-clock milliseconds of each supplicant stage; the low sentinel means the stage has not
	 * been seen since the last resetTimers.
	 */
	private static long			connectingTime			= SdkConfig.getLowSentinel();
	private static long			authenticatingTime		= SdkConfig.getLowSentinel();
	private static long			ipObtainingTime			= SdkConfig.getLowSentinel();
	/**
	 * Milliseconds from authenticating (or, failing that, associated) to obtaining an IP address;
	 * for example authenticatingTime 1000 and ipObtainingTime 1450 give 450.
	 */
	private static long			setupDuration			= SdkConfig.getLowSentinel();
	/**
	 * Milliseconds from obtaining an IP address to the connected event; for example
	 * ipObtainingTime 1450 and a CONNECTED event at 1700 give 250.
	 */
	private static long			connectedDuration		= SdkConfig.getLowSentinel();
	/**
	 * Access point of the last reported Wi-Fi state; a change in it alone produces a new Wi-Fi
	 * report.
	 */
	private static String		bssid					= SdkConfig.getMidSentinelString();
	/**
	 * Passed to every details reporter created from handleConnectionState.
	 */
	private static boolean		userConsent				= false;
	/**
	 * Cell parameters of the last reported mobile-type state; a difference in any one of them
	 * makes the next snapshot count as new.
	 */
	private static int			connTechnology			= SdkConfig.getLowSentinel();
	private static int			lac						= SdkConfig.getLowSentinel();
	private static long			cid						= SdkConfig.getLowSentinel();
	private static int			pci						= SdkConfig.getLowSentinel();
	private static int			psc						= SdkConfig.getLowSentinel();
	private static int			cpid					= SdkConfig.getLowSentinel();
	private static int			bsic					= SdkConfig.getLowSentinel();
	private static int			rfcn					= SdkConfig.getLowSentinel();
	private static int			bandwidth				= SdkConfig.getLowSentinel();
	private static int			meteredness				= SdkConfig.getLowSentinel();
	/**
	 * Timestamp of the last broadcast snapshot, exposed by getTimestamp.
	 */
	private static long			timestamp				= SdkConfig.getLowSentinel();
	/**
	 * Last reported connectivity type; UNKNOWN means nothing has been recorded since start or
	 * unregister, and it makes the timings be marked with the mid sentinel.
	 */
	private static ConnectivityState	connState				= ConnectivityState.UNKNOWN;
	/**
	 * Prevents double registration and unregistering a receiver that was never registered.
	 */
	private static boolean		registered				= false;

	// start updating the connection information
	protected static void register(final Context context, boolean userConsent)
	{
		// Repeated calls are ignored, so consent passed on a later call is dropped; setUserConsent
		// changes it instead.
		if (!registered)
		{
			ConnectivityReceiver.userConsent = userConsent;
			final IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Callbacks run on the SDK handler's thread rather than the main thread, and no
			// broadcaster permission is required.
			context.registerReceiver(receiver, filter, null, SdkHandler.getHandler());

			registered = true;
		}
	}

	protected static void unregister(final Context context)
	{
		// Skipping when not registered avoids the IllegalArgumentException that unregisterReceiver
		// throws for an unknown receiver.
		if (registered)
		{
			context.unregisterReceiver(receiver);
			// With connState back to UNKNOWN, the next snapshot is adopted as new; the timers
			// themselves are not reset here.
			connState = ConnectivityState.UNKNOWN;
			bssid = SdkConfig.getMidSentinelString();
			resetCellInfo();
			timestamp = SdkConfig.getLowSentinel();
			registered = false;
		}
	}

	protected static void setUserConsent(boolean userConsent)
	{
		ConnectivityReceiver.userConsent = userConsent;
	}

	/**
	 * Called when switching to Wi-Fi, so a later return to mobile is compared against sentinels
	 * and is reported even on the same cell.
	 */
	private static void resetCellInfo()
	{
		connTechnology = SdkConfig.getLowSentinel();
		cid = SdkConfig.getLowSentinel();
		lac = SdkConfig.getLowSentinel();
		pci = SdkConfig.getLowSentinel();
		psc = SdkConfig.getLowSentinel();
		cpid = SdkConfig.getLowSentinel();
		bsic = SdkConfig.getLowSentinel();
		rfcn = SdkConfig.getLowSentinel();
		bandwidth = SdkConfig.getLowSentinel();
		meteredness = SdkConfig.getLowSentinel();
	}

	/**
	 * Stores the parameters of an accepted snapshot so that the next mobile-type snapshot is
	 * compared against them.
	 */
	private static void setCellInfo(final int connTechnology, final long cid, final int lac, final int pci,
									final int psc, final int cpid, final int bsic, final int rfcn, final int bandwidth,
									final int meteredness)
	{
		ConnectivityReceiver.connTechnology = connTechnology;
		ConnectivityReceiver.cid = cid;
		ConnectivityReceiver.lac = lac;
		ConnectivityReceiver.pci = pci;
		ConnectivityReceiver.psc = psc;
		ConnectivityReceiver.cpid = cpid;
		ConnectivityReceiver.bsic = bsic;
		ConnectivityReceiver.rfcn = rfcn;
		ConnectivityReceiver.bandwidth = bandwidth;
		ConnectivityReceiver.meteredness = meteredness;
	}

	/**
	 * Handles the three registered actions; any exception, including one from a null action, is
	 * logged rather than thrown out of onReceive.
	 */
	private static BroadcastReceiver	receiver	= new BroadcastReceiver()
													{

														@Override
														public final void onReceive(final Context context, final Intent intent)
														{
															try
															{
																final String action = intent.getAction();
																final long currentTime = System.currentTimeMillis();

																switch (action)
																{
																	case ConnectivityManager.CONNECTIVITY_ACTION:
																	{
																		// check if the intent has network information
																		final NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
																		if (netInfo == null)
																		{
																			return;
																		}

																		// update the network information
																		final ConnectionSnapshot connectionInfo = createConnectionInfo(context, currentTime, ConnectionInformation.getConnectivityState(context));
																		// Wi-Fi timings are attached only when both the
																		// current state and the broadcast's network are
																		// Wi-Fi.
																		if (UtilityFunctions.isWifiState(connectionInfo.getConnectionType())
																				&& netInfo.getType() == ConnectivityManager.TYPE_WIFI)
																		{
																			// update the connected duration time
																			if (!connected)
																			{
																				// Without a confirmed Wi-Fi connection the whole
																				// event is dropped, so no snapshot is handled for
																				// this broadcast.
																				break;
																			}
																			// Zero is treated like unset, so the duration is
																			// recomputed; for example ipObtainingTime 1450 at
																			// currentTime 1700 gives 250.
																			if (connectedDuration == SdkConfig.getLowSentinel() || connectedDuration == 0L)
																			{
																				if (ipObtainingTime != SdkConfig.getLowSentinel())
																				{
																					connectedDuration = currentTime - ipObtainingTime;
																				}
																				else
																				{
																					connectedDuration = SdkConfig.getLowSentinel();
																				}
																			}
																			// without a known previous state or the wifi
																			// state permission the timings are marked
																			// as not available
																			if (connState == ConnectivityState.UNKNOWN || !UtilityFunctions.hasWifiStatePermission())
																			{
																				connectedDuration = SdkConfig.getMidSentinel();
																				setupDuration = SdkConfig.getMidSentinel();
																			}
																			// The durations are copied into the snapshot before
																			// resetTimers, so the next attempt starts from the
																			// low sentinel.
																			connectionInfo.setAuthenticationTime(setupDuration);
																			connectionInfo.setDhcpResponseTime(connectedDuration);
																			resetTimers();
																		}
																		// A snapshot is handled when the broadcast network
																		// is connected, or when the current state is one of
																		// the call-service-only, NONE or NO_SERVICE states;
																		// other states, such as a connecting network, are
																		// ignored.
																		if (netInfo.getState() == NetworkInfo.State.CONNECTED
																				|| (connectionInfo.getConnectionType() == ConnectivityState.CALL_SERVICE_ONLY_ROAMING
																				|| connectionInfo.getConnectionType() == ConnectivityState.CALL_SERVICE_ONLY
																				|| connectionInfo.getConnectionType() == ConnectivityState.NONE
																				|| connectionInfo.getConnectionType() == ConnectivityState.NO_SERVICE))
																		{
																			handleConnectionState(context, connectionInfo);
																		}
																		break;
																	}
																	// capture supplicant state change, e.g. when it
																	// begins to authenticate or completes
																	// authentication
																	case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
																	{
																		final SupplicantState supl_state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
																		final NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(supl_state);

																		// The start of association, or a disconnect,
																		// discards partial timings left from an earlier
																		// attempt.
																		if (detailedState == NetworkInfo.DetailedState.CONNECTING
																				&& supl_state == SupplicantState.ASSOCIATING)
																		{
																			resetTimers();
																		}

																		if (detailedState == NetworkInfo.DetailedState.DISCONNECTED
																				&& supl_state == SupplicantState.DISCONNECTED)
																		{
																			resetTimers();
																		}

																		// A completed association restarts the attempt and
																		// records connectingTime as the fallback start for
																		// the setup duration.
																		if (detailedState == NetworkInfo.DetailedState.CONNECTING
																				&& supl_state == SupplicantState.ASSOCIATED)
																		{
																			resetTimers();
																			connectingTime = currentTime;
																			authenticating = false;
																			SdkRegistry.log(LogLevel.DEBUG.lowCode, TAG, "CONNECTING: " + currentTime, null);
																		}
																		else if (detailedState == NetworkInfo.DetailedState.AUTHENTICATING)
																		{
																			if (!authenticating)
																			{
																				authenticatingTime = currentTime;
																				authenticating = true;
																				SdkRegistry.log(LogLevel.DEBUG.lowCode, TAG, "AUTHENTICATING: " + currentTime, null);
																			}
																		}
																		else if (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR)
																		{
																			// Authentication is over once an address is
																			// requested; ipAddressObtained keeps the time of the
																			// first request.
																			authenticating = false;
																			if (!ipAddressObtained)
																			{
																				ipAddressObtained = true;
																				ipObtainingTime = currentTime;
																				SdkRegistry.log(LogLevel.DEBUG.lowCode, TAG, "OBTAINING IP ADDRESS: " + currentTime, null);

																				if (authenticatingTime != SdkConfig.getLowSentinel())
																				{
																					// this is actually the time that
																					// it took for the supplicant to
																					// complete authentication
																					setupDuration = ipObtainingTime - authenticatingTime;
																				}
																				else if (connectingTime != SdkConfig.getLowSentinel())
																				{
																					// Without an authenticating stage, setup is measured
																					// from association; for example connectingTime 1000
																					// and ipObtainingTime 1300 give 300.
																					setupDuration = ipObtainingTime - connectingTime;
																				}
																				else
																				{
																					setupDuration = SdkConfig.getLowSentinel();
																				}
																			}
																		}

																		// supplicantCompleted lets a later CONNECTED network
																		// state count as a real connection even without a
																		// CONNECTING state.
																		if (supl_state == SupplicantState.COMPLETED)
																		{
																			SdkRegistry.log(LogLevel.DEBUG.lowCode, TAG, "SupplicantState.COMPLETED: " + currentTime, null);
																			supplicantCompleted = true;

																			// send the notification here only when no
																			// wifi CONNECTING state was seen
																			if (!connecting)
																			{
																				// update the connected duration time
																				if (connState == ConnectivityState.UNKNOWN)
																				{
																					// With no earlier state known, the timings cannot be
																					// trusted and are marked with the mid sentinel.
																					connectedDuration = SdkConfig.getMidSentinel();
																					setupDuration = SdkConfig.getMidSentinel();
																				}
																				else
																				{
																					if (ipObtainingTime != SdkConfig.getLowSentinel())
																					{
																						connectedDuration = currentTime - ipObtainingTime;
																					}
																					else
																					{
																						connectedDuration = SdkConfig.getLowSentinel();
																					}
																				}
																				// Reported only if the device is on Wi-Fi now;
																				// without the Wi-Fi state permission, both timings
																				// are replaced by the mid sentinel.
																				if (UtilityFunctions.isWifiState(ConnectionInformation.getConnectivityState(context)))
																				{
																					final ConnectionSnapshot connectionInfo = createConnectionInfo(context, currentTime, ConnectionInformation.getConnectivityState(context));
																					connectionInfo.setAuthenticationTime(UtilityFunctions.hasWifiStatePermission() ? setupDuration
																							: SdkConfig.getMidSentinel());
																					connectionInfo.setDhcpResponseTime(UtilityFunctions.hasWifiStatePermission() ? connectedDuration
																							: SdkConfig.getMidSentinel());
																					// Resetting before handling means a later CONNECTED
																					// or connectivity event cannot report the same
																					// durations again.
																					resetTimers();
																					handleConnectionState(context, connectionInfo);
																				}
																			}
																		}
																		break;
																	}
																	// capture wifi state changes and send network
																	// notifications
																	case WifiManager.NETWORK_STATE_CHANGED_ACTION:
																	{
																		final NetworkInfo winfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

																		if (winfo == null)
																		{
																			return;
																		}

																		// Leaving a network clears the flags, so a later
																		// CONNECTED state without a fresh CONNECTING state
																		// or completed supplicant is not counted.
																		if (winfo.getState() == NetworkInfo.State.DISCONNECTING
																				|| winfo.getState() == NetworkInfo.State.DISCONNECTED)
																		{
																			SdkRegistry.log(LogLevel.DEBUG.lowCode, TAG, "NetworkInfo.State.CONNECTING: ", null);
																			connected = false;
																			connecting = false;
																			connectedDuration = SdkConfig.getMidSentinel();

																		}

																		if (winfo.getState() == NetworkInfo.State.CONNECTING)
																		{
																			SdkRegistry.log(LogLevel.DEBUG.lowCode, TAG, "NetworkInfo.State.CONNECTING: ", null);
																			connecting = true;
																		}
																		if (winfo.getState() == NetworkInfo.State.CONNECTED)
																		{
																			SdkRegistry.log(LogLevel.DEBUG.lowCode, TAG, "NetworkInfo.State.CONNECTED: ", null);
																			// A CONNECTED state seen without a preceding
																			// CONNECTING state or completed supplicant is
																			// treated as no real connection, and both flags are
																			// cleared.
																			if (connecting || supplicantCompleted)
																			{
																				connected = true;
																				// update the connected duration time
																				if (connState == ConnectivityState.UNKNOWN)
																				{
																					connectedDuration = SdkConfig.getMidSentinel();
																					setupDuration = SdkConfig.getMidSentinel();
																				}
																				else
																				{
																					if (ipObtainingTime != SdkConfig.getLowSentinel())
																					{
																						connectedDuration = currentTime - ipObtainingTime;
																					}
																					else
																					{
																						connectedDuration = SdkConfig.getLowSentinel();
																					}

																				}

																				// report the connection if the current
																				// state is wifi
																				final ConnectivityState currentState = ConnectionInformation.getConnectivityState(context);
																				// The state is read again at this point, so a
																				// broadcast that arrives after the link has switched
																				// away from Wi-Fi reports nothing.
																				if (UtilityFunctions.isWifiState(currentState))
																				{
																					final ConnectionSnapshot connectionInfo = createConnectionInfo(context, currentTime,
																							currentState);
																					
																					connectionInfo.setAuthenticationTime(UtilityFunctions.hasWifiStatePermission() ? setupDuration
																							: SdkConfig.getMidSentinel());
																					connectionInfo.setDhcpResponseTime(
																							UtilityFunctions.hasWifiStatePermission() ? connectedDuration
																									: SdkConfig.getMidSentinel());
																					// Timers are cleared before handing on so that the
																					// durations belong to this connection only.
																					resetTimers();
																					handleConnectionState(context, connectionInfo);

																				}
																			}
																			else
																			{
																				connected = false;
																				connecting = false;
																			}
																		}
																		break;
																	}
																	default:
																		break;
																}
															}
															catch (Exception e)
															{
																// Errors are logged with the high error code and the
																// event is lost; the cached state stays as it was.
																SdkRegistry.log(LogLevel.ERROR.highCode, TAG, "Error in conn receiver: " + e.getMessage(), e);
															}
														}
													};
	/**
	 * Serializes handleConnectionState, which the receiver and other package callers may run on
	 * different threads.
	 */
	private static final Object	lock		= new Object();

	/**
	 * Compares a snapshot with the cached state; when it differs, it updates the cache, broadcasts
	 * the snapshot and records its timestamp, and duplicates are dropped.
	 */
	static void handleConnectionState(final Context context, final ConnectionSnapshot results)
	{
		synchronized (lock)
		{
			try
			{
				// update network information if the current state has changed or
				// bssid change is detected
				final ConnectivityState newState = results.getConnectionType();
				final ConnectivityState prevState = connState;
				// On the first snapshot the state is adopted; an UNKNOWN first snapshot is
				// dropped, while any other one counts as a change below because prevState is still
				// UNKNOWN.
				if (prevState == ConnectivityState.UNKNOWN)
				{
					connState = newState;
					if (newState == ConnectivityState.UNKNOWN)
					{
						return;
					}
				}

				// connState will be updated based on connection type
				switch (newState)
				{
					case WIFI_ROAMING:
					case WIFI:
					{
						final String bssid = results.getBssid();
						// The same Wi-Fi state on the same access point is a duplicate; a null
						// bssid on either side always counts as a change.
						if (prevState == newState && (bssid != null && ConnectivityReceiver.bssid != null && ConnectivityReceiver.bssid.equals(bssid)))
						{
							break;
						}
						connState = newState;
						ConnectivityReceiver.bssid = bssid;

						resetCellInfo();
						broadcastConnectionInfo(context, results);
						timestamp = results.getTimestamp();
						// Wi-Fi snapshots reach the details reporter with the flag true; mobile
						// snapshots use false below.
						ConnectionInformation.createConnectionDetailsReporter(context, results, true, userConsent, timestamp);
						break;
					}

					case MOBILE_ROAMING:
					case MOBILE:
					case CALL_SERVICE_ONLY_ROAMING:
					case CALL_SERVICE_ONLY:
					case NO_SERVICE:
					{
						final int newType = results.getTechnology();
						final long newCell = results.getCellId();
						final int newlac = results.getLocationAreaCode();
						final int pci = results.getPhysicalCellId();
						final int psc = results.getPrimaryScramblingCode();
						final int cpid = results.getCellProfileId();
						final int bsic = results.getBsic();
						final int rfcn = results.getMobileChannel();
						final int bandwidth = results.getBandwidth();
						final int meteredness = results.getMeteredness();

						// A change in state or in any of the ten cell parameters counts as new;
						// for example, a move that changes only pci from 12 to 40 is reported.
						if (prevState != newState
								|| (ConnectivityReceiver.cid != newCell
								|| (ConnectivityReceiver.connTechnology != newType
								|| (ConnectivityReceiver.lac != newlac
								|| (ConnectivityReceiver.pci != pci
								|| (ConnectivityReceiver.rfcn != rfcn
								|| (ConnectivityReceiver.bandwidth != bandwidth
								|| (ConnectivityReceiver.psc != psc
								|| (ConnectivityReceiver.cpid != cpid
								|| (ConnectivityReceiver.bsic != bsic
								|| (ConnectivityReceiver.meteredness != meteredness)))))))))))

						{
							connState = newState;
							setCellInfo(newType, newCell, newlac, pci, psc, cpid, bsic, rfcn, bandwidth, meteredness);
							// Clearing the bssid makes a later Wi-Fi snapshot on the previous
							// access point count as a change.
							ConnectivityReceiver.bssid = "";
							broadcastConnectionInfo(context, results);
							timestamp = results.getTimestamp();
							// Only states accepted by isMobileState reach the details reporter;
							// the others in this group are broadcast but not reported.
							if (UtilityFunctions.isMobileState(newState))
							{
								ConnectionInformation.createConnectionDetailsReporter(context, results, false, userConsent, timestamp);
							}
						}
						break;
					}
					// Reached only when a known state turns UNKNOWN, since an UNKNOWN first
					// snapshot returned earlier; the snapshot's bssid and cell values are cached
					// and it is always broadcast.
					case UNKNOWN:
					{
						connState = newState;
						int newType = results.getTechnology();
						long cid = results.getCellId();
						int lac = results.getLocationAreaCode();
						int pci = results.getPhysicalCellId();
						int psc = results.getPrimaryScramblingCode();
						int cpid = results.getCellProfileId();
						int bsic = results.getBsic();
						int rfcn = results.getMobileChannel();
						int bandwidth = results.getBandwidth();
						final int meteredness = results.getMeteredness();
						ConnectivityReceiver.bssid = results.getBssid();
						setCellInfo(newType, cid, lac, pci, psc, cpid, bsic, rfcn, bandwidth, meteredness);
						broadcastConnectionInfo(context, results);
						timestamp = results.getTimestamp();
						break;
					}
					case NONE:
					case ETHERNET:
					default:
					{
						// These states carry no cell or access point data, so only a change of
						// state is broadcast, and nothing is passed to the details reporter.
						if (prevState == newState)
						{
							break;
						}
						connState = newState;
						ConnectivityReceiver.bssid = "";
						broadcastConnectionInfo(context, results);
						timestamp = results.getTimestamp();
						break;
					}
				}
			}
			catch (Exception e)
			{
				// A failure here leaves connState and the cell cache possibly half updated for
				// this snapshot.
				SdkRegistry.log(LogLevel.ERROR.highCode, TAG, "Error in conn receiver: check conn state: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns every timing field to the low sentinel and clears all stage flags, starting a fresh
	 * measurement of the next connection attempt.
	 */
	private static void resetTimers()
	{
		connectingTime = SdkConfig.getLowSentinel();
		authenticatingTime = SdkConfig.getLowSentinel();
		setupDuration = SdkConfig.getLowSentinel();
		ipObtainingTime = SdkConfig.getLowSentinel();
		connectedDuration = SdkConfig.getLowSentinel();
		authenticating = false;
		connected = false;
		connecting = false;
		supplicantCompleted = false;
		ipAddressObtained = false;
	}

	/**
	 * Delivers the snapshot, as the intent from buildIntent, through LocalBroadcaster.
	 */
	private static void broadcastConnectionInfo(final Context context, final ConnectionSnapshot connectionInfo)
	{
		LocalBroadcaster.getInstance(context).sendBroadcast(buildIntent(connectionInfo));
	}

	/**
	 * Packs the snapshot fields into extras under fixed keys; listeners must read the same keys
	 * and types, so renaming a key or changing a getter's type breaks them.
	 */
	private static Intent buildIntent(final ConnectionSnapshot connectionInfo)
	{
		final Intent intent = new Intent();
		intent.setAction("tusdk_7");
		// The state is sent as its getRepNumber value, not as the enum.
		intent.putExtra("tusdk_8", connectionInfo.getConnectionType().getRepNumber());
		intent.putExtra("tusdk_16", connectionInfo.getAuthenticationTime());
		intent.putExtra("tusdk_17", connectionInfo.getBsic());
		intent.putExtra("tusdk_20", connectionInfo.getBssid());
		intent.putExtra("tusdk_23", connectionInfo.getCellId());
		intent.putExtra("tusdk_21", connectionInfo.getDhcpResponseTime());
		intent.putExtra("tusdk_22", connectionInfo.getLocationAreaCode());
		intent.putExtra("tusdk_24", connectionInfo.getMobileNetworkCode());
		intent.putExtra("tusdk_25", connectionInfo.getMobileCountryCode());
		intent.putExtra("tusdk_26", connectionInfo.getMobileChannel());
		intent.putExtra("tusdk_27", connectionInfo.getPhysicalCellId());
		intent.putExtra("tusdk_32", connectionInfo.getServiceProvider());
		intent.putExtra("tusdk_28", connectionInfo.getSsid());
		intent.putExtra("tusdk_29", connectionInfo.getTechnology());
		intent.putExtra("tusdk_30", connectionInfo.getTimeZone());
		intent.putExtra("tusdk_31", connectionInfo.getWifiFrequency());
		intent.putExtra("tusdk_9", connectionInfo.getTimestamp());
		intent.putExtra("tusdk_18", connectionInfo.getPrimaryScramblingCode());
		intent.putExtra("tusdk_19", connectionInfo.getBandwidth());
		intent.putExtra("tusdk_33", connectionInfo.getCellProfileId());
		intent.putExtra("tusdk_34", connectionInfo.getCellType());
		intent.putExtra("tusdk_35", connectionInfo.getCellMobileCountryCode());
		intent.putExtra("tusdk_36", connectionInfo.getCellMobileNetworkCode());
		intent.putExtra("tusdk_37", connectionInfo.getWifiChannelWidth());
		intent.putExtra("tusdk_38", connectionInfo.getMeteredness());
		intent.putExtra("tusdk_51", connectionInfo.getCellBands());
		intent.putExtra("tusdk_52", connectionInfo.getPlmnList());
		intent.putExtra("tusdk_50", connectionInfo.getWifiStandard());
		intent.putExtra("tusdk_53", connectionInfo.getEqPlmnList());
		intent.putExtra("tusdk_54", connectionInfo.getWifiProvider());
		intent.putExtra("tusdk_55", connectionInfo.getNetworkCaps());
		intent.putExtra("tusdk_56", connectionInfo.getDataAllowed());
		intent.putExtra("tusdk_57", connectionInfo.getNoDataReasons());
		intent.putExtra("tusdk_58", connectionInfo.getWifiSecurityType());
		intent.putExtra("tusdk_59", connectionInfo.getCellConnectionStatus());
		intent.putExtra("tusdk_60", connectionInfo.getNrBearer());
		intent.putExtra("tusdk_61", connectionInfo.getNetworkConnectionType());
		intent.putExtra("tusdk_62", connectionInfo.getPreferredNetworkMode());


		return intent;
	}

	// update the network information with values provided
	protected static void update(final long timestamp, final long cid, final int lac, final int type, final int pci, final int psc,
								 final int cpid, final int bsic, final int rfcn, final int bandwidth, final String bssid, final int meteredness,
								 final ConnectivityState state)
	{
		// Seeds the cache from values supplied by a caller without broadcasting, so the next
		// matching snapshot is dropped as a duplicate; resetTimers also discards any attempt in
		// progress.
		ConnectivityReceiver.timestamp = timestamp;
		setCellInfo(type, cid, lac, pci, psc, cpid, bsic, rfcn, bandwidth, meteredness);
		ConnectivityReceiver.bssid = bssid;
		connState = state;
		resetTimers();
	}

	protected static long getTimestamp()
	{
		return timestamp;
	}

	/**
	 * Builds a snapshot for the given state after refreshing SIM information: Wi-Fi states use
	 * create, the four mobile and call-service states use createMonitor, and every other state,
	 * ETHERNET included, uses createDisconnected with only the time and the state.
	 */
	protected static ConnectionSnapshot createConnectionInfo(final Context cont, final long scts, final ConnectivityState connState)
	{
		TelephonyManager manager = null;
		try 
		{
			// If the telephony manager cannot be obtained, refreshSimInfo receives null.
			manager = TelephonyStrategy.getInstance().getTelephonyManager();
		} catch (TelephonyException e)
		{
			// the telephony manager stays null
		}
		final TelephonySimManager ps = PreferenceStore2.getSimManager(cont);
		ps.refreshSimInfo(manager);
		
		
		if (UtilityFunctions.isWifiState(connState))
		{
			return ConnectivityStateInfo.create(cont, scts, connState);
		}
		else if (connState == ConnectivityState.MOBILE
				|| connState == ConnectivityState.CALL_SERVICE_ONLY
				|| connState == ConnectivityState.MOBILE_ROAMING
				|| connState == ConnectivityState.CALL_SERVICE_ONLY_ROAMING)
		{
			return ConnectivityStateInfo.createMonitor(cont, scts, connState);
		}
		else if (connState == ConnectivityState.ETHERNET)
		{
			return ConnectivityStateInfo.createDisconnected(scts, connState);
		}
		else
		{
			return ConnectivityStateInfo.createDisconnected(scts, connState);
		}
	}
}
