package app.core;

import com.calldorado.ad.AdResultSet;

/**
 * Told the result of one waterfall run (AdScreenObserver): the filled result, a no-fill result, or
 * null when the zone had no profiles to load.
 */
public interface AdLoadingListener {
    void onAdLoadingFinished(AdResultSet adResultSet);
}
