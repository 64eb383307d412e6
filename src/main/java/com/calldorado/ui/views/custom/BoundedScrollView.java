/*
 * Caps a ScrollView's height: each measure pass swaps the parent's height spec for an AT_MOST
 * limit derived from maxHeight, and key presses are left unhandled.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ScrollView;

import com.calldorado.util.CustomizationUtil;

public class BoundedScrollView extends ScrollView {

    private Context context;


    private int maxHeight = 10000, minHeight = 0;


    public BoundedScrollView(Context context) {
        super(context);
        this.context=context;
    }

    public BoundedScrollView(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
        this.context=context;

    }
    public BoundedScrollView(Context context, AttributeSet attributeSet, int defStyleAttr){
        super(context,attributeSet,defStyleAttr);
        this.context=context;

    }

    /**
     * The value is in dp and is converted only in onMeasure; no relayout is requested here, so it
     * applies from the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is discarded, so even an exact height from the parent is
        // replaced by this upper bound.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                CustomizationUtil.convertDpToPixel(maxHeight, getContext()), MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false reports every key as unhandled, so the ScrollView's own key scrolling
        // never runs and the event is left for later handlers.
        return false;
    }
}
