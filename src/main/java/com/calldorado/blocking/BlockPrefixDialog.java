/*
 * Builds, entirely in code, a dialog where the user picks a country and types optional leading
 * digits, then saves that country prefix and those digits as a BlockObject through BlockDbHandler.
 * The starting country comes from the network country ISO, then the locale, then US, and its dial
 * prefix is kept in countryPrefix. Depending on API level and whether a flag emoji could be built,
 * the country row opens the selector through CountrySelectorClickListener or
 * PrefixSelectorClickListener. Their callbacks write the chosen prefix back into countryPrefix and
 * relabel countryCodeView and countryPrefixView through these package-private fields. Save reads
 * countryPrefix and the input text only when tapped.
 */
package com.calldorado.blocking;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import app.core.Dimens;
import app.core.LocalizedStrings;
import app.core.AppLog;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

public class BlockPrefixDialog extends Dialog {
	static final String TAG = BlockPrefixDialog.class.getSimpleName();
	
	Context context;
	/**
	 * Shows either the flag emoji or the "CC  +prefix" text; the selector callbacks overwrite its
	 * text after a pick, and buildContentView sets it in both branches, so it is never null once
	 * the view is built.
	 */
	TextView countryCodeView;
	/**
	 * Created only on API 23 and up, so below that it stays null and CountrySelectedCallback
	 * checks it before writing.
	 */
	TextView countryPrefixView;
	/**
	 * Set by a selector click listener just before showing, then dismissed by the matching
	 * callback after a pick; null until the first click.
	 */
	CountrySelectorDialog countryDialog = null;
	/**
	 * Prefix of the currently chosen country as returned by TelephonyUtil or getDialCode; the UI
	 * prepends "+" when showing it, and Save stores nothing while it is null or empty.
	 */
	String countryPrefix = "";
	
	protected BlockPrefixDialog(@NonNull Context context) {
		super(context);
		this.context = context;
	}

	@Nullable
	@Override
	public Window getWindow() {
		return super.getWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(buildContentView());

		// Stretches the dialog to full width and keeps the keyboard hidden when it opens; the
		// focus-taking dummy view in buildContentView works with this so the number field does not
		// start focused.
		if(getWindow() != null) {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * lp is reassigned several times, so each addView uses the most recent assignment; the input
	 * row and the details block below are both added with the same lp from the description
	 * section.
	 */
	@SuppressLint("RestrictedApi")
    private View buildContentView() {
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setPadding(
				CustomizationUtil.convertDpToPixel(Dimens.getIconSizeMedium(), context),
				CustomizationUtil.convertDpToPixel(10, context),
				CustomizationUtil.convertDpToPixel(Dimens.getIconSizeMedium(), context),
				CustomizationUtil.convertDpToPixel(10, context)
		);
		contentLayout.setLayoutParams(lp);

		  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout titleLayout = new FrameLayout(context);
		titleLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
		TextView title = new TextView(context);
		title.setText(LocalizedStrings.getInstance(context).blockPrefixTitle);
		title.setTextSize(Dimens.getIconSizeSmall());
		title.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
		title.setPadding(0, CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context));

		titleLayout.addView(title);
		contentLayout.addView(titleLayout, lp);
		
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout pnDetailsLayout = new LinearLayout(context);
		pnDetailsLayout.setOrientation(LinearLayout.VERTICAL);


		pnDetailsLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
		
		TextView normstr = new TextView(context);
		normstr.setText(LocalizedStrings.getInstance(context).blockPrefixDescription);
		normstr.setTextSize(Dimens.getTextSizeCaption());
		normstr.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
		pnDetailsLayout.addView(normstr);

		LinearLayout phonenumberLayout = new LinearLayout(context);
		phonenumberLayout.setOrientation(LinearLayout.HORIZONTAL);
		phonenumberLayout.setPadding(0, CustomizationUtil.convertDpToPixel(Dimens.getSpacingXSmall(), context),
				0, CustomizationUtil.convertDpToPixel(Dimens.getSpacingXSmall(), context));
		phonenumberLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());


		LinearLayout.LayoutParams selectCountryLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

		/** Country codes with a flag for it */

		LinearLayout selectCountryLayout = new LinearLayout(context);
		selectCountryLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams selectCountryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		selectCountryParams.gravity = Gravity.CENTER_VERTICAL;

		// Falls back in order: the network country ISO (skipped when absent or empty), then the
		// configuration locale's country, then "US". Locale.getCountry returns an empty string
		// rather than null when unset, which is why the next line also checks isEmpty.
		String countryCode = null;
		TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null && tm.getNetworkCountryIso() != null && !tm.getNetworkCountryIso().isEmpty()) {
			countryCode = tm.getNetworkCountryIso().toUpperCase();
		}

		if (countryCode == null) countryCode = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
		if (countryCode == null || countryCode.isEmpty()) countryCode = "US";

		// The lookup takes the lower-case code. If it returns null or empty, Save only shows a
		// failure toast and keeps the dialog open until another country is picked.
		countryPrefix = TelephonyUtil.getPhonePrefix(countryCode.toLowerCase());
		String flag = null;
		AppLog.logDebug(TAG, "Device country code = " + countryCode);

