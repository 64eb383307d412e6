package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.Logger;
import app.core.PrefsMigration;

import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.crypt.SecurePreferences;

/**
 * Holds one instance of each config type for the process. Each one is built lazily on first
 * request and cached in registry, and all registry access happens under lock.
 */
public class Configs {
    private static final String logTag = "Configs";
    private static volatile Configs instance;

    /**
     * This is double-checked creation. A null context returns whatever instance exists, which is
     * null if none has been built yet.
     */
    public static Configs getInstance(Context context) {
        if (instance == null) {
            if (context != null) {
                synchronized (Configs.class) {
                    if (instance == null) {
                        Logger.logDebug(logTag, "********** Config instance is null, creating a new instance ************");
                        instance = new Configs(context);
                    }
                }
            }
        }
        return instance;
    }

    private ConfigList registry;

    private final Object lock = new Object();

    private Context context;

    /**
     * This runs only once, the first time the singleton is created.
     */
    private Configs(Context context) {
        registry = new ConfigList();
        this.context = context;

        if (PrefsMigration.shouldMigrateFrom5To6(context)) {
            // The registry is filled with freshly loaded configs before the import, so migration 1
            // runs against built config instances.
            resetConfigs();
            registry.loadAll(
                    new SecurePreferences(context, "SECURE_PREFS_KEY_PLACEHOLDER", "calldorado_sec"), 1);
        }
    }

    /**
     * This method will return the saved config  {@link ConsentConfig} if there is any ohterwise
     * will create a new instance and will return it
     */
    @NonNull
    public ConsentConfig getPermissionsConfig() {
        // The check and the creation happen under the same lock, so concurrent callers cannot each
        // build a separate instance of one type. The logged time includes loading that config's
        // stored values.
        synchronized (lock) {
            if (!registry.containsInstanceOf(ConsentConfig.class)) {
                long startTime = System.currentTimeMillis();
                ConsentConfig consentConfig = new ConsentConfig(context);
                registry.add(consentConfig);
                Logger.logDebug(logTag, "PermissionsConfig created in: " + (System.currentTimeMillis() - startTime) + " ms");
                return consentConfig;
            }
            return registry.findByType(ConsentConfig.class);
        }
    }

    /**
     * This method will return the saved Config file {@link FeatureConfig} if there is any
     * otherwise will create a new Config file and will return the {@link FeatureConfig}
     */
    @NonNull
    public FeatureConfig getFeaturesConfig() {
        synchronized (lock) {
            if (!registry.containsInstanceOf(FeatureConfig.class)) {
                long startTime = System.currentTimeMillis();
                FeatureConfig featureConfig = new FeatureConfig(context);
                registry.add(featureConfig);
                Logger.logDebug(logTag, "FeaturesConfig created in: " + (System.currentTimeMillis() - startTime) + " ms");
                return featureConfig;
            }
            return registry.findByType(FeatureConfig.class);
        }
    }

    /**
     * This method will return the saved Config file {@link InAppConfig} if there is any
     * otherwise will create a new Config file and will return the {@link InAppConfig}
     */
    @NonNull
    public InAppConfig getHostAppConfig() {
        synchronized (lock) {
            if (!registry.containsInstanceOf(InAppConfig.class)) {
                long startTime = System.currentTimeMillis();
                InAppConfig permissionsConfig = new InAppConfig(context);
                registry.add(permissionsConfig);
                Logger.logDebug(logTag, "HostAppConfig created in: " + (System.currentTimeMillis() - startTime) + " ms");
                return permissionsConfig;
            }
            return registry.findByType(InAppConfig.class);
        }
    }

    /**
     * This method will return the saved Config file {@link DebugConfig} if there is any
     * otherwise will create a new Config file and will return the {@link DebugConfig}
     */
    @NonNull
    public DebugConfig getDebugConfig() {
        synchronized (lock) {
            if (!registry.containsInstanceOf(DebugConfig.class)) {
                long startTime = System.currentTimeMillis();
                DebugConfig debugConfig = new DebugConfig(context);
                registry.add(debugConfig);
                Logger.logDebug(logTag, "DebugConfig created in: " + (System.currentTimeMillis() - startTime) + " ms");
                return debugConfig;
            }
            return registry.findByType(DebugConfig.class);
        }
    }

