/*
 * Handles the send button of the popup from DialogHandler.createPopupLayout. It removes the popup,
 * then reports onConfirmed through the DismissCallback. In window mode the layout leaves the
 * WindowManager immediately. Otherwise it fades to alpha 0 over 250 ms, and ConfirmFadeEndListener
 * detaches it from group afterward.
 */
package com.calldorado.ui.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calldorado.ui.wic.animation.PropertyAnimator;

class ConfirmClickListener implements View.OnClickListener
{

    final boolean useWindow;
    final WindowManager windowManager;
    final FrameLayout layout;
    final ViewGroup group;
    final DialogHandler.DismissCallback callback;

    ConfirmClickListener(boolean window, WindowManager wm, FrameLayout layout, ViewGroup group, DialogHandler.DismissCallback callback)
    {
        this.useWindow = window;
        this.windowManager = wm;
        this.layout = layout;
        this.group = group;
        this.callback = callback;
    }

    @Override
    public void onClick(View view)
    {
        if (useWindow)
        {
            try
            {
                // Skipped when the overlay was never added, since wm is then null. Removing a view
                // the WindowManager does not hold throws IllegalArgumentException, which is
                // printed and ignored.
                if (windowManager != null && layout != null)
                {
                    windowManager.removeView(layout);
                }
            } catch (IllegalStateException e)
            {
                e.printStackTrace();
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        } else
        {
            PropertyAnimator animator = PropertyAnimator.ofFloat(layout, "alpha", 0);

            animator.addListener(new ConfirmFadeEndListener(this));

            animator.setDuration(250).start();
        }

        // Runs right after the removal or the start of the fade, not when the fade ends.
        if (callback != null)
        {
            callback.onConfirmed();
        }
    }
}
