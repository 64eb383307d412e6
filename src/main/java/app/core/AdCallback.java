package app.core;

import com.calldorado.ad.ProviderAdLoader;

/**
 * Told by an interstitial provider (BaseAdProvider) whether its load filled; InterstitialSerialLoader
 * moves on to the next profile of the zone on a failure.
 */
public interface AdCallback {
    void onSuccess(ProviderAdLoader loader);

    void onFailure(String reason);
}
