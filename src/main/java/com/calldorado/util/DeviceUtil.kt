/*
 * Collects device, battery, telephony, memory, storage, display and configuration facts and turns
 * most of them into short display strings. init must run first: it stores the Context, takes
 * one-time snapshots of process and system memory and of the sticky battery intent, and obtains
 * the telephony, Wi-Fi, location and Bluetooth managers only when the matching permission is
 * granted. Most getters then read those shared fields instead of querying again, so their answers
 * reflect the moment init ran. The rest are stateless helpers that take a Context, Activity or raw
 * configuration value.
 */
package com.calldorado.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.location.LocationManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.Debug
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import app.core.Logger
import app.core.PermissionHelper
import java.util.Locale
import java.util.UUID

/**
 * Singleton holder, so every field below is process-wide and is replaced on each init call.
 */
object DeviceUtil {
    /**
     * Mostly returned when the system reports a value outside the cases a getter maps, including
     * the -1 defaults used for missing battery extras.
     */
    private var UNDEFINED = "undefined"
    /**
     * Mostly returned when an API level, manager or storage medium is absent, and also by
     * getInstallSource for an unrecognised installer.
     */
    private var UNAVAILABLE = "unavailable"
    /**
     * Stays null unless READ_PHONE_STATE was granted when init ran; the telephony getters
     * dereference it with !!, so they need that grant.
     */
    var telephonyManager: TelephonyManager? = null
    var locationManager: LocationManager? = null
    /**
     * Filled once by init for the current process; the getTotalShared/PrivateClean and
     * SwappablePss getters read this snapshot rather than re-sampling it.
     */
    lateinit var debugMemory: Debug.MemoryInfo
    lateinit var configuration: Configuration
    lateinit var packageManager: PackageManager
    /**
     * System-wide memory snapshot taken in init; the RAM getters report its values as they were at
     * that time.
     */
    private lateinit var memoryInfo: ActivityManager.MemoryInfo
    private var bluetoothManager: BluetoothManager? = null
    private var wifiManager: WifiManager? = null
    /**
     * Sticky battery broadcast captured by init; every battery getter reads extras from it with
     * !!, so they need init to have run.
     */
    var batteryStatus: Intent? = null
    private lateinit var context: Context

