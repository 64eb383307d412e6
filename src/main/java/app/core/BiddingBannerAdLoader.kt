/*
 * Loads a single banner ad for an ad profile and hands it to the ProviderAdLoader base as its
 * view. loadAd stops early unless the profile is marked to fill; otherwise it creates and requests
 * an AdView, stores it for isLoaded and getAdView, and, when custom ad reporting is on, sends an
 * ad_requested event. onClicked destroys the stored view.
 */
package app.core

import android.content.Context
import android.view.ViewGroup
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.ProviderAdLoader
import com.calldorado.ad.data_models.AdProfileModel
import com.google.android.gms.ads.AdView

class BiddingBannerAdLoader(
    context: Context,
    adProfileModel: AdProfileModel
) : ProviderAdLoader(context, adProfileModel) {
    companion object {
        private const val TAG = "BiddingBannerAdLoader"
        private const val TEST_ADUNIT_BANNER = "ca-app-pub-3940256099942544/6300978111"
    }

    private var mAdView: AdView? = null

    override fun loadAd(context: Context?) {
        AppLog.logd(TAG, "requestAd: Started")
        if (!adProfile.isFill) {
            AppLog.logd(TAG, "Force no fill")
            return
        }
        loadBannerAd()
        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
            val adEvent = AdInfo(
                "dfp_open_bidding",
                "ad_requested",
                null,
                null,
                adProfile.getAdunitId(),
                adProfile.hashCode()
            )
            sendCustomReport(adEvent)
        }
    }

    fun loadBannerAd() {
        AppLog.logd(TAG, "load: Start loading")
        val adView = AdView(context)

        // The test ad unit is used when the profile says so for this view's context; otherwise the
        // profile's own ad unit id is used.
        adView.adUnitId =
            if (adProfile.isUseTestAdunit(adView.context)) TEST_ADUNIT_BANNER else adProfile.getAdunitId()

        adView.adListener = LoaderAdListener(
            adView.context, this
        )
        AppLog.logd(TAG, "LOAD NOW")
        adView.loadAd(AdRequestFactory.createAdRequest(adView.context, adProfile))
        // Stored right after the request is issued, so isLoaded returns true from here on whether
        // or not the request later fills.
        mAdView = adView
    }

    override fun isLoaded() = mAdView != null

    override fun getAdView(): ViewGroup? = mAdView

    override fun onClicked() {
        mAdView?.destroy()
    }
}
