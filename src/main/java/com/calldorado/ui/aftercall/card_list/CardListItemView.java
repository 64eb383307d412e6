/*
 * A full-width clickable list row: a horizontal bar with a glyph on the left and a
 * header-over-description text column, with a thin ruler overlaid along its bottom edge. Each of
 * the four constructors passes to init, which builds the child views once. The row sets no text or
 * glyph itself; callers fill it through the three getters.
 */
package com.calldorado.ui.aftercall.card_list;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Dimens;

import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class CardListItemView extends FrameLayout {

	/**
	 * Assigned only in init, which every constructor calls, so these are non-null once
	 * construction returns.
	 */
	private SvgFontView svgFontView;
	private TextView textHeaderView;
	private TextView textDescriptionView;

	public CardListItemView(Context context) {
		super(context);
		init();
	}

	public CardListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CardListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CardListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		// Own params are full width and wrap height; a parent that adds the row with explicit
		// params replaces them.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ViewUtil.setBackgroundAttr(getContext(), this);
		// Makes the row take touch events, so it receives clicks and a pressed state for its
		// background.
		setClickable(true);

		// Layout

		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Inner padding is 15dp left and right and 12dp top and bottom, converted to pixels.
		int padX = CustomizationUtil.convertDpToPixel(15, getContext().getApplicationContext());
		int padY = CustomizationUtil.convertDpToPixel(12, getContext().getApplicationContext());
		layout.setPadding(padX, padY, padX, padY);

		// SVG icon

		svgFontView = new SvgFontView(getContext());
		svgFontView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(svgFontView);

		// Texts

		LinearLayout textLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 30dp left margin keeps the text column clear of the glyph.
		layoutParams.setMargins(CustomizationUtil.convertDpToPixel(30, getContext()), 0, 0, 0);
		textLayout.setLayoutParams(layoutParams);
		textLayout.setOrientation(LinearLayout.VERTICAL);

		// -- header

		textHeaderView = new TextView(getContext());
		textHeaderView.setTextColor(Color.parseColor("#44444f"));
		textHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textHeaderView.setGravity(Gravity.LEFT);
		textHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		textLayout.addView(textHeaderView);


		// -- description

		textDescriptionView = new TextView(getContext());
		textDescriptionView.setTextColor(Color.GRAY);
		// The one-argument setTextSize reads its value as sp, so the value from
		// Dimens.getSpacingSmall is taken as a scaled text size.
		textDescriptionView.setTextSize(Dimens.getSpacingSmall());
		textDescriptionView.setGravity(Gravity.LEFT);
		textDescriptionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		textLayout.addView(textDescriptionView);

		layout.addView(textLayout);

		// Ruler

		View ruler = new View(getContext());
		// Ruler height is Dimens.getLineCount() in dp, converted to pixels, across the full width.
		LayoutParams rulerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(Dimens.getLineCount(), getContext()));
		rulerLayoutParams.gravity = Gravity.BOTTOM;
		ruler.setLayoutParams(rulerLayoutParams);
		ruler.setBackgroundColor(Color.parseColor("#f2f3f4"));

		// The ruler is added after the content, so it is drawn over the content's bottom edge at
		// BOTTOM gravity.
		addView(layout);
		addView(ruler);

	}

	public SvgFontView getSvgFontView() {
		return svgFontView;
	}

	public TextView getTextHeaderView() {
		return textHeaderView;
	}

	public TextView getTextDescriptionView() {
		return textDescriptionView;
	}

}
