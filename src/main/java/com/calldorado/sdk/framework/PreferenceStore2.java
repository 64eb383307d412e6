/*
 * Wraps SharedPreferences in static helpers over two files: a main "<package>:Configuration" file
 * and a separate "<package>MultiSDKPrefsFileName" file. The second file holds state that several
 * SDK instances in one app use to decide which of them may run. Values are stored mostly as
 * strings, and id lists as comma-joined text. Every write uses commit, so it is on disk when the
 * call returns. The class also caches one device value and lazily creates a single shared
 * TelephonySimManager for SIM queries.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

class PreferenceStore2
{
	private static final String TAG = "TUww";
	/**
	 * In-memory cache of the stored dev_config_0 value, filled on the first getDevConfig0 call.
	 */
	private static String devConfig0;
	/**
	 * Single shared SIM manager, created on first use by getSimManager and kept for the process
	 * lifetime.
	 */
	private static TelephonySimManager simManager;

	protected static long getDayInMinutes()
	{
		return 24 * 60;
	}

	protected static String getPrefsName(Context cont)
	{
		// A null context yields an empty name instead of throwing.
		if (cont == null)
		{
			return "";
		}
		// For example, package "com.example.app" gives "com.example.app:Configuration".
		String pkgName = cont.getPackageName();
		pkgName += ":Configuration";
		return pkgName;
	}

	protected static String getMultiSdkPrefsName(Context cont)
	{
		if (cont == null)
		{
			return "";
		}
		String pkgName = cont.getPackageName();
		// No separator is added, so "com.example.app" gives
		// "com.example.appMultiSDKPrefsFileName".
		pkgName += "MultiSDKPrefsFileName";
		return pkgName;
	}

	static void clearPrefs(Context context)
	{
		// Only the main file is cleared. The multi-SDK file and the in-memory caches keep their
		// values.
		context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE).edit().clear().commit();
	}

	protected static String getString3(Context cont, String key)
	{
		return getStringFrom(cont, null, key);
	}

	/**
	 * A null prefsName selects the main file. A null context or a missing key returns null.
	 */
	protected static String getStringFrom(Context cont, String prefsName, String key)
	{
		String value = null;
		if (cont == null)
		{
			return value;
		}
		if (prefsName == null)
		{
			prefsName = getPrefsName(cont);
		}
		SharedPreferences preferences = cont.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		value = preferences.getString(key, null);


		return value;
	}

	protected static void putString(Context cont, String key, String value)
	{
		putStringIn(cont, null, key, value);
	}

	/**
	 * Same file rule as getStringFrom. A null context writes nothing, and the boolean result of
	 * commit is ignored.
	 */
	protected static void putStringIn(Context cont, String prefsName, String key,
	                                  String value)
	{
		if (cont == null)
		{
			return;
		}
		if (prefsName == null)
		{
			prefsName = getPrefsName(cont);
		}
		SharedPreferences preferences = cont.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();


	}

	/**
	 * Long values always go to the main file. Reads of a missing key, or with a null context, give
	 * 0.
	 */
	protected static void putLong(Context cont, String key, long value)
	{
		if (cont == null)
		{
			return;
		}
		SharedPreferences preferences = cont.getSharedPreferences(getPrefsName(cont),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();

	}

	protected static long getLong4(Context cont, String key)
	{
		if (cont == null)
		{
			return 0;
		}
		SharedPreferences preferences = cont.getSharedPreferences(getPrefsName(cont),
				Context.MODE_PRIVATE);
		long value = preferences.getLong(key, 0l);

		return value;
	}

	static String getLastKnownDkKey(Context context)
	{
		return getStringFrom(context, null, "lastKnownDKKey");
	}

	static void setLastKnownDkKey(Context context, String deploymentKey)
	{
		putStringIn(context, null, "lastKnownDKKey", deploymentKey);
	}

	static String getLastApiKey(Context context)
	{
		return getStringFrom(context, null, "lastApiKey");
	}

	static void setLastApiKey(Context context, String apiKey)
	{
		putStringIn(context, null, "lastApiKey", apiKey);
	}

	static String getDevConfig0(Context context)
	{
		// Looks in three places: the cached field, then the stored value (the assignment inside
		// the condition fills the cache), then DeviceInfo.getHardware. The hardware value is
		// persisted so later processes read the same string.
		if (devConfig0 == null && (devConfig0 = getStringFrom(context, null, "dev_config_0")) == null)
		{
			devConfig0 = DeviceInfo.getHardware();
			putStringIn(context, null, "dev_config_0", devConfig0);
		}
		return devConfig0;
	}

	static void setDeploymentKey(Context cont, String deploymentKey)
	{
		putStringIn(cont, null, "DeploymentKey", deploymentKey);
	}

	protected static String getDeploymentKey(Context cont)
	{
		return getStringFrom(cont, null, "DeploymentKey");
	}

	protected static void removeKey(Context cont, String key)
	{
		removeKeyFrom(cont, null, key);
	}

	/**
	 * Unlike the other helpers, this one has no null-context check. The contains test skips the
	 * editor commit when the key is absent.
	 */
	private static void removeKeyFrom(Context cont, String prefsName, String key)
	{
		if (prefsName == null)
		{
			prefsName = getPrefsName(cont);
		}
		SharedPreferences preferences = cont.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		if (preferences.contains(key))
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(key);
			editor.commit();

		}
	}

	// Checks whether the Google Play location services classes are present
	protected static boolean isGmsAvailable()
	{
		// Below JELLY_BEAN_MR1 the answer is always false. Otherwise the class counts as present
		// only if loading it by name succeeds, and any exception counts as absent.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			String theClass = "com.google.android.gms.location.LocationServices";
			try
			{
				Class.forName(theClass);
				return true;
			}
			catch (Exception e)
			{
				System.out.println(theClass + " NOT AVAILABLE.");
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	protected static ArrayList<String> getInitSdkIds(Context context)
	{
		String idString = getStringFrom(context, getMultiSdkPrefsName(context), "InitializationSDKIdList");

		return splitIds(idString);
	}

	protected static void setInitSdkIds(Context context, ArrayList<String> idList)
	{
		String joined = joinIds(idList);

		putStringIn(context, getMultiSdkPrefsName(context), "InitializationSDKIdList", joined);
	}

	protected static void sortPriorityIds(Context context)
	{
		// Keeps the priority list's order but drops ids not in the init list. For example,
		// priority "3,1,2" with init "2,3" stores "3,2". Duplicates in the priority list survive.
		ArrayList<String> idInitList = getInitSdkIds(context);

		ArrayList<String> priorityIdList = splitIds(getStringFrom(context, getMultiSdkPrefsName(context), "PrioritySDKIdList"));

		priorityIdList.retainAll(idInitList);

		ArrayList<String> sortedIdList = new ArrayList<>(priorityIdList);

		String joined = joinIds(sortedIdList);

		putStringIn(context, getMultiSdkPrefsName(context), "SortedPriorityIdList", joined);
	}

	protected static ArrayList<String> getSortedPriorityIds(Context context)
	{
		String idString = getStringFrom(context, getMultiSdkPrefsName(context), "SortedPriorityIdList");

		ArrayList<String> idList = splitIds(idString);

		return idList;
	}

	private static String joinIds(ArrayList<String> idList)
	{
		// For example, ["a","b","c"] joins to "a,b,c" and an empty list gives "". Ids must not
		// contain commas, or they split into separate ids when read back.
		String joined = "";

		boolean first = true;
		Iterator<String> it = idList.iterator();
		while(it.hasNext())
		{
			String id = it.next();
			if(first)
			{
				first = false;
				joined = id;
			}
			else
			{
				joined += "," + id;
			}
		}

		return joined;
	}

	private static ArrayList<String> splitIds(String idString)
	{
		ArrayList<String> list = new ArrayList<>();

		if(idString == null) return list;

		// String.split drops trailing empty parts, so "a,b," reads as [a, b].
		String[] idSplit = idString.split(",");

		if(idSplit.length == 1 && idSplit[0].equals("")) return list; // An empty string splits into a single empty id; return an empty list instead

		for(String id : idSplit)
		{
			list.add(id);
		}

		return list;
	}

	protected static void setInitializingSdkId(Context context, int id)
	{
		putStringIn(context, getMultiSdkPrefsName(context), "InitializingSDKPref", String.valueOf(id));
	}

	protected static int getInitializingSdkId(Context context)
	{
		// The value -1 means no id is stored. A stored value that is not a number makes parseInt
		// throw NumberFormatException.
		String id = getStringFrom(context, getMultiSdkPrefsName(context), "InitializingSDKPref");
		if(id == null)
		{
			return -1;
		}

		return Integer.parseInt(id);
	}

	protected static int getLastRunningSdkId(Context context)
	{
		String id = getStringFrom(context, getMultiSdkPrefsName(context), "LastRunningSDKIdPref");
		if(id == null)
		{
			return -1;
		}

		return Integer.parseInt(id);
	}

	protected static void setLastRunningSdkId(Context context, int id)
	{
		putStringIn(context, getMultiSdkPrefsName(context), "LastRunningSDKIdPref", String.valueOf(id));
	}

	/**
	 * With no sorted priority list, any id may run unless a different id is recorded as
	 * initializing. For example, initializingId 4 gives false for SDKId 7 and true for SDKId 4,
	 * and -1 always allows. With a list, only its first entry may run: for list "3,5", SDKId 3 is
	 * true and 5 is false.
	 */
	protected static boolean canRun(Context context, int SDKId, int initializingId)
	{
		ArrayList<String> idInitList = getSortedPriorityIds(context);

		if(idInitList.isEmpty() && initializingId != -1 && SDKId != initializingId)
		{
			return false;
		}

		if(!idInitList.isEmpty() && !idInitList.get(0).equals(String.valueOf(SDKId)))
		{
			return false;
		}

		return true;
	}

	public static void setLastRunningSdkName(Context context, String SDKPackageFull)
	{
		putStringIn(context, getMultiSdkPrefsName(context), "LastRunningSDKNamePref", SDKPackageFull);
	}

	protected static String getLastSdkFailTime(Context context)
	{
		return getStringFrom(context, getMultiSdkPrefsName(context), "com.calldorado.c1o.Last_SDK_Fail_Time");
	}

	protected static void setLastSdkFailTime(Context context, String sdkTime)
	{
		putStringIn(context, getMultiSdkPrefsName(context), "com.calldorado.c1o.Last_SDK_Fail_Time", sdkTime);
	}

	protected static Long getSdkInstallTime(Context context)
	{
		String result;
		try
		{
			// A missing key or a read failure gives 0. Parsing happens after the try, so a
			// non-numeric stored value throws NumberFormatException to the caller.
			result = getStringFrom(context, getMultiSdkPrefsName(context), "com.calldorado.c1o.SDK_INSTALL_TIME");
			if(result == null) return 0L;
		}
		catch(Exception ex)
		{
			Logger.logMessage(TAG, "Error getting SDK Install time: " + ex.getMessage());

			return 0L;
		}

		return Long.valueOf(result);
	}

	protected static void setSdkInstallTime(Context context, long time)
	{
		putStringIn(context, getMultiSdkPrefsName(context), "com.calldorado.c1o.SDK_INSTALL_TIME", String.valueOf(time));
	}

	protected static void setLastBehaviourTime(Context context, long lastBehaviourTime)
	{
		putStringIn(context, getMultiSdkPrefsName(context), "LAST_RUNNING_SDK_BEHAVIOR_TIME", String.valueOf(lastBehaviourTime));
	}


	protected static long getLastBehaviourTime(Context context)
	{
		// The value -1 means no behaviour time was ever stored.
		String lastBehaviourTime = getStringFrom(context, getMultiSdkPrefsName(context), "LAST_RUNNING_SDK_BEHAVIOR_TIME");
		if(lastBehaviourTime == null)
		{
			return -1;
		}
		else
		{
			return Long.parseLong(lastBehaviourTime);
		}
	}

	static void checkLastRunningSdk(Context context)
	{
		// Does nothing when no class name was recorded. If the recorded class no longer loads, the
		// init id list and the name are cleared, so a later sortPriorityIds stores an empty list.
		String lastClassPath = getStringFrom(context, getMultiSdkPrefsName(context), "LastRunningSDKNamePref");
		if(lastClassPath == null || lastClassPath.equals(""))
		{
			return;
		}

		try
		{
			Class.forName(lastClassPath);
		}
		catch(Exception e)
		{
			setInitSdkIds(context, new ArrayList<String>());
			setLastRunningSdkName(context, "");
		}
	}

	static SimConfig getCurrentSim(Context context)
	{
		return getSimManager(context).getCurrentSim();
	}

	static TelephonySimManager getSimManager(Context context)
	{
		// Repeats until the field is set. Since initSimManager assigns a new object, one pass is
		// enough unless its constructor throws.
		while(simManager == null)
		{
			initSimManager(context);
		}

		return simManager;
	}

	private static void initSimManager(Context context)
	{
		simManager = new TelephonySimManager(context);
	}

	static boolean hasMultipleSims(Context context)
	{
		// Only counts above 1 give true; 0 or 1 valid SIMs give false.
		int availableSims = getSimManager(context).getValidSimCount();

		if(availableSims > 1) {
			return true;
		}

		return false;
	}

	static int getPhoneCount(Context context)
	{
		return getSimManager(context).getPhoneCount();
	}

	static String getSimSummary(Context context)
	{
		return getSimManager(context).getSimSummary();
	}

	static String getDevConfig1(Context context)
	{
		// An entry that was never written reads as the mid sentinel. Writing null stores the low
		// sentinel instead, so the two cases read back differently.
		String currentEntry = getStringFrom(context, null, "dev_config_1");

		if(currentEntry != null)
		{
			return currentEntry;
		}
		else
		{
			return SdkConfig.getMidSentinelString();
		}
	}

	static void setDevConfig1(Context context, String value)
	{
		if(value == null)
		{
			value = SdkConfig.getLowSentinelString();
		}

		 putStringIn(context, null, "dev_config_1", value);
	}

	/**
	 * Records which class runs the collection in this app.
	 */
	static void setCollectorClassName(Context context, String className)
	{
		putString(context, "CollectorClassName", className);
	}

	static void setAppStateChangeTime(long changeTime)
	{
		// Uses the AppConfig context, not a caller's, and writes a long to the main file.
		putLong(AppConfig.getContext(), "dev_config_3", changeTime);
	}

	static void setApiKey(Context appContext, String value)
	{
		// Stored in the multi-SDK file, unlike lastApiKey, which lives in the main file.
		putStringIn(appContext, getMultiSdkPrefsName(appContext), "com.calldorado.c1o.apikey", value);
	}


	static String getApiKey(Context appContext)
	{
		return getStringFrom(appContext, getMultiSdkPrefsName(appContext), "com.calldorado.c1o.apikey");
	}

	static void setR1(Context appContext, String value)
	{
		putStringIn(appContext, getMultiSdkPrefsName(appContext), "com.calldorado.c1o.r1", value);
	}

	static String getR1(Context appContext)
	{
		return getStringFrom(appContext, getMultiSdkPrefsName(appContext), "com.calldorado.c1o.r1");
	}

	static void setDataEnabled(Context applicationContext, boolean connectivityValue)
	{
		// The in-memory AppConfig flag is updated before the value is stored as "true" or "false".
		AppConfig.setDataCollectionEnabled(connectivityValue);

		putStringIn(applicationContext, getMultiSdkPrefsName(applicationContext), "com.calldorado.c1o.dce", String.valueOf(connectivityValue));
	}

	static boolean isDataEnabled(Context applicationContext)
	{
		// A missing value reads as false. Boolean.valueOf is true only for "true", ignoring case.
		String isDataEnabled = getStringFrom(applicationContext, getMultiSdkPrefsName(applicationContext), "com.calldorado.c1o.dce");
		if(isDataEnabled == null)
		{
			return false;
		}
		else
		{
			return Boolean.valueOf(isDataEnabled);
		}
	}

	static void resetIds(Context context)
	{
		BuildInfo.generateSdkId();

		BuildInfo.resetBuildState();
	}

	static void syncLocation(Context context)
	{
		// Without location permission, nothing is copied or removed.
		if(!UtilityFunctions.hasLocationPermission(context)) return;

		// Copy the last known location only if no location is stored yet
		if(LocationSettings.getLocationFromPrefs(context) == null)
		{
			String lastLocation = LocationSettings.getLastKnownLocation(context);

			if(lastLocation == null) return;

			LocationSettings.storeLocation(context, lastLocation);

			// Runs only after a successful store. If no last-known location exists, the method
			// returns before this and loc_8 is left in place.
			removeKeyFrom(context, PreferenceStorage.getPreferencesName(), "loc_8");
		}
	}
}
