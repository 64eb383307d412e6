/*
 * Builds a native ad view for the Facebook Audience Network SDK in one of five hand-built layouts,
 * then fills it from a loaded NativeAd. initViews runs first: it picks a builder by layout number,
 * and that builder creates a new RelativeLayout with a top area for the AdChoices icon, a text and
 * call-to-action area, and a MediaView, storing each piece in a field. populateAd then reads those
 * same fields to set the texts, insert the AdOptionsView, give the container a fixed size and
 * register the clickable views chosen by the inherited clickZone. Calling populateAd or
 * onWindowFocusChanged before initViews finds those fields null and throws a NullPointerException.
 */
package com.calldorado.ad.providers.facebook;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.AppLog;

import com.calldorado.ad.AbstractNativeAd;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.ViewUtil;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import java.util.Arrays;

/**
 * The rule constants BELOW, ABOVE and RIGHT_OF, and the fields context and clickZone, are used
 * unqualified here and come from a supertype reached through AbstractNativeAd.
 */
public class FacebookCdoNativeAd extends AbstractNativeAd
{

	private static final String TAG = FacebookCdoNativeAd.class.getSimpleName();

	public static final int FACEBOOK_CONTENT_AS_IMAGEVIEW = 0;
	public static final int FACEBOOK_CONTENT_AS_MEDIAVIEW = 1;


	/**
	 * Assigned in populateAd from its argument; the view registration for clicks and impressions
	 * is done on this object.
	 */
	private NativeAd nativeAd;

	/**
	 * Root of whichever layout initViews built. It is created with MATCH_PARENT by WRAP_CONTENT,
	 * and populateAd later replaces that with screen width by 250 dp.
	 */
	private RelativeLayout imageContainer;
	private Button installBut;
	private MediaView imageBig;
	private LinearLayout adChoicesContainer;
	private TextView sponsored, textHead, textSummary;

	/**
	 * Set by initViews before the builder runs. populateAd reads it again when choosing the
	 * container height.
	 */
	private int layoutType = 0;

	/**
	 * Holds the heading and the call-to-action button in every layout. clickZone cases 1 and 2
	 * register the whole area as clickable, so taps on its padding also count.
	 */
	private LinearLayout buttonTextArea;

	/**
	 * Pixel width of the cover image from the last populateAd call; stays 0 until populateAd runs.
	 */
	private int adWidth;
	private final int contentType;

	/*
	 * Constructor
	 */
	public FacebookCdoNativeAd(Context c, int contentType)
	{
		// The superclass constructor must come first in Java; the inherited context field is
		// assigned right after it.
		super(c);
		// Every layout builder and populateAd create views with this context and use it to convert
		// dp values to pixels.
		context = c;
		this.contentType = contentType;
	}

