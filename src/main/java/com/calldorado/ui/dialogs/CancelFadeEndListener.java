/*
 * Finishes a cancel fade: when the alpha animation ends, it removes the popup layout from the
 * group held by its CancelClickListener. The other animator callbacks do nothing.
 */
package com.calldorado.ui.dialogs;

import com.calldorado.ui.wic.animation.Animator;

class CancelFadeEndListener implements Animator.AnimatorListener
{
    final CancelClickListener owner;

    CancelFadeEndListener(CancelClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        owner.group.removeView(owner.layout);
    }

    @Override
    public void onAnimationCancel(Animator animator)
    {
    }

    @Override
    public void onAnimationRepeat(Animator animator)
    {
    }
}
