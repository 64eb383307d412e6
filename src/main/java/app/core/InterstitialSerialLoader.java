package app.core;

import android.content.Context;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.ProviderAdLoader;
import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;

import java.util.ArrayList;

/**
 * Requests an interstitial from the ad profiles of a zone, one after another, starting with the
 * first profile in the list.
 * <p>
 * If a profile is invalid, forced to no-fill, has no provider or fails to load, the next profile
 * in the list is tried, until one returns a loaded interstitial or the list is exhausted.
 */
public class InterstitialSerialLoader {
    /**
     * Every log line from this class uses this tag.
     */
    private static final String TAG = "r4t";

    private final String zone;
    private StateListener interstitialStatusListener = null;
    private InterstitialLoadCallback loadCallback = null; // set callback to listen to when ad is loaded so we can show it
    private Context context; // for starting a request

    private TargetingStore targeting;

    private AdProfileList adProfileList; // list to index through
    private CalldoradoApplication calldoradoApp; // for getting our config

    private int index = 0; // tells what index we are at in the list (0 to n)
    private boolean finishedLoading = false; // true once an ad has loaded or all profiles have been tried
    /**
     * Set only in onSuccess and never cleared, so once a profile has loaded this stays true even
     * if load() runs again.
     */
    private boolean hasInterstitialResult = false;

    // interstitial current loaded, will be accessed in from the listener
    private BaseAdProvider currentInterstitial;

    /**
     * Class that handles requesting an interstitial from the first ad network in their
     * interstitial list to the last if they return Ad == null or invalid.
     *
     * @param context  A valid context
     * @param zone     The zone whose ad profiles are used
     * @param listener Notified when an interstitial has loaded or when all profiles have failed
     */
    public InterstitialSerialLoader(final Context context, final String zone, StateListener listener) {
        this.context = context;
        this.zone = zone;
        this.interstitialStatusListener = listener;
        // The profile list is read once here. If configs, the ad config or the zone are missing,
        // it stays null and load() only logs.
        calldoradoApp = CalldoradoApplication.getInstance(context);
        targeting = calldoradoApp.getTargetingStore();

        if (calldoradoApp.getAdContainer().getAdZoneList() != null
                && calldoradoApp.getAdContainer().getAdZoneList().getById(zone) != null) {
            adProfileList = calldoradoApp.getAdContainer().getAdZoneList().getById(zone).getProfileList();
        } else {
            Logger.logError(TAG, "adProfileList is null");
        }
    }

    /**
     * Calling this will request an interstitial from the current index. If the profile is not valid
     * or cannot be requested, it will try the next AdList profile. (if you don't want it to
     * do that - don't use this class)
     */
    private void loadCurrentProfile() {
        // If the list is null, empty or exhausted, try the next profile
        if (adProfileList == null || adProfileList.isEmpty() || index == adProfileList.size()) {
            // Reached with a null or empty list, or with index equal to size. tryNextProfile()
            // then moves index past the end and runs the finish-up path, so the listeners get
            // onClose() and onDismiss() here.
            tryNextProfile();
            Logger.logWarning(TAG, "Trying next because list is null, empty or reached the end");
            return;
        }

        final AdProfileModel profile = adProfileList.get(index);

        // A profile that uses a test ad unit is requested even when isValid() is false.
        if (!(profile.isValid() || profile.isUseTestAdunit(context))) {
            Logger.logError(TAG, "Adprofile is not valid. May be caused by the format of the AdUnit ID. Trying next in list");
            Logger.logError(TAG, "" + profile.toString());
            tryNextProfile();
            return;
        } else if (!profile.isFill()) {
            // Profiles with fill turned off are skipped before any provider is created. The status
            // records the reason.
            profile.setRequestStatus("FAILED=Forced nofill");
            tryNextProfile();
            return;
        }

        Logger.logDebug(TAG, "Adprofile is valid. Creating request");
        currentInterstitial = AdLoaderFactory.createAdProvider(context, profile, new AdCallback() {
            @Override
            public void onSuccess(ProviderAdLoader loader) {
                // finishedLoading is set before the listeners run, so getInterstitial() called
                // from onOpen() or onEvent() already returns the provider. That provider is the
                // field, not the loader argument, and it is this profile's only while no later
                // profile has replaced it.
                Logger.logDebug(TAG, "onSuccess loader");
                profile.setRequestStatus("SUCCESS");
                finishedLoading = true;
                hasInterstitialResult = true;

                if (interstitialStatusListener != null) {
                    interstitialStatusListener.onOpen();
                }
                if (loadCallback != null) {
                    loadCallback.onEvent(currentInterstitial);
                }
            }

            @Override
            public void onFailure(String reason) {
                // The next profile is started before this status is written. If the rest of the
                // chain completes synchronously, this profile's status is set after the listeners
                // have been notified.
                tryNextProfile();
                profile.setRequestStatus("Failed=" + reason);
            }
        });
        if (currentInterstitial != null) {
            // Only "dfp" providers get the targeting store as result handler. It is attached
            // before initialize(), which the log marks as the point the ad is requested.
            if ("dfp".equals(profile.getProvider())) {
                currentInterstitial.setResultHandler(targeting);
            }
            Logger.logDebug(TAG, "Valid provider " + profile.getProvider() + ", requesting ad");
            currentInterstitial.initialize(context);
        } else {
            // A null provider is treated like a profile with no provider: it is skipped.
            Logger.logDebug(TAG, "mCurrentInterstitial == null, trying next");
            tryNextProfile();
        }
    }

