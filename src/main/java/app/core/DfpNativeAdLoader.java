/*
 * Loads one native ad through the mobile ads SDK's AdLoader and reports its lifecycle. Builder
 * callbacks hand a loaded ad to handleAdLoaded, which fills a ProtectedAdView presenter and stores
 * its view, and route failures to handleAdError. Each event is also broadcast within the app
 * package and, when custom ad reporting is on, sent as a custom report. adFailed limits listener
 * failure callbacks, and eventsSuppressed silences open, close and click reporting between a close
 * and the next impression.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdStats;
import com.calldorado.ad.data_models.AdProfileModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Native-format loader for the ad manager. prepareRequest only builds the AdLoader and startDfpRequest
 * sends the request, so prepareRequest must run first.
 */
public class DfpNativeAdLoader extends AbstractDfpLoader {
	private final String tag = DfpNativeAdLoader.class.getSimpleName();
	private AdLoader adLoader;
	/**
	 * Non-null only after a successful load; isLoaded reports exactly this.
	 */
	private NativeAdView nativeAdView;
	/**
	 * Set by onAdClosed and cleared by onAdImpression. While it is set, opened, closed and click
	 * reporting is skipped.
	 */
	private boolean eventsSuppressed = false;
	private String profileId;

	public DfpNativeAdLoader(Context context, AdProfileModel adProfile) {
		super(context, adProfile, "dfpnative");
		Logger.logDebug(tag, "dfp native constructor");

		// The ad size string is kept as the profile id passed to each ProtectedAdView built on
		// load.
		profileId = adProfile.getAdsize();
		providerName = "DFP";
	}



	/**
	 * The view is stored and handed to the base loader before adListener.onAdSuccess runs, so
	 * isLoaded already returns true when the listener reacts.
	 */
	private void handleAdLoaded(NativeAdPresenter protectedAdView, NativeAd nativeAd) {

		// Special post-load methods from the presenter
		protectedAdView.setupViews();
		protectedAdView.populateAd(nativeAd);

		nativeAdView = protectedAdView.getAdView();

		// Hand the view to the base loader
		this.setAdView(nativeAdView);

		EventLogger
				.broadcastWaterfallDfpLog(context, "DFPNativeLoader", "onAdLoaded()", "ad succes");

		sendAdCallbackEvent(context, adProfile, "ad_loaded", "dfpnative",
				adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());

		sendAdEvent("onAdLoaded");
		hasResponse = true;
		adListener.onAdSuccess();

	}

	/**
	 * Maps the error code to a name, with 99 labelled as forced no fill and unknown codes as "DFP
	 * Error", then logs and reports it.
	 */
	private void handleAdError(int errorCode) {
		String errorString;

		switch (errorCode) {
			case 99: // forced no fill
				errorString = "ERROR_CODE_FORCED_NO_FILL";
				break;
			case com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorString = "ERROR_CODE_NETWORK_ERROR";
				break;
			case com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL:
				errorString = "ERROR_CODE_NO_FILL";
				break;
			case com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorString = "ERROR_CODE_INTERNAL_ERROR";
				break;
			case com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorString = "ERROR_CODE_INVALID_REQUEST";
				break;
			default:
				errorString = "DFP Error";
				break;

		}

		// In debug config, a network error or a test network profile also opens the debug activity
		// for DFP.
		if (errorString.equals("ERROR_CODE_NETWORK_ERROR") || adProfile.isTestNetwork()) {
			if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isDebugConfig()) {
				Logger.logWarning(tag, "Showing debug activity network tab, skipping aftercall!!!");
				showDebugActivity(context, "DFP");
			}
		}

		EventLogger.broadcastWaterfallDfpLog(context, "DFPLoader", "onAdFailedToLoad()",
				"Ad errorcode=" + errorString);
		Logger.logError(tag, "onAdFailed errorCode = " + errorString);

		// adFailed makes the listener hear at most one failure per request; prepareRequest resets it.
		// The log broadcast and event below still fire on every failure.
		if (!adFailed) {

			sendAdCallbackEvent(context, adProfile, "ad_failed", "dfpnative",
					adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());

			adListener.onAdFailed(errorString);
			adFailed = true;
		}