	/**
	 * Puts the AdChoices holder at the top left and a bottom bar at the bottom, with a weighted
	 * text column beside a fixed 150 dp button. A gray box fills the space between them and
	 * centres the MediaView. No summary view is built, so on a new instance textSummary stays null
	 * and populateAd skips it.
	 */
	private void initLayout0()
	{

		imageContainer = new RelativeLayout(context);
		ViewUtil.setId(imageContainer);

		RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageContainer.setLayoutParams(imageLp);


		RelativeLayout.LayoutParams adLp;

		adLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


		// This holder gets an id because the gray box below is anchored under it through that id.
		adChoicesContainer = new LinearLayout(context);
		adChoicesContainer.setLayoutParams(adLp);
		ViewUtil.setId(adChoicesContainer);
		imageContainer.addView(adChoicesContainer);


		buttonTextArea = new LinearLayout(context);
		RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Pins the white bar to the bottom edge. The gray box is then stretched between the top
		// holder and this bar.
		textLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		buttonTextArea.setLayoutParams(textLp);
		buttonTextArea.setBackgroundColor(Color.WHITE);
		buttonTextArea.setOrientation(LinearLayout.HORIZONTAL);
		// Only bottom padding of 8 dp; the side spacing comes from the margins of the column and
		// the button.
		buttonTextArea.setPadding(0, 0, 0, CustomizationUtil.convertDpToPixel(8,context));
		ViewUtil.setId(buttonTextArea);



		// Vertical column for the Sponsored label and the heading. Weight 1 gives it the width
		// left in the horizontal bar after the fixed-width button and its margins.
		LinearLayout bleh = new LinearLayout(context);
		ViewUtil.setId(bleh);
		LinearLayout.LayoutParams blehLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		blehLp.weight = 1;
		blehLp.topMargin = CustomizationUtil.convertDpToPixel(5, context);
		blehLp.rightMargin = CustomizationUtil.convertDpToPixel(10, context);
		bleh.setLayoutParams(blehLp);
		bleh.setOrientation(LinearLayout.VERTICAL);
		bleh.setGravity(15);

		sponsored = new TextView(context);
		ViewUtil.setId(sponsored);
		LinearLayout.LayoutParams sponsoredLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 10 dp left and top margin lines the label up with the heading's 10 dp side margins.
		sponsoredLp.setMargins(CustomizationUtil.convertDpToPixel(10, context),CustomizationUtil.convertDpToPixel(10, context),0,0);
		sponsored.setLayoutParams(sponsoredLp);
		sponsored.setText("Sponsored");
		sponsored.setTextColor(Color.parseColor("#44444f"));
		sponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		bleh.addView(sponsored);

		textHead = new TextView(context);
		ViewUtil.setId(textHead);
		LinearLayout.LayoutParams textHeadLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		textHeadLp.setMargins(CustomizationUtil.convertDpToPixel(10, context),0,CustomizationUtil.convertDpToPixel(10, context),0);
		if (textHead != null) {

			textHead.setLayoutParams(textHeadLp);
			textHead.setTextColor(Color.parseColor("#44444f"));
			textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textHead.setTypeface(null, Typeface.BOLD);
			textHead.setEllipsize(TextUtils.TruncateAt.END);
			// Single line with end ellipsis, so a long advertiser name is cut with "…" rather than
			// wrapping and pushing the bar taller.
			textHead.setSingleLine(true);
			bleh.addView(textHead);
		}
		buttonTextArea.addView(bleh);

		int installButPrefWidth = CustomizationUtil.convertDpToPixel(150, context);

		// The ad call to action button
		installBut = new Button(context);

		// Fixed width of 150 dp with weight 0, so the text column absorbs all width changes and
		// the button keeps its size.
		LinearLayout.LayoutParams installButLp = new LinearLayout.LayoutParams(installButPrefWidth, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		int topMargin = CustomizationUtil.convertDpToPixel(10, context);
		// The value called topMargin is used for the left, top and right margins; the bottom is 0
		// because the bar's bottom padding already gives 8 dp.
		installButLp.setMargins(topMargin, topMargin, topMargin, 0);
		installBut.setLayoutParams(installButLp);
		// Shadow colour 0 is fully transparent, so no shadow shows even with the 1 px vertical
		// offset.
		installBut.setShadowLayer(0.2f, 0.0f, 1.0f, 0);
		installBut.setFocusable(true);
		installBut.setClickable(true);
		// Uses the light green normally and the darker green while pressed (see
		// selectorBackgroundColor).
		installBut.setBackground(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));

		// Keeps the call-to-action text in the case the ad supplies, instead of the platform's
		// default all-caps button style.
		installBut.setAllCaps(false);

		installBut.setTextColor(Color.WHITE);
		installBut.setLines(1);
		installBut.setEllipsize(TextUtils.TruncateAt.END);
		buttonTextArea.addView(installBut);


		imageContainer.addView(buttonTextArea);


		RelativeLayout.LayoutParams centerPicLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// addRule stores the id value at call time, so ViewUtil.setId must already have run on
		// both anchor views. The box then sits under the AdChoices holder and above the bottom
		// bar.
		centerPicLp.addRule(BELOW, adChoicesContainer.getId());
		centerPicLp.addRule(ABOVE, buttonTextArea.getId());
		// Gray filler LinearLayout. Its background shows around the MediaView, which is centred
		// inside it by layout gravity.
		View endPadding = new LinearLayout(context);
		((LinearLayout) endPadding).setBackgroundColor(Color.parseColor("#C7C8Cd"));

		endPadding.setLayoutParams(centerPicLp);

		// The media view
		imageBig = new MediaView(context);
		LinearLayout.LayoutParams mediaViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mediaViewLp.gravity = Gravity.CENTER;
		imageBig.setLayoutParams(mediaViewLp);
		imageBig.setBackgroundColor(Color.parseColor("#C7C8Cd"));

		((LinearLayout) endPadding).addView(imageBig);

		// The id is set after the view is already added; nothing in this layout anchors to it.
		ViewUtil.setId(imageBig);

		imageContainer.addView(endPadding);
		addView(imageContainer);

	}

