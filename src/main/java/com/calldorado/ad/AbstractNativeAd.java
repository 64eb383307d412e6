/*
 * Base layout for native ad views: subclasses build their views for a click zone in initViews and
 * fill them from an ad object in populateAd, using the context, screen density and click zone (1
 * by default) kept here.
 */
package com.calldorado.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AbstractNativeAd extends RelativeLayout {
    protected Context context;

    protected float density = getResources().getDisplayMetrics().density;

    protected int clickZone = 1;


    public AbstractNativeAd(Context context) {
        super(context);
        this.context = context;
    }

    public AbstractNativeAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AbstractNativeAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public abstract void initViews(int clickZone);

    public abstract void populateAd(Object object);

    /**
     * Only stores the value; views already built by initViews keep the zone they were given.
     */
    public void setClickZone(int clickZone) {
        this.clickZone = clickZone;
    }
}
