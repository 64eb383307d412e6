/*
 * Holds a list of config objects that can be searched by class and loaded in bulk from secure
 * preferences. Lookups use Class.isInstance, so an instance of a subclass also matches its
 * superclass. loadAll hands the same preferences and version to each entry in list order.
 */
package com.calldorado.configs;

import com.calldorado.util.crypt.SecurePreferences;

import java.util.ArrayList;

public class ConfigList extends ArrayList<ConfigBase> {

    private boolean isInstanceOfType(Object o, Class<?> T) {
        return T.isInstance(o);
    }

    public boolean containsInstanceOf(Class<?> T) {
        // A null class returns false without calling isInstance.
        if (T != null) {

            for (ConfigBase item : this) {
                if (isInstanceOfType(item, T))
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns the first matching entry in list order, cast to the requested type, or null when no
     * entry matches.
     */
    public <C extends ConfigBase> C findByType(Class<C> T) {
        for (ConfigBase cfg : this) {
            if (isInstanceOfType(cfg, T)) {
                return T.cast(cfg);
            }
        }

        return null;
    }

    public void loadAll(SecurePreferences prefs, int version) {
        for (ConfigBase config : this) {
            config.importSecurePrefs(prefs, version);
        }
    }

    public enum ConfigType {
        AdConfig,
        AftercallConfig,
        ClientConfig,
        CommunicationConfig,
        DebugConfig,
        FeaturesConfig,
        HostAppConfig,
        PermissionsConfig,
        WicConfig
    }
}
