/*
 * Loads a 300x250 MREC banner through AppLovin MAX and passes its lifecycle callbacks on to the ad
 * framework. loadAd starts AppLovinInitializer on a background coroutine, and its callback runs
 * loadBanner, which checks the ad unit ID and SDK state before building the MaxAdView and
 * registering this object as its listener. The SDK then calls back here. Load success or failure
 * goes to adListener with callback events and broadcasts. When custom ad reporting is on in the ad
 * config, each callback also sends an AdInfo tagged "applovin_open_bidding" with its own event
 * name and this loader's hashCode.
 */
package app.core

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.ProviderAdLoader
import com.calldorado.ad.AdStats
import com.calldorado.ad.data_models.AdProfileModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ApplovinBannerLoader(context: Context, adProfileModel: AdProfileModel) :
    ProviderAdLoader(context, adProfileModel), MaxAdViewAdListener {

    /**
     * Stays null until loadBanner passes every guard. isLoaded reports true as soon as this is
     * set, before onAdLoaded arrives.
     */
    private var bannerView: MaxAdView? = null

    /**
     * The guards run in order: empty ad unit ID, then null SDK, then uninitialized SDK. Each
     * reports failure through adListener and returns before a view exists, so bannerView stays
     * null.
     */
    private fun loadBanner(context: Context) {
        val adUnitId: String = adProfile.adunitId
        if (adUnitId.isEmpty()) {
            adListener.onAdFailed("No ad unit ID for ApplovinBannerLoader")
            return

        }
        if (AppLovinInitializer.sdk == null) {
            adListener.onAdFailed("loading with a null applovin instance")
            return
        }
        // Copies the SDK into a local so the later calls use one non-null value. The return is
        // reached only if the property became null after the check above.
        val sdk = AppLovinInitializer.sdk ?: return
        if (!sdk.isInitialized) {
            adListener.onAdFailed("loading with an uninitialized applovin instance")
            return
        }
        val adView = MaxAdView(adUnitId, MaxAdFormat.MREC, sdk, context)
        bannerView = adView
        adView.setListener(this)
        // 300x250 dp is the MREC size, converted to pixels for this context's density.
        val width = AppLovinSdkUtils.dpToPx(context, 300)
        val height = AppLovinSdkUtils.dpToPx(context, 250)
        bannerView?.layoutParams = FrameLayout.LayoutParams(width, height)
        // loadAd returns Unit, so the failure branch runs only if bannerView is null at this
        // point.
        bannerView?.loadAd() ?: adListener.onAdFailed("Error occurred.")
    }

    override fun loadAd(context: Context) {
        // Initialization runs on Dispatchers.Default. Loading waits for the initializer's
        // callback, and loadBanner still checks isInitialized itself.
        CoroutineScope(Dispatchers.Default).launch {
            AppLovinInitializer.initialize(context) { loadBanner(context) }
        }
    }

    override fun isLoaded(): Boolean {
        return bannerView != null
    }

    override fun getAdView(): ViewGroup? {
        return bannerView
    }

    /**
     * Reports success, logs an "ad_loaded" callback event with the profile's ad unit ID and zone
     * (zone defaults to ""), and broadcasts "onAdLoaded".
     */
    override fun onAdLoaded(ad: MaxAd?) {
        adListener?.onAdSuccess()
        sendAdCallbackEvent(
            context,
            adProfile,
            "ad_loaded",
            "applovin_open_bidding",
            adProfile?.adunitId,
            adProfile?.zone ?: ""
        )
        AdRequestFactory.sendAdEventBroadcast(context, "onAdLoaded")
        val adConfig = CalldoradoApplication.getInstance(context).configs.adConfig
        if (adConfig.isCustomAdReporting) {
            // Uses the loaded ad's unit ID, or the loader's own adUnitId when the SDK passes a
            // null ad. The other callbacks follow the same rule.
            val impressionId = ad?.adUnitId ?: adUnitId
            sendCustomReport(
                AdInfo(
                    "applovin_open_bidding",
                    "ad_success", null, null,
                    impressionId, hashCode()
                )
            )

        }
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        val adConfig = CalldoradoApplication.getInstance(context).configs.adConfig
        if (adConfig.isCustomAdReporting) {
            val impressionId = ad?.adUnitId ?: adUnitId
            sendCustomReport(
                AdInfo(
                    "applovin_open_bidding",
                    "ad_impression", null, null,
                    impressionId, hashCode()
                )
            )
        }
    }

    override fun onAdHidden(ad: MaxAd?) {
        val adConfig = CalldoradoApplication.getInstance(context).configs.adConfig
        if (adConfig.isCustomAdReporting) {
            val impressionId = ad?.adUnitId ?: adUnitId
            sendCustomReport(
                AdInfo(
                    "applovin_open_bidding",
                    "ad_hidden", null, null,
                    impressionId, hashCode()
                )
            )
        }
    }

    override fun onAdClicked(ad: MaxAd?) {
        // A click bumps the app's ad counter and calls notifyDone before any events are sent.
        AdStats.incrementAdCounter(CalldoradoApplication.getInstance(context))
        notifyDone()
        // The value named zone holds the profile's ad unit ID, or "" without a profile. It is
        // passed after the network name, and the profile's zone goes last.
        val zone = adProfile?.adunitId ?: ""
        sendAdClickEvent(
            context,
            adProfile,
            "applovin_open_bidding",
            zone,
            adProfile?.zone
        )
        sendClickEvent(context, "applovin_open_bidding")
        val adConfig = CalldoradoApplication.getInstance(context).configs.adConfig
        if (adConfig.isCustomAdReporting) {
            val impressionId = ad?.adUnitId ?: adUnitId
            sendCustomReport(
                AdInfo(
                    "applovin_open_bidding",
                    "ad_click", null, null,
                    impressionId, hashCode()
                )
            )
        }
    }

    /**
     * On failure, the report uses the unit ID from the callback parameter rather than a MaxAd.
     */
    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        adListener.onAdFailed(error?.message)
        sendAdCallbackEvent(
            context,
            adProfile,
            "ad_failed",
            "applovin_open_bidding",
            adProfile?.adunitId ?: "",
            adProfile?.zone
        )
        // Kotlin string concatenation renders nulls as text. Code 3 with message "x" gives
        // "onAdFailedToLoad#3#x", and a null error gives "onAdFailedToLoad#null#null".
        AdRequestFactory.sendAdEventBroadcast(
            context,
            "onAdFailedToLoad#" + error?.code + "#" + error?.message
        )
        val adConfig = CalldoradoApplication.getInstance(context).configs.adConfig
        if (adConfig.isCustomAdReporting) {
            sendCustomReport(
                AdInfo(
                    "applovin_open_bidding",
                    "ad_failed", error?.code, error?.message,
                    adUnitId, hashCode()
                )
            )
        }
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        val adConfig = CalldoradoApplication.getInstance(context).configs.adConfig
        if (adConfig.isCustomAdReporting) {
            val impressionId = ad?.adUnitId ?: adUnitId
            sendCustomReport(
                AdInfo(
                    "applovin_open_bidding",
                    "ad_impression_failed", null, null,
                    impressionId, hashCode()
                )
            )
        }
    }

    /**
     * Expansion is broadcast as "onAdOpened" whether or not custom reporting is on, and is
     * reported as "ad_opened".
     */
    override fun onAdExpanded(ad: MaxAd?) {
        AdRequestFactory.sendAdEventBroadcast(
            context,
            "onAdOpened"
        )

        val adConfig = CalldoradoApplication.getInstance(context).configs.adConfig
        if (adConfig.isCustomAdReporting) {
            val impressionId = ad?.adUnitId ?: adUnitId
            sendCustomReport(
                AdInfo(
                    "applovin_open_bidding",
                    "ad_opened", null, null,
                    impressionId, hashCode()
                )
            )
        }
    }

    /**
     * Collapse has no broadcast and is reported only as "ad_closed".
     */
    override fun onAdCollapsed(ad: MaxAd?) {
        val adConfig = CalldoradoApplication.getInstance(context).configs.adConfig
        if (adConfig.isCustomAdReporting) {
            val impressionId = ad?.adUnitId ?: adUnitId
            sendCustomReport(
                AdInfo(
                    "applovin_open_bidding",
                    "ad_closed", null, null,
                    impressionId, hashCode()
                )
            )
        }
    }
}