    /**
     * Order inside matters only in that each snapshot is filled before being stored. Calling it
     * again replaces all snapshots and managers; a manager obtained earlier is not cleared if its
     * permission has since been revoked.
     */
    @SuppressLint("NewApi")
    fun init(context: Context) {
        debugMemory = Debug.MemoryInfo()
        Debug.getMemoryInfo(debugMemory)
        this.context = context
        memoryInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(
            memoryInfo
        )
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver registers nothing and only returns the current sticky battery intent,
        // which is all the battery getters need.
        batteryStatus = context.registerReceiver(null, intentFilter)
        configuration = context.resources.configuration
        packageManager = context.packageManager
        // Each optional manager is fetched only under its permission, leaving the field null
        // otherwise, which the getters below handle in different ways.
        if (PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        }
        if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        }
        if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        }
        if (PermissionHelper.hasPermission(context, Manifest.permission.BLUETOOTH)) {
            bluetoothManager =
                context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        }
    }

    /**
     * The system flag is tested before the installer, so a preinstalled app reports "System" even
     * when an installer is recorded. Otherwise a null installer means "Side Load", three known
     * store package names map to fixed labels, and any other installer gives UNAVAILABLE.
     */
    fun getInstallSource(appInfo: ApplicationInfo): String {
        val installsource = packageManager.getInstallerPackageName(appInfo.packageName)
        if (appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
            return "System"
        }
        if (installsource == null) {
            return "Side Load"
        }
        if (installsource == "com.android.vending") {
            return "Google Play Store"
        }
        if (installsource == "com.amazon.venezia") {
            return "Amazon App Store"
        }
        return if (installsource == "com.sec.android.app.samsungapps") {
            "Samsung App Store"
        } else UNAVAILABLE
    }

    /**
     * Looks up this app's own ApplicationInfo by package name to read its label; if the lookup
     * fails it returns "Unknown" instead of throwing.
     */
    @JvmStatic
    fun getAppName(context: Context): String {
        val packageManager = context.packageManager
        val applicationInfo: ApplicationInfo?
        applicationInfo = try {
            packageManager.getApplicationInfo(context.applicationInfo.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        return (if (applicationInfo != null) packageManager.getApplicationLabel(applicationInfo) else "Unknown").toString()
    }

    /**
     * -1 is the default used when the extra is missing, which maps to UNDEFINED; otherwise the raw
     * level is printed, e.g. 57 gives "57 %".
     */
    fun getBatteryLevel(): String {
        val level = batteryStatus!!.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        return if (level.toString() == "-1") {
            UNDEFINED
        } else {
            "$level %"
        }
    }

    /**
     * The extra defaults to true, so a sticky intent without it reports "YES".
     */
    fun isBatteryPresent(): String {
        return if (batteryStatus!!.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true)) {
            "YES"
        } else "NO"
    }

    /**
     * Returns null when the technology key is absent from the extras.
     */
    fun getBatteryTechnology(): String? {
        return batteryStatus!!.extras!!.getString(BatteryManager.EXTRA_TECHNOLOGY)
    }

    /**
     * The extra is in tenths of a degree and integer division drops the fraction, e.g. 253 gives
     * "25 C".
     */
    fun getBatteryTemperature(): String {
        val temperature =
            batteryStatus!!.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)
        return if (temperature.toString() == "-1") {
            UNDEFINED
        } else {
            "${temperature / 10} C"
        }
    }

    /**
     * Raw millivolt value, e.g. 4200 gives "4200 mV"; a missing extra (-1) gives UNDEFINED.
     */
    fun getBatteryVoltage(): String {
        val voltage = batteryStatus!!.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
        return if (voltage.toString() == "-1") {
            UNDEFINED
        } else "$voltage mV"
    }

    /**
     * Maps the health extra to a label; the -1 default for a missing extra falls through to
     * UNDEFINED.
     */
    fun getBatteryHealthState(): String {
        return when (batteryStatus!!.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)) {
            BatteryManager.BATTERY_HEALTH_COLD -> "COLD"
            BatteryManager.BATTERY_HEALTH_DEAD -> "DEAD"
            BatteryManager.BATTERY_HEALTH_GOOD -> "GOOD"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "OVERHEAT"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "OVER VOLTAGE"
            BatteryManager.BATTERY_HEALTH_UNKNOWN -> "UNKNOWN"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "FAILURE"
            else -> UNDEFINED
        }
    }

    /**
     * Only the three listed plug sources are named; 0 (on battery) and the -1 default both give
     * UNDEFINED.
     */
    fun getBatteryPlugSource(): String {
        return when (batteryStatus!!.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
            BatteryManager.BATTERY_PLUGGED_AC -> "AC CHARGER"
            BatteryManager.BATTERY_PLUGGED_USB -> "USB PORT"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "WIRELESS"
            else -> UNDEFINED
        }
    }

    /**
     * Maps the charging status extra to a label; any other value gives UNDEFINED.
     */
    fun getBatteryStatus(): String {
        return when (batteryStatus!!.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "CHARGING"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "DISCHARGING"
            BatteryManager.BATTERY_STATUS_FULL -> "FULL"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "NOT CHARGING"
            BatteryManager.BATTERY_STATUS_UNKNOWN -> "UNKNOWN"
            else -> UNDEFINED
        }
    }

    /**
     * Reads live data activity from the telephony manager, so it needs the READ_PHONE_STATE grant
     * at init.
     */
    fun getDataActivity(): String {
        return when (telephonyManager!!.dataActivity) {
            TelephonyManager.DATA_ACTIVITY_DORMANT -> "DORMANT"
            TelephonyManager.DATA_ACTIVITY_IN -> "IN"
            TelephonyManager.DATA_ACTIVITY_INOUT -> "IN OUT"
            TelephonyManager.DATA_ACTIVITY_NONE -> "NONE"
            TelephonyManager.DATA_ACTIVITY_OUT -> "OUT"
            else -> UNDEFINED
        }
    }

    /**
     * Only the six listed SIM states get labels; any other state code gives UNDEFINED.
     */
    fun getSimState(): String {
        return when (telephonyManager!!.simState) {
            TelephonyManager.SIM_STATE_ABSENT -> "ABSENT"
            TelephonyManager.SIM_STATE_NETWORK_LOCKED -> "LOCKED"
            TelephonyManager.SIM_STATE_PIN_REQUIRED -> "PIN REQUIRED"
            TelephonyManager.SIM_STATE_PUK_REQUIRED -> "PUK REQUIRED"
            TelephonyManager.SIM_STATE_READY -> "READY"
            TelephonyManager.SIM_STATE_UNKNOWN -> "UNKNOW"
            else -> UNDEFINED
        }
    }

    /**
     * Maps the live mobile data connection state; unlisted states give UNDEFINED.
     */
    fun getDataState(): String {
        return when (telephonyManager!!.dataState) {
            TelephonyManager.DATA_CONNECTED -> "CONNECTED"
            TelephonyManager.DATA_CONNECTING -> "CONNECTING"
            TelephonyManager.DATA_DISCONNECTED -> "DESCONNECTED"
            TelephonyManager.DATA_SUSPENDED -> "SUSPENDED"
            else -> UNDEFINED
        }
    }

    /**
     * Radio type of the device, mapped to its label; unlisted values give UNDEFINED.
     */
    fun getPhoneType(): String {
        return when (telephonyManager!!.phoneType) {
            TelephonyManager.PHONE_TYPE_CDMA -> "CDMA"
            TelephonyManager.PHONE_TYPE_GSM -> "GSM"
            TelephonyManager.PHONE_TYPE_NONE -> "NONE"
            TelephonyManager.PHONE_TYPE_SIP -> "SIP"
            else -> UNDEFINED
        }
    }

    /**
     * Unlike the telephony getters, this queries ConnectivityManager afresh with the given Context
     * and needs no init. "-" means no active or connected network, Wi-Fi is reported directly, and
     * a mobile subtype is bucketed into a generation; any other network type, or an unknown mobile
     * subtype, gives "?".
     */
    @JvmStatic
    fun getNetworkClass(context: Context): String {
        val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // Guard for both a missing active network and one that exists but is not yet connected.
        if (info == null || !info.isConnected) return "-" // not connected
        if (info.type == ConnectivityManager.TYPE_WIFI) return "WIFI"
        if (info.type == ConnectivityManager.TYPE_MOBILE) {
            val networkType = info.subtype
            when (networkType) {
                // Subtypes grouped here are treated as second generation.
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_GSM,
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_IDEN -> return "2G"
                // Subtypes grouped here are treated as third generation.
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_TD_SCDMA -> return "3G"
                // 19 is LTE carrier aggregation
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN,
                19 -> return "4G"
                // Only the NR subtype yields "5G".
                TelephonyManager.NETWORK_TYPE_NR -> return "5G"
                else -> return "?"
            }
        }
        // Reached for connected networks that are neither Wi-Fi nor mobile.
        return "?"
    }

    /**
     * Reads the live call state; unlisted codes give UNDEFINED.
     */
    fun getCallState(): String? {
        return when (telephonyManager!!.callState) {
            TelephonyManager.CALL_STATE_IDLE -> "IDLE"
            TelephonyManager.CALL_STATE_OFFHOOK -> "OFFHOOK"
            TelephonyManager.CALL_STATE_RINGING -> "RINGING"
            else -> UNDEFINED
        }
    }

    /**
     * Live roaming flag as "YES" or "NO".
     */
    fun isNetworkRoaming(): String? {
        return if (telephonyManager!!.isNetworkRoaming) {
            "YES"
        } else "NO"
    }

    /**
     * The capability query exists from Lollipop MR1, so older releases get UNAVAILABLE without
     * touching the manager.
     */
    fun isVoiceCapable(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (telephonyManager!!.isVoiceCapable) {
                "YES"
            } else {
                "NO"
            }
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Same API-level gate and YES/NO mapping as isVoiceCapable.
     */
    fun isSmsCapable(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (telephonyManager!!.isSmsCapable) {
                "YES"
            } else {
                "NO"
            }
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Gated on Marshmallow, where this query becomes available.
     */
    fun isWorldPhone(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (telephonyManager!!.isWorldPhone) {
                "YES"
            } else {
                "NO"
            }
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Gated on Marshmallow like isWorldPhone.
     */
    fun isTtyModeSupported(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (telephonyManager!!.isTtyModeSupported) {
                "YES"
            } else {
                "NO"
            }
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Number of phone slots as a decimal string on Marshmallow and later, UNAVAILABLE before.
     */
    fun getPhoneCount(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            telephonyManager!!.phoneCount.toString()
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Fetches AudioManager on each call from the Context stored by init, so it reflects the
     * current ringer mode rather than a snapshot.
     */
    fun getRingerMode(): String? {
        return when ((context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode) {
            AudioManager.RINGER_MODE_NORMAL -> "NORMAL"
            AudioManager.RINGER_MODE_SILENT -> "SILENT"
            AudioManager.RINGER_MODE_VIBRATE -> "VIBRATE"
            else -> UNDEFINED
        }
    }

    /**
     * A missing manager (no Bluetooth permission at init) and a device without an adapter both
     * give UNAVAILABLE; otherwise the adapter's enabled flag gives YES or NO.
     */
    @SuppressLint("NewApi", "MissingPermission")
    fun getBluetoothState(): String? {
        return if (bluetoothManager?.adapter != null) {
            if (bluetoothManager!!.adapter.isEnabled) {
                "YES"
            } else {
                "NO"
            }
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Splits the packed uiMode value with its two masks and appends the night part, then the type
     * part. E.g. a value combining UI_MODE_NIGHT_YES and UI_MODE_TYPE_NORMAL gives "NIGHT YES,
     * TYPE NORMAL".
     */
    fun getUiMode(option: Int): String? {
        val uiModeType = option and Configuration.UI_MODE_TYPE_MASK
        val uiModeNight = option and Configuration.UI_MODE_NIGHT_MASK
        var text = ""
        when (uiModeNight) {
            Configuration.UI_MODE_NIGHT_UNDEFINED -> text = "${text}NIGHT UNDEFINED, "
            Configuration.UI_MODE_NIGHT_NO -> text = "${text}NIGHT NO, "
            Configuration.UI_MODE_NIGHT_YES -> text = "${text}NIGHT YES, "
        }
        when (uiModeType) {
            Configuration.UI_MODE_TYPE_UNDEFINED -> text = "${text}TYPE UNDEFINED"
            Configuration.UI_MODE_TYPE_NORMAL -> text = "${text}TYPE NORMAL"
            Configuration.UI_MODE_TYPE_DESK -> text = "${text}TYPE DESK"
            Configuration.UI_MODE_TYPE_CAR -> text = "${text}TYPE CAR"
            Configuration.UI_MODE_TYPE_TELEVISION -> text = "${text}TYPE TELEVISION"
            Configuration.UI_MODE_TYPE_APPLIANCE -> text = "${text}TYPE APPLIANCE"
            Configuration.UI_MODE_TYPE_WATCH -> text = "${text}TYPE WATCH"
        }
        // Covers the case where neither masked part matched a listed constant.
        if (text.isEmpty()) {
            text = UNDEFINED
        }
        return text
    }

    /**
     * Splits the packed screenLayout value with four masks and appends direction, long, round and
     * size parts in that order, each followed by ", " except the size part.
     */
    fun getScreenLayout(option: Int): String? {
        val screenSize = option and Configuration.SCREENLAYOUT_SIZE_MASK
        val screenLong = option and Configuration.SCREENLAYOUT_LONG_MASK
        val screenLayoutDir = option and Configuration.SCREENLAYOUT_LAYOUTDIR_MASK
        val screenRound = option and Configuration.SCREENLAYOUT_ROUND_MASK
        var text = ""
        when (screenLayoutDir) {
            Configuration.SCREENLAYOUT_LAYOUTDIR_LTR -> text = "${text}LAYOUTDIR LTR, "
            Configuration.SCREENLAYOUT_LAYOUTDIR_RTL -> text = "${text}LAYOUTDIR RTL, "
            Configuration.SCREENLAYOUT_LAYOUTDIR_SHIFT -> text = "${text}TLAYOUTDIR SHIFT, "
            Configuration.SCREENLAYOUT_LAYOUTDIR_UNDEFINED -> text = "${text}TLAYOUTDIR UNDEFINED, "
        }
        when (screenLong) {
            Configuration.SCREENLAYOUT_LONG_NO -> text = "${text}LONG NO, "
            Configuration.SCREENLAYOUT_LONG_UNDEFINED -> text = "${text}LONG UNDEFINED, "
            Configuration.SCREENLAYOUT_LONG_YES -> text = "${text}LONG YES, "
        }
        when (screenRound) {
            Configuration.SCREENLAYOUT_ROUND_UNDEFINED -> text = "${text}ROUND UNDEFINED, "
            Configuration.SCREENLAYOUT_ROUND_NO -> text = "${text}ROUND NO, "
            Configuration.SCREENLAYOUT_ROUND_YES -> text = "${text}ROUND YES, "
        }
        when (screenSize) {
            Configuration.SCREENLAYOUT_SIZE_SMALL -> text = "${text}SIZE SMALL"
            Configuration.SCREENLAYOUT_SIZE_NORMAL -> text = "${text}SIZE NORMAL"
            Configuration.SCREENLAYOUT_SIZE_LARGE -> text = "${text}SIZE LARGE"
            Configuration.SCREENLAYOUT_SIZE_UNDEFINED -> text = "${text}SIZE UNDEFINED"
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> text = "${text}SIZE XLARGE"
        }
        // Text stays empty only if none of the masked parts matched.
        if (text.isEmpty()) {
            text = UNDEFINED
        }
        return text
    }

    /**
     * Exact match against the listed density constants only; any other dpi value, such as 440,
     * gives UNDEFINED.
     */
    fun getDensityDpi(option: Int): String? {
        return when (option) {
            DisplayMetrics.DENSITY_HIGH -> "HIGH"
            DisplayMetrics.DENSITY_LOW -> "LOW"
            DisplayMetrics.DENSITY_MEDIUM -> "MEDIUM"
            DisplayMetrics.DENSITY_TV -> "TV"
            DisplayMetrics.DENSITY_XHIGH -> "X HIGH"
            DisplayMetrics.DENSITY_XXHIGH -> "XX HIGH"
            DisplayMetrics.DENSITY_XXXHIGH -> "XXX HIGH"
            DisplayMetrics.DENSITY_280 -> "280"
            DisplayMetrics.DENSITY_360 -> "360"
            DisplayMetrics.DENSITY_400 -> "400"
            DisplayMetrics.DENSITY_420 -> "420"
            DisplayMetrics.DENSITY_560 -> "560"
            else -> UNDEFINED
        }
    }

    /**
     * Converts a Configuration.keyboard value; callers pass the raw field.
     */
    fun getKeyboard(option: Int): String {
        return when (option) {
            Configuration.KEYBOARD_12KEY -> "12KEY"
            Configuration.KEYBOARD_NOKEYS -> "NO KEYS"
            Configuration.KEYBOARD_QWERTY -> "QWERTY"
            else -> UNDEFINED
        }
    }

    /**
     * Expects Configuration.keyboardHidden; values other than the two listed give UNDEFINED.
     */
    fun isKeyboardHidden(option: Int): String {
        return when (option) {
            Configuration.KEYBOARDHIDDEN_NO -> "NO"
            Configuration.KEYBOARDHIDDEN_YES -> "YES"
            else -> UNDEFINED
        }
    }

    /**
     * Expects Configuration.navigation and names the four listed kinds.
     */
    fun getNavigation(option: Int): String {
        return when (option) {
            Configuration.NAVIGATION_DPAD -> "DPAD"
            Configuration.NAVIGATION_NONAV -> "NO NAV"
            Configuration.NAVIGATION_TRACKBALL -> "TRACKBALL"
            Configuration.NAVIGATION_WHEEL -> "WHEEL"
            else -> UNDEFINED
        }
    }

    /**
     * Expects Configuration.navigationHidden; other values give UNDEFINED.
     */
    fun isNavigationHidden(option: Int): String {
        return when (option) {
            Configuration.NAVIGATIONHIDDEN_NO -> "NO"
            Configuration.NAVIGATIONHIDDEN_YES -> "YES"
            else -> UNDEFINED
        }
    }

    /**
     * Only landscape and portrait are named; any other orientation code gives UNDEFINED.
     */
    fun getOrientation(option: Int): String? {
        return when (option) {
            Configuration.ORIENTATION_LANDSCAPE -> "LANDSCAPE"
            Configuration.ORIENTATION_PORTRAIT -> "PORTRAIT"
            else -> UNDEFINED
        }
    }

    /**
     * Expects Configuration.touchscreen; only the two listed kinds are named.
     */
    fun getTouchScreenType(option: Int): String? {
        return when (option) {
            Configuration.TOUCHSCREEN_FINGER -> "FINGER"
            Configuration.TOUCHSCREEN_NOTOUCH -> "NO TOUCH"
            else -> UNDEFINED
        }
    }

    /**
     * Expects Configuration.hardKeyboardHidden and maps it like isKeyboardHidden.
     */
    fun isHardKeyboardHidden(option: Int): String? {
        return when (option) {
            Configuration.HARDKEYBOARDHIDDEN_NO -> "NO"
            Configuration.HARDKEYBOARDHIDDEN_YES -> "YES"
            else -> UNDEFINED
        }
    }

    /**
     * On Lollipop and later, each supported ABI is appended with ", " after it, e.g. two ABIs give
     * "a, b, ". The legacy primary/secondary ABI pair is returned only before Lollipop or if the
     * list is empty.
     */
    fun getCpuAbis(): String? {
        var supportedCpu = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (i in Build.SUPPORTED_ABIS.indices) {
                supportedCpu += Build.SUPPORTED_ABIS[i].toString() + ", "
            }
            if (!supportedCpu.isEmpty()) {
                return supportedCpu
            }
        }
        return Build.CPU_ABI + ", " + Build.CPU_ABI2
    }

    /**
     * From KitKat the location mode setting decides: any mode other than off counts as enabled,
     * and a missing setting returns false. Earlier releases treat a non-empty allowed-providers
     * string as enabled.
     */
    fun isLocationEnabled(): Boolean {
        val locationMode: Int
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            locationMode = try {
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            val locationProviders: String? = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            !TextUtils.isEmpty(locationProviders)
        }
    }

    /**
     * Null, empty or a failed read all fall back to a random UUID, so in that case each call
     * returns a different value.
     */
    fun getAndroidId(): String? {
        var androidId: String
        try {
            androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: ""
        } catch (e: Exception) {
            androidId = ""
        }
        return if (androidId.length == 0) UUID.randomUUID().toString() else androidId
    }

    /**
     * Builds a fresh WebView on every call only to read its default user-agent string.
     */
    fun getUserAgent(): String? {
        val webView = WebView(context)
        return webView.settings.userAgentString
    }

    // ----- STORAGE -----
    fun isExternalStorageRemovable(): String? {
        // Reports whether primary shared storage is removable, as YES or NO.
        return if (Environment.isExternalStorageRemovable()) {
            "YES"
        } else {
            "NO"
        }
    }

    /**
     * The HONEYCOMB gate selects UNAVAILABLE on older releases; otherwise it reports YES or NO.
     */
    fun isExternalStorageEmulated(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (Environment.isExternalStorageEmulated()) {
                "YES"
            } else {
                "NO"
            }
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Free blocks times block size gives bytes, and dividing by 1024 gives the KB that formatSize
     * expects. E.g. 1,000,000 blocks of 4096 bytes give 4,000,000 KB, shown as "3 GB".
     */
    fun getAvailableInternalMemorySize(): String? {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSize.toLong()
        val availableBlocks = stat.availableBlocks.toLong()
        return formatSize(availableBlocks * blockSize / 1024)
    }

    /**
     * Same calculation as the available size, but over all blocks of the data partition.
     */
    fun getTotalInternalMemorySize(): String? {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSize.toLong()
        val totalBlocks = stat.blockCount.toLong()
        return formatSize(totalBlocks * blockSize / 1024)
    }

    fun getAvailableExternalMemorySize(): String? {
        // Storage is only measured when mounted; any other state gives UNAVAILABLE.
        return if (externalMemoryAvailable()) {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)

            val blockSize = stat.blockSize.toLong()
            val availableBlocks = stat.availableBlocks.toLong()
            formatSize(availableBlocks * blockSize / 1024)
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Whole capacity of the external storage directory in KB, formatted; unmounted storage gives
     * UNAVAILABLE.
     */
    fun getTotalExternalMemorySize(): String? {
        return if (externalMemoryAvailable()) {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSize.toLong()
            val totalBlocks = stat.blockCount.toLong()
            formatSize(totalBlocks * blockSize / 1024)
        } else {
            UNAVAILABLE
        }
    }

    /**
     * True only for the fully mounted state; read-only and other states count as unavailable.
     */
    fun externalMemoryAvailable(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * Input is in KB. It divides by 1024 at most twice, truncating each time, then inserts a comma
     * every three digits from the right. E.g. 5,000,000 KB gives 4882 MB, then 4 GB, giving "4
     * GB"; 1,500 KB gives "1 MB".
     */
    fun formatSize(size: Long): String {
        var size = size
        var suffix = " KB"
        if (size >= 1024) {
            suffix = " MB"
            size /= 1024
            if (size >= 1024) {
                suffix = " GB"
                size /= 1024
            }
        }
        val resultBuffer = StringBuilder(java.lang.Long.toString(size))
        // Starts three digits from the end and steps left, so "1234567" becomes "1,234,567";
        // numbers with three or fewer digits get no comma.
        var commaOffset = resultBuffer.length - 3
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',')
            commaOffset -= 3
        }
        resultBuffer.append(suffix)
        return resultBuffer.toString()
    }

    // ----- DISPLAY -----
    val metrics: DisplayMetrics
        get() {
            // Built anew on each access from the default display, so it reflects the display's
            // current metrics.
            val metrics = DisplayMetrics()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            return metrics
        }

    /**
     * totalMem is in bytes; dividing by 1024 converts to KB for formatSize. The value comes from
     * the snapshot taken in init.
     */
    fun getTotalRam(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            formatSize(memoryInfo.totalMem / 1024)
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Free system memory as of init, in bytes converted to KB before formatting.
     */
    fun getAvailableRam(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            formatSize(memoryInfo.availMem / 1024)
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Threshold below which the system considers memory low, taken from the init snapshot.
     */
    fun getThresholdRam(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            formatSize(memoryInfo.threshold / 1024)
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Low-memory flag from the init snapshot as YES or NO.
     */
    fun isRamMemoryLow(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (memoryInfo.lowMemory) "YES" else "NO"
        } else {
            UNAVAILABLE
        }
    }

    /**
     * UNAVAILABLE means no Wi-Fi manager was obtained at init; otherwise the current enabled flag
     * is read live.
     */
    fun getWifiState(): String? {
        return if (wifiManager != null) {
            if (wifiManager!!.isWifiEnabled) {
                "ON"
            } else {
                "OFF"
            }
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Wraps isLocationEnabled as ON or OFF; a missing location setting therefore reads as OFF.
     */
    fun getLocationState(): String? {
        return if (isLocationEnabled()) {
            "ON"
        } else {
            "OFF"
        }
    }

    /**
     * Debug.MemoryInfo totals are already in KB, so they go to formatSize without conversion.
     */
    fun getTotalSharedClean(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            formatSize(debugMemory.totalSharedClean.toLong())
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Private clean memory from the init snapshot, formatted the same way.
     */
    fun getTotalPrivateClean(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            formatSize(debugMemory.totalPrivateClean.toLong())
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Swappable PSS from the init snapshot, formatted the same way.
     */
    fun getTotalSwappablePss(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            formatSize(debugMemory.totalSwappablePss.toLong())
        } else {
            UNAVAILABLE
        }
    }

    /**
     * Manufacturer names that isDeviceExcepted matches exactly and case-sensitively.
     */
    private val DEVICE_MANUFACTURER_EXCEPTIONS_LIST = listOf("GENERAL_MOBILE")

    /**
     * Set copy of the list, used for the lookups in isDeviceExcepted.
     */
    private val DEVICE_MANUFACTURER_EXCEPTIONS_SET =
        HashSet<String>(DEVICE_MANUFACTURER_EXCEPTIONS_LIST)

    /**
     * A null manufacturer or any casing different from the stored entry returns false.
     */
    fun isDeviceExcepted(manufacturer: String?): Boolean {
        return DEVICE_MANUFACTURER_EXCEPTIONS_SET.contains(manufacturer)
    }

    /**
     * Get the display size of the active screen
     *
     * @param context
     * @return Screen Width
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        // Width from the resources' display metrics; getScreenInches uses it for its width term.
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * Get the display size of the active screen
     *
     * @param context
     * @return Screen Height
     */
    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        // getRealScreenHeight uses this value as its starting point and returns it whenever no
        // model-specific override applies.
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * Get the real screen height on some Samsung and Xiaomi models
     *
     * @param context
     * @return real Screen Height
     */
    fun getRealScreenHeight(context: Activity): Int {
        // Starts from the resources height and replaces it with the display's real size only for
        // the listed manufacturer and model matches. Manufacturer is compared exactly, model by
        // substring, and any exception keeps the starting height.
        var screenHeight: Int = getScreenHeight(context)
        Logger.logDebug(Util.TAG, "getRealScreenHeight()    screenHeight = $screenHeight")
        try {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            Logger.logDebug(
                Util.TAG,
                "manufacturer = " + manufacturer.toString() + ",      model = " + model.toString()
            )
            var realScreenHeight: Int
            val realSize = Point()
            val isSamsung = manufacturer == "samsung"
            if (isSamsung && (model.contains("SM-G950F") || model.contains("SM-G955") || model.contains(
                    "SM-G960"
                ) || model.contains("SM-G965F"))
            ) {
                Logger.logDebug(Util.TAG, "using real screen height")
                context.windowManager.defaultDisplay.getRealSize(realSize)
                realScreenHeight = realSize.y
                Logger.logDebug(Util.TAG, "getRealScreenHeight()    realScreenHeight = $realScreenHeight")
                screenHeight = realScreenHeight
            } else if (manufacturer == "Xiaomi" && model.contains("MI 8")) {
                Logger.logDebug(Util.TAG, "using real screen height")
                // Only this branch checks the API level before calling getRealSize; below
                // JELLY_BEAN_MR1 the starting height is kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    context.windowManager.defaultDisplay.getRealSize(realSize)
                    realScreenHeight = realSize.y
                    Logger.logDebug(
                        Util.TAG,
                        "getRealScreenHeight()    realScreenHeight = $realScreenHeight"
                    )
                    screenHeight = realScreenHeight
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return screenHeight
    }

    /**
     * Get the screen size of the active screen in inches.
     *
     * @param context
     * @return Screen inches
     */
    fun getScreenInches(context: Context, windowManager: WindowManager): Double {
        // Divides pixel width and height by the horizontal and vertical dpi to get inches, then
        // takes the diagonal. E.g. 1080 px at 400 dpi and 1920 px at 400 dpi give sqrt(2.7² +
        // 4.8²) ≈ 5.51.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val x = Math.pow((getScreenWidth(context) / dm.xdpi).toDouble(), 2.0)
        val y = Math.pow((getScreenHeight(context) / dm.ydpi).toDouble(), 2.0)
        return Math.sqrt(x + y)
    }

    /**
     * Looks up the platform's status bar height dimension by name. An identifier of 0 means not
     * found, so the result stays 0.
     */
    @JvmStatic

    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        val resourceId =
            context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Checks for JELLY_BEAN_MR1 (API 17) or later, not the first Jelly Bean release.
     */
    fun isJellybeanOrAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
    }

    @JvmStatic

    fun isAndroid5OrAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    @JvmStatic

    fun isAndroid6OrAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * Both the running OS and this app's declared target must be O or later. Since getTargetSdk
     * returns 0 on failure, a failed lookup yields false.
     */
    @JvmStatic
    fun isRunningAndTargetingO(context: Context): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getTargetSdk(context) >= Build.VERSION_CODES.O
    }

    /**
     * Falls back to 0 if the package lookup throws.
     */
    @JvmStatic
    fun getTargetSdk(context: Context): Int {
        var targetSdk = 0
        try {
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, 0)
            targetSdk = appInfo.targetSdkVersion
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return targetSdk
    }

    /**
     * Any one of these build-property checks marks the device as an emulator. Because && binds
     * tighter than ||, the brand and device checks must both match together.
     */
    @JvmStatic
    fun isEmulator(): Boolean {
        val buildFingerprint = Build.FINGERPRINT
        val buildModel = Build.MODEL
        return (buildFingerprint.startsWith("generic")
                || buildFingerprint.startsWith("unknown")
                || buildModel.contains("google_sdk")
                || buildModel.contains("Emulator")
                || buildModel.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT)
    }

    /**
     * Lower-cases the manufacturer and returns the label of the first key it contains, checked top
     * to bottom, so order decides when a name contains two keys. One key needs exact equality, two
     * different keys share one label, and anything unmatched gives "unknown_manufacturer".
     */
    fun getDeviceManufacturer(): String {
        val manufacturer: String = Build.MANUFACTURER
        val lowerCaseManu = manufacturer.lowercase(Locale.getDefault())
        return when {
            lowerCaseManu.contains("samsung") -> {
                "samsung"
            }
            lowerCaseManu.contains("huawei") -> {
                "huawei"
            }
            lowerCaseManu.contains("xiaomi") -> {
                "xiaomi"
            }
            lowerCaseManu.contains("motorola") -> {
                "motorola"
            }
            lowerCaseManu.contains("oppo") -> {
                "oppo"
            }
            lowerCaseManu == "lg" -> {
                "lg"
            }
            lowerCaseManu.contains("vivo") -> {
                "vivo"
            }
            lowerCaseManu.contains("sony") -> {
                "sony"
            }
            lowerCaseManu.contains("lenovo") -> {
                "lenovo"
            }
            lowerCaseManu.contains("asus") -> {
                "asus"
            }
            lowerCaseManu.contains("amlogic") -> {
                "amlogic"
            }
            lowerCaseManu.contains("tct") || lowerCaseManu.contains("alcatel") -> {
                "alcatel"
            }
            lowerCaseManu.contains("tecno") -> {
                "tecno"
            }
            lowerCaseManu.contains("amazon") -> {
                "amazon"
            }
            lowerCaseManu.contains("zte") -> {
                "zte"
            }
            lowerCaseManu.contains("hmd") -> {
                "hmdGlobal"
            }
            lowerCaseManu.contains("itel") -> {
                "itel"
            }
            lowerCaseManu.contains("infinix") -> {
                "infinix"
            }
            else -> {
                "unknown_manufacturer"
            }
        }
    }

    /**
     * Silently does nothing when either argument is null; otherwise it hides the soft keyboard for
     * the window that owns the view.
     */
    @JvmStatic
    fun dismissKeyboard(context: Context?, view: View?) {
        if (context != null && view != null) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Get the height of navigation overlay
     *
     * @param bottomLeftView - The view inside the overlay info
     * @param isAppRunningFullScreen  whether the app runs full screen; if not, 0 is returned
     * @return either 0 or the diff between real screen height and bottomLeftView Y pos
     */
    fun getNavigationOverlayHeight(
        activity: Activity,
        bottomLeftView: View,
        isAppRunningFullScreen: Boolean
    ): Int {
        // Returns 0 unless running full screen. Otherwise it subtracts the view's height and its
        // on-screen top from the real screen height. E.g. real height 2220, view height 100 and
        // top 1980 give 140. A non-positive real height or top also yields 0.
        if (!isAppRunningFullScreen) return 0
        val locationOfOutMostContainer = IntArray(2)
        bottomLeftView.getLocationOnScreen(locationOfOutMostContainer)
        val realScreenHeight = getRealScreenHeight(activity)
        val navigationOverlayHeight = realScreenHeight - bottomLeftView.measuredHeight
        Logger.logDebug(
            Util.TAG,
            "navigationOverlayHeight = " + (navigationOverlayHeight - locationOfOutMostContainer[1])
        )
        return if (realScreenHeight > 0 && locationOfOutMostContainer[1] > 0) {
            navigationOverlayHeight - locationOfOutMostContainer[1]
        } else 0
    }

    /**
     * Looks up the feature class by reflection and calls its static method with a null receiver. A
     * missing class or method, or any other failure in the call, leaves the result false.
     */
    @JvmStatic
    fun isEdgeDevice(): Boolean {
        var isEdgeDevice = false
        try {
            val slookClass = Class.forName("com.samsung.android.sdk.look.SlookImpl")
            val isFeatureEnabledMethod = slookClass.getDeclaredMethod("isFeatureEnabled", Int::class.javaPrimitiveType)
            val edgeScreenCode = 7
            isEdgeDevice = isFeatureEnabledMethod.invoke(null, edgeScreenCode) as Boolean
        } catch (e: Exception) {
            isEdgeDevice = false
        }
        return isEdgeDevice
    }
}
