/*
 * Keeps one process-wide registry of interstitial loaders, keyed by name, and checks ad and
 * consent settings before showing them. getInstance builds the single instance lazily with
 * double-checked locking on a volatile field. loadInterstitial replaces any loader registered
 * under the same name, adds a new one and starts it loading. checkExitInterstitial later looks a
 * loader up by zone and asks it to show. canShowInterstitial is a separate static check; none of
 * the other methods here call it.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calldorado.CalldoradoApplication;

import java.util.Iterator;

public class InterstitialController {

    private Context context;
    private CalldoradoApplication application;

    /**
     * Volatile so that a thread passing the first null check in getInstance sees a fully
     * constructed object written by another thread.
     */
    private static volatile InterstitialController instance;
    private static final String TAG = "RF6";

    private NamedItemList interstitials;

    /**
     * Only the context from the very first call is stored; contexts passed on later calls are
     * ignored unless setContext replaces the stored one.
     */
    public static InterstitialController getInstance(Context context) {
        if (InterstitialController.instance == null) {

            synchronized (InterstitialController.class) {
                if (InterstitialController.instance == null) {
                    InterstitialController.instance = new InterstitialController(context);
                    Logger.logDebug(TAG, "Creating new interstitial controller singleton");
                }
            }
        }

        return InterstitialController.instance;
    }

    private InterstitialController(Context context) {
        this.context = context;
        // The application object is resolved from the application context, while the field keeps
        // the caller's context as given, and that context is what new loaders receive.
        this.application = CalldoradoApplication.getInstance(context.getApplicationContext());
        this.interstitials = new NamedItemList();
    }

    /**
     * The premium check runs first, so a user without ads gets false even when consent has been
     * given; the isShown argument is not read.
     */
    public static boolean canShowInterstitial(Context context, boolean isShown) {
        CalldoradoApplication application = CalldoradoApplication.getInstance(context);

        //Check for premium
        com.calldorado.configs.AdConfig userState = application.getConfigs().getAdConfig();
        if (!userState.isShowAds()) {
            Logger.logError(TAG, "User is premium, not showing interstitials");
            return false;
        }

        //Check for opt-in
        com.calldorado.configs.ClientConfig consentSettings = application.getConfigs().getClientConfig();
        // In EEA mode consent means the opt-in was accepted; outside it the EEA-terms flag is used
        // instead.
        boolean hasGDPRConsent = application.isEeaMode() ? consentSettings.isOptInAccepted(): consentSettings.isEeaTermsAccepted();
        if (!hasGDPRConsent) {
            Logger.logError(TAG, "Opt-in not accepted, not showing interstitials");
            return false;
        }
        return true;
    }

    public static void checkExitInterstitial(Activity context, String triggerZone) {
        NamedItemList interstitialList = getInstance(context).getInterstitials();

        // The same lookup runs twice, once here and again for the assignment below; the null check
        // on the loader still guards against a change between the two calls.
        if (interstitialList != null && interstitialList.findByName(triggerZone) != null) {
            Logger.logDebug(TAG, "Getting loader from list");
            InterstitialSerialLoader playAdLoader = interstitialList
                    .findByName(triggerZone);

            if (playAdLoader != null) {
                // The result is only logged, so callers cannot tell whether anything was shown.
                boolean loaded = playAdLoader.showInterstitial();
                Logger.logDebug(TAG, "checkForExitInterstitial loaded = " + loaded);
            }
        }
    }

    public void loadInterstitial(String packageName, StateListener stateListener) {
        application.getConfigs().getDebugConfig()
                .setTotalInterstitialControllerRequests(application.getConfigs().getDebugConfig().getTotalInterstitialControllerRequests() + 1);
        // Removing by name first means a repeated request for the same name replaces the earlier
        // loader instead of adding a second one.
        interstitials.removeByName(packageName);

        InterstitialSerialLoader playAdLoader;
        playAdLoader = new InterstitialSerialLoader(context, packageName,
                stateListener);
        interstitials.add(playAdLoader);

        // Loading starts only after the loader is registered, so lookups made while it loads can
        // already find it.
        playAdLoader.load();
    }

    public NamedItemList getInterstitials() {
        if (this.interstitials != null) {
            Logger.logDebug(TAG, "interstitial list size = " + this.interstitials.size());
        } else {
            Logger.logWarning(TAG, "interstitial list is null");
        }
        return interstitials;
    }

    public void clearInterstitials() {
        if (interstitials != null) {
            interstitials.clear();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public InterstitialSerialLoader findInterstitial(String packageName) {
        InterstitialSerialLoader loader = null;

        // A null or empty name, or an empty registry, returns null without scanning.
        if (!TextUtils.isEmpty(packageName) && !interstitials.isEmpty()) {
            Iterator iterator = interstitials.iterator();
            while (iterator.hasNext()) {
                InterstitialSerialLoader interstitialSerialLoader = (InterstitialSerialLoader) iterator.next();
                // This compares against getZone rather than calling findByName, and the loop never
                // breaks, so if several loaders share a zone the last one in iteration order is
                // returned.
                if (packageName.equals(interstitialSerialLoader.getZone())) {
                    loader = interstitialSerialLoader;
                }
            }
        }

        return loader;
    }
}
