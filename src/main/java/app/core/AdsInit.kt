/*
 * Starts the Google Mobile Ads and Audience Network SDKs one after the other on a
 * Default-dispatcher coroutine, logging each SDK's initialization result from its completion
 * callback.
 */
@file:JvmName("AdsInitKt")

package app.core

import android.content.Context
import android.util.Log
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun initAds(context: Context) {
    CoroutineScope(Dispatchers.Default).launch {
        context.startGoogleAds()
        context.startFacebookAds()
    }
}

private fun Context.startGoogleAds() {
    MobileAds.initialize(this) {
        Log.d("initGoogle", "initGoogle: status = $it")
    }
}

private fun Context.startFacebookAds() {
    // Audience Network setup is skipped when the SDK already reports itself initialized, so a
    // repeated initAds call does not build and run its init settings again.
    if (!AudienceNetworkAds.isInitialized(this)) {
        AudienceNetworkAds.buildInitSettings(this)
            .withInitListener {
                AppLog.logd("initFacebook", "initializeAds: Facebook initialized. result = $it")
            }.initialize()
    }
}
