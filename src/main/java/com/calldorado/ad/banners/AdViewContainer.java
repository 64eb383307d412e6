/*
 * A FrameLayout built from XML attributes whose isEmpty reports whether it currently holds no
 * child views.
 */
package com.calldorado.ad.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdViewContainer extends FrameLayout {

    public AdViewContainer(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public boolean isEmpty() {
        return getChildCount() == 0;
    }

}
