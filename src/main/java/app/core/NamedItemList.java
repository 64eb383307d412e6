package app.core;

import java.util.ArrayList;

/**
 * The interstitial loaders of InterstitialController, one per zone, looked up by zone name.
 */
public class NamedItemList extends ArrayList<InterstitialSerialLoader> {

    /**
     * The first loader whose zone equals name, or null.
     */
    public InterstitialSerialLoader findByName(String name) {
        if (name != null) {
            for (InterstitialSerialLoader loader : this) {
                if (name.equals(loader.getZone())) {
                    return loader;
                }
            }
        }
        return null;
    }

    /**
     * Removes every loader whose zone equals name.
     */
    public void removeByName(String name) {
        if (name != null) {
            removeIf(loader -> name.equals(loader.getZone()));
        }
    }
}
