/*
 * Builds a native ad layout entirely in code and binds a NativeAd to it. setupViews creates the
 * inherited adView and sizes it from adSize. Inside it sits a grey RelativeLayout with a header
 * row (an "Ad" label and a bold headline), a white bottom bar with a call-to-action button, and a
 * media area stretched between the two. The headline, button and media views are kept in fields so
 * populateAd can register them with adView, write a headline cut to 30 characters and then attach
 * the ad. populateAd dereferences adView and those fields, so setupViews must run before it.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calldorado.ad.providers.dfp.SingleLineTextView;
import com.calldorado.android.R;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class ProtectedAdView extends NativeAdPresenter {

	private static final String TAG = "iia";
	/**
	 * Raw size key handed to DfpBannerLoader.getAdHeight; it is consulted only when it is neither
	 * null nor empty.
	 */
	private String adSize;
	/**
	 * These three views are created in setupViews and registered with adView in populateAd as its
	 * headline, call-to-action and media asset views; they stay null until setupViews runs.
	 */
	private SingleLineTextView headlineView;
	private MediaView mediaView;
	private Button ctaButton;

	public ProtectedAdView(Context context, String adSize) {
		super(context);
		this.adSize = adSize;
		Logger.d(TAG, "adSize = " + adSize);
	}


	@Override
	protected void setupViews() {
		Logger.d(TAG, "initViews()");

		RelativeLayout rootLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rootParams =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setBackgroundColor(Color.parseColor("#F5F4F4"));

		// NativeAdView
		adView = new NativeAdView(context);
		// The height defaults to 250 dp when adSize is null or empty. Otherwise it comes from
		// DfpBannerLoader.getAdHeight and is applied as the ad view's height.
		int sizeInt = 250;
		// Both checks are needed: the null test guards the isEmpty call, and an empty key never
		// reaches getAdHeight.
		if(adSize != null && (!adSize.isEmpty())){
			sizeInt = DfpBannerLoader.getAdHeight(adSize);
		}
		adView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				CustomizationUtil.convertDpToPixel(sizeInt,  context)));




		RelativeLayout.LayoutParams headerLayoutLayoutParams =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headerLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout headerLayout = new RelativeLayout(context);
		headerLayout.setLayoutParams(headerLayoutLayoutParams);
		headerLayout.setPadding(CustomizationUtil.dpToPx(context, 8), 0,
			CustomizationUtil.dpToPx(context, 8), 0);
		// Ids are assigned before the content area's BELOW/ABOVE rules read getId(); a view
		// without an id reports View.NO_ID, which those rules cannot anchor to.
		ViewUtil.setId(headerLayout);

		TextView adTextView = new TextView(context);
		ViewUtil.setId(adTextView);
		RelativeLayout.LayoutParams adTvParams =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		adTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		adTextView.setLayoutParams(adTvParams);
		adTextView.setText("Ad");
		adTextView.setTextColor(Color.parseColor("#44444f"));
		adTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		headerLayout.addView(adTextView);

		/* Create View Data */
		RelativeLayout.LayoutParams headlineParams =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The headline is centred across the whole header while the Ad label sits at the left
		// edge; populateAd's 30-character cap limits how wide the single-line headline grows.
		headlineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		headlineView = new SingleLineTextView(context);
		ViewUtil.setId(headlineView);
		if (headlineView != null) {
			headlineView.setGravity(Gravity.CENTER_HORIZONTAL);
			headlineView.setLayoutParams(headlineParams);
			headlineView.setTextColor(Color.parseColor("#44444f"));
			headlineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			headlineView.setTypeface(null, Typeface.BOLD);
			headlineView.setSingleLine(true);
			headerLayout.addView(headlineView);

		}

		rootLayout.addView(headerLayout);


		LinearLayout bottomLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		ViewUtil.setId(bottomLayout);
		bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Horizontal padding of 34 dp narrows the full-width button, and vertical padding uses
		// convertDpToPixel, whose argument order is (value, context), unlike dpToPx(context,
		// value).
		bottomLayout.setPadding(CustomizationUtil.dpToPx(context, 34),
			CustomizationUtil.convertDpToPixel(4, context),
			CustomizationUtil.dpToPx(context, 34),
			CustomizationUtil.convertDpToPixel(4, context));
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomLayout.setBackgroundColor(Color.WHITE);

		/** Create Button */
		ctaButton = new Button(context);
		RelativeLayout.LayoutParams ctaButtonLayoutParam =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				CustomizationUtil.dpToPx(context, 28));
		ctaButton.setGravity(Gravity.CENTER);
		ctaButton.setTextSize((float) 12);
		ctaButton.setTypeface(null, Typeface.BOLD);
		ctaButton.setPadding(CustomizationUtil.dpToPx(context, 5),
			CustomizationUtil.dpToPx(context, 5),
			CustomizationUtil.dpToPx(context, 5),
			CustomizationUtil.dpToPx(context, 5));
		ctaButton.setTextColor(Color.WHITE);
		// The text comes from the readMore field of the current strings set; SpanishStrings, for
		// example, sets it to "Leer más".
		ctaButton.setText(LocalizedStrings.getStrings(context).readMore);
		ctaButton.setLines(1);
		ctaButton.setBackgroundResource(R.drawable.cdo_button_round);

		bottomLayout.addView(ctaButton, ctaButtonLayoutParam);

		rootLayout.addView(bottomLayout);


		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The media area is anchored between the header and the bottom bar by their ids, so both
		// must already have ids and be children of rootLayout when layout runs.
		contentLayoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
		contentLayoutParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
		LinearLayout innerLayout = new LinearLayout(context);
		innerLayout.setGravity(Gravity.CENTER);
		innerLayout.setBackgroundColor(Color.parseColor("#F5F4F4"));

		innerLayout.setLayoutParams(contentLayoutParams);
		mediaView = new MediaView(context);
		LinearLayout.LayoutParams mediaViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mediaViewParams.gravity = Gravity.CENTER;

		mediaView.setLayoutParams(mediaViewParams);
		mediaView.setBackgroundColor(Color.parseColor("#F5F4F4"));

		innerLayout.addView(mediaView);
		ViewUtil.setId(mediaView);
		rootLayout.addView(innerLayout);

		// rootLayout is added last, so adView receives the whole finished tree.
		adView.addView(rootLayout);


	}


	@Override
	protected void populateAd(NativeAd nativeAd) {
		Logger.d(TAG, "populateAd  headline = " + nativeAd.getHeadline() + ",    body = " +
			nativeAd.getBody());
		// Registering the asset views before setNativeAd lets the NativeAdView associate them with
		// the ad it is given below.
		adView.setHeadlineView(headlineView);

		adView.setCallToActionView(ctaButton);
		adView.setMediaView(mediaView);

		String headline = nativeAd.getHeadline();
		if (headline != null) {
			// Example: a 45-character headline becomes its first 30 characters plus "..", 32
			// characters in all; a headline of 30 or fewer is left as is, and a null headline is
			// passed to setText unchanged.
			if (headline.length() > 30) {
				headline = headline.substring(0, 30)+"..";
			}
		}
		((TextView) adView.getHeadlineView()).setText(headline);

		// Called only after the asset views are registered and the headline is filled; invalidate
		// then requests a redraw of the populated view.
		adView.setNativeAd(nativeAd);
		adView.invalidate();
	}


}