		// countryCodeToFlag throws for codes shorter than two characters; the exception is logged
		// and flag stays null, so the text branch below is used.
		try {
			flag = countryCodeToFlag(countryCode);
		} catch (Exception e) {
			AppLog.logDebug(TAG, "Failed to find an emoji flag for countryCode: " + countryCode);
		}

		// Flag emojis are only shown on API 23 and up
		if (Build.VERSION.SDK_INT >= 23 && flag != null && !flag.isEmpty()){
			// Flag branch: only the emoji is shown, sized in pixels from 14dp, and taps anywhere
			// on the selector row go to CountrySelectorClickListener, whose callback updates the
			// flag and the separate prefix view.
			countryCodeView = new TextView(context);
			countryCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CustomizationUtil.convertDpToPixel(14, context));
			countryCodeView.setText(flag);

			ViewUtil.correctWidth(countryCodeView, 90);
			selectCountryLayout.setOnClickListener(new CountrySelectorClickListener(this));
			selectCountryLayout.addView(countryCodeView, selectCountryParams);

		}
		else {
			// Text branch, used below API 23 or when no flag was built: one underlined label
			// carries both code and prefix, and PrefixSelectorClickListener's callback replaces
			// that whole label after a pick.
			LinearLayout.LayoutParams prefixTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
			prefixTextParams.setMargins(0, 0, CustomizationUtil.convertDpToPixel(20, context), CustomizationUtil.convertDpToPixel(5 , context));

			countryCodeView = new TextView(context);
			// For example, countryCode "DE" with a lookup result of "49" gives "DE  +49", with two
			// spaces.
			String countryName = countryCode + "  +" + TelephonyUtil.getPhonePrefix(countryCode.toLowerCase());
			countryCodeView.setText(countryName);
			countryCodeView.setTextSize(Dimens.getTextSizeCaption());
			countryCodeView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
			countryCodeView.setPaintFlags(countryCodeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			countryCodeView.setGravity(Gravity.CENTER_VERTICAL);
			selectCountryLayout.setOnClickListener(new PrefixSelectorClickListener(this));
			selectCountryLayout.addView(countryCodeView, prefixTextParams);
		}

		// Added whenever the API level is 23 or higher, whichever branch ran above; below 23 the
		// field stays null.
		if (Build.VERSION.SDK_INT >= 23) {
			countryPrefixView = new TextView(context);
			String prefix = "+" +  TelephonyUtil.getPhonePrefix(countryCode.toLowerCase());
			AppLog.logDebug(TAG, "countryPrefix = " + prefix);
			countryPrefixView.setText(prefix);
			countryPrefixView.setTextSize(Dimens.getTextSizeCaption());
			countryPrefixView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
			countryPrefixView.setPadding(CustomizationUtil.convertDpToPixel(10, context),0,
					CustomizationUtil.convertDpToPixel(10, context), 0);

			selectCountryLayout.addView(countryPrefixView, selectCountryParams);
		}

		phonenumberLayout.addView(selectCountryLayout, selectCountryLayoutParams);

		// A 100dp base width plus weight 1, so the field also takes whatever row width is left
		// after the country selector.
		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(CustomizationUtil.convertDpToPixel(100, context), LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		inputParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(0, context));
		// Inflated with a null parent; the layout's root must be an AppCompatEditText or this cast
		// fails, and the cast is what allows setSupportBackgroundTintList below.
		AppCompatEditText input = (AppCompatEditText) getLayoutInflater()
				.inflate(R.layout.cdo_edittext_material, null);
		// Underline tint: entries are matched in order, so any unfocused state gets the grey and a
		// focused field gets the text colour.
		ColorStateList colorStateList = new ColorStateList(
				new int[][]{
						new int[]{-android.R.attr.state_focused},
						new int[]{android.R.attr.state_focused}
				},
				new int[]{
						Color.parseColor("#ADAAAA"),
						CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor()
				}
		);
		input.setHint(LocalizedStrings.getInstance(context).blockPrefixHint);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setSupportBackgroundTintList(colorStateList);
		input.setHintTextColor(Color.parseColor("#ADAAAA"));
		input.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
		input.clearFocus();

		phonenumberLayout.addView(input, inputParams);
		pnDetailsLayout.addView(phonenumberLayout, lp);

		contentLayout.addView(pnDetailsLayout,lp);


		// A zero-sized focusable view takes focus at build time, so the number field does not
		// start focused and does not pull up the keyboard.
		LinearLayout dummy;
		contentLayout.addView(dummy = new LinearLayout(context),new LinearLayout.LayoutParams(0,0));
		dummy.setFocusable(true);
		dummy.setFocusableInTouchMode(true);
		dummy.requestFocus();

		
		/**
		 * 	Bottom buttons section
		 */
		LinearLayout buttonsLayout = new LinearLayout(context); 
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// The 8dp top margin separates the buttons from the input row, and the negative right
			// margin pulls them 10dp into the content's right padding.
			lp.setMargins(0, CustomizationUtil.dpToPx(context, 8), -CustomizationUtil.dpToPx(context, 10), 0);
			
			
			LinearLayout leftButtonlayout = new LinearLayout(context);
			leftButtonlayout.setOrientation(LinearLayout.HORIZONTAL);
			
			// Width 0 with weight 10 turns this empty layout into a spacer that takes all free
			// width, which pushes rightButtonlayout (wrapped, weight 0) to the right end.
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10.0f);
			
			LinearLayout rightButtonlayout = new LinearLayout(context);
			rightButtonlayout.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
			
			LinearLayout cancelLayout = new LinearLayout(context);
			LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			cancelLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
			cancelLayout.setClickable(true);

			
			cancelLayout.setPadding(
					CustomizationUtil.dpToPx(context, 10),
					CustomizationUtil.dpToPx(context, 5),
					CustomizationUtil.dpToPx(context, 10),
					CustomizationUtil.dpToPx(context, 5)
			);
			cancelLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatsReceiver.broadcastStats(context, "call_blocking_prefix_cancel", null);
					dismiss();
				}
			});
			
			
			LinearLayout.LayoutParams cancelTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			cancelTextParams.gravity = Gravity.CENTER;
			
			TextView cancelText = new TextView(context);
			cancelText.setText(LocalizedStrings.getInstance(context).cancel);
			cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			cancelText.setTypeface(Typeface.SANS_SERIF, 0);
			cancelText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
			
			
			ViewUtil.setRipple(getContext(), cancelText, false, CalldoradoApplication.getInstance(context).getColorCustomization().getNavigationColor(context));
			cancelLayout.addView(cancelText,cancelTextParams);

			rightButtonlayout.addView(cancelLayout, cancelParams);



			LinearLayout saveLayout = new LinearLayout(context);
			LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			saveLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
			saveLayout.setClickable(true);


			saveLayout.setPadding(
					CustomizationUtil.dpToPx(context, 10),
					CustomizationUtil.dpToPx(context, 5),
					CustomizationUtil.dpToPx(context, 10),
					CustomizationUtil.dpToPx(context, 5)
			);
			ViewUtil.setRipple(getContext(), saveLayout, false, CalldoradoApplication.getInstance(context).getColorCustomization().getNavigationColor(context));
			saveLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// With no countryPrefix, Save only toasts and leaves the dialog open.
					// Otherwise an empty or all-digit entry is stored (an empty one with empty
					// digits), any other text toasts, and both of these cases dismiss the dialog.
					if (countryPrefix == null || countryPrefix.isEmpty()) {
						Toast.makeText(context, "Failed to add number to blocked numbers", Toast.LENGTH_SHORT).show();
					} else {
						Editable e = input.getText();
						String prefix = e.toString();

						if ("".equals(prefix) || prefix.matches("[0-9]+")) {
							StatsReceiver.broadcastStats(context, "call_blocking_prefix_save", null);
							BlockDbHandler handler = BlockDbHandler.getInstance(context);
							// Built from the country prefix and the typed digits with the fixed
							// third argument 3; exists() keeps the same entry from being stored
							// twice, so a duplicate is skipped silently and the dialog still
							// closes.
							BlockObject block = new BlockObject(countryPrefix, prefix, 3, null);
							if (!handler.exists(block)) {
								handler.insert(block);
							}
						} else {
							Toast.makeText(context, "Failed to add number to blocked numbers", Toast.LENGTH_SHORT).show();
						}
						dismiss();
					}
					
				}
			});
			
			
			LinearLayout.LayoutParams saveTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			saveTextParams.gravity = Gravity.CENTER;
			
			TextView saveText = new TextView(context);
			saveText.setText(LocalizedStrings.getInstance(context).save);
			saveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			saveText.setTypeface(Typeface.SANS_SERIF, 0);
			saveText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
			saveLayout.addView(saveText,saveTextParams);

			rightButtonlayout.addView(saveLayout, saveParams);

	
			buttonsLayout.addView(leftButtonlayout, leftParams);
			buttonsLayout.addView(rightButtonlayout, rightParams);
		
			contentLayout.addView(buttonsLayout,lp);
		
		// Two identical colours make the gradient a solid fill; the eight radii are x/y pairs for
		// the four corners, all 5dp.
		GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor(), CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor()});
		shape.mutate();

		int radius = CustomizationUtil.dpToPx(context, 5);

		shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
		
		contentLayout.setBackgroundDrawable(shape); // rounded background behind the content view

		return contentLayout;
	}
	
	/**
	 * Maps each of the first two letters to code point 127462 plus its distance from 'A', giving
	 * the regional indicator pair that emoji fonts draw as a flag; "US" gives 127482 and 127480.
	 * Shorter input throws, and lower-case letters give other code points without an error, so
	 * callers upper-case the code first.
	 */
	final String countryCodeToFlag(String countrycode) {

		int codePointFirst  = Character.codePointAt(countrycode, 0) - 'A' +  127462;
		int codePointSecond = Character.codePointAt(countrycode, 1) - 'A' + 127462;

		String first =  new String(Character.toChars(codePointFirst));
		String second =  new String(Character.toChars(codePointSecond));

		return first + second;
	}
}
