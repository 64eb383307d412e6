/*
 * Shows short notification bars at the top of a container supplied by the caller. The custom
 * variants build a horizontal LinearLayout holding a text view, give it a 50dp height and an equal
 * negative top margin so it starts above the container's top edge, then slide it down by animating
 * that margin to zero. A Handler task posted 3500ms later slides it back up with a translationY
 * animation and removes it from the container. setSnackBar instead uses the Material Snackbar and
 * pins it to the top of a ConstraintLayout parent. The no-argument Handler binds to the calling
 * thread's Looper, so the show methods must be called on a thread that has one, normally the UI
 * thread.
 */
package com.calldorado.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import core.LocalizedStrings;
import app.core.Logger;

import com.calldorado.android.R;
import com.calldorado.ui.dialogs.OnUndoClickCallback;
import com.calldorado.ui.wic.animation.Animator;
import com.calldorado.ui.wic.animation.PropertyAnimator;
import com.calldorado.ui.wic.animation.ValueAnimator;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtil {

    private static final String TAG = "SnackbarUtil";
    /**
     * Milliseconds from posting the hide task to starting the hide animation. The task is posted
     * right after the 250ms slide-in starts, so the bar is fully shown for about 3250ms.
     */
    private static final int VISIBILITY_DURATION = 3500;
    private static final int ANIMATION_DURATION = 250;
    /**
     * Height in dp, converted to pixels per call and reused, negated, as the starting top margin
     * that hides the bar above the container.
     */
    private static final int SNACKBAR_HEIGHT = 50;


    /**
     * Variant with no completion callback: build the bar, attach it, slide it in, then schedule
     * its removal.
     */
    public static void showSnackbar(final Context context, final ViewGroup rootView, String text) {

        final LinearLayout snackbar = createSnackbar(context, rootView, text);
        // The bar already carries layout params matching rootView's type from createSnackbar,
        // which show reads to find the margin to animate.
        rootView.addView(snackbar);

        show(snackbar);

        // The delayed task runs on the Looper of the thread that called this method.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide(rootView, snackbar, null);
            }
        }, VISIBILITY_DURATION);
    }

    public static void setSnackBar(final Context context, View parent, String text) {
        Snackbar snackbar = Snackbar.make(parent, text, Snackbar.LENGTH_SHORT);

        // The view needs an id so it can be constrained in the ConstraintSet
        snackbar.getView().setId(ViewUtil.generateViewId());
        // reminder that this is not visible before actually calling .show()

        // The parent must be a ConstraintLayout, or this cast throws before the snackbar is shown.
        ConstraintLayout root = (ConstraintLayout) parent;
        // The view is attached to root before the ConstraintSet is cloned, so the set sees it as a
        // child and can give it constraints.
        root.addView(snackbar.getView());
        snackbar.show();

        // Clone the root's existing constraints so that applyTo changes only the snackbar's
        // constraints and leaves the other children as they were.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(root);
        constraintSet.connect(snackbar.getView().getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(snackbar.getView().getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(snackbar.getView().getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.connect(snackbar.getView().getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(snackbar.getView().getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // MATCH_CONSTRAINT makes the width span the left and right (start and end) anchors, so the
        // bar fills the parent's width along its top.
        constraintSet.constrainWidth(snackbar.getView().getId(), ConstraintSet.MATCH_CONSTRAINT);


        constraintSet.applyTo(root);
        // R.id.snackbar_text is the Material library's message view. It is restyled here to match
        // the text view that createSnackbar builds.
        TextView textView = snackbar
                .getView()
                .findViewById(R.id.snackbar_text);


        // Zero width with weight 1 lets the text take all remaining horizontal space, mirroring
        // createSnackbar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        textView.setLayoutParams(layoutParams);

        final int horizontalPadding = CustomizationUtil.convertDpToPixel(15, context);

        textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }

    /**
     * Same as the first showSnackbar, but the listener is called after the bar has slid out and
     * been removed.
     */
    public static void showSnackbar(final Context context, final ViewGroup rootView, String text, final OnSnackBarFinishedListener onSnackBarFinishedListener) {

        final LinearLayout snackbar = createSnackbar(context, rootView, text);
        rootView.addView(snackbar);

        show(snackbar);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide(rootView, snackbar, onSnackBarFinishedListener);
            }
        }, VISIBILITY_DURATION);
    }

    /**
     * The icon is added after the text view, and the text's weight 1 pushes it to the right end of
     * the bar.
     */
    public static void showSnackbarWithIcon(final Context context, final ViewGroup rootView, String text, Drawable icon) {

        final LinearLayout snackbar = createSnackbar(context, rootView, text);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(icon);

        snackbar.addView(imageView);

        rootView.addView(snackbar);

        show(snackbar);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide(rootView, snackbar, null);

            }
        }, VISIBILITY_DURATION);
    }

    /**
     * Adds a right-aligned undo button. A click runs the callback and starts hiding right away,
     * and the timed hide is still scheduled.
     */
    public static void showSnackbarWithUndo(final Context context, final ViewGroup rootView, String text, final OnUndoClickCallback callback) {

        final LinearLayout snackbar = createSnackbar(context, rootView, text);

        Button button = new Button(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        button.setLayoutParams(layoutParams);
        button.setAllCaps(true);

        ViewUtil.setBackgroundAttr(context, button);

        // TextView's setMinWidth and View's setMinimumWidth are separate limits, so both are
        // cleared (and the heights too) to let the button shrink to its text plus padding.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);

        // 10dp vertical and 15dp horizontal padding. The horizontal value matches the text view's
        // side padding.
        final int verticalPadding = CustomizationUtil.convertDpToPixel(10, context);
        final int horizontalPadding = CustomizationUtil.convertDpToPixel(15, context);
        button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        button.setText(LocalizedStrings.getInstance(context).undo);
        button.setTextColor(Color.parseColor("#456281"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onUndoClick(v);
                hide(rootView, snackbar, null);
            }
        });

        snackbar.addView(button);

        rootView.addView(snackbar);

        show(snackbar);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide(rootView, snackbar, null);
            }
        }, VISIBILITY_DURATION);
    }

    /**
     * Builds the bar but does not attach it. The layout-param class must match rootView's type for
     * the negative top margin to take effect, so each of the four supported parents gets its own
     * branch.
     */
    private static LinearLayout createSnackbar(final Context context, ViewGroup rootView, String text) {
        LinearLayout snackbar = new LinearLayout(context);


        final int height = CustomizationUtil.convertDpToPixel(SNACKBAR_HEIGHT, context);

        // For example, if 50dp converts to 150px, the bar is 150px tall with a top margin of
        // -150px, so it lies entirely above the container until show animates the margin to 0.
        if (rootView instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.setMargins(0, -height, 0, 0);
            layoutParams.gravity = Gravity.TOP;
            snackbar.setLayoutParams(layoutParams);
        } else if (rootView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.setMargins(0, -height, 0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            snackbar.setLayoutParams(layoutParams);
        } else if (rootView instanceof ConstraintLayout) {
            Logger.logDebug(TAG, "setting constraints for snackbar");
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.topMargin = -height;
            snackbar.setLayoutParams(layoutParams);
        } else if (rootView instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.setMargins(0, -height, 0, 0);
            layoutParams.gravity = Gravity.TOP;
            snackbar.setLayoutParams(layoutParams);
        }

        snackbar.setOrientation(LinearLayout.HORIZONTAL);
        snackbar.setGravity(Gravity.CENTER_VERTICAL);
        // Horizontal orientation puts the text and any added icon or button in one row, vertically
        // centred.
        snackbar.setBackgroundColor(Color.parseColor("#4D5161"));

        TextView textView = new TextView(context);
        // Weight 1 with zero width makes the text fill the row and leaves the icon or button its
        // natural width at the end.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        textView.setLayoutParams(layoutParams);

        final int horizontalPadding = CustomizationUtil.convertDpToPixel(15, context);

        textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        snackbar.addView(textView);

        return snackbar;
    }

    /**
     * Slides the bar in by animating its top margin. The caller must have attached it so that
     * requestLayout moves it.
     */
    private static void show(final LinearLayout snackbar) {

        snackbar.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams finalParams = null;
        // Only these four MarginLayoutParams types are handled. For any other type finalParams
        // stays null and the bar is shown without animation.
        if (snackbar.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            finalParams = (RelativeLayout.LayoutParams) snackbar.getLayoutParams();
        } else if (snackbar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            finalParams = (LinearLayout.LayoutParams) snackbar.getLayoutParams();
        } else if (snackbar.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            finalParams = (FrameLayout.LayoutParams) snackbar.getLayoutParams();
        } else if (snackbar.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            finalParams = (ConstraintLayout.LayoutParams) snackbar.getLayoutParams();
        }

        if (finalParams != null) {
            // The final copy lets the anonymous listener capture the params.
            final ViewGroup.MarginLayoutParams finalParamsCopy = finalParams;
            // Animates from the current margin (e.g. -150) to 0. Each frame writes the margin back
            // and requests a layout, so the bar moves down step by step.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(finalParamsCopy.topMargin, 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    finalParamsCopy.topMargin = (Integer) animation.getAnimatedValue();
                    snackbar.requestLayout();
                }
            });
            valueAnimator.setDuration(ANIMATION_DURATION);
            valueAnimator.start();
        } else {
            Logger.logDebug(TAG, "params are null");
        }
    }

    /**
     * Slides the bar up by its own measured height using translationY, leaving the top margin at
     * 0, then detaches it.
     */
    private static void hide(final ViewGroup rootView, final LinearLayout snackbar, final OnSnackBarFinishedListener onSnackBarFinishedListener) {

        PropertyAnimator animator =
                PropertyAnimator.ofFloat(snackbar, "translationY", -snackbar.getHeight());

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only when the animation ends. The view is hidden and removed before the
                // listener fires, so the listener sees it already detached.
                snackbar.setVisibility(View.GONE);
                rootView.removeView(snackbar);
                if (onSnackBarFinishedListener != null) {
                    onSnackBarFinishedListener.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Called from hide once the bar has been removed. It is passed only by the listener variant of
     * showSnackbar.
     */
    public interface OnSnackBarFinishedListener {
        void onFinished();
    }
}
