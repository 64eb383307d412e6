/*
 * Builds AdMob ad requests for an ad profile and posts ad events as broadcasts limited to this
 * app's package. createAdRequest makes a fresh builder, lets populateAdRequest add the
 * non-personalized flag and keywords, then builds it. Any exception during population is
 * swallowed, so a request is still returned with whatever was added before the failure.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.stats.StatsReceiver
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

/**
 * Builds AdMob ad requests and broadcasts ad events inside the app.
 */
object AdRequestFactory {

    fun createAdRequest(context: Context, adProfileModel: AdProfileModel): AdRequest {
        val builder = AdRequest.Builder()
        populateAdRequest(context, builder, adProfileModel)
        return builder.build()
    }

    fun populateAdRequest(
        context: Context,
        adRequestBuilder: AdRequest.Builder,
        adProfileModel: AdProfileModel
    ) {
        try {
            val configs = CalldoradoApplication.getInstance(context).configs
            // The "ad_dfp_npa_requested" waterfall event fires whenever personalized ads are off,
            // even when the npa extra below is skipped because advertising is off or a test server
            // is forced.
            if (!configs.adConfig.isPersonalizedAds) {
                //send waterfall event when admob personalized ad requested
                StatsReceiver.broadCastWaterfallEventProvider(
                    context,
                    adProfileModel,
                    "ad_dfp_npa_requested",
                    adProfileModel.zone
                )
            }
            // A null clientConfig counts as not forced, since null != true; "npa" = "1" in the
            // AdMob extras asks for non-personalized ads.
            if (!configs.adConfig.isPersonalizedAds && configs.adConfig.isAdvertisingOn && configs.clientConfig?.isTestAdServerForced != true
            ) {
                val extras = Bundle()
                extras.putString("npa", "1")
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }

            TargetingHelper.getLastLocation(context)
            var allInOne = TargetingHelper.getAllInOneText(context)

            if (allInOne != null && allInOne.isNotEmpty()) {
                // Split on every comma with no trimming, so "a, b" adds "a" and " b", and "a,,b"
                // adds an empty keyword between them.
                var keywords = allInOne.split(",".toRegex()).toTypedArray()

                for (keyword in keywords) {
                    adRequestBuilder.addKeyword(keyword)
                }
            }
        } catch (e: Exception) {


        }
    }

    /**
     * setPackage restricts delivery to receivers in this app; the event name travels in the
     * "adEvent" extra.
     */
    fun sendAdEventBroadcast(context: Context, adEvent: String) {
        val eventIntent = Intent()
        eventIntent.setPackage(context.packageName)
        eventIntent.action = "com.sdk.event.ad"
        eventIntent.putExtra("adEvent", adEvent)
        context.sendBroadcast(eventIntent)
    }
}
