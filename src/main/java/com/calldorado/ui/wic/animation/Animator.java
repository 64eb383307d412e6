package com.calldorado.ui.wic.animation;

/**
 * An animation run by the platform's android.animation framework, with listeners that are told
 * about this Animator.
 */
public abstract class Animator {

    /**
     * Told when the animation starts, ends, is cancelled or repeats.
     */
    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }

    /**
     * The platform animator that does the work.
     */
    abstract android.animation.Animator getPlatformAnimator();

    public void addListener(final AnimatorListener listener) {
        getPlatformAnimator().addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                listener.onAnimationStart(Animator.this);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                listener.onAnimationEnd(Animator.this);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                listener.onAnimationCancel(Animator.this);
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                listener.onAnimationRepeat(Animator.this);
            }
        });
    }

    public Animator setDuration(long duration) {
        getPlatformAnimator().setDuration(duration);
        return this;
    }

    public void start() {
        getPlatformAnimator().start();
    }
}
