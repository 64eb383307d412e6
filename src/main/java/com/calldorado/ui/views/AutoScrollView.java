/*
 * Holds a scroll offset and a paused flag for a ScrollView; startScroll sets the offset to minus
 * the view's width, which is zero before layout, marks the view paused and then calls
 * resumeScroll.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.widget.ScrollView;
import android.widget.Scroller;

public class AutoScrollView extends ScrollView {
    private Scroller mSlr;

    private int mRndDuration = 250;
    private int mXPaused = 0;
    private boolean mPaused = true;


    public AutoScrollView(Context context) {
        super(context);
    }

    public void startScroll() {
        mXPaused = this.getWidth() * -1;
        mPaused = true;
        resumeScroll();
    }

    // Currently does nothing
    public void resumeScroll() {
    }
}
