package app.core;

import com.calldorado.ad.AdLoader2;

/**
 * Told by an interstitial provider (BaseAdProvider) whether its load filled; InterstitialSerialLoader
 * moves on to the next profile of the zone on a failure.
 */
public interface AdCallback {
    void onSuccess(AdLoader2 loader);

    void onFailure(String reason);
}
