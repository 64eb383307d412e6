/*
 * Holds the header title's fixed style: 18 sp text in bold, which HeaderView reads.
 */
package com.calldorado.ui.views;

import android.graphics.Typeface;

public class HeaderViewAttr {


	private float textSize = 18f;
	private int typefaceStyle = Typeface.BOLD;

	public float getTextSize() {
		return this.textSize;
	}
	
	
	public int getTypefaceStyle() {
		return this.typefaceStyle;
	}
}
