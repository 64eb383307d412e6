/*
 * Sizes a ViewPager from one chosen page view instead of using the default measuring.
 * setTargetView stores that view and requests a layout. onMeasure then measures it with
 * unconstrained height and, when the view sits inside a grandparent, forces an exact height.
 * fromIndex is only written to the log.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.core.Logger;

public class WrapContentViewPager extends ViewPager {
    public static final String TAG = WrapContentViewPager.class.getSimpleName();
    private int fromIndex;
    private View targetView;

    public WrapContentViewPager(Context context, int index) {
        super(context);
        this.fromIndex = index;
    }

    public WrapContentViewPager(Context context, AttributeSet attrs, int index) {
        super(context, attrs);
        this.fromIndex = index;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until a target is set, measuring follows the stock ViewPager behaviour.
        if (targetView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        try {
            targetView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = this.targetView.getMeasuredHeight();
            Logger.logDebug(TAG, "onMeasure: view height = " + h);

            // Stretch to at least the height of the grandparent container
            if (targetView.getParent() != null && targetView.getParent().getParent() != null) {
                // Example: a 600px grandparent and a 450px target give an exact height of 600,
                // while an 800px target gives 800. Without a grandparent the incoming spec is
                // kept.
                h = ((ViewGroup) targetView.getParent().getParent()).getHeight();
                Logger.logDebug(TAG, "onMeasure: parent height = " + h);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(h, this.targetView.getMeasuredHeight()), MeasureSpec.EXACTLY);
                Logger.logDebug(TAG, "onMeasure: from: " + fromIndex + ", height: " + heightMeasureSpec);
            }
        } catch (Exception ignored) {
        }

        // If measuring the target throws, the incoming height spec is used unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTargetView(View targetView) {
        Logger.logDebug(TAG, "measureCurrentView: ");
        this.targetView = targetView;
        requestLayout();
    }
}
