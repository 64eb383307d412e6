/*
 * Compound button whose button image is a CheckBoxDrawable configured in code. Every constructor
 * calls applyStyle, and setCheckedImmediately changes the state with that drawable's animation
 * suspended where the platform allows reading the drawable back.
 */
package com.calldorado.ui.views.checkbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.calldorado.util.CustomizationUtil;

public class CheckBoxMaterial extends CompoundButton {
	public CheckBoxMaterial(Context context) {
		super(context);
		applyStyle(context);
	}

	public CheckBoxMaterial(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle(context);
	}

	public CheckBoxMaterial(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyStyle(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CheckBoxMaterial(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyStyle(context);
	}

	/**
	 * Runs from every constructor, so an override executes during superclass construction, before
	 * a subclass's own field initializers have run.
	 */
	protected void applyStyle(Context context) {
		int size = CustomizationUtil.convertDpToPixel(16, context);
		// The drawable box is twice the inner size: a 16 dp inner area in a 32 dp square with a 2
		// dp stroke, each converted to pixels.
		int outerSize = 2 * size;

		CheckBoxDrawable.Builder drawableBuilder = new CheckBoxDrawable.Builder(context, 0)
				.color(Color.parseColor("#ffffff"))
				.innerSize(size)
				.width(outerSize)
				.height(outerSize)
				.strokeWidth(CustomizationUtil.convertDpToPixel(2, context));

		CheckBoxDrawable drawable = drawableBuilder.build();
		drawable.setEditMode(isInEditMode());
		// Avoid animating to and from the initial state
		drawable.setAnimationsEnabled(false);
		setButtonDrawable(drawable);
		// Re-enabled so that later checked-state changes animate.
		drawable.setAnimationsEnabled(true);
	}

	/**
	 * getButtonDrawable() exists only from API 23. On older versions the state is set without
	 * turning the animation off.
	 */
	public void setCheckedImmediately(boolean value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The button drawable may have been replaced with another type. In that case the state
			// is set without touching animations.
			if (getButtonDrawable() instanceof CheckBoxDrawable) {
				CheckBoxDrawable checkBoxDrawable = (CheckBoxDrawable) getButtonDrawable();
				checkBoxDrawable.setAnimationsEnabled(false);
				setChecked(value);
				// Restored after the state change so that later toggles still animate.
				checkBoxDrawable.setAnimationsEnabled(true);
			} else {
				setChecked(value);
			}
		} else {
			setChecked(value);
		}
	}


}
