/*
 * Gathers device facts for the SDK: a stored device identifier whose lifetime depends on
 * configuration, build and locale fields, a cached rooted-device score, CPU hardware name, Wi-Fi
 * and eSIM support, TAC, standby bucket, location permission level, radio version, slicing support
 * and phone type. Many readers return an SdkConfig sentinel string or a ResultCodes value instead
 * of throwing, and log failures through SdkRegistry. Device ID and creation time are kept by
 * DeviceIdentity. Named parameters go to the SharedPreferences file named by PreferenceStore2 and
 * are written only when a location consent check passes. The root score is computed once and then
 * reused from a static field.
 */
package com.calldorado.sdk.framework;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class DeviceInfo {
	/**
	 * Holds the mid sentinel until getRootStatus runs once. After that it holds 0, 1 or 2, and
	 * later calls return it without checking again.
	 */
	private static int rootStatus = SdkConfig.getMidSentinel();

	// Has this device ever registered an ID? If not, create one now.
	static String getDeviceId(Context context) {
		// Emulators always use a fixed ID
		if (Build.MODEL.toUpperCase().contains("ANDROID SDK BUILT")
				|| Build.MODEL.toUpperCase().contains("SDK_GPHONE")
				|| Build.MODEL.toUpperCase().contains("ANDYWIN")
				|| Build.MODEL.toUpperCase().contains("EMULATOR")
				|| Build.MANUFACTURER.equals("Genymotion"))
		{
			// The stored ID is rewritten only when it differs, so repeated calls on an emulator do
			// no preference writes.
			if(!"ANDROID_EMULATOR".equals(DeviceIdentity.getDeviceId(context)))
			{
				DeviceIdentity.setDeviceId(context, "ANDROID_EMULATOR");
			}
			return "ANDROID_EMULATOR";
		}

		// With session tags on, the ID rotates based on its stored creation time and a configured
		// interval.
		if (DscConfiguration.getInstance(context).isSessionTagEnabled()) {
			long timeLimit = DeviceIdentity.getDeviceCreationDate(context);
			// The configured value is treated as minutes and converted to milliseconds. For
			// example, 60 becomes 3,600,000.
			long timeInterval = DeviceIdentity.getCreationDateOrNow(context) * 60L * 1000L;

			// An interval of zero turns rotation off. The existing ID is kept unless it is null or
			// still the low sentinel left by the disabled branch below.
			if (timeInterval == 0)
			{
				String currentId = DeviceIdentity.getDeviceId(context);
				if (currentId == null || SdkConfig.getLowSentinelString().equals(currentId)) {
					return DeviceInfo.createAndStoreId(context);
				} else {
					return currentId;
				}
			}
			else if (timeLimit == 0){
				return DeviceInfo.createAndStoreId(context);
			}

			// Intervals of a day (86,400,000 ms) or more also ask isRefreshDue, which is given the
			// raw configured value rather than milliseconds.
			if (timeInterval >= (24 * 3600 * 1000)) {
				if (UtilityFunctions.isRefreshDue(timeLimit, DeviceIdentity.getCreationDateOrNow(context))) {
					return DeviceInfo.createAndStoreId(context);
				}
			}

			// Expiry check. For an ID created at time T with a 60-minute interval, a new ID is
			// issued once the clock passes T + 3,600,000.
			if ((timeLimit + timeInterval) < System.currentTimeMillis()) {
				return DeviceInfo.createAndStoreId(context);
			}

			// A creation time later than now (for example, after the clock was set back) also
			// forces regeneration, so the expiry window cannot stretch.
			if (timeLimit > System.currentTimeMillis()) {
				return DeviceInfo.createAndStoreId(context);
			}

			String currentId = DeviceIdentity.getDeviceId(context);
			if (currentId == null ) {
				return DeviceInfo.createAndStoreId(context);
			}

			return currentId;
		} else {
			//Refreshing device ID is turned off, so switch to the default ID if it is not stored yet
			if(!SdkConfig.getLowSentinelString().equals(DeviceIdentity.getDeviceId(context)))
			{
				// Resetting the creation date to 0 makes sure that, once tags are turned back on,
				// the checks above issue a new ID at once instead of reusing the sentinel.
				DeviceIdentity.setDeviceCreationDate(context, 0L);
				DeviceIdentity.setDeviceId(context, SdkConfig.getLowSentinelString());
			}
			return SdkConfig.getLowSentinelString();
		}
	}

	// Create a new id and store it in the database. Used initially or on refresh
	private static String createAndStoreId(Context context)
	{
		String newDeviceId = DeviceIdentity.generateDeviceId();
		// The creation time is stamped along with the ID, because getDeviceId measures expiry from
		// it.
		DeviceIdentity.setDeviceCreationDate(context, System.currentTimeMillis());
		DeviceIdentity.setDeviceId(context, newDeviceId);
		return newDeviceId;
	}

	// This device's manufacturer
	protected static String getManufacturer()
	{
		return Build.MANUFACTURER;
	}

	// This device's model
	protected static String getModel()
	{
		return Build.MODEL;
	}

	/**
	 * Returns the build display string
	 */
	protected static String getBuildDisplay(){
		return Build.DISPLAY;
	}

	// This device's Android OS version
	static String getAndroidVersion()
	{
		return "Android_" + Build.VERSION.RELEASE;
	}

	// The language in use by the OS? returns String
	static String getLanguage()
	{
		// Older Java locales can report the legacy codes iw, in and ji. They are mapped to their
		// current forms before validation.
		String rs = Locale.getDefault().getLanguage();
		//These are deprecated codes for Hebrew (he), Indonesian (id), Yiddish (yi)
		if(rs.equalsIgnoreCase("IW"))
		{
			rs = "he";
		}
		else if(rs.equalsIgnoreCase("IN"))
		{
			rs = "id";
		}
		else if(rs.equalsIgnoreCase("JI"))
		{
			rs = "yi";
		}
		// Only exactly two A–Z letters pass. For example, "en" is returned, while a three-letter
		// code such as "fil" yields the low sentinel.
		if (rs.getBytes().length == 2 && isAlphaCode(rs))
		{
			return rs;
		}
		else
		{
			return SdkConfig.getLowSentinelString();
		}
	}

	static String getCountry()
	{
		String rs = Locale.getDefault().getCountry();
		// Same two-letter rule as getLanguage. "US" passes, while a numeric region such as "419"
		// or an empty country yields the low sentinel.
		if (rs.getBytes().length == 2 && isAlphaCode(rs))
		{
			return rs;
		}
		else
		{
			return SdkConfig.getLowSentinelString();
		}
	}

	/**
	 * Accepts only bytes 65–90 (A–Z) after uppercasing. An empty string returns true, which is why
	 * callers check the length first.
	 */
	private static boolean isAlphaCode(String input){
		boolean ret = true;
		for(byte b : input.toUpperCase().getBytes()){
			if(b < 65 || b > 90){
				ret = false;
				break ;
			}
		}
		return ret;
	}

	protected static long getElapsedRealtime(){
		return SystemClock.elapsedRealtime();
	}

	static final class SharedPrefsAccess
	{
		static void removeParameter(Context context, String parameter)
		{
			try
			{
				// commit() writes synchronously. Any failure is logged and swallowed, so callers
				// cannot tell whether the key was removed.
				SharedPreferences.Editor editor = context.getSharedPreferences(
						PreferenceStore2.getPrefsName(context),
						Context.MODE_PRIVATE
				).edit();
				editor.remove(parameter);
				editor.commit();
			}
			catch (Exception ex)
			{
				SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "Removing ID failed." + ex.getMessage(), ex);
			}
		}

		private static String getStringParameter(Context context, String parameter)
		{
			String rs = null;
			try
			{
				// Returns null both when the key is absent and when reading the preferences fails.
				rs = context.getSharedPreferences(
						PreferenceStore2.getPrefsName(context),
						Context.MODE_PRIVATE
				).getString(parameter, null);
			}
			catch (Exception ex)
			{
				SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "Get String Parameter failed:" + ex.getMessage(), ex);
			}
			return rs;
		}
	}

	static void setParameter(Context context, String parameter, String value) {
		try {

			DscConfiguration userConsentStatus = DscConfiguration.getInstance(context);
			// The value is stored only if the location filter check passes or a last known
			// location exists.
			boolean gpsConsentGiven = UtilityFunctions.isInLocationFilter(
					userConsentStatus.getOptionalDataLocationFilter(), false);

			if (gpsConsentGiven || GoogleLocationService.hasLastKnownLocation()) {
				SharedPreferences.Editor editor = context.getSharedPreferences(
						PreferenceStore2.getPrefsName(context), Context.MODE_PRIVATE).edit();
				editor.putString(parameter, value);
				editor.commit();
			} else {
				// Without consent, any earlier value under this key is deleted, so it does not
				// stay behind.
				SharedPrefsAccess.removeParameter(context, parameter);
			}

		} catch (Exception ex) {
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "Set ID Failed " + ex.getMessage(), ex);
		}
	}

	static String getParameter(Context context, String parameter) {
		return SharedPrefsAccess.getStringParameter(context, parameter);
	}

	static void removeParameter(Context context, String parameter) {
		SharedPrefsAccess.removeParameter(context, parameter);
	}

	static String getConfigName() {
		// Preference key under which applyDeviceSetting stores its value.
		return "app_config0";
	}

	/**
	 * The device setting's value until another is given: off.
	 */
	static String getDefaultDeviceSetting() {
		return String.valueOf(false);
	}

	/**
	 * Stores the device setting under getConfigName(), with the location consent rule of
	 * setParameter.
	 */
	static void applyDeviceSetting(Context context, String value) {
		// Because setParameter may delete instead of write, the setting can be removed rather than
		// stored when consent is absent.
		setParameter(context, getConfigName(), value);
	}

	protected static String getHttpAgent() {
		return System.getProperty("http.agent");
	}

	// Check multiple factors to determine if this device might be rooted or not
	// Possible return values are
	// 2 = two or more indicators found
	// 0 = one indicator found
	// 1 = no indicator found
	protected static int getRootStatus(Context context)
	{
		// Counts up to three indicators: build tags other than release-keys, any known su binary
		// path, and a superuser-style package. The total is then mapped to the codes above.
		if (rootStatus == SdkConfig.getMidSentinel())
		{
			int currentStatus = 0;
			try {
				if (!Build.TAGS.toLowerCase().equals("release-keys")) {
					currentStatus++;
				}

				String[] paths = {
						"/system/app/Superuser.apk",
						"/sbin/su",
						"/system/bin/su",
						"/system/xbin/su",
						"/data/local/xbin/su",
						"/data/local/bin/su",
						"/system/sd/xbin/su",
						"/system/bin/failsafe/su",
						"/data/local/su",
						"/su/bin/su",
						"/system/su",
						"/system/xbin/mu",
						"/system/usr/we-need-root/su-backup",
						"/system/bin/.ext/.su"
				};
				boolean pathResult = false;
				for (String path : paths) {
					if (new File(path).exists()) {
						pathResult = true;
						break;
					}
				}

				if (pathResult) {
					currentStatus++;
				}

				// Once two indicators are found, the package scan is skipped by short-circuit and
				// the third point is added anyway.
				if ((currentStatus >= 2) || hasSuperUserPackage(context)) {
					currentStatus++;
				}

				// Tracing: test-keys alone gives 1 and maps to 0. Test-keys plus an su path gives
				// 2, then 3, and maps to 2. No indicators map to 1.
				if (currentStatus == 1) {
					rootStatus = 0;
				} else if (currentStatus > 1) {
					rootStatus = 2;
				} else {
					rootStatus = 1;
				}
			}
			catch (Exception ex)
			{
				SdkRegistry.log(LogLevel.ERROR.lowCode, "TUDeviceInfo", "Rooted Device check threw exception", ex);
				// Any exception during the checks records 0, the one-indicator code, and that
				// result is cached as well.
				rootStatus = 0;
			}
		}
		return rootStatus;
	}

	private static boolean hasSuperUserPackage(Context context)
	{
		boolean rs = false;
		String[] packages = {
				"eu.chainfire.supersu",
				"com.noshufou.android.su",
				"com.jmz.soft.twrpmanager",
				"cyanogenmod.platform",
				"com.cyanogenmod.lockclock",
				"com.cyanogenmod1.rom",
				"com.ramdroid.appquarantine",
				"com.thirdparty.superuser",
				"com.koushikdutta.superuser",
				"com.koushikdutta.rommanager",
				"com.zachspong.temprootremovejb",
				"com.kingoapp.apk",
				"com.mgyun.shua.su",
				"com.bitcubate.android.su",
				"superuser"
		};
		// The scan stops at the first installed package. If the PackageManager fails, the failure
		// is logged and the result is false.
		List<String> packageList = new ArrayList<String>(Arrays.asList(packages));

		try {
			final PackageManager pm = context.getPackageManager();
			for (String s : packageList) {
				if (isPackageInstalled(pm, s)) {
					rs = true;
					break;
				}
			}
		} catch (Exception e) {
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "Getting pckgs from PM failed.", e);
		}
		return rs;
	}

	/**
	 * Check the given package
	 */
	private static boolean isPackageInstalled(PackageManager pm, String pckg) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package. Other exceptions
			// reach hasSuperUserPackage's catch.
			pm.getPackageInfo(pckg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	protected static String getInstallId(Context context){
		return UtilityFunctions.getInstallerPackage(context);
	}

	/**
	 * Gets the Hardware string from the CPU
	 */
	static String getHardware(){
		File procFile = new File("/proc/cpuinfo");
		BufferedReader br = null;
		FileInputStream fis = null;
		//Extracting the hardware line from the CPU info
		if (procFile.exists() && procFile.canRead()) {
			try {
				fis = new FileInputStream(procFile);
				br = new BufferedReader(new InputStreamReader(fis));
				String line;
				// Returns the text after the first colon of the first line starting with
				// "hardware", ignoring case. For example, "Hardware : XYZ" gives "XYZ". With no
				// colon, indexOf gives -1, so the whole line is returned trimmed.
				while ((line = br.readLine()) != null) {
					if (line.toLowerCase().startsWith("hardware")) {
						return line.substring(line.indexOf(":") + 1).trim();
					}
				}
			} catch (Exception e) {
				SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "Error acccessing CPU info", e);
			} finally {
				// Both streams are closed in finally, including when the loop returns early with a
				// match.
				UtilityFunctions.closeQuietly(br);
				UtilityFunctions.closeQuietly(fis);
			}
		}

		//Returning the hardware info
		String rs = Build.HARDWARE;
		// Fallback when cpuinfo is unreadable or has no hardware line. A null or "unknown" build
		// value becomes the low sentinel.
		if(rs == null || rs.equals("unknown")){
			return SdkConfig.getLowSentinelString();
		}
		return rs;
	}

	/**
	 * Is the device supporting 6 GHz Wi-Fi
	 */
	static int get6GhzSupport(WifiHelper wifiManager){
		// NOT_PERFORMED is returned below API 30 (R), for a null helper, and when the helper's
		// query throws, because ret keeps this initial value.
		int ret = ResultCodes.SixGhzSupport.NOT_PERFORMED.getValue();
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return ret;
		}
		if(wifiManager == null){
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "Null TUWifiManager passed to getDeviceSupports6Ghz", null);
			return ret;
		}
		if(!wifiManager.isAvailable()){
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "TUWifiManager has no attached WifiManager in getDeviceSupports6Ghz", null);
			// A helper with no attached WifiManager reports UNKNOWN rather than NOT_PERFORMED.
			return ResultCodes.SixGhzSupport.UNKNOWN.getValue();
		}
		try{
			ret = wifiManager.is6GHzSupported() ? ResultCodes.SixGhzSupport.SUPPORTED.getValue() : ResultCodes.SixGhzSupport.UNSUPPORTED.getValue();
		} catch (WifiManagerException e) {
			SdkRegistry.log(LogLevel.WARNING.highCode, "TUDeviceInfo", "TUWifiManagerException during getDeviceSupports6Ghz: " + e.getMessage(), e);
		}
		return ret;
	}

	/**
	 * Get supported bands in an array string
	 */
	@SuppressLint("DefaultLocale")
	static String getWifiBandsSupported(WifiHelper wifiManager){
		if(wifiManager == null){
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "Null TUWifiManager passed to getDeviceWifiBandsSupported", null);
			// Error results are four-element bracketed lists, such as "[c,c,c,c]", with the same
			// code repeated. A successful result is the helper's string unchanged.
			return String.format("[%d,%d,%d,%d]",
					ResultCodes.WifiBandSupport.NOT_PERFORMED.getValue(),
					ResultCodes.WifiBandSupport.NOT_PERFORMED.getValue(),
					ResultCodes.WifiBandSupport.NOT_PERFORMED.getValue(),
					ResultCodes.WifiBandSupport.NOT_PERFORMED.getValue());
		}
		if(!wifiManager.isAvailable()){
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "TUWifiManager has no attached WifiManager in getDeviceWifiBandsSupported", null);
			return String.format("[%d,%d,%d,%d]",
					ResultCodes.WifiBandSupport.ERROR.getValue(),
					ResultCodes.WifiBandSupport.ERROR.getValue(),
					ResultCodes.WifiBandSupport.ERROR.getValue(),
					ResultCodes.WifiBandSupport.ERROR.getValue());
		}
		try{
			return wifiManager.getBandSupport();
		} catch (WifiManagerException e) {
			SdkRegistry.log(LogLevel.WARNING.highCode, "TUDeviceInfo", "TUWifiManagerException during getDeviceWifiBandsSupported: " + e.getMessage(), e);
			return String.format("[%d,%d,%d,%d]",
					ResultCodes.WifiBandSupport.ERROR.getValue(),
					ResultCodes.WifiBandSupport.ERROR.getValue(),
					ResultCodes.WifiBandSupport.ERROR.getValue(),
					ResultCodes.WifiBandSupport.ERROR.getValue());
		}
	}

	/**
	 * Get the eSIM support status for this device
	 */
	static int getEsimSupport(Context context){
		if(context == null) {
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "Null Context passed to getDeviceSupportsESIM", null);
			return ResultCodes.EsimSupport.NOT_PERFORMED.getValue();
		}
		// eSIM support is reported only from API 28 (P). ACTIVE means getEuiccInfo returned
		// non-null, and UNKNOWN means the service is missing.
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return ResultCodes.EsimSupport.NOT_PERFORMED.getValue();
		}
		try{
			EuiccManager euiccManager = (EuiccManager) context.getSystemService(Context.EUICC_SERVICE);
			if (euiccManager == null) return ResultCodes.EsimSupport.UNKNOWN.getValue();
			return euiccManager.getEuiccInfo() != null ?
					ResultCodes.EsimSupport.ACTIVE.getValue() :
					ResultCodes.EsimSupport.NOT_ACTIVE.getValue();
		} catch (Exception e) {
			SdkRegistry.logException("TUDeviceInfo", e, "getMobileDataAllowed");
			return ResultCodes.EsimSupport.ERROR.getValue();
		}
	}

	/**
	 * Get the Device TAC code via TelephonyManager
	 */
	static String getTypeAllocationCode(Context context){
		// The mid sentinel remains only when the API level is 28 or lower, since the query runs
		// only above P. A null TAC or any exception gives the low sentinel, so three outcomes are
		// possible.
		String tacDefault = SdkConfig.getMidSentinelString();
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
				TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
				// With more than one phone slot the TAC is read for the current SIM's
				// slot.
				tacDefault = PreferenceStore2.getPhoneCount(context) > 1 ?
						telephonyManager.getTypeAllocationCode(PreferenceStore2.getCurrentSim(context).getSlotIndex()) :
						telephonyManager.getTypeAllocationCode();
				if (tacDefault == null) {
					tacDefault = SdkConfig.getLowSentinelString();
				}
			}
		} catch (Exception tmsce) {
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "Getting TAC has failed", tmsce);
			tacDefault = SdkConfig.getLowSentinelString();
		}
		return tacDefault;
	}

	/**
	 * Get the device app standby bucket value >= 28
	 */
	static int getAppStandbyBucket(Context context){
		if(context == null) {
			// -16384 marks "not performed" (null context or below API 28) and -32768 marks an
			// error. getStandbyBucketLevel maps both codes.
			return -16384;
		}
		try {
			if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
				return -16384;
			}
			final UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			return usm != null ? usm.getAppStandbyBucket() : -32768;
		} catch (Exception e) {
			Logger.error(DeviceInfo.class.getSimpleName(), "Error retrieving App standby bucket");
			return -32768;
		}
	}

	/**
	 * Return the application standby bucket level as an sdk specific value
	 */
	static int getStandbyBucketLevel(){
		// Translates platform bucket constants and the raw values 5, 45 and 50 to EXEMPTED,
		// RESTRICTED and NEVER, along with the two sentinel codes. Anything else becomes UNKNOWN.
		switch (AppConfig.getStandbyBucket()){
			case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
				return ResultCodes.StandbyBucket.ACTIVE.getValue();
			case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
				return ResultCodes.StandbyBucket.FREQUENT.getValue();
			case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
				return ResultCodes.StandbyBucket.WORKING_SET.getValue();
			case UsageStatsManager.STANDBY_BUCKET_RARE:
				return ResultCodes.StandbyBucket.RARE.getValue();
			case 5:
				return ResultCodes.StandbyBucket.EXEMPTED.getValue();
			case 50:
				return ResultCodes.StandbyBucket.NEVER.getValue();
			case -16384:
				return ResultCodes.StandbyBucket.NOT_PERFORMED.getValue();
			case -32768:
				return ResultCodes.StandbyBucket.ERROR.getValue();
			case 45:
				return ResultCodes.StandbyBucket.RESTRICTED.getValue();
			default:
				return ResultCodes.StandbyBucket.UNKNOWN.getValue();
		}
	}

	static int getLocationAccuracy(Context context){
		// Fine permission is checked first, so it wins when both permissions are granted. With
		// neither, the result is ERROR.
		if(UtilityFunctions.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)){
			return ResultCodes.LocationAccuracy.FINE_ACCURACY.getValue();
		}
		if(UtilityFunctions.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)){
			return ResultCodes.LocationAccuracy.COARSE_ACCURACY.getValue();
		}
		return ResultCodes.LocationAccuracy.ERROR.getValue();
	}

	static String getDeviceDetail(String detailName){
		try{
			// Only BOARD, BRAND, HARDWARE_ID (Build.ID) and HOST are recognised. Other names fall
			// through to the low sentinel, and a null name throws inside the try and lands there
			// too.
			switch(detailName){
				case "BOARD":
					return Build.BOARD;
				case "BRAND":
					return Build.BRAND;
				case "HARDWARE_ID":
					return Build.ID;
				case "HOST":
					return Build.HOST;
			}
		}catch(Exception e){
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "Error getting device detail " + detailName + " " + e.getMessage(), e);
		}
		return SdkConfig.getLowSentinelString();
	}

	/**
	 * Returns the Android device baseband/radio version
	 */
	static String getRadioVersion(){
		try{
			String radioDetail = Build.getRadioVersion();
			if(radioDetail != null){
				// The comma-separated radio string is split and re-formatted by arrayToString. A
				// null radio version gives a one-element array string holding the low sentinel.
				String[] radioSplit = radioDetail.split(",");
				return UtilityFunctions.arrayToString(radioSplit);
			}
		}catch(Exception e){
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "Error getting device radio version " + e.getMessage(), e);
		}
		return SdkConfig.buildArrayString(1, SdkConfig.getLowSentinelString());
	}

	/**
	 * Gets Android 12 feature, network slicing
	 */
	static int getSlicingSupport(){
		// Needs API 31 (S). If the TelephonyManager cannot be obtained, or the capability query
		// throws, the result is ERROR.
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			return ResultCodes.SlicingSupport.NOT_PERFORMED.getValue();
		}
		TelephonyManager telephonyManager;
		try {
			telephonyManager = TelephonyStrategy.getInstance().getTelephonyManager();

		}catch(TelephonyException e){
			return ResultCodes.SlicingSupport.ERROR.getValue();
		}
		int retval = ResultCodes.SlicingSupport.ERROR.getValue();
		try{
			retval = telephonyManager.isRadioInterfaceCapabilitySupported(
					TelephonyManager.CAPABILITY_SLICING_CONFIG_SUPPORTED
			) ? ResultCodes.SlicingSupport.YES.getValue() : ResultCodes.SlicingSupport.NO.getValue();
		}catch(Exception e){
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "Error getting slicing supported " + e.getMessage(), e);
		}
		return retval;
	}

	/**
	 * Gets the device phone type
	 */
	static int getPhoneType(){
		TelephonyManager telephonyManager;
		try {
			telephonyManager = TelephonyStrategy.getInstance().getTelephonyManager();
		}catch(TelephonyException e){
			return ResultCodes.PhoneType.ERROR.getValue();
		}
		int retval;
		try{
			retval = telephonyManager.getPhoneType();
		}catch(Exception e){
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceInfo", "Error getting phone type " + e.getMessage(), e);
			return ResultCodes.PhoneType.ERROR.getValue();
		}
		// Platform phone-type constants map one-to-one to SDK codes. Any other value becomes
		// UNKNOWN.
		switch(retval){
			case TelephonyManager.PHONE_TYPE_NONE:
				return ResultCodes.PhoneType.PHONE_TYPE_NONE.getValue();
			case TelephonyManager.PHONE_TYPE_GSM:
				return ResultCodes.PhoneType.PHONE_TYPE_GSM.getValue();
			case TelephonyManager.PHONE_TYPE_CDMA:
				return ResultCodes.PhoneType.PHONE_TYPE_CDMA.getValue();
			case TelephonyManager.PHONE_TYPE_SIP:
				return ResultCodes.PhoneType.PHONE_TYPE_SIP.getValue();
			default:
				return ResultCodes.PhoneType.UNKNOWN.getValue();
		}
	}
}
