/*
 * Loads AppLovin MAX native ads for one ad profile and shows the latest one inside a single frame.
 * loadAd first goes through AppLovinInitializer, whose callback calls loadNativeAd. That method
 * checks the profile and SDK state, creates one MaxNativeAdLoader on first use, and requests an
 * ad. The listener picks a layout template from the media aspect ratio and renders the ad into it.
 * It then swaps the rendered view into adFrame, sends events and reports, and notifies adListener.
 * loadedAd is shared between calls: each newly loaded ad replaces it, and the previous one is
 * destroyed first.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.ProviderAdLoader
import com.calldorado.ad.AdStats
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Loads one AppLovin MAX native ad and exposes it through adFrame, which stays the same view
 * across loads while its content is replaced.
 */
class ApplovinNativeAd(context: Context, adProfileModel: AdProfileModel) :
        ProviderAdLoader(context, adProfileModel) {

    /**
     * Assigned only in loadNativeAd once the SDK is initialized. The listener is registered only on
     * this loader, so the field is set before any callback.
     */
    private lateinit var nativeAdLoader: MaxNativeAdLoader
    /**
     * The ad currently shown. It is destroyed through the loader when the next one arrives, so the
     * loader keeps only one live ad from this class.
     */
    private var loadedAd: MaxAd? = null
    private val adFrame: FrameLayout = FrameLayout(context)


    private val nativeAdListener = object : MaxNativeAdListener() {

        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {
            // The previous ad is released before rendering the new one. On the first load this is
            // skipped.
            if (loadedAd != null) {
                nativeAdLoader.destroy(loadedAd)
            }

            var view: MaxNativeAdView? = nativeAdView
            val nativeAd = ad?.nativeAd
            // When ad or its nativeAd is null, nothing is rendered. The view stays the one passed
            // in, yet it is still placed in the frame and reported as a success below.
            if (nativeAd != null) {
                var mediaContentAspectRatio = nativeAd.mediaContentAspectRatio
                Logger.log(TAG, "onNativeAdLoaded: media content aspect ratio = $mediaContentAspectRatio")
                // Example: a main image 500 high and 1000 wide gives 500/1000 = 0.5. No usable
                // image gives 1.9. If an exception is thrown, the ratio keeps its NaN or 0 value
                // and the branch below handles it.
                if (mediaContentAspectRatio.isNaN() || mediaContentAspectRatio == 0f) {
                    // Fall back to the main image's size, or 1.9 when it has none
                    try {
                        val imageHeight = nativeAd.mainImage?.drawable?.intrinsicHeight?.toFloat()
                        val imageWidth = nativeAd.mainImage?.drawable?.intrinsicWidth?.toFloat()
                        mediaContentAspectRatio = if (imageHeight != null && imageWidth != null && imageHeight > 0 && imageWidth > 0) {
                            Logger.log(TAG, "onNativeAdLoaded: aspect ratio is nan or 0f, intrinsic height = $imageHeight")
                            Logger.log(TAG, "onNativeAdLoaded: aspect ratio is nan or 0f, intrinsic width = $imageWidth")
                            imageHeight / imageWidth
                        } else {
                            1.9f
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }


                // A ratio that is still NaN or 0 is passed as 0, which falls to the default layout
                // in getDynamicAdViewFromRation.
                view = if (mediaContentAspectRatio.isNaN().not() && mediaContentAspectRatio != 0f) {
                    getDynamicAdViewFromRation(mediaContentAspectRatio)
                } else {
                    getDynamicAdViewFromRation(0f)
                }


                // Fills the bound ids of the freshly inflated template with this ad's assets.
                nativeAdLoader.render(view, ad!!)
            }

            // Looked up in whichever view ends up shown. If the layout lacks this id, no click
            // handler is attached.
            val privacyIcon = view?.findViewById<TextView>(R.id.native_ad_privacy_information_icon_image)

            privacyIcon?.setOnClickListener { v ->
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.applovin.com"))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            sendAdCallbackEvent(context,adProfileModel, "ad_loaded","applovin_open_bidding",adProfileModel.adunitId, adProfileModel.zone?:"")
            AdRequestFactory.sendAdEventBroadcast(context, "onAdLoaded")


            // Stored after the load events are sent. The network name recorded in the ad config
            // comes from this newest ad.
            loadedAd = ad
            CalldoradoApplication.getInstance(context).configs
                .adConfig
                .setAdNetwork(loadedAd?.networkName)

            // The same frame object is refilled rather than replaced, so anyone already holding
            // getAdView's result sees the new ad.
            adFrame.removeAllViews()
            adFrame.setBackgroundColor(Color.WHITE)
            adFrame.addView(view)

            // Called after the frame has its child, so isLoaded already returns true when the
            // listener reacts.
            adListener.onAdSuccess()

            if (CalldoradoApplication.getInstance(context).configs.adConfig.isCustomAdReporting) {
                sendCustomReport(AdInfo("applovin_open_bidding", "ad_success", null, null, adUnitId, hashCode()))
            }
        }

        override fun onNativeAdClicked(maxAd: MaxAd?) {
            super.onNativeAdClicked(maxAd)
            // Each click increments the shared ad counter before the click events are sent.
            AdStats.incrementAdCounter(CalldoradoApplication.getInstance(context))
            onClicked()


            sendAdClickEvent(context,
                    adProfileModel,
                    "applovin_open_bidding",
                    adProfileModel.adunitId?:"",
                    adProfileModel.zone
            )

            sendClickEvent(context, "applovin_open_bidding")


            if (CalldoradoApplication.getInstance(context).configs.adConfig.isCustomAdReporting) {
                sendCustomReport(AdInfo("applovin_open_bidding", "ad_click", null, null, adUnitId, hashCode()))
            }
        }

        override fun onNativeAdLoadFailed(identifier: String?, error: MaxError?) {
            super.onNativeAdLoadFailed(identifier, error)

            sendAdCallbackEvent(context,adProfileModel, "ad_failed","applovin_open_bidding",adProfileModel.adunitId?:"", adProfileModel.zone)
            // A null error gives the message "Unknown". The broadcast below then reads
            // "onAdFailedToLoad#null#null", because the code and message are concatenated as-is.
            adListener.onAdFailed(error?.message ?: "Unknown")
            AdRequestFactory.sendAdEventBroadcast(context, "onAdFailedToLoad" + "#" + error?.code + "#" + error?.message)
            if (CalldoradoApplication.getInstance(context).configs.adConfig.isCustomAdReporting) {
                sendCustomReport(AdInfo("applovin_open_bidding", "ad_failed", error?.code, error?.message, adUnitId, hashCode()))
            }
        }
    }

    /**
     * The checks run in order: empty ad unit id, forced no-fill, null SDK, uninitialized SDK. Each
     * failure reports through adListener and returns without a request.
     */
    private fun loadNativeAd(context: Context) {
        if (adProfile.adunitId.isEmpty()) {
            adListener.onAdFailed("No ad unit ID for ApplovinNativeLoader")
            return

        } else if (!adProfile.isFill) {
            adListener.onAdFailed("Force no fill")
            return
        }

        val appLovinSdk = AppLovinInitializer.sdk

        if (appLovinSdk == null) {
            adListener.onAdFailed("loading with a null applovin instance")
            return

        } else if (appLovinSdk.isInitialized) {

            // A loader is made on the first request and reused for later ones, so it owns every ad.
            if (!::nativeAdLoader.isInitialized) {
                nativeAdLoader = MaxNativeAdLoader(adProfile.adunitId, appLovinSdk, context)
                nativeAdLoader.setNativeAdListener(nativeAdListener)
            }
            // Every call sends a new request on the same loader. The ad it replaces is destroyed
            // in onNativeAdLoaded.
            nativeAdLoader.loadAd()
        } else {

            adListener.onAdFailed("loading with an uninitialized applovin instance")

        }
    }

    /**
     * Rounds the ratio to three decimals and picks a layout by range. Example: 1.3333 gives 1.333,
     * the 1_3 template. 0.5625 gives 0.563, the 0_5 template. 1.9 or 0 gives the default layout.
     * roundToInt throws on NaN, which is why the catch maps a failure to 0.0.
     */
    private fun getDynamicAdViewFromRation(ratio: Float): MaxNativeAdView {

        val roundedRatio = try {
            (ratio * 1000.0).roundToInt() / 1000.0
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }

        Logger.log(TAG, "getDynamicAdViewFromRation: rounded ratio = $roundedRatio")

        val ad_template: Int = when (roundedRatio) {
            in 1.201..1.4 -> {
                Logger.log(TAG, "getDynamicAdViewFromRation: template 1.3")
                R.layout.cdo_applovin_native_template_1_3
            }
            in .7..1.2 -> {
                // square like ratio 1:1
                Logger.log(TAG, "getDynamicAdViewFromRation: template 1")
                R.layout.cdo_applovin_native_template_1
            }
            in .001..0.699 -> {
                Logger.log(TAG, "getDynamicAdViewFromRation: template 0.5")
                R.layout.cdo_applovin_native_template_0_5
            }
            else -> {
                Logger.log(TAG, "getDynamicAdViewFromRation: template default, 1.91")
                R.layout.cdo_applovin_native_custom_ad_view_1_91
            }

        }


        // Every template must contain all these ids, because the binder maps the ad's assets onto
        // them.
        val applovinNativeAdViewBinder = MaxNativeAdViewBinder.Builder(ad_template)
                .setOptionsContentViewGroupId(R.id.ad_options_view)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_textView)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setCallToActionButtonId(R.id.cta_button)
                .build()

        val nativeAdView = MaxNativeAdView(applovinNativeAdViewBinder, context)


        // The media container is required to exist. When its parent gives ConstraintLayout params,
        // the rounded ratio string, such as "1.333", becomes its dimension ratio.
        val linearLayout = nativeAdView.findViewById<LinearLayout>(R.id.media_view_container)
        val params = linearLayout!!.layoutParams as? ConstraintLayout.LayoutParams
        params?.dimensionRatio = roundedRatio.toString()
        linearLayout.layoutParams = params

        return nativeAdView

    }

    /**
     * Launched on Default, but the initializer relaunches on Main. loadNativeAd runs only after
     * the SDK reports it is initialized. If the shared SDK is null, it never runs and adListener
     * hears nothing.
     */
    override fun loadAd(context: Context) {
        CoroutineScope(Dispatchers.Default).launch {
            AppLovinInitializer.initialize(context) {
                Logger.log(TAG, "requestAd: requesting ad")
                loadNativeAd(context)
            }
        }

    }

    /**
     * Becomes true after the first successful load and stays true after later failures, because
     * the frame is cleared only when a new ad replaces the old one.
     */
    override fun isLoaded(): Boolean = adFrame.childCount > 0

    override fun getAdView(): ViewGroup? = adFrame

    companion object

}