    /**
     * This method will return the saved Config file {@link StatsConfig} if there is any
     * otherwise will create a new Config file and will return the {@link StatsConfig}
     */
    @NonNull
    public StatsConfig getCommunicationConfig() {
        synchronized (lock) {

            if (!registry.containsInstanceOf(StatsConfig.class)) {
                long startTime = System.currentTimeMillis();
                StatsConfig communicationConfig = new StatsConfig(context);
                registry.add(communicationConfig);
                Logger.logDebug(logTag, "CommunicationConfig created in: " + (System.currentTimeMillis() - startTime) + " ms");

                return communicationConfig;
            }
            return registry.findByType(StatsConfig.class);
        }
    }

    /**
     * This Method will return the instance of {@link AdConfig} already created otherwise will create a new Instance and retuen it
     */
    @NonNull
    public AdConfig getAdConfig() {
        synchronized (lock) {
            if (!registry.containsInstanceOf(AdConfig.class)) {
                long startTime = System.currentTimeMillis();
                AdConfig adConfig = new AdConfig(context);
                registry.add(adConfig);
                Logger.logDebug(logTag, "AdConfig created in: " + (System.currentTimeMillis() - startTime) + " ms");
                return adConfig;
            }
            return registry.findByType(AdConfig.class);
        }
    }

    /**
     * Will return the {@link WicSettings} instance, creating it if needed
     */
    @NonNull
    public WicSettings getWicConfig() {
        synchronized (lock) {
            if (!registry.containsInstanceOf(WicSettings.class)) {
                long startTime = System.currentTimeMillis();
                WicSettings wicSettings = new WicSettings(context);
                registry.add(wicSettings);
                Logger.logDebug(logTag, "WicConfig created in: " + (System.currentTimeMillis() - startTime) + " ms");
                return wicSettings;
            }
            return registry.findByType(WicSettings.class);
        }
    }

    /**
     * Will return the aftercallsettings object
     */
    @NonNull
    public AfterCallPreferences getAftercallConfig() {
        synchronized (lock) {
            if (!registry.containsInstanceOf(AfterCallPreferences.class)) {
                long startTime = System.currentTimeMillis();
                AfterCallPreferences afterCallPreferences = new AfterCallPreferences(context);
                registry.add(afterCallPreferences);
                Logger.logDebug(logTag, "AftercallConfig created in: " + (System.currentTimeMillis() - startTime) + " ms");
                return afterCallPreferences;
            }
            return registry.findByType(AfterCallPreferences.class);
        }
    }

    /**
     * This is read from the "cdo_config_stats" file on every call without caching. It defaults to
     * true when the key is unset.
     */
    public Boolean getNativeActionString() {
        synchronized (lock) {
            SharedPreferences prefs = context.getSharedPreferences("cdo_config_stats", Context.MODE_PRIVATE);
            return prefs.getBoolean("nativeActionString", true);
        }
    }

    /**
     * This is the only getter here that can return null. A NullPointerException while building
     * ClientConfig is reported through a stats broadcast and nothing is cached, so the next call
     * tries again.
     */
    @Nullable
    public ClientConfig getClientConfig() {
        synchronized (lock) {
            try {
                if (!registry.containsInstanceOf(ClientConfig.class)) {
                    long startTime = System.currentTimeMillis();
                    ClientConfig clientConfig = new ClientConfig(context);
                    registry.add(clientConfig);
                    Logger.logDebug(logTag, "ClientConfig created in: " + (System.currentTimeMillis() - startTime) + " ms");
                    return clientConfig;
                }
            } catch (NullPointerException e) {

                StatsReceiver.broadcastStats(context, "NL_ECConfigs.java_getClientConfig", null);
                return null;
            }
            return registry.findByType(ClientConfig.class);
        }
    }

    public void resetConfigs() {
        synchronized (lock) {
            // The registry is replaced and every config is rebuilt, so each one reloads from
            // storage. Callers still holding earlier instances keep those old objects.
            registry = null;
            registry = new ConfigList();
            // Java monitors are reentrant, so these getters can take lock again while it is
            // already held here.
            getAdConfig();
            getAftercallConfig();
            getClientConfig();
            getCommunicationConfig();
            getDebugConfig();
            getFeaturesConfig();
            getHostAppConfig();
            getPermissionsConfig();
            getWicConfig();
        }
    }
}
