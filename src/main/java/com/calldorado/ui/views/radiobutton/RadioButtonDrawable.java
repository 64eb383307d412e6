/*
 * Draws a radio-button circle that follows the checked flag and colour taken from the drawable
 * state, and animates between the ring-only and ring-with-dot looks. The Builder collects pixel
 * sizes and a colour list and passes them to the private constructor. When state arrives,
 * onStateChange updates the flag and colours and may call start, which resets the clock and
 * schedules animationRunnable. Each advanceAnimation tick moves progress toward 1 and redraws.
 * draw then picks drawChecked or drawUnchecked, which draw the morph for the current progress
 * while running and the settled shape otherwise.
 */
package com.calldorado.ui.views.radiobutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.PermissionsUtil;

public class RadioButtonDrawable extends Drawable implements Animatable {
    private int width;
    private int height;
    private Paint paint;

    private boolean checked = false;
    private ColorStateList colorStateList;

    private int outerRadius;
    private int innerRadius;
    private int strokeWidth;

    /**
     * previousColor is where the colour blend of the first animation phase starts; when the colour
     * settles without an animation it equals currentColor, so nothing blends.
     */
    private int currentColor;
    private int previousColor;

    private long startTime;
    private float progress;
    private int duration;
    private boolean suppressAnimation = false;
    private boolean animateOnChange = true;

    /**
     * Set true only by the scheduleSelf override, and cleared when progress reaches 1 or when stop
     * runs.
     */
    private boolean animating = false;

    private int alpha = 255;

    /**
     * Defaults are in pixels: a 64 by 64 box, a 4-pixel stroke, outer radius 18 and inner radius
     * 10, with a 200 ms animation.
     */
    public static class Builder {
        private int animationDuration = 200;
        private int strokeWidth = 4; //px
        private int width = 64; //64px
        private int height = 64; //64px
        private ColorStateList colorStateList;

        private int outerRadius = 18;
        private int innerRadius = 10;

        public Builder(Context context, int defStyleRes)
        {
            this(context, null, 0, defStyleRes);
        }

