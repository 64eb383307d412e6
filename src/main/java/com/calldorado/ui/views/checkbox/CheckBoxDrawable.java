/*
 * Draws a checkbox whose tick length is driven by a progress value from 0 to 1. The view pushes
 * its drawable state into onStateChange, which records the checked flag and then either starts the
 * animation or jumps to the end. The runnable reschedules itself about every 16 ms, raising
 * progress by elapsed time until it reaches 1, and each step invalidates so that draw traces part
 * of the tick, growing while checking and shrinking while unchecking.
 */
package com.calldorado.ui.views.checkbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.calldorado.util.PermissionsUtil;

/**
 * The button drawable of CheckBoxMaterial: a square box outline of innerSize, centred in
 * width x height, with a tick drawn inside it when checked. When animations are enabled the tick
 * draws itself in (checking) or withdraws (unchecking) over the duration.
 */
public class CheckBoxDrawable extends Drawable implements Animatable {
    private final int width;
    private final int height;
    private final int innerSize;
    private final int strokeWidth;
    private final int duration;
    private final Paint paint;
    private final Path tickPath = new Path();

    private boolean checked = false;
    private boolean editMode = false;
    private boolean animationsEnabled = true;
    private boolean animating = false;
    private long startTime;
    /**
     * 1 means at rest: with checked false the tick is hidden, with checked true it is drawn in
     * full.
     */
    private float progress = 1f;

    /**
     * Defaults are raw pixels; callers pass dp values already converted.
     */
    public static class Builder {
        /**
         * Animation length in milliseconds; the builder has no setter for it.
         */
        private int animationDuration = 200;
        private int color = Color.BLACK;
        private int innerSize = 32;
        private int width = 64;
        private int height = 64;
        private int strokeWidth = 4;

        /**
         * The style resource is not read.
         */
        public Builder(Context context, int defStyleRes) {
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder innerSize(int innerSize) {
            this.innerSize = innerSize;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder strokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public CheckBoxDrawable build() {
            return new CheckBoxDrawable(width, height, innerSize, strokeWidth, color, animationDuration);
        }
    }

    private CheckBoxDrawable(int width, int height, int innerSize, int strokeWidth, int color, int duration) {
        this.width = width;
        this.height = height;
        this.innerSize = innerSize;
        this.strokeWidth = strokeWidth;
        this.duration = duration;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        // Stroke style makes both the box and the tick outlines of strokeWidth; round caps and
        // joins soften the tick's ends and its corner.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * In edit mode (layout preview) state changes never animate.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * While false, state changes switch at once. Callers turn it off around calls that apply
     * state, then back on.
     */
    public void setAnimationsEnabled(boolean enabled) {
        this.animationsEnabled = enabled;
    }

    @Override
    public void draw(Canvas canvas) {
        float half = innerSize / 2f;
        float x = getBounds().exactCenterX();
        float y = getBounds().exactCenterY();
        // The box is an innerSize square around the bounds' centre, so width and height only add
        // margin; the defaults 64 and 32 leave about 16 px on each side.
        canvas.drawRect(x - half, y - half, x + half, y + half, paint);

        // The tick runs from the left middle down to the lower third, then up to the top right.
        float tickShown = checked ? progress : 1f - progress;
        // At rest after unchecking, or at the first frame of checking, only the box is drawn.
        if (tickShown <= 0f) {
            return;
        }
        float startX = x - half * 0.55f, startY = y;
        float cornerX = x - half * 0.15f, cornerY = y + half * 0.45f;
        float endX = x + half * 0.6f, endY = y - half * 0.45f;
        float first = (float) Math.hypot(cornerX - startX, cornerY - startY);
        float second = (float) Math.hypot(endX - cornerX, endY - cornerY);
        // The visible length is a share of both legs together, so the tick is traced at an even
        // speed across the corner.
        float shown = (first + second) * tickShown;

        tickPath.reset();
        tickPath.moveTo(startX, startY);
        // Example: innerSize 32 (half 16) gives a first leg of about 9.6 px and a second of about
        // 18.7 px; at tickShown 0.3 about 8.5 px is shown, still within the first leg.
        if (shown <= first) {
            float f = shown / first;
            tickPath.lineTo(startX + (cornerX - startX) * f, startY + (cornerY - startY) * f);
        } else {
            float f = (shown - first) / second;
            tickPath.lineTo(cornerX, cornerY);
            tickPath.lineTo(cornerX + (endX - cornerX) * f, cornerY + (endY - cornerY) * f);
        }
        canvas.drawPath(tickPath, paint);
    }

    /**
     * Must stay true so the view forwards its checked state to onStateChange.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // Only the checked flag is read; an unchanged state returns false, so a running animation
        // is not restarted.
        boolean checked = PermissionsUtil.hasState(stateSet, android.R.attr.state_checked);
        if (this.checked == checked) {
            return false;
        }
        this.checked = checked;
        // Otherwise stop sets progress to 1, so the new state shows at once.
        if (animationsEnabled && !editMode) {
            start();
        } else {
            stop();
        }
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // Progress is elapsed time over duration, capped at 1; for example 100 ms into 200
            // gives 0.5.
            progress = Math.min(1f, (float) (SystemClock.uptimeMillis() - startTime) / duration);
            if (progress == 1f) {
                animating = false;
            } else {
                // About one frame later; scheduleSelf goes through the drawable's callback, so
                // with no callback set nothing is scheduled.
                scheduleSelf(animationRunnable, SystemClock.uptimeMillis() + 16);
            }
            invalidateSelf();
        }
    };

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        // Restarting resets the clock, so a toggle during an animation starts the new direction
        // from its beginning, not from the current position.
        progress = 0f;
        animating = true;
        scheduleSelf(animationRunnable, SystemClock.uptimeMillis() + 16);
        invalidateSelf();
    }

    @Override
    public void stop() {
        animating = false;
        progress = 1f;
        // Removing the pending runnable keeps it from overwriting progress later.
        unscheduleSelf(animationRunnable);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animating;
    }
}