	/**
	 * Puts Sponsored and AdChoices in a full-width top row. Below it, a left column one third of
	 * the screen wide holds the heading, a two-line summary and a full-width button, and a gray
	 * box on the right holds the centred MediaView.
	 */
	private void initLayout1()
	{
		imageContainer = new RelativeLayout(context);
		ViewUtil.setId(imageContainer);

		RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		imageContainer.setLayoutParams(imageLp);

		// big ad area with image

		RelativeLayout.LayoutParams adLp;

		adLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		LinearLayout upperImageArea = new LinearLayout(context);
		upperImageArea.setLayoutParams(adLp);
		upperImageArea.setOrientation(LinearLayout.HORIZONTAL);

		ViewUtil.setId(upperImageArea);

		sponsored = new TextView(context);
		ViewUtil.setId(sponsored);
		// Zero width with weight 1 lets the label take all spare width in the row, which pushes
		// the AdChoices holder to the right end.
		LinearLayout.LayoutParams sponsoredLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		sponsoredLp.gravity = Gravity.CENTER_VERTICAL;
		sponsoredLp.setMargins(CustomizationUtil.convertDpToPixel(8,context),0,0,0);
		sponsored.setLayoutParams(sponsoredLp);
		sponsored.setText("Sponsored");
		sponsored.setTextColor(Color.parseColor("#44444f"));
		sponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		upperImageArea.addView(sponsored);

		LinearLayout.LayoutParams choicesLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		// The 8 dp right margin mirrors the label's 8 dp left margin, so the row has equal insets
		// at both ends.
		choicesLp.setMargins(0, 0, CustomizationUtil.convertDpToPixel(8,context),0);
		adChoicesContainer = new LinearLayout(context);
		adChoicesContainer.setLayoutParams(choicesLp);
		upperImageArea.addView(adChoicesContainer);

		imageContainer.addView(upperImageArea);


		// Column width is one third of the value DeviceUtil reports; for example, a 1080 px screen
		// gives a 360 px column. MATCH_PARENT height lets it run from the top row down to the
		// container's bottom.
		RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(DeviceUtil.INSTANCE.getScreenWidth(context) / 3, RelativeLayout.LayoutParams.MATCH_PARENT);

		// Anchored under the top row by its id, which ViewUtil.setId gave it above.
		textLp.addRule(RelativeLayout.BELOW, upperImageArea.getId());
		textLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		buttonTextArea = new LinearLayout(context);
		buttonTextArea.setLayoutParams(textLp);
		ViewUtil.setId(buttonTextArea);
		buttonTextArea.setBackgroundColor(Color.WHITE);
		buttonTextArea.setGravity(Gravity.CENTER_VERTICAL);
		// 8 dp padding on every side keeps the text and button off the column edges.
		buttonTextArea.setPadding(CustomizationUtil.convertDpToPixel(8,context), CustomizationUtil.convertDpToPixel(8,context), CustomizationUtil.convertDpToPixel(8,context), CustomizationUtil.convertDpToPixel(8,context));
		buttonTextArea.setOrientation(LinearLayout.VERTICAL);

		textHead = new TextView(context);
		ViewUtil.setId(textHead);
		LinearLayout.LayoutParams textHeadLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (textHead != null) {

			textHead.setLayoutParams(textHeadLp);
			textHead.setTextColor(Color.parseColor("#44444f"));
			textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textHead.setTypeface(null, Typeface.BOLD);
			textHead.setEllipsize(TextUtils.TruncateAt.END);
			textHead.setSingleLine(true);
			buttonTextArea.addView(textHead);
		}

		textSummary = new TextView(context);
		// Reuses the heading's LayoutParams object. Both views share one instance, so changing it
		// later changes both.
		textSummary.setLayoutParams(textHeadLp);
		textSummary.setTextColor(Color.parseColor("#44444f"));
		textSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textSummary.setEllipsize(TextUtils.TruncateAt.END);
		// Allows up to two lines of body text before the end ellipsis, unlike layouts 2 to 4,
		// which use one line.
		textSummary.setMaxLines(2);
		buttonTextArea.addView(textSummary);

		// The ad call to action button
		installBut = new Button(context);

		// Full column width; the 10 dp top margin separates the button from the summary above it.
		LinearLayout.LayoutParams installButLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		installButLp.setMargins(0, CustomizationUtil.convertDpToPixel(10, context), 0, 0);
		installBut.setLayoutParams(installButLp);
		installBut.setShadowLayer(0.2f, 0.0f, 1.0f, 0);
		installBut.setFocusable(true);
		installBut.setClickable(true);

		// View.setBackground exists only from API 16, so older devices get the same selector
		// through the deprecated setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= 16) installBut.setBackground(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
		else installBut.setBackgroundDrawable(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));

