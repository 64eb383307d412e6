package com.calldorado;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.room.Room;

import app.core.AdResultSetQueue;
import app.core.IconCustomization;
import app.core.LocationHelper;
import app.core.Logger;
import app.core.NumberMapStore;
import app.core.PhoneState;
import app.core.ScreenPriorityManager;
import app.core.TargetingStore;

import com.calldorado.ad.AdContainer;
import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;
import com.calldorado.network.db.CustomReportingDataBase;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.views.custom.CalldoradoCustomView;
import com.calldorado.ui.wic.WICController;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;

/**
 * The SDK's own singleton for the process, keyed by the Context it is first asked with (its
 * application context is kept). It holds the configs, the call state, the WIC controller, the
 * colour and icon customization, the views the host hands in, and the stores and helpers the SDK
 * shares between its screens, receivers and services. Each one is built on first request.
 */
public class CalldoradoApplication {
    private static final String TAG = "CalldoradoApplication";

    /**
     * The SDK version. The first StatsConfig load seeds its stored previous version from the same
     * string, so a first start is not taken for an upgrade.
     */
    private static final String VERSION_NAME = "6.4.25.3565";

    /**
     * The command server the SDK talks to. StatsConfig seeds its server-address list from it and
     * the debug screen switches it; set it before the SDK starts to point the SDK at another host.
     */
    public static String serverUrl = "https://traffic.example";

    private static volatile CalldoradoApplication instance;

    private final Context context;
    private final Object lock = new Object();

    private Configs configs;
    private PhoneState phoneState;
    private WICController wicController;
    private ColorCustomization colorCustomization;
    private IconCustomization iconCustomization;
    private TargetingStore targetingStore;
    private NumberMapStore numberMapStore;
    private ScreenPriorityManager screenPriorityManager;
    private LocationHelper locationHelper;
    private AdContainer adContainer;
    private AdResultSetQueue adPriorityQueue;
    private CustomReportingDataBase database;
    private ThirdPartyLibraries thirdPartyLibraries;
    private CalldoradoThirdPartyCleaner thirdPartyCleaner;

    private CalldoradoFeatureView featureView;
    private CalldoradoCustomView wicActionCustomView;
    private CalldoradoCustomView aftercallCustomView;
    private Calldorado.OnActivityResultCallback onActivityResultCallback;

    private volatile boolean waterfallRunning = false;
    private volatile boolean defaultNetworkCallbackSet = false;

