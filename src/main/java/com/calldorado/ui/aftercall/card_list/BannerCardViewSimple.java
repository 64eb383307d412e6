/*
 * A white, full-width frame that holds an empty LinearLayout, which callers reach through
 * getAdviewContainer and fill with their own view, plus a separator line along the bottom. Every
 * constructor runs init, which builds both children. init is public, and each call adds a new
 * container and separator and points the field at the newest container.
 */
package com.calldorado.ui.aftercall.card_list;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.core.Dimens;

import com.calldorado.util.CustomizationUtil;

public class BannerCardViewSimple extends FrameLayout {

	private LinearLayout adviewContainer;

	public BannerCardViewSimple(Context context) {
		super(context);
		init(context);
	}

	public BannerCardViewSimple(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BannerCardViewSimple(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BannerCardViewSimple(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public  LinearLayout getAdviewContainer() {
		return adviewContainer;
	}

	public void init(Context context) {

		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		setBackgroundColor(Color.parseColor("#ffffff"));

		adviewContainer = new LinearLayout(context);
		// Views that callers add are centred horizontally in the container's default horizontal
		// row.
		adviewContainer.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams adviewContainerParams = new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		///////////// SEPARATOR
		View separator = new View(getContext());
		// Full-width line, Dimens.getLineCount() dp tall, with BOTTOM gravity so it lies over the
		// bottom edge of the container.
		FrameLayout.LayoutParams separatorParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				CustomizationUtil.convertDpToPixel(Dimens.getLineCount(), getContext()));
		separatorParams.gravity = Gravity.BOTTOM;
		separator.setLayoutParams(separatorParams);
		separator.setBackgroundColor(Color.parseColor("#f2f3f4"));

		// The container is added first so the separator, added second, is drawn over it.
		addView(adviewContainer, adviewContainerParams);
		addView(separator, separatorParams);

	}

}