		installBut.setTextColor(Color.WHITE);

		// TextView.setAllCaps was added in API 14; on older versions the call is skipped.
		if(Build.VERSION.SDK_INT >= 14) installBut.setAllCaps(false);

		installBut.setLines(1);
		installBut.setEllipsize(TextUtils.TruncateAt.END);


		buttonTextArea.addView(installBut);

		imageContainer.addView(buttonTextArea);


		// Three rules together make the gray box fill the area under the top row, down to the
		// bottom edge and to the right of the text column.
		RelativeLayout.LayoutParams centerPicLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerPicLp.addRule(BELOW, upperImageArea.getId());
		centerPicLp.addRule(ALIGN_PARENT_BOTTOM);
		centerPicLp.addRule(RIGHT_OF, buttonTextArea.getId());

		View endPadding = new LinearLayout(context);
		((LinearLayout) endPadding).setBackgroundColor(Color.parseColor("#C7C8Cd"));
		endPadding.setLayoutParams(centerPicLp);

		// The media view
		imageBig = new MediaView(context);
		LinearLayout.LayoutParams mediaViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		mediaViewLp.gravity = Gravity.CENTER;
		imageBig.setLayoutParams(mediaViewLp);
		imageBig.setBackgroundColor(Color.parseColor("#C7C8Cd"));
		((LinearLayout) endPadding).addView(imageBig);
		// As in layout 0, the id is set after the MediaView is added, and no rule refers to it
		// here.
		ViewUtil.setId(imageBig);

