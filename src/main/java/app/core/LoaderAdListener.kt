/*
 * Each callback logs, emits events through the loader's send methods, posts an in-app broadcast
 * via AdRequestFactory.sendAdEventBroadcast, and, when custom ad reporting is on, sends an AdInfo
 * report tagged "dfp_open_bidding". Load results reach the loader's adListener as onAdSuccess or
 * onAdFailed. The closed flag gates the click, open and close events: onAdClosed sets it and
 * onAdImpression clears it. Between a close and the next impression, interactions raise no events,
 * although custom reports still go out.
 */
package app.core

import android.content.Context
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.ProviderAdLoader
import com.calldorado.ad.BaseAdLoader.ProviderError
import com.calldorado.util.IntentUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Forwards Google Mobile Ads callbacks for one ProviderAdLoader into that loader's events, in-app
 * broadcasts and, when enabled, custom reports.
 */
class LoaderAdListener(
    private var context: Context,
    private var loader: ProviderAdLoader
) : AdListener() {

    /**
     * Starts false, so interactions before the first impression are reported.
     */
    private var closed: Boolean = false
    private val tag = LoaderAdListener::class.simpleName

    override fun onAdLoaded() {
        // The adView is cast to AdView only for BiddingBannerAdLoader, so the mediation adapter
        // name is logged just for banners.
        if (loader is BiddingBannerAdLoader) {
            AppLog.logDebug(
                loader.javaClass.simpleName,
                "onAdLoded: ${(loader.adView as AdView).responseInfo?.mediationAdapterClassName}"
            )
        }
        AppLog.logDebug(
            loader.javaClass.simpleName,
            "onAdLoaded: "
        )
        // A null profile gives an empty ad unit string and a null zone.
        loader.sendAdCallbackEvent(
            context,
            loader.adProfile,
            "ad_loaded",
            "dfp_open_bidding",
            if (loader.adProfile == null) "" else loader.adProfile.adunitId,
            loader.adProfile?.zone
        )
        AdRequestFactory.sendAdEventBroadcast(context, "onAdLoaded")
        // Success is signalled after the callback event and broadcast, and before the custom
        // report.
        loader.adListener.onAdSuccess()

        if (CalldoradoApplication.getInstance(context).configs.adConfig.isCustomAdReporting) {
            // loader.hashCode() ties the report to this loader instance, and the ad unit comes
            // from loader.adUnitId.
            loader.sendCustomReport(
                AdInfo(
                    "dfp_open_bidding",
                    "ad_success",
                    null,
                    null,
                    loader.adUnitId,
                    loader.hashCode()
                )
            )
        }

    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        AppLog.logDebug(loader.javaClass.simpleName, "onAdFailedToLoad: ${adError.message}")

        // Logs each mediation adapter's outcome; nothing is logged when the response info is null.
        adError.responseInfo?.adapterResponses?.forEach {
            AppLog.logDebug(
                loader.javaClass.simpleName,
                "onAdFailedToLoad: Adapter = ${it.adapterClassName}, error = ${it.adError?.message}"
            )
        }

        // No fill is recorded only as ERROR_NO_FILL. Any other code, such as a network error, is
        // recorded as generic and also sends the "waterfall_nofill_error" waterfall event and the
        // crashlytics event.
        if (com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL == adError.code) {
            loader.addProviderError(ProviderError.ERROR_NO_FILL)
        } else {
            loader.addProviderError(ProviderError.ERROR_GENERIC)
            loader.sendWaterfallEvent(
                context,
                loader.adProfile,
                "waterfall_nofill_error",
                loader.adProfile?.zone
            )
            IntentUtil.sendFirebaseEventIfPossible(
                context,
                "waterfall_nofill_error", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics,
                if (loader.adProfile == null) "" else loader.adProfile.adunitId
            )
        }
        loader.sendAdCallbackEvent(
            context,
            loader.adProfile,
            "ad_failed",
            "dfp_open_bidding",
            if (loader.adProfile == null) "" else loader.adProfile.adunitId,
            loader.adProfile?.zone
        )
        // Code and response info are joined with '#', for example "onAdFailedToLoad#3#null" when
        // there is no response info.
        AdRequestFactory.sendAdEventBroadcast(
            context,
            "onAdFailedToLoad#${adError.code}#${adError.responseInfo}"
        )
        // The failure message reaches the adListener after all events and broadcasts are sent.
        loader.adListener.onAdFailed(adError.message)

        if (CalldoradoApplication.getInstance(context).configs.adConfig.isCustomAdReporting) {
            loader.sendCustomReport(
                AdInfo(
                    "dfp_open_bidding",
                    "ad_failed",
                    adError.code,
                    adError.message,
                    loader.adUnitId,
                    loader.hashCode()
                )
            )
        }
    }

    override fun onAdClicked() {
        // Click events are sent only while not closed; the custom report below ignores the flag.
        if (!closed) {
            AppLog.logDebug(
                loader.javaClass.simpleName,
                "onAdClicked  " + Thread.currentThread()
            )
            loader.sendAdClickEvent(
                context,
                loader.adProfile,
                "dfp_open_bidding",
                if (loader.adProfile == null) "" else loader.adProfile.adunitId,
                loader.adProfile?.zone
            )
            loader.sendClickEvent(context, "dfp_open_bidding")
            AdRequestFactory.sendAdEventBroadcast(context, "onAdClicked")
        }

        if (CalldoradoApplication.getInstance(context).configs.adConfig.isCustomAdReporting) {
            loader.sendCustomReport(
                AdInfo(
                    "dfp_open_bidding",
                    "ad_click",
                    null,
                    null,
                    loader.adUnitId,
                    loader.hashCode()
                )
            )
        }
    }

    override fun onAdOpened() {
        if (!closed) {
            AppLog.logDebug(
                loader.javaClass.simpleName,
                "onAdOpened  " + Thread.currentThread()
            )
            AdRequestFactory.sendAdEventBroadcast(context, "onAdOpened")
            // An open also counts as a click: the click events and an "ad_click" report fire in
            // addition to "ad_opened".
            onAdClicked()
        }
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isCustomAdReporting) {
            loader.sendCustomReport(
                AdInfo(
                    "dfp_open_bidding",
                    "ad_opened",
                    null,
                    null,
                    loader.adUnitId,
                    loader.hashCode()
                )
            )
        }
    }

    override fun onAdClosed() {
        // Only the first close after an impression emits events.
        if (!closed) {
            AppLog.logDebug(
                loader.javaClass.simpleName,
                "onAdClosed  " + Thread.currentThread()
            )
            loader.sendAdCallbackEvent(
                context,
                loader.adProfile,
                "ad_closed",
                "dfp_open_bidding",
                if (loader.adProfile == null) "" else loader.adProfile.adunitId,
                loader.adProfile?.zone
            )
            AdRequestFactory.sendAdEventBroadcast(context, "onAdClosed")
        }
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isCustomAdReporting) {
            loader.sendCustomReport(
                AdInfo(
                    "dfp_open_bidding",
                    "ad_closed",
                    null,
                    null,
                    loader.adUnitId,
                    loader.hashCode()
                )
            )
        }
        // Set after reporting, so this close is still recorded while later clicks, opens and
        // closes stay silent until the next impression.
        closed = true
    }

    override fun onAdImpression() {
        AppLog.logDebug(
            loader.javaClass.simpleName,
            "onAdImpression  " + Thread.currentThread() + loader.adProfile?.loadedFrom
        )
        AdRequestFactory.sendAdEventBroadcast(context, "onAdImpression")
        // An impression re-arms the click, open and close events for the new display.
        closed = false
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isCustomAdReporting) {
            loader.sendCustomReport(
                AdInfo(
                    "dfp_open_bidding",
                    "ad_impression",
                    null,
                    null,
                    loader.adUnitId,
                    loader.hashCode()
                )
            )
        }
    }
}
