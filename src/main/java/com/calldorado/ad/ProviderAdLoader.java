/*
 * Extends the base loader with what every ad provider needs: the profile it loads for, a context,
 * a provider name, a response flag, and abstract hooks to load, check and return the ad view. It
 * widens the event helpers to public and builds a debug screen intent for provider failures. When
 * custom reporting is enabled, it assembles a CustomAdReport from app and config data and hands it
 * to onCustomReport.
 */
package com.calldorado.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import app.core.AdInfo;
import app.core.CustomAdReport;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.configs.Configs;
import com.calldorado.ui.debug_dialog_items.DebugActivity;
import com.calldorado.util.IntentUtil;

public abstract class ProviderAdLoader extends BaseAdLoader {
    protected boolean hasResponse = false;
    protected String providerName;
    protected AdProfileModel adProfile;
    protected Context context;
    protected AdContainer adContainer;

    public ProviderAdLoader(Context context, AdProfileModel adProfile) {
        this.context = context;
        this.adProfile = adProfile;
    }

    /**
     * Overridden only to make the inherited protected helper public, so code outside this package
     * can send waterfall events through a loader.
     */
    @Override
    public void sendWaterfallEvent(Context context, AdProfileModel profile, String event, String zone) {
        super.sendWaterfallEvent(context, profile, event, zone);
    }

    /**
     * Widened to public in the same way; the stats broadcast and the click listener call still
     * come from BaseAdLoader.
     */
    @Override
    public void sendAdClickEvent(Context context, AdProfileModel profile, String provider, String adUnit,
                                 String zone) {
        super.sendAdClickEvent(context, profile, provider, adUnit, zone);
    }

    public AdProfileModel getAdProfile() {
        return adProfile;
    }

    public AdLoadListener getAdListener() {
        return adListener;
    }

    public abstract boolean isLoaded();

    public abstract void loadAd(Context context);

    public abstract ViewGroup getAdView();

    public void onAdShown() {
    }

    public String getProviderName() {
        return providerName;
    }

    /**
     * Null-safe: returns null when no profile was given, as toString() does for its adUnitId
     * field.
     */
    public String getAdUnitId() {
        return adProfile == null ? null : adProfile.getAdunitId();
    }

    @Override
    public String toString() {
        return "AdLoader{" +
            "isIncoming=" + isIncoming +
            ", isBusiness=" + isBusiness +
            ", isInContacts=" + isInContacts +
            ", response=" + hasResponse +
            ", providerName='" + providerName + '\'' +
            ", adUnitId='" + (adProfile == null ? null : adProfile.getAdunitId()) + '\'' +
            ", adContainer=" + adContainer +
            '}';
    }

    public void sendClickEvent(Context context, String provider)
    {
        IntentUtil.sendFirebaseEventIfPossible(context, "ad_clicked", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "clicked_" + provider);
    }

    /**
     * Opens the debug activity on tab 5, with the current time and the failing provider name as
     * extras.
     */
    public void showDebugActivity(Context context, String providerName) {
        Intent debugIntent = new Intent(context, DebugActivity.class);
        debugIntent.putExtra("DEEPLINK_TAB_KEY", 5);
        debugIntent.putExtra("DEEPLINK_TIMESTAMP_KEY", System.currentTimeMillis());
        debugIntent.putExtra("DEEPLINK_PROVIDER_FAIL_KEY", providerName);
        debugIntent.addFlags(343932932);
        context.startActivity(debugIntent);
    }


    public void sendCustomReport(AdInfo adInfo)
    {
        CalldoradoApplication cdoApp = CalldoradoApplication.getInstance(context);
        Configs configs = cdoApp.getConfigs();

        // When custom reporting is off, nothing is built and onCustomReport is not called.
        if (configs.getAdConfig().isCustomAdReporting())
        {
            String appId = null;
            String appVersion = null;
            PackageInfo pInfo = null;
            // Each lookup failure is caught separately, leaving the version or the package name
            // null in the report instead of aborting it.
            try
            {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = pInfo.versionName + "";
                Logger.logDebug(TAG, "appVersion = " + appVersion);

            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            try
            {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appId = pInfo.packageName + "";
                Logger.logDebug(TAG, "appId = " + appId);

            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            CustomAdReport customAdReport = new CustomAdReport(configs.getClientConfig().getGuid(),
                    cdoApp.getVersionName(), appVersion, adInfo, Integer.valueOf(cdoApp.getMcc(context)), appId);
            // The base onCustomReport does nothing, so the report only goes somewhere when a
            // subclass overrides it.
            onCustomReport(context, customAdReport);
        }
        else {
            Logger.logDebug(TAG, "Custom reporting disabled" );

        }
    }
}
