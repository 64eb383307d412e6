/*
 * Click listener for the popup backdrop in non-window mode. A tap fades the whole layout to alpha
 * 0 over 250 ms, and FadeOutEndListener then removes it from group. Unlike the buttons, it calls
 * no DismissCallback.
 */
package com.calldorado.ui.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calldorado.ui.wic.animation.PropertyAnimator;

class FadeOutDismissListener implements View.OnClickListener
{
    final FrameLayout layout;
    final ViewGroup group;

    FadeOutDismissListener(FrameLayout layout, ViewGroup group)
    {
        this.layout = layout;
        this.group = group;
    }

    @Override
    public void onClick(View view)
    {
        PropertyAnimator animator = PropertyAnimator.ofFloat(layout, "alpha", 0);

        animator.addListener(new FadeOutEndListener(this));

        animator.setDuration(250).start();
    }
}
