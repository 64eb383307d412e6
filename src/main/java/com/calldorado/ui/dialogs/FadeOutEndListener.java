/*
 * Finishes a backdrop fade: when the alpha animation ends, it removes the popup layout from the
 * group held by its FadeOutDismissListener. Start, cancel and repeat events are ignored.
 */
package com.calldorado.ui.dialogs;

import com.calldorado.ui.wic.animation.Animator;

class FadeOutEndListener implements Animator.AnimatorListener
{
    final FadeOutDismissListener owner;

    FadeOutEndListener(FadeOutDismissListener owner)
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