		 // Fires on every failure with the code and name; for example, code 99 gives
		 // "onAdFailedToLoad#99#ERROR_CODE_FORCED_NO_FILL".
		 sendAdEvent("onAdFailedToLoad#" + errorCode + "#" + errorString);
	}

	/**
	 * setPackage limits the broadcast to this app's receivers, which read the event name from the
	 * "adEvent" extra.
	 */
	private void sendAdEvent(String event) {
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction("com.sdk.event.ad");
		intent.putExtra("adEvent", event);
		context.sendBroadcast(intent);
	}

	@Override
	public boolean isLoaded() {
		return nativeAdView != null;
	}

	@Override
	public void prepareRequest() {



		// A fixed test ad unit replaces the profile's own unit when the profile asks for the test
		// unit.
		String admanagerAdUnitId = adProfile.isUseTestAdunit(context) ? "/6499/example/native" : adProfile.getAdunitId();

		String adunitToUse = admanagerAdUnitId;

		// Cleared on each request so that one failure can again reach the listener.
		adFailed = false;

		Logger.logDebug(tag, "AdUnitToUse= " + adunitToUse);


		try {
			adLoader = new AdLoader.Builder(context, adunitToUse)
					.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

						@Override
						public void onNativeAdLoaded(NativeAd nativeAd) {
							Logger.logDebug(tag, "onUnifiedNativeAdLoaded()  " + Thread.currentThread());
							// Each loaded ad gets a fresh presenter built from the context and
							// profile id.
							handleAdLoaded(new ProtectedAdView(context, profileId), nativeAd);
						}
					})
					.withAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError adError) {
							Logger.logDebug(tag, "onAdFailedToLoad()    errorCode = " + adError.getMessage());
							// The listener hears of the failure before the optional custom report
							// is sent.
							handleAdError(adError.getCode());

							if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
								AdInfo adInfo = new AdInfo(providerName, "ad_failed", adError.getCode(), adError.getMessage(),
										adProfile.getAdunitId(), hashCode());
								sendCustomReport(adInfo);
							}
						}

						@Override
						public void onAdOpened() {

							if (!eventsSuppressed) {
								EventLogger.broadcastWaterfallDfpLog(context, "DFPLoader", "onAdOpened()", "clicked on ad");
								Logger.logDebug(tag, "onAdOpened  " + Thread.currentThread());
								sendAdEvent("onAdOpened");
								if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
									AdInfo adInfo = new AdInfo(providerName, "ad_opened", null, null,
											adProfile.getAdunitId(), hashCode());
									sendCustomReport(adInfo);
								}
							}

						}


						@Override
						public void onAdClosed() {

							if (!eventsSuppressed) {
								Logger.logDebug(tag, "onAdClosed  " + Thread.currentThread());
								sendAdCallbackEvent(context, adProfile, "ad_closed",
										"dfpnative",
										adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());
								sendAdEvent("onAdClosed");
								if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
									AdInfo adInfo = new AdInfo(providerName, "ad_closed", null, null,
											adProfile.getAdunitId(), hashCode());
									sendCustomReport(adInfo);
								}
							}

							// Set after reporting, so this close is reported, but further open,
							// close and click reports wait for the next impression.
							eventsSuppressed = true;
						}

						@Override
						public void onAdClicked() {

							// The ad counter and notifyDone run on every click, even while
							// reporting is suppressed.
							AdStats.incrementAdCounter(CalldoradoApplication.getInstance(context));
							notifyDone();

							if (!eventsSuppressed) {

								Logger.logDebug(tag, "onAdClicked  " + Thread.currentThread());
								sendAdClickEvent(context, adProfile, "dfpnative",
										adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());
								sendClickEvent(context, "DFP");
								sendAdEvent("onAdClicked");
								if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
									AdInfo adInfo = new AdInfo(providerName, "ad_click", null, null,
											adProfile.getAdunitId(), hashCode());
									sendCustomReport(adInfo);
								}
							}
						}

						@Override
						public void onAdImpression() {
							Logger.logDebug(tag, "onAdImpression  " + Thread.currentThread());
							sendAdEvent("onAdImpression");

							sendAdCallbackEvent(context, adProfile, "ad_impression", "dfpnative",
									adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());

							// Each impression re-enables event reporting after a close.
							eventsSuppressed = false;

							if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
								AdInfo adInfo = new AdInfo(providerName, "ad_impression", null, null,
										adProfile.getAdunitId(), hashCode());
								sendCustomReport(adInfo);
							}
						}
					})
					.withNativeAdOptions(new NativeAdOptions.Builder().build())
					.build();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logDebug(tag, "adFailed " + e.getMessage());
			// If building throws, adLoader keeps its earlier value, and the listener, when set, is
			// told once, guarded by adFailed.
			if (adListener != null) {
				if (!adFailed) {
					sendAdCallbackEvent(context, adProfile, "ad_failed", "dfpnative",
							adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());
					adListener.onAdFailed(e.getMessage());
					adFailed = true;

				}

			}
			if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
				AdInfo adInfo = new AdInfo("dfpnative", "ad_failed", null, null,
						adProfile.getAdunitId(), hashCode());
				sendCustomReport(adInfo);
			}
		}


	}

	@Override
	public void startDfpRequest(Context context) {
		Logger.logDebug(tag, "requestFromBase");
		// Builds the request with the shared DfpAdLoader helper, cast to the ad manager builder.
		AdManagerAdRequest adRequest = ((AdManagerAdRequest.Builder) DfpAdLoader.createAdRequest(context, adProfile, 0)).build();

		// A test device that is not using the test ad unit fails with "Test device" and sends
		// nothing. With no listener, this branch ends without loading.
		if (adRequest != null && adRequest.isTestDevice(context) && !adProfile.isUseTestAdunit(context)) {
			if (adListener != null) {
				adListener.onAdFailed("Test device");
				return;
			}
		} else if (adLoader != null && adRequest != null) {
			try {

				if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
					AdInfo adInfo = new AdInfo("dfpnative", "ad_requested", null, null,
							adProfile.getAdunitId(), hashCode());
					sendCustomReport(adInfo);
				}

				adLoader.loadAd(adRequest);
			} catch (Exception e) {
				e.printStackTrace();
				if (adListener != null) {
					adListener.onAdFailed(null);

				}
			}

		} else {
			// A missing loader or request is reported as a failure with a null message.
			if (adListener != null) {
				adListener.onAdFailed(null);

			}
		}
	}
}