        /**
         * The context, attributes and style arguments are not read; this only installs a two-state
         * colour list, the first colour for unchecked (negated state_checked) and the second for
         * checked.
         */
        public Builder(Context context, AttributeSet attributes, int defStyleAttr, int defStyleRes) {
            if (colorStateList == null) {
                setColorStateList(new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}},
                        new int[]{Color.parseColor("#858796"), Color.parseColor("#456281")}));
            }
        }

        public RadioButtonDrawable build() {
            if (colorStateList == null) {
                colorStateList = ColorStateList.valueOf(Color.BLACK);
            }
            return new RadioButtonDrawable(width, height, strokeWidth, colorStateList,
                    outerRadius, innerRadius, animationDuration);
        }

        //----------------------------------------------------------------------------------------------------

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setColorStateList(ColorStateList colorStateList) {
            this.colorStateList = colorStateList;
            return this;
        }

        public Builder setOuterRadius(int outerRadius) {
            this.outerRadius = outerRadius;
            return this;
        }

        public Builder setInnerRadius(int innerRadius) {
            this.innerRadius = innerRadius;
            return this;
        }
    }

    private RadioButtonDrawable(int width, int height, int strokeWidth, ColorStateList colorStateList,
                        int outerRadius, int innerRadius, int animationDuration) {
        super();
        this.duration = animationDuration;
        this.strokeWidth = strokeWidth;
        this.width = width;
        this.height = height;
        this.outerRadius = outerRadius;
        this.innerRadius = innerRadius;
        this.colorStateList = colorStateList;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Two phases split at thresholdProgress. With the Builder defaults (outer 18, inner 10, stroke
     * 4) the split is 16 / (16 + 4) = 0.8: up to 0.8 the ring thickens inward into a solid disc,
     * then the centre reopens around a dot of radius 10.
     */
    private void drawChecked(Canvas canvas) {
        float x = getBounds().exactCenterX();
        float y = getBounds().exactCenterY();
        if (isRunning()) {
            float halfStrokeWidth = strokeWidth / 2f;

            //Below is the progress where morphing from border style to inner dot style starts.
            float thresholdProgress = (outerRadius - halfStrokeWidth) /
                    ((outerRadius - halfStrokeWidth) + (outerRadius - strokeWidth - innerRadius));

            // One stroke covers the band from mInnerRadius to mOuterRadius. With the defaults it
            // spans 16..20 at morphingIndex 0, the same as the settled ring, and 0..18, a solid
            // disc, at 1, while the colour blends from previousColor.
            if (progress < thresholdProgress) { //Less than threshold -> stroke style
                //Progress between 0 -> threshold defined -> morphing index = [0 -> 1]
                float morphingIndex = progress / thresholdProgress;
                float deltaIndex = 1f - morphingIndex;

                float mOuterRadius = (outerRadius + halfStrokeWidth * deltaIndex);
                float mInnerRadius = (outerRadius - halfStrokeWidth) * (deltaIndex);
                //Color animation through progress
                setPaintColor(CustomizationUtil.getMiddleColor(previousColor, currentColor, morphingIndex));
                ///Now animate
                paint.setStrokeWidth(mOuterRadius - mInnerRadius);
                paint.setStyle(Paint.Style.STROKE);
                // A stroke is centred on its radius, so drawing at the band's midpoint with the
                // band's width fills exactly that band.
                canvas.drawCircle(x, y, (mOuterRadius + mInnerRadius) / 2f, paint);
            } else { //Animate stroke out
                // With the defaults, a fill shrinks from 14 to 10 while a 4-pixel ring's centre
                // moves from 16 to 18. At morphingIndex 0 they form the 18-pixel disc the first
                // phase ended on, and at 1 they match the settled checked drawing.
                float remainingProgress = 1f - thresholdProgress;
                float morphingIndex = (progress - thresholdProgress) / remainingProgress; //Gives the morphing index [0-1]
                //Morphing from outer to inner
                float mRadius = (innerRadius * morphingIndex) + ((outerRadius - strokeWidth) * (1f - morphingIndex));
                //Fill style of circle
                setPaintColor(currentColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, mRadius, paint);
                //Morphing between outer and outer + half stroke width
                mRadius = outerRadius + halfStrokeWidth * morphingIndex;
                //Stroke style of circle
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(x, y, mRadius - halfStrokeWidth, paint);
            }
        } else //Draw based on checked state, no animation
        {
            //Stroke out
            setPaintColor(currentColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(x, y, outerRadius, paint);
            //Fill inner
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, innerRadius, paint);
        }
    }

    /**
     * Reverse of drawChecked: the split is 4 / 20 = 0.2 with the defaults, so the dot grows into a
     * solid disc over the first fifth and the disc then hollows out into the ring.
     */
    private void drawUnchecked(Canvas canvas) {
        float x = getBounds().exactCenterX();
        float y = getBounds().exactCenterY();
        if (isRunning()) {
            float halfStrokeWidth = strokeWidth / 2f;

            //Below is the progress where morphing from inner dot style to border style starts.
            float thresholdProgress = (outerRadius - strokeWidth - innerRadius) /
                    ((outerRadius - halfStrokeWidth) + (outerRadius - strokeWidth - innerRadius));

            // The fill grows from innerRadius to outerRadius - strokeWidth (10 to 14) while the
            // ring's centre moves in from 18 to 16, ending as one 18-pixel disc.
            if (progress < thresholdProgress) { // Less than threshold -> fill style
                //Progress between 0 -> threshold defined -> morphing index = [0 -> 1]
                float morphingIndex = progress / thresholdProgress;
                float deltaIndex = 1f - morphingIndex;

                //First show only fill
                float mRadius = (outerRadius - strokeWidth) * morphingIndex + innerRadius * (deltaIndex);

                //Color animation through progress
                setPaintColor(CustomizationUtil.getMiddleColor(previousColor, currentColor, morphingIndex));

                //Fill
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, mRadius, paint);

                float mOuterRadius = (outerRadius + halfStrokeWidth * deltaIndex);
                //Stroke
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(x, y, mOuterRadius - halfStrokeWidth, paint);
            } else { //Animate stroke in
                // One band from mInnerRadius to mOuterRadius, 0..18 at the start and 16..20 at the
                // end, which equals the settled ring drawn below.
                float remainingProgress = 1f - thresholdProgress;
                float morphingIndex = (progress - thresholdProgress) / remainingProgress; //Gives the morphing index [0-1]

                float mOuterRadius = outerRadius + halfStrokeWidth * morphingIndex;
                float mInnerRadius = (outerRadius - halfStrokeWidth) * morphingIndex;

                setPaintColor(currentColor);
                //Stroke
                paint.setStrokeWidth(mOuterRadius - mInnerRadius);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(x, y, (mOuterRadius + mInnerRadius) / 2f, paint);
            }
        } else //Draw based on checked state, no animation
        {
            //Stroke out
            setPaintColor(currentColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(x, y, outerRadius, paint);
        }
    }

    private void resetProgress() {
        startTime = SystemClock.uptimeMillis();
        progress = 0f;
    }

    /**
     * The drawable alpha scales the colour's own alpha: colour alpha 200 with drawable alpha 128
     * gives 200 * 128 / 255 = 100 after integer division.
     */
    private void setPaintColor(int color) {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }

    /**
     * Kept as a single instance, so stop can cancel a pending tick through unscheduleSelf by
     * identity.
     */
    private final Runnable animationRunnable =
            new Runnable() {
                @Override
                public void run() {
                    advanceAnimation();
                }
            };

    /**
     * Progress is elapsed time over duration, capped at 1. At 1 the flag is cleared before
     * isRunning is read, so no tick is rescheduled and the last invalidateSelf draws the settled
     * shape. With 200 ms and 16 ms spacing that is roughly 12 ticks.
     */
    private void advanceAnimation() {
        long currentTime = SystemClock.uptimeMillis();
        progress = Math.min(1f, (float) (currentTime - startTime) / duration);
        if (progress == 1f) {
            animating = false;
        }
        if (isRunning()) {
            scheduleSelf(animationRunnable, SystemClock.uptimeMillis() + 16); // 60Hz.
        }
        invalidateSelf();
    }

    //For avoiding initial transition when running in edit-mode.
    public void setSuppressAnimation(boolean suppress)
    {
        this.suppressAnimation = suppress;
    }

    public void setAnimateOnChange(boolean animate)
    {
        this.animateOnChange = animate;
    }

    //Drawable implementation
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    @Override
    public boolean isStateful() {
        // Reports true so views pass their state changes to this drawable, which is how the
        // checked look updates.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (checked) {
            drawChecked(canvas);
        } else {
            drawUnchecked(canvas);
        }
    }

    /**
     * The checked block must run first: start sets the running flag, so when the colour also
     * changes, the old currentColor moves into previousColor and the first phase blends from it.
     * Without an animation previousColor just tracks the new colour. getColorForState falls back
     * to currentColor when no entry matches. Returns true when either the flag or the colour
     * changed.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean checked = PermissionsUtil.hasState(stateSet, android.R.attr.state_checked);
        int color = colorStateList.getColorForState(stateSet, currentColor);
        boolean changed = false;
        if (this.checked != checked) {
            this.checked = checked;
            changed = true;
            if(!suppressAnimation && animateOnChange) {
                start(); //If something is 300ms -> ~18 frames, 400ms -> ~24 frames
            }
        }
        if (currentColor != color) {
            previousColor = isRunning() ? currentColor : color; //Use previous color initially when we animate transition to other state.
            currentColor = color;
            changed = true;
        }
        else if(!isRunning())
        {
            previousColor = color; //Save color for later reference
        }
        return changed;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        resetProgress();
        scheduleSelf(animationRunnable, SystemClock.uptimeMillis() + 16); // 60Hz.
        invalidateSelf();
    }

    @Override
    public void stop() {
        animating = false;
        unscheduleSelf(animationRunnable);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animating;
    }

    /**
     * Every tick scheduled by start or advanceAnimation passes through here and marks the drawable
     * as running.
     */
    @Override
    public void scheduleSelf(Runnable what, long when) {
        animating = true;
        super.scheduleSelf(what, when);
    }
}