    public void load() {
        // If the user is not premium, don't load an advert
        if (adProfileList != null && !adProfileList.isEmpty() &&
                calldoradoApp.getConfigs().getAdConfig().isShowAds()){
            Logger.logDebug(TAG, "loading, adProfileList size = " + adProfileList.size());
            loadCurrentProfile();
        } else {
            if (adProfileList == null) {
                Logger.logError(TAG, "adProfileList is null");
            } else if (adProfileList.isEmpty()) {
                Logger.logError(TAG, "adProfileList is empty");
            } else {
                Logger.logWarning(TAG, "Premium=" + calldoradoApp.getConfigs().getAdConfig().isShowAds());
            }
        }
    }

    /**
     * Increments the index and calls loadCurrentProfile() again, or finishes up if no profiles are left
     */
    public void tryNextProfile() {
        Logger.logDebug(TAG, "Trying next adprofile model on index${} " + index);
        // index starts at 0 and only ever increments, so each profile is tried at most once per
        // loader. load() does not rewind it.
        index++;
        // Load the next profile if there is one left in the list
        if (adProfileList != null && index < adProfileList.size()) {
            // Every skipped or synchronously failed profile recurses through loadCurrentProfile().
            // Stack depth grows with the number of consecutive skips.
            loadCurrentProfile();
        } else {
            // There are no interstitials left, so we finish up
            finishedLoading = true;
            // finishedLoading is already true here. getInterstitial() then returns the last
            // created provider, which may be one that failed, or null if none was created.
            if (interstitialStatusListener != null) {
                interstitialStatusListener.onClose();
            }
            if (loadCallback != null) {
                loadCallback.onDismiss();
            }
            if (targeting != null) {
                targeting.reset();
            }
        }
    }

    public void destroyCurrent() {
        if (currentInterstitial != null) {
            // Calls load() on the current provider. This loader's index and flags are left
            // unchanged.
            currentInterstitial.load();
        } else {
            Logger.logWarning(TAG, "Cannot destroy current interstitial because it is null");
        }
    }

    /**
     * Show the interstitial we loaded
     *
     * @return false if unable to show
     */
    public boolean showInterstitial() {
        boolean shown = false; // true if the interstitial was shown

        if (currentInterstitial != null) {
            // loaded acts as a shown flag here: once it is true, later calls return false without
            // showing.
            if (currentInterstitial.loaded) {
                Logger.logWarning(TAG, "Not showing interstitial, already shown!");
            } else if (currentInterstitial.hasAd()) {
                // A true hasAd() is handled as expiry and triggers load() on this loader. This
                // call returns false, and any new result arrives through the listeners.
                Logger.logWarning(TAG, "The interstitial has expired! Requesting new.");
                load();
            } else {
                // loaded is set even when isReady() is false, so a provider that was not ready is
                // never shown by a later call either.
                shown = currentInterstitial.isReady();
                currentInterstitial.loaded = true;
                Logger.logDebug(TAG, "Showing interstitial " + shown);
            }
        } else {
            Logger.logWarning(TAG, "Cannot show current interstitial because it is null");
        }
        return shown;
    }


    /**
     * Sets the interface on the current interstitial
     */
    public void setInterstitialInterface(ResultCallback callback) {
        if (currentInterstitial != null) {
            Logger.logDebug(TAG, "Setting interface on interstitial ");
            // Only the provider current at call time gets the callback. A provider created
            // afterwards by tryNextProfile() does not.
            currentInterstitial.setStatusListener(callback);
        } else {
            Logger.logWarning(TAG, "Cannot set interface on current interstitial because it is null");
        }
    }

    public String getZone() {
        return zone;
    }

    public boolean isInterstitialResultReady() {
        return hasInterstitialResult;
    }

    public BaseAdProvider getInterstitial() {
        // Returns null while loading is still in progress, even if a provider already exists.
        if (finishedLoading) {
            return currentInterstitial;
        }
        Logger.logWarning(TAG, "Not done loading interstitial...");
        return null;
    }

    @Override
    public String toString() {
        // Context, listeners and the profile list appear through their own toString().
        return "InterstitialSerialLoader{" +
                "zone='" + zone + '\'' +
                ", interstitialStatusListener=" + interstitialStatusListener +
                ", context=" + context +
                ", targeting=" + targeting +
                ", adProfileList=" + adProfileList +
                ", capp=" + calldoradoApp +
                ", index=" + index +
                ", finishedLoading=" + finishedLoading +
                ", hasInterstitialResult=" + hasInterstitialResult +
                ", mCurrentInterstitial=" + currentInterstitial +
                '}';
    }
}