		imageContainer.addView(endPadding);
		addView(imageContainer);


	}

	/**
	 * Keeps the top row with Sponsored and AdChoices and adds a white bottom bar with centred
	 * heading, summary and button. The MediaView itself, with no gray wrapper, is stretched
	 * between the top row and the bottom bar.
	 */
	private void initLayout2()
	{

		imageContainer = new RelativeLayout(context);
		ViewUtil.setId(imageContainer);

		RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		imageContainer.setLayoutParams(imageLp);


		RelativeLayout.LayoutParams adLp;

		adLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


		LinearLayout upperImageArea = new LinearLayout(context);
		upperImageArea.setLayoutParams(adLp);
		upperImageArea.setOrientation(LinearLayout.HORIZONTAL);

		ViewUtil.setId(upperImageArea);

		sponsored = new TextView(context);
		ViewUtil.setId(sponsored);
		LinearLayout.LayoutParams sponsoredLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		sponsoredLp.gravity = Gravity.CENTER_VERTICAL;
		sponsoredLp.setMargins(CustomizationUtil.convertDpToPixel(8,context),0,0,0);
		sponsored.setLayoutParams(sponsoredLp);
		sponsored.setText("Sponsored");
		sponsored.setTextColor(Color.parseColor("#44444f"));
		sponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		upperImageArea.addView(sponsored);

		LinearLayout.LayoutParams choicesLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		choicesLp.setMargins(0, 0, CustomizationUtil.convertDpToPixel(8,context),0);
		adChoicesContainer = new LinearLayout(context);
		adChoicesContainer.setLayoutParams(choicesLp);
		upperImageArea.addView(adChoicesContainer);

		imageContainer.addView(upperImageArea);


		buttonTextArea = new LinearLayout(context);
		RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The bar sits at the bottom, so it keeps its wrapped height and the media view takes
		// whatever height is left.
		textLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		buttonTextArea.setLayoutParams(textLp);
		buttonTextArea.setBackgroundColor(Color.WHITE);
		// CENTER_HORIZONTAL centres the children, which are narrower than the bar because they
		// wrap their content.
		buttonTextArea.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonTextArea.setPadding(CustomizationUtil.convertDpToPixel(8,context), CustomizationUtil.convertDpToPixel(8,context), CustomizationUtil.convertDpToPixel(8,context), CustomizationUtil.convertDpToPixel(8,context));
		buttonTextArea.setOrientation(LinearLayout.VERTICAL);

		ViewUtil.setId(buttonTextArea);

		textHead = new TextView(context);
		ViewUtil.setId(textHead);
		LinearLayout.LayoutParams textHeadLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (textHead != null) {

			textHead.setLayoutParams(textHeadLp);
			textHead.setTextColor(Color.parseColor("#44444f"));
			textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textHead.setTypeface(null, Typeface.BOLD);
			textHead.setEllipsize(TextUtils.TruncateAt.END);
			textHead.setSingleLine(true);
			textHead.setGravity(Gravity.CENTER_HORIZONTAL);
			buttonTextArea.addView(textHead);
		}

		textSummary = new TextView(context);
		textSummary.setLayoutParams(textHeadLp);
		textSummary.setTextColor(Color.parseColor("#44444f"));
		textSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textSummary.setEllipsize(TextUtils.TruncateAt.END);
		// The summary is limited to one line here; longer text ends with an ellipsis.
		textSummary.setSingleLine(true);
		textSummary.setGravity(Gravity.CENTER_HORIZONTAL);

		buttonTextArea.addView(textSummary);

		// The ad call to action button
		installBut = new Button(context);

		LinearLayout.LayoutParams installButLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		installButLp.setMargins(0, CustomizationUtil.convertDpToPixel(10, context), 0, 0);
		installBut.setLayoutParams(installButLp);
		installBut.setShadowLayer(0.2f, 0.0f, 1.0f, 0);
		installBut.setFocusable(true);
		installBut.setClickable(true);

		if(Build.VERSION.SDK_INT >= 16) installBut.setBackground(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
		else installBut.setBackgroundDrawable(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));


		if(Build.VERSION.SDK_INT >= 14) installBut.setAllCaps(false);

		installBut.setTextColor(Color.WHITE);
		installBut.setLines(1);
		installBut.setEllipsize(TextUtils.TruncateAt.END);

		buttonTextArea.addView(installBut);
		imageContainer.addView(buttonTextArea);

		imageBig = new MediaView(context);

		// The MediaView goes straight into the RelativeLayout, so it needs RelativeLayout params
		// rather than the LinearLayout params used in layouts 0 and 1.
		RelativeLayout.LayoutParams mediaViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mediaViewLp.addRule(RelativeLayout.BELOW, upperImageArea.getId());
		// Both anchors were given ids before this point, so the rules resolve to the top row and
		// the bottom bar.
		mediaViewLp.addRule(RelativeLayout.ABOVE, buttonTextArea.getId());

		imageBig.setLayoutParams(mediaViewLp);
		imageContainer.addView(imageBig);
		addView(imageContainer);

	}

	/**
	 * Stacks the parts from top to bottom: the Sponsored and AdChoices row, then the text and
	 * button block, then the MediaView. Only the text block's position differs from layout 2; it
	 * is anchored under the row instead of at the bottom.
	 */
	private void initLayout3()
	{
		imageContainer = new RelativeLayout(context);
		ViewUtil.setId(imageContainer);

		RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		imageContainer.setLayoutParams(imageLp);

		RelativeLayout.LayoutParams adLp;

		adLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		LinearLayout upperImageArea = new LinearLayout(context);
		upperImageArea.setLayoutParams(adLp);
		upperImageArea.setOrientation(LinearLayout.HORIZONTAL);

		ViewUtil.setId(upperImageArea);

		sponsored = new TextView(context);
		ViewUtil.setId(sponsored);
		LinearLayout.LayoutParams sponsoredLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		sponsoredLp.gravity = Gravity.CENTER_VERTICAL;
		sponsoredLp.setMargins(CustomizationUtil.convertDpToPixel(8,context),0,0,0);
		sponsored.setLayoutParams(sponsoredLp);
		sponsored.setText("Sponsored");
		sponsored.setTextColor(Color.parseColor("#44444f"));
		sponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		upperImageArea.addView(sponsored);

		LinearLayout.LayoutParams choicesLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		choicesLp.setMargins(0, 0, CustomizationUtil.convertDpToPixel(8,context),0);
		adChoicesContainer = new LinearLayout(context);
		adChoicesContainer.setLayoutParams(choicesLp);
		upperImageArea.addView(adChoicesContainer);

		imageContainer.addView(upperImageArea);


		buttonTextArea = new LinearLayout(context);
		RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Anchored under the top row, not at the parent's bottom, so the text block is placed
		// before the media in the vertical order.
		textLp.addRule(RelativeLayout.BELOW, upperImageArea.getId());

		buttonTextArea.setLayoutParams(textLp);
		buttonTextArea.setBackgroundColor(Color.WHITE);
		buttonTextArea.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonTextArea.setPadding(CustomizationUtil.convertDpToPixel(8,context), CustomizationUtil.convertDpToPixel(8,context), CustomizationUtil.convertDpToPixel(8,context), CustomizationUtil.convertDpToPixel(8,context));
		buttonTextArea.setOrientation(LinearLayout.VERTICAL);

		ViewUtil.setId(buttonTextArea);

		textHead = new TextView(context);
		ViewUtil.setId(textHead);
		LinearLayout.LayoutParams textHeadLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (textHead != null) {

			textHead.setLayoutParams(textHeadLp);
			textHead.setTextColor(Color.parseColor("#44444f"));
			textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textHead.setTypeface(null, Typeface.BOLD);
			textHead.setEllipsize(TextUtils.TruncateAt.END);
			textHead.setSingleLine(true);
			textHead.setGravity(Gravity.CENTER_HORIZONTAL);
			buttonTextArea.addView(textHead);
		}

		textSummary = new TextView(context);
		textSummary.setLayoutParams(textHeadLp);
		textSummary.setTextColor(Color.parseColor("#44444f"));
		textSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textSummary.setEllipsize(TextUtils.TruncateAt.END);
		textSummary.setSingleLine(true);
		textSummary.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonTextArea.addView(textSummary);

		// The ad call to action button
		installBut = new Button(context);

		LinearLayout.LayoutParams installButLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		installButLp.setMargins(0, CustomizationUtil.convertDpToPixel(10, context), 0, 0);
		installBut.setLayoutParams(installButLp);
		installBut.setShadowLayer(0.2f, 0.0f, 1.0f, 0);
		installBut.setFocusable(true);
		installBut.setClickable(true);

		if(Build.VERSION.SDK_INT >= 16) installBut.setBackground(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
		else installBut.setBackgroundDrawable(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));


		if(Build.VERSION.SDK_INT >= 14) installBut.setAllCaps(false);

		installBut.setTextColor(Color.WHITE);
		installBut.setLines(1);
		installBut.setEllipsize(TextUtils.TruncateAt.END);

		buttonTextArea.addView(installBut);
		imageContainer.addView(buttonTextArea);

		imageBig = new MediaView(context);
		RelativeLayout.LayoutParams mediaViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Only a BELOW rule is set, so the media starts under the text block and extends downward
		// within the container's fixed height set by populateAd.
		mediaViewLp.addRule(RelativeLayout.BELOW, buttonTextArea.getId());

		imageBig.setLayoutParams(mediaViewLp);

		imageContainer.addView(imageBig);
		addView(imageContainer);
	}

	/**
	 * Uses the same frame as layout 2, with the bar at the bottom and the media between, but puts
	 * the button first in the bar and the heading and summary under it.
	 */
	private void initLayout4()
	{
		imageContainer = new RelativeLayout(context);
		ViewUtil.setId(imageContainer);

		RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		imageContainer.setLayoutParams(imageLp);

		RelativeLayout.LayoutParams adLp;

		adLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


		LinearLayout upperImageArea = new LinearLayout(context);
		upperImageArea.setLayoutParams(adLp);
		upperImageArea.setOrientation(LinearLayout.HORIZONTAL);

		ViewUtil.setId(upperImageArea);

		sponsored = new TextView(context);
		ViewUtil.setId(sponsored);
		LinearLayout.LayoutParams sponsoredLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		sponsoredLp.gravity = Gravity.CENTER_VERTICAL;
		sponsoredLp.setMargins(CustomizationUtil.convertDpToPixel(8,context),0,0,0);
		sponsored.setLayoutParams(sponsoredLp);
		sponsored.setText("Sponsored");
		sponsored.setTextColor(Color.parseColor("#44444f"));
		sponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		upperImageArea.addView(sponsored);

		LinearLayout.LayoutParams choicesLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		choicesLp.setMargins(0, 0, CustomizationUtil.convertDpToPixel(8,context),0);
		adChoicesContainer = new LinearLayout(context);
		adChoicesContainer.setLayoutParams(choicesLp);
		upperImageArea.addView(adChoicesContainer);

		imageContainer.addView(upperImageArea);


		buttonTextArea = new LinearLayout(context);
		RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Pinned to the bottom; the MediaView's ABOVE rule further down depends on this bar's id.
		textLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		buttonTextArea.setLayoutParams(textLp);
		buttonTextArea.setBackgroundColor(Color.WHITE);
		buttonTextArea.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonTextArea.setPadding(CustomizationUtil.convertDpToPixel(8,context), CustomizationUtil.convertDpToPixel(8,context), CustomizationUtil.convertDpToPixel(8,context), CustomizationUtil.convertDpToPixel(8,context));
		buttonTextArea.setOrientation(LinearLayout.VERTICAL);

		ViewUtil.setId(buttonTextArea);

		// The ad call to action button
		installBut = new Button(context);

		LinearLayout.LayoutParams installButLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A bottom margin instead of a top one, because here the button sits above the heading and
		// needs space below it.
		installButLp.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(10, context));
		installBut.setLayoutParams(installButLp);
		installBut.setShadowLayer(0.2f, 0.0f, 1.0f, 0);
		installBut.setFocusable(true);
		installBut.setClickable(true);

		if(Build.VERSION.SDK_INT >= 16) installBut.setBackground(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
		else installBut.setBackgroundDrawable(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));

		if(Build.VERSION.SDK_INT >= 14) installBut.setAllCaps(false);

		installBut.setTextColor(Color.WHITE);
		installBut.setLines(1);
		installBut.setEllipsize(TextUtils.TruncateAt.END);

		// Added before the text views, so in this vertical LinearLayout it appears above the
		// heading and summary.
		buttonTextArea.addView(installBut);


		textHead = new TextView(context);
		ViewUtil.setId(textHead);
		LinearLayout.LayoutParams textHeadLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (textHead != null) {

			textHead.setLayoutParams(textHeadLp);
			textHead.setTextColor(Color.parseColor("#44444f"));
			textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textHead.setTypeface(null, Typeface.BOLD);
			textHead.setEllipsize(TextUtils.TruncateAt.END);
			textHead.setSingleLine(true);
			textHead.setGravity(Gravity.CENTER_HORIZONTAL);
			buttonTextArea.addView(textHead);
		}

		textSummary = new TextView(context);
		textSummary.setLayoutParams(textHeadLp);
		textSummary.setTextColor(Color.parseColor("#44444f"));
		textSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textSummary.setEllipsize(TextUtils.TruncateAt.END);
		textSummary.setSingleLine(true);
		textSummary.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonTextArea.addView(textSummary);

		imageContainer.addView(buttonTextArea);


		imageBig = new MediaView(context);
		RelativeLayout.LayoutParams mediaViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mediaViewLp.addRule(RelativeLayout.BELOW, upperImageArea.getId());
		// The media fills the gap between the top row and the bottom bar, as in layout 2.
		mediaViewLp.addRule(RelativeLayout.ABOVE, buttonTextArea.getId());

		imageBig.setLayoutParams(mediaViewLp);
		imageContainer.addView(imageBig);
		addView(imageContainer);
	}


	/**
	 * Returns a drawable that shows bgPressed while the view is pressed and bg otherwise. With the
	 * colours passed here, a tap switches the button from #94c260 to #73a13f.
	 */
	private StateListDrawable selectorBackgroundColor( int bg, int bgPressed )
	{
		StateListDrawable bgDrawable = new StateListDrawable();
		bgDrawable.addState( new int[]{ android.R.attr.state_pressed }, new ColorDrawable( bgPressed ) );
		// An empty state set matches every state. StateListDrawable uses the first entry that
		// matches, so this default must be added after the pressed entry, or the pressed colour
		// would never be chosen.
		bgDrawable.addState( new int[]{}, new ColorDrawable( bg ) );
		return bgDrawable;
	}

	/**
	 * Stores layoutType and builds the matching tree. Any value outside 0 to 4, negatives
	 * included, falls back to layout 0. Each call builds new views and adds another imageContainer
	 * to this view; the fields then point at the newest views only.
	 */
	@Override
	public void initViews(int layoutType)
	{
		this.layoutType = layoutType;
		AppLog.logDebug(TAG, "Using Facebook layout: " + layoutType);


		switch (layoutType)
		{

			case 0:
				initLayout0();
				break;
			case 1:
				initLayout1();
				break;
			case 2:
				initLayout2();
				break;
			case 3:
				initLayout3();
				break;
			case 4:
				initLayout4();
				break;
			default:
				initLayout0();
				break;
		}
	}

	/**
	 * Requires a prior initViews call. The argument is cast to NativeAd, so an object of any other
	 * type throws ClassCastException here.
	 */
	@Override
	public void populateAd(Object o)
	{
		nativeAd = (NativeAd) o;

		// The heading shows the advertiser name, and the summary below shows the ad body text.
		final String heading = nativeAd.getAdvertiserName();

		final String summary = nativeAd.getAdBodyText();


		// The cover image size is used only for adWidth and the debug log below; the layout size
		// does not depend on it.
		NativeAdBase.Image image = nativeAd.getAdCoverImage();
		int addWidth = image.getWidth();
		int adHeight = image.getHeight();

		// Full display metrics: widthPixels becomes the container width, and heightPixels appears
		// only in the log.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);

		int screenWidth = displaymetrics.widthPixels;
		int screenHeight = displaymetrics.heightPixels;

		// The SDK's AdOptionsView is inserted into the holder that each layout placed in its top
		// area (top left in layout 0, the right end of the row in the others).
		AdOptionsView adOp = new AdOptionsView(context, nativeAd, null);

		adChoicesContainer.addView(adOp);

		int factor;
		// The container height is 250 dp converted to pixels whichever layout is in use.
		if(layoutType <= 1)
		{
			factor = CustomizationUtil.convertDpToPixel(250, context);
		}
		else
		{

			factor = CustomizationUtil.convertDpToPixel(250, context);
		}

		adWidth = addWidth;
		// Debug output only. It uses integer division; for example, a 1080 px wide screen and a
		// 540 by 282 image log 1080 / 540 * 282 = 564, and a 1920 px high screen logs 480 for the
		// second value.
		AppLog.logDebug(TAG, "add height " + factor + ",        1st = " + ((screenWidth / addWidth) * adHeight) + ",        2nd = "+ (screenHeight / 4));
		// Replaces the params the layout builder set: the width becomes the exact screen width in
		// pixels and the height the fixed 250 dp value.
		RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(screenWidth, factor);

		imageContainer.setLayoutParams(imageLp);


		final String callToAction = nativeAd.getAdCallToAction();

		// Both text views are checked for null. textSummary is never created by layout 0, so its
		// text is only set in layouts 1 to 4.
		if (textHead != null)
		{
			textHead.setText(heading);
		}
		if (textSummary != null)
		{
			textSummary.setText(summary);
		}

		// The ad's call-to-action string becomes the button label, shown in one line and cut with
		// an ellipsis if too long.
		installBut.setText(callToAction);

		AppLog.logDebug(TAG, "clickZone=" + this.clickZone);

		// The inherited clickZone picks which views count as ad clicks. This view is passed as the
		// ad container and imageBig as the media view. Zone 1 covers media, text area and button;
		// 2 covers text area and button; 3 covers the button only; 4 covers media, heading and
		// button; 5 covers media and button; 6 matches 3 and also clears the MediaView listener.
		// Any other value registers every text view, the label, the media and the button.
		switch (this.clickZone)
		{
			case 1:
				nativeAd.registerViewForInteraction(FacebookCdoNativeAd.this, imageBig, Arrays.asList(imageBig, buttonTextArea, installBut));
				break;

			case 2:
				nativeAd.registerViewForInteraction(FacebookCdoNativeAd.this, imageBig, Arrays.asList(buttonTextArea, installBut));
				break;

			case 3:
				nativeAd.registerViewForInteraction(FacebookCdoNativeAd.this, imageBig, Arrays.asList(installBut));
				break;

			case 4:
				nativeAd.registerViewForInteraction(FacebookCdoNativeAd.this, imageBig, Arrays.asList(imageBig, textHead, installBut));
				break;

			case 5:
				nativeAd.registerViewForInteraction(FacebookCdoNativeAd.this, imageBig, Arrays.asList(imageBig, installBut));
				break;

			case 6:
				nativeAd.registerViewForInteraction(FacebookCdoNativeAd.this, imageBig, Arrays.asList(installBut));
				// Passing null removes any listener set on the MediaView, right after the
				// registration.
				imageBig.setListener(null);
				break;

			default:
				// A null textSummary happens in layout 0. Leaving it out keeps a null element out
				// of the clickable list.
				if (textSummary == null)
				{
					nativeAd.registerViewForInteraction(FacebookCdoNativeAd.this, imageBig, Arrays.asList(imageBig, textHead, sponsored, installBut));
				}

				else
				{
					nativeAd.registerViewForInteraction(FacebookCdoNativeAd.this, imageBig, Arrays.asList(imageBig, textHead, textSummary, sponsored, installBut));
				}

				break;
		}

	}

	/**
	 * Returns the cover image width recorded by populateAd, in pixels, or 0 if populateAd has not
	 * run.
	 */
	public int getMyWidth() {
		return adWidth;
	}

	/**
	 * Logs the button's current width for debugging. Android assigns that width only after a
	 * layout pass, so it reads 0 until then. installBut must already exist, so initViews has to
	 * have run before the window gains or loses focus.
	 */
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		AppLog.logDebug("test", "size = "+installBut.getWidth());
	}
}
