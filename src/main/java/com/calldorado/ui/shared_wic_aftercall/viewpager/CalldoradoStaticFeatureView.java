package com.calldorado.ui.shared_wic_aftercall.viewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A host feature view that also supplies the texts and the circle image the WIC header and the
 * after-call caller card show when caller ID is turned off. The host app extends it.
 */
public abstract class CalldoradoStaticFeatureView extends CalldoradoFeatureView {

    public CalldoradoStaticFeatureView(Context context) {
        super(context);
    }

    public abstract String getWicTopText();

    public abstract String getWicBottomText();

    public abstract Drawable getCircleImage();

    public abstract String getAftercallTitle();

    public abstract String getAftercallSubtitleTop();

    public abstract String getAftercallSubtitleBottom();
}