    public static CalldoradoApplication getInstance(Context context) {
        if (instance == null) {
            synchronized (CalldoradoApplication.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new CalldoradoApplication(appContext != null ? appContext : context);
                }
            }
        }
        return instance;
    }

    private CalldoradoApplication(Context context) {
        this.context = context;
    }

    public Configs getConfigs() {
        synchronized (lock) {
            if (configs == null) {
                configs = Configs.getInstance(context);
            }
            return configs;
        }
    }

    public PhoneState getPhoneState() {
        synchronized (lock) {
            if (phoneState == null) {
                phoneState = new PhoneState(context);
            }
            return phoneState;
        }
    }

    public WICController getWicController() {
        synchronized (lock) {
            if (wicController == null) {
                wicController = new WICController();
            }
            return wicController;
        }
    }

    public ColorCustomization getColorCustomization() {
        synchronized (lock) {
            if (colorCustomization == null) {
                colorCustomization = new ColorCustomization(getConfigs());
            }
            return colorCustomization;
        }
    }

    public void setColorCustomization(ColorCustomization colorCustomization) {
        synchronized (lock) {
            this.colorCustomization = colorCustomization;
        }
    }

    public IconCustomization getIconCustomization() {
        synchronized (lock) {
            if (iconCustomization == null) {
                iconCustomization = new IconCustomization(getConfigs());
            }
            return iconCustomization;
        }
    }

    public void setIconCustomization(IconCustomization iconCustomization) {
        synchronized (lock) {
            this.iconCustomization = iconCustomization;
        }
    }

    public TargetingStore getTargetingStore() {
        synchronized (lock) {
            if (targetingStore == null) {
                targetingStore = new TargetingStore(context);
            }
            return targetingStore;
        }
    }

    public NumberMapStore getNumberMapStore() {
        synchronized (lock) {
            if (numberMapStore == null) {
                numberMapStore = new NumberMapStore(context, getConfigs());
            }
            return numberMapStore;
        }
    }

    public ScreenPriorityManager getScreenPriorityManager() {
        synchronized (lock) {
            if (screenPriorityManager == null) {
                screenPriorityManager = new ScreenPriorityManager(context);
            }
            return screenPriorityManager;
        }
    }

    public LocationHelper getLocationHelper() {
        synchronized (lock) {
            if (locationHelper == null) {
                locationHelper = new LocationHelper();
            }
            return locationHelper;
        }
    }

    public AdContainer getAdContainer() {
        synchronized (lock) {
            if (adContainer == null) {
                adContainer = new AdContainer(context);
            }
            return adContainer;
        }
    }

    /**
     * The loaded ads waiting to be shown, best first. Its size cap follows the ad config.
     */
    public AdResultSetQueue getAdPriorityQueue() {
        synchronized (lock) {
            if (adPriorityQueue == null) {
                adPriorityQueue = new AdResultSetQueue();
                adPriorityQueue.applyConfig(getConfigs());
            }
            return adPriorityQueue;
        }
    }

    /**
     * The Room database of custom ad reports kept until they are sent.
     */
    public CustomReportingDataBase getDatabase() {
        synchronized (lock) {
            if (database == null) {
                database = Room.databaseBuilder(context, CustomReportingDataBase.class,
                        CustomReportingDataBase.DB_NAME).allowMainThreadQueries().build();
            }
            return database;
        }
    }

    public ThirdPartyLibraries getThirdPartyLibraries() {
        synchronized (lock) {
            if (thirdPartyLibraries == null) {
                thirdPartyLibraries = new ThirdPartyLibraries(context, getConfigs());
            }
            return thirdPartyLibraries;
        }
    }

    public CalldoradoThirdPartyCleaner getThirdPartyCleaner() {
        return thirdPartyCleaner;
    }

    public void setThirdPartyCleaner(CalldoradoThirdPartyCleaner thirdPartyCleaner) {
        this.thirdPartyCleaner = thirdPartyCleaner;
    }

    public CalldoradoFeatureView getFeatureView() {
        return featureView;
    }

    public void setFeatureView(CalldoradoFeatureView featureView) {
        this.featureView = featureView;
    }

    public CalldoradoCustomView getWicActionCustomView() {
        return wicActionCustomView;
    }

    public void setWicActionCustomView(CalldoradoCustomView wicActionCustomView) {
        this.wicActionCustomView = wicActionCustomView;
    }

    public CalldoradoCustomView getAftercallCustomView() {
        return aftercallCustomView;
    }

    public void setAftercallCustomView(CalldoradoCustomView aftercallCustomView) {
        this.aftercallCustomView = aftercallCustomView;
    }

    public Calldorado.OnActivityResultCallback getOnActivityResultCallback() {
        return onActivityResultCallback;
    }

    public void setOnActivityResultCallback(Calldorado.OnActivityResultCallback onActivityResultCallback) {
        this.onActivityResultCallback = onActivityResultCallback;
    }

    public boolean isWaterfallRunning() {
        return waterfallRunning;
    }

    public void setWaterfallRunning(boolean waterfallRunning, String from) {
        Logger.logDebug(TAG, "setWaterfallRunning " + waterfallRunning + " from " + from);
        this.waterfallRunning = waterfallRunning;
    }

    /** The user switched caller ID off: the SDK's running call service stops. */
    public void disableSdk(Context context) {
        context.stopService(new android.content.Intent(context, com.calldorado.receivers.ForegroundService.class));
    }

    public boolean isDefaultNetworkCallbackSet() {
        return defaultNetworkCallbackSet;
    }

    public void setDefaultNetworkCallbackSet(boolean defaultNetworkCallbackSet) {
        this.defaultNetworkCallbackSet = defaultNetworkCallbackSet;
    }

    /**
     * True unless the host's manifest turns EEA mode off (meta-data com.calldorado.EEAMode =
     * "disable").
     */
    public boolean isEeaMode() {
        return ClientConfig.isEeaEnabled(context);
    }

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The SDK version, e.g. "6.4.25.3565"; callers strip the dots to compare versions.
     */
    public String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * The SDK build number, the last part of the version name ("3565" of "6.4.25.3565"); sent as
     * "bnid" with server commands and stats.
     */
    public String getBnid() {
        return VERSION_NAME.substring(VERSION_NAME.lastIndexOf('.') + 1);
    }

    public String getAppModel() {
        return Build.MODEL;
    }

    /**
     * The host app's version name, or null when the package cannot be read.
     */
    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.logError(TAG, "getAppVersion: " + e.getMessage());
            return null;
        }
    }

    /**
     * The mobile country code of the network operator, from the first three digits of its numeric
     * id; "0" when there is none.
     */
    public String getMcc(Context context) {
        String operator = getNetworkOperator(context);
        return operator.length() >= 3 ? operator.substring(0, 3) : "0";
    }

    /**
     * The mobile network code of the network operator, the digits after the country code; empty
     * when there is none.
     */
    public String getMnc(Context context) {
        String operator = getNetworkOperator(context);
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    private static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager != null ? telephonyManager.getNetworkOperator() : null;
        return operator != null ? operator : "";
    }
}
