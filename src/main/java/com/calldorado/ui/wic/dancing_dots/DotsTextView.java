package com.calldorado.ui.wic.dancing_dots;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Three dots after a "searching" or "loading" text that light up one after the other while the
 * view is attached: each period shows no dot, then one, two and three dots. Hidden dots keep their
 * room (they are drawn transparent), so the text beside them does not move.
 */
public class DotsTextView extends AppCompatTextView {
    private static final String DOTS = "...";
    private int period = 1000;
    private int shownDots;
    private boolean running;

    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            shownDots = (shownDots + 1) % (DOTS.length() + 1);
            showDots();
            postDelayed(this, period / (DOTS.length() + 1));
        }
    };

    public DotsTextView(Context context) {
        super(context);
        showDots();
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showDots();
    }

    /**
     * The time in milliseconds of one round, from no dot to three dots.
     */
    public void setPeriod(int period) {
        this.period = Math.max(period, DOTS.length() + 1);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        postDelayed(stepRunnable, period / (DOTS.length() + 1));
    }

    public void stop() {
        running = false;
        removeCallbacks(stepRunnable);
    }

    private void showDots() {
        SpannableString dots = new SpannableString(DOTS);
        if (shownDots < DOTS.length()) {
            dots.setSpan(new ForegroundColorSpan(0x00000000), shownDots, DOTS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(dots);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
