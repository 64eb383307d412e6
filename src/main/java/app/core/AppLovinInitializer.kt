/*
 * Creates one shared AppLovin SDK instance, configures it, and initializes it before running a
 * caller's callback. Each call to initialize launches on the main dispatcher. Only the first call
 * that finds sdk null applies the privacy settings, reads the SDK key and builds the instance.
 * Later calls reuse the instance and only wait for or confirm initialization. Ad loaders read sdk
 * directly, so they can use it only after this has run.
 */
package app.core

import android.content.Context
import android.content.pm.PackageManager
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.calldorado.CalldoradoApplication
import com.facebook.ads.AdSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AppLovinInitializer {

    /**
     * Null until the first initialize run creates it; loaders treat null as "cannot load".
     */
    var sdk: AppLovinSdk? = null

    /**
     * Reads the key from the application's manifest meta-data. A missing key gives null through
     * the safe call, and a missing bundle or any lookup exception is caught and also returns null.
     */
    private fun readSdkKey(context: Context): String? {
        return try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val bundle = appInfo.metaData
            bundle["cdo.applovin.sdk.key"]?.toString()
        } catch (ignored: Exception) {
            null
        }
    }

    fun initialize(context: Context, onInit: (() -> Unit)?) {
        CoroutineScope(Dispatchers.Main).launch {
            val configs = CalldoradoApplication.getInstance(context).configs
            configs.debugConfig
            configs.adConfig.advertisingId

            // The body has no suspending calls, so each launched block runs to completion on the
            // main thread, and this check and the creation below cannot interleave between two
            // calls.
            if (sdk == null) {
                // Do-not-sell is the inverse of the advertising flag, so advertising off sets
                // do-not-sell to true.
                AppLovinPrivacySettings.setDoNotSell(
                    !CalldoradoApplication.getInstance(context)
                        .configs
                        .adConfig
                        .isAdvertisingOn,
                    context
                )


                AppLovinPrivacySettings.setHasUserConsent(true, context)

                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context)


                AdSettings.setDataProcessingOptions(arrayOf())
                val applovinSettings = AppLovinSdkSettings(context)

                // Set on the settings object before getInstance, because these settings are handed
                // over when the instance is created.
                applovinSettings.setExtraParameter(
                    "disable_auto_retry_ad_formats",
                    MaxAdFormat.MREC.label
                )
                sdk = AppLovinSdk.getInstance(
                    readSdkKey(context),
                    applovinSettings,
                    context
                )

                sdk?.mediationProvider = "max"
                sdk?.settings?.setVerboseLogging(true)
            }


            // If sdk is still null here, onInit is never invoked and the caller gets no signal.
            sdk?.let {
                if (!it.isInitialized) {
                    it.initializeSdk { onInit?.invoke() }
                } else {
                    onInit?.invoke()
                }
            }
        }
    }
}
