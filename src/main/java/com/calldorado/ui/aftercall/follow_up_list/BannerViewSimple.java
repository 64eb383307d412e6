/*
 * Provides a white row holding a horizontally centred, initially empty container for an ad view,
 * plus a thin grey line along the bottom. Every constructor builds this through init. Callers add
 * content through getAdviewContainer; the class places nothing in the container itself.
 */
package com.calldorado.ui.aftercall.follow_up_list;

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

public class BannerViewSimple extends FrameLayout {

    private LinearLayout adviewContainer;

    public BannerViewSimple(Context context) {
        super(context);
        init(context);
    }

    public BannerViewSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerViewSimple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerViewSimple(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Set by init, which every constructor runs, so callers receive the container once
     * construction finishes.
     */
    public LinearLayout getAdviewContainer() {
        return this.adviewContainer;
    }

    public void init(Context context) {
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setBackgroundColor(Color.parseColor("#ffffff"));


        // Matches the row's width and wraps its height, so the row grows to fit whatever view is
        // placed inside.
        adviewContainer = new LinearLayout(context);
        adviewContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        // The divider is Dimens.getLineCount() dp tall. It is added after the container, so it
        // draws over the container's bottom edge.
        View vw = new View(getContext());
        LayoutParams vwParams = new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel
                (Dimens.getLineCount(), getContext()));
        vwParams.gravity = Gravity.BOTTOM;
        vw.setLayoutParams(vwParams);
        vw.setBackgroundColor(Color.parseColor("#f2f3f4"));
        BannerViewSimple.this.addView(adviewContainer, containerParams);
        BannerViewSimple.this.addView(vw, vwParams);//grey line at bottom


    }
}
