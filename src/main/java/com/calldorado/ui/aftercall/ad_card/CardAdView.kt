/*
 * A card that shows a spinner until an ad result arrives, then hosts the ad view in a wrapper with
 * an optional click overlay. Local broadcasts and the AdScreenObserver callback both drive the
 * card's visibility. Each time the card is shown it calls onAdCardDismiss, and each time it is
 * hidden it calls onAdCardClick, both with positionInAdapter. The receiver is registered in init,
 * so destroy must be called to unregister it and reset the overlay.
 */
package com.calldorado.ui.aftercall.ad_card

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calldorado.util.CustomizationUtil
import app.core.Logger
import app.core.ProviderList
import app.core.VisibilityTracker
import app.core.showLimitOverlay
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdResultSet
import com.calldorado.ad.AdScreenObserver
import com.calldorado.configs.AdConfig
import com.calldorado.ui.aftercall.AdClickOverlay
import java.util.Locale

class CardAdView(
    context: Context, position: Int, positionInAdapter: Int,
    listener: AdCardViewListener
) : LinearLayout(context), VisibilityTracker.VisibilityListener {

    var position = 0

    var positionInAdapter = 0

    /**
     * 266 dp converted to pixels and applied as the minimum height in init, so the card keeps its
     * space while only the spinner shows.
     */
    var mMinHeight = CustomizationUtil.dpToPx(context, 266)

    /**
     * Set only after a successful fill in setAd; loadAd checks it so repeated calls do not start
     * another observer.
     */
    var adLoaded = false

    var mAdCLickOverlay: AdClickOverlay? = null

    /**
     * Holds the ad view and is the view that the click overlay and the limit overlay are attached
     * to.
     */
    var mAdWrapper = RelativeLayout(context)

    var mListener: AdCardViewListener = listener

    var mAdClickBehaviour = AdConfig.AdClickBehaviour.DEFAULT

    /**
     * Dispatches on the event extra; any other value, or a missing extra, is ignored.
     */
    private val adEventReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getStringExtra("AD_BROADCAST_EVENT_EXTRA")) {
                "AD_BROADCAST_NO_FILL" -> onAdResultHasNoFills()
                "AD_BROADCAST_START" -> onAdsLoadStart()
            }
        }
    }

    /**
     * The provider name is lowercased before the lookup, and an overlay is created only when
     * settings are found. Any exception is printed and swallowed, leaving the ad shown without an
     * overlay.
     */
    private fun addOverlays(adResultSet: AdResultSet) {
        try {
            val providerList = ProviderList.loadFromPreferences(context)
            val providerSettings =
                providerList.findByProvider(adResultSet.profileModel.provider.lowercase(Locale.getDefault()))
            if (providerSettings != null) {
                mAdCLickOverlay =
                    AdClickOverlay(
                        context.applicationContext,
                        mAdWrapper,
                        providerSettings
                    )

                mAdCLickOverlay?.awaitLayout()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    init {
        this.position = position
        this.positionInAdapter = positionInAdapter

        registerAdEventReceiver()
        val configs = CalldoradoApplication.getInstance(context).configs
        val isDarkMode = configs
            .communicationConfig.isDarkModeUI
        mAdClickBehaviour =
            configs.adConfig.adClickBehaviour
        setBackgroundColor(Color.parseColor(if (isDarkMode) "#484848" else "#E4E4E4"))

        Logger.log("CardAdView", "init: $position")
        val waterfallIsRunning =
            CalldoradoApplication.getInstance(context).isWaterfallRunning
        Logger.log(
            "CardAdView",
            "waterfallIsRunning = $waterfallIsRunning"
        )
        // Hidden unless a waterfall is already running at construction; a later start broadcast
        // makes it visible through onAdsLoadStart.
        visibility = if (waterfallIsRunning) VISIBLE else GONE
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        minimumHeight = mMinHeight
        gravity = Gravity.CENTER
        addView(ProgressBar(context))
    }

    private fun registerAdEventReceiver() {
        val intentFilter = IntentFilter("AD_BROADCAST_EVENT")
        LocalBroadcastManager.getInstance(context).registerReceiver(adEventReceiver, intentFilter)
    }


    private fun unRegisterAdEventReceiver() {
        LocalBroadcastManager.getInstance(context)
            .unregisterReceiver(adEventReceiver)
    }

    fun loadAd() {

        // The card at position 0 never requests an ad.
        if (position == 0) return

        if (adLoaded) return                                  // only load once

        Logger.log("CardAdView", "loadAd $position")


        // The observer hands its result, possibly null, to setAd.
        AdScreenObserver(
            context, { adResultSet -> setAd(adResultSet) }, AdScreenObserver.CallDirection.INCOMING, AdResultSet.LoadedFrom.CARD_LIST
        )
    }

    fun setAd(adResultSet: AdResultSet?) {
        Logger.log("CardAdView", "setAd: $adResultSet $position")
        // Clears the spinner or earlier content before every outcome, including failure.
        removeAllViews()
        val adView = adResultSet?.adLoader?.adView
        if (adResultSet != null && adView != null) {
            // A result that has an ad view but no successful fill is handled like a missing
            // result.
            if (!adResultSet.isFillResultSuccess) {
                visibility = GONE
                mListener.onAdCardClick(positionInAdapter)
                return
            }
            // The behaviour is read from config in init. NO_AD_LOADING swaps the ad for a spinner,
            // and PERMANENT_FULL_OVERLAY covers the wrapper.
            adResultSet.adLoader.setClickListener {
                when (mAdClickBehaviour) {
                    AdConfig.AdClickBehaviour.NO_AD_LOADING -> {
                        removeAllViews()
                        addView(ProgressBar(context))
                    }
                    AdConfig.AdClickBehaviour.PERMANENT_FULL_OVERLAY -> {
                        showLimitOverlay(context, mAdWrapper)
                    }
                    AdConfig.AdClickBehaviour.DEFAULT -> {}
                }
            }

            mListener.onAdCardDismiss(positionInAdapter)


            visibility = VISIBLE
            adLoaded = true

            // Reports onVisible, onHidden and onSeen for the ad view to this card, using 1100 ms
            // as the tracker setting.
            VisibilityTracker(this, 1100L).attachTo(adView)

            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            )
            // A view can have only one parent; adding it without detaching it first would throw
            // IllegalStateException.
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeView(adView)
            }

            mAdWrapper.addView(adView, layoutParams)
            addView(mAdWrapper)
            addOverlays(adResultSet)
        } else {
            mListener.onAdCardClick(positionInAdapter)
            visibility = GONE
        }
    }

    fun onAdsLoadStart() {
        Logger.log("CardAdView", "onAdsLoadStart: ")
        // Posted so the visibility change and the listener call run on the UI thread, even when a
        // broadcast triggers them.
        post {
            visibility = VISIBLE
            mListener.onAdCardDismiss(positionInAdapter)
        }
    }


    fun onAdResultHasNoFills() {
        Logger.log("CardAdView", "onAdResultHasNoFills: ")
        post {
            visibility = GONE
            mListener.onAdCardClick(positionInAdapter)
        }
    }

    fun onAdResultNoConnections() {
        Logger.log("CardAdView", "onAdResultNoConnections: ")
        post {
            visibility = GONE
            mListener.onAdCardClick(positionInAdapter)
        }
    }

    /**
     * Without this call the receiver stays registered with LocalBroadcastManager and keeps a
     * reference to this view.
     */
    fun destroy() {
        mAdCLickOverlay?.reset()
        unRegisterAdEventReceiver()
    }

    /**
     * The overlay is paused and resumed in step with the tracked visibility of the ad.
     */
    override fun onHidden() {
        super.onHidden()
        mAdCLickOverlay?.pause()
    }

    override fun onVisible() {
        super.onVisible()
        mAdCLickOverlay?.resume()
    }

    override fun onSeen() {
        Logger.log("CardAdView", "onSeen: $position")
    }
}
