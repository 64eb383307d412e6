/*
 * Holds a score from 0 to 5 and mirrors it on five ImageViews. setScore clamps and repaints, touch
 * events map the x position to a score and report changes through IRatingBarCallbacks, and
 * refreshStars picks each star's on or off drawable. The setters only store values, and nothing
 * appears until setupStars creates the views, so drawables and padding must be set before that
 * call.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars showing a score; tapping or dragging over the row sets the score (whole
 * stars from 1, or half stars when enabled) unless the bar is for display only. The star drawables
 * and padding are set first, then setupStars() builds the row.
 */
public class CustomRatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;
    private Drawable starOnResource;
    private Drawable starOffResource;
    private int starPadding;
    private boolean halfStars;
    private boolean onlyForDisplay;
    private float score;
    private IRatingBarCallbacks onScoreChanged;
    private final ImageView[] stars = new ImageView[STAR_COUNT];

    public CustomRatingBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStarOnResource(Drawable starOnResource) {
        this.starOnResource = starOnResource;
    }

    public void setStarOffResource(Drawable starOffResource) {
        this.starOffResource = starOffResource;
    }

    public void setStarPadding(int starPadding) {
        this.starPadding = starPadding;
    }

    public void setHalfStars(boolean halfStars) {
        this.halfStars = halfStars;
    }

    public void setOnlyForDisplay(boolean onlyForDisplay) {
        this.onlyForDisplay = onlyForDisplay;
    }

    public void setOnScoreChanged(IRatingBarCallbacks onScoreChanged) {
        this.onScoreChanged = onScoreChanged;
    }

    public void setupStars() {
        removeAllViews();
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(getContext());
            star.setPadding(starPadding / 2, 0, starPadding / 2, 0);
            stars[i] = star;
            addView(star);
        }
        refreshStars();
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        // Clamps to 0..5, for example 7 becomes 5 and -1 becomes 0; no callback fires from here.
        this.score = Math.max(0, Math.min(STAR_COUNT, score));
        refreshStars();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the width is 0 and no position can be worked out, so the touch is not
        // consumed.
        if (onlyForDisplay || getWidth() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            // Worked example: width 500 and x 230 give position 2.3; whole stars round up to 3,
            // half stars give ceil(4.6)/2 = 2.5. The lower bound is 1 (or 0.5), so touching the
            // far left never clears the score.
            float position = event.getX() / getWidth() * STAR_COUNT;
            float newScore = halfStars ? (float) Math.ceil(position * 2) / 2 : (float) Math.ceil(position);
            newScore = Math.max(halfStars ? 0.5f : 1, Math.min(STAR_COUNT, newScore));
            // The callback fires only on a real change, so a drag that stays within one star
            // reports once.
            if (newScore != score) {
                setScore(newScore);
                if (onScoreChanged != null) {
                    onScoreChanged.onScoreChanged(newScore);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void refreshStars() {
        for (int i = 0; i < STAR_COUNT; i++) {
            if (stars[i] != null) {
                // Math.round shows half scores as whole stars: 2.5 lights three stars, 2.4 lights
                // two. Before setupStars the array holds nulls and nothing is set.
                stars[i].setImageDrawable(i < Math.round(score) ? starOnResource : starOffResource);
            }
        }
    }

    public interface IRatingBarCallbacks {
        void onScoreChanged(float score);
    }
}
