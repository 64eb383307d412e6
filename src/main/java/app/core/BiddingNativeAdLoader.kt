/*
 * Loads one native ad through the Google AdLoader and renders it into a LinearLayout that is
 * handed out as the ad view before any ad arrives. loadAd checks the profile's fill flag, then
 * load builds the request through AdRequestFactory and attaches a LoaderAdListener for the
 * lifecycle callbacks. On success, onNativeAdLoaded stores the ad and displayNativeAd inflates the
 * template, binds the assets and swaps the result into the parent layout. The destroyed flag, set
 * by onClicked, makes any ad that arrives later be destroyed instead of shown.
 */
package app.core

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.graphics.ColorUtils
import androidx.databinding.DataBindingUtil
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.ProviderAdLoader
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.android.R
import com.calldorado.android.databinding.CdoNativeAdLayout2Binding
import com.calldorado.util.CustomizationUtil
import com.calldorado.util.ViewUtil
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class BiddingNativeAdLoader(context: Context, adProfileModel: AdProfileModel) :
    ProviderAdLoader(context, adProfileModel) {
    private var nativeAd: NativeAd? = null
    /**
     * Created eagerly so getAdView can return it before the load finishes; displayNativeAd
     * replaces its children.
     */
    private var parentLayout = LinearLayout(context)
    /**
     * Set only by onClicked and read by onNativeAdLoaded.
     */
    private var destroyed: Boolean = false

    private fun displayNativeAd() {
        AppLog.logDebug(
            "BiddingAdLoader",
            "displayNativeAd: parent = $parentLayout, native = $nativeAd, provider = ${nativeAd?.responseInfo?.mediationAdapterClassName}"
        )
        // Get the inflater an inflate binding
        val inflater = parentLayout.context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater

        // Inflated with no parent; the root is attached at the end, after removeAllViews, so a
        // second ad replaces the template rather than stacking on it.
        val binding =
            DataBindingUtil.inflate<CdoNativeAdLayout2Binding>(
                inflater,
                R.layout.cdo_native_ad_layout_2, null,
                false
            )

        // Get accent color, black if no customization is available
        val accentColor =
            CalldoradoApplication.getInstance(context)?.colorCustomization?.getThemeAccentColor(
                context
            ) ?: Color.BLACK

        // calculateContrast yields a ratio from 1 to 21. White text is used when white against the
        // accent exceeds 1.5, otherwise black: a black accent gives 21 and white text, a white
        // accent gives 1.0 and black text.
        val contrastColor = if (ColorUtils.calculateContrast(
                Color.WHITE,
                accentColor
            ) > 1.5
        ) Color.WHITE else Color.BLACK

        with(binding) {
            // Set title
            nativeTemplate1TitleTv.text = nativeAd?.headline
            // Each asset view is registered on the root NativeAdView so the SDK knows which views
            // show which assets; the advertiser view is registered only when there is text,
            // otherwise it is hidden.
            nativeTemplateRoot.headlineView = nativeTemplate1TitleTv

            // Set sponsored/advertiser text
            if (nativeAd?.advertiser.isNullOrEmpty().not()) {
                nativeTemplate1SponsoredTv.text = nativeAd?.advertiser
                nativeTemplateRoot.advertiserView = nativeTemplate1SponsoredTv
            } else {
                nativeTemplate1SponsoredTv.visibility = View.GONE
            }

            // Set body text
            nativeTemplate1BodyTv.text = nativeAd?.body
            nativeTemplateRoot.bodyView = nativeTemplate1BodyTv

            // Set CTA
            nativeTemplate1CtaBtn.text = nativeAd?.callToAction

            // Set CTA text color to the opposite color of the accent color
            nativeTemplate1CtaBtn.setTextColor(contrastColor)

            // Set CTA button background color (+state list)
            nativeTemplate1CtaBtn.background = createButtonBackground(
                accentColor,
                CustomizationUtil.manipulateColor(
                    accentColor, 0.7f
                )
            )

            nativeTemplateRoot.callToActionView = nativeTemplate1CtaBtn

            // The media view is registered only when the ad supplies media content.
            nativeAd?.mediaContent?.let { mediaContent ->
                nativeTemplate1Media.mediaContent = mediaContent
                nativeTemplateRoot.mediaView = nativeTemplate1Media
            }


            ViewUtil.changeDrawableColor(
                nativeTemplateDfpAttributionTv.background,
                accentColor
            )
            nativeTemplateDfpAttributionTv.setTextColor(contrastColor)

            // Hides the top spacer only when the serving adapter is AdMob's own.
            if (nativeAd?.responseInfo?.mediationAdapterClassName == "com.google.ads.mediation.admob.AdMobAdapter") {
                AppLog.logDebug("BiddingAdLoader", "buildNativeLayout: DFP layout")
                nativeTemplateTopSpaceView.visibility = View.GONE
            }
            // setNativeAd runs last, after every asset view has been registered.
            nativeAd?.let { nativeTemplateRoot.setNativeAd(it) }
        }

        parentLayout.removeAllViews()
        parentLayout.addView(binding.root)
    }

    /**
     * StateListDrawable uses the first matching state, so the pressed entry must precede the empty
     * state set, which matches everything. The caller passes the accent darkened by
     * manipulateColor at 0.7 as the pressed color.
     */
    private fun createButtonBackground(normalColor: Int, pressedColor: Int): StateListDrawable {
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(pressedColor))
            addState(intArrayOf(), ColorDrawable(normalColor))
        }
    }

    override fun loadAd(context: Context?) {
        // Returning here sends no request, and no listener callback ever fires for this profile.
        if (adProfile.isFill.not()) {
            AppLog.logd("BiddingAdLoader", "Force no fill")
            return
        }

        load()

        // The "ad_requested" report is sent once load returns, including when load caught an
        // exception.
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isCustomAdReporting) {
            sendCustomReport(
                AdInfo(
                    "dfp_open_bidding",
                    "ad_requested",
                    null,
                    null,
                    adProfile.adunitId,
                    adProfile.hashCode()
                )
            )
        }
    }

    fun load() {
        AppLog.logDebug("BiddingAdLoader", "load: started")
        // Uses a fixed test ad unit when the profile asks for test units, otherwise the profile's
        // adunitId.
        val builder = AdLoader.Builder(
            context,
            if (adProfile.isUseTestAdunit(context)) "ca-app-pub-3940256099942544/2247696110"
            else adProfile.adunitId
        )

        // Loaded ads go to onNativeAdLoaded, the LoaderAdListener turns load and interaction
        // callbacks into events, and AdChoices is placed top left.
        val adLoader = builder.forNativeAd { nativeAd ->
            onNativeAdLoaded(nativeAd)
        }
            .withAdListener(
                LoaderAdListener(
                    context,
                    this
                )
            )
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).build()
            )
            .build()

        // A thrown exception is only logged; no failure reaches the loader's adListener from here.
        try {
            AppLog.logDebug("BiddingAdLoader", "LOADE NOW")
            adLoader.loadAd(AdRequestFactory.createAdRequest(context, adProfile))
        } catch (ex: Exception) {
            AppLog.logDebug("BiddingAdLoader", "load: Error occurred while trying to load")
        }
    }

    private fun onNativeAdLoaded(nativeAd: NativeAd) {
        // If onClicked already ran, a late ad is released at once and never displayed.
        if (destroyed) {
            nativeAd.destroy()
            return
        }

        this.nativeAd = nativeAd
        displayNativeAd()
    }

    override fun getAdView(): ViewGroup {
        return parentLayout
    }

    /**
     * Reports true unconditionally, including before onNativeAdLoaded has run.
     */
    override fun isLoaded(): Boolean {
        return true
    }

    /**
     * Marks the loader destroyed and releases the current ad; any ad delivered afterwards is
     * destroyed in onNativeAdLoaded.
     */
    override fun onClicked() {
        destroyed = true
        nativeAd?.destroy()
    }

    companion object
}
