/*
 * Fades out the right end of the text when the first line is wider than the view, by setting a
 * horizontal gradient shader on the text paint just before normal drawing. Each draw decides
 * afresh and reports the result to an optional listener.
 */
package com.calldorado.ui.views.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

public class FadeEndTextView extends androidx.appcompat.widget.AppCompatTextView
{
    /**
     * Refreshed from getCurrentTextColor on every draw, so the gradient follows colour changes.
     */
    public int textColor = Color.BLACK;
    private FadeEndTextViewListener fadeEndTextViewListener;

    //----------------------------------------------------------------------------------------------------

    public FadeEndTextView(Context context)
    {
        super(context);
        init();
    }

    public FadeEndTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public FadeEndTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        requestLayout();
    }

    //----------------------------------------------------------------------------------------------------

    @Override
    public void onDraw(Canvas canvas)
    {
        // The listener fires on every draw, not only when the fade turns on or off, so it can
        // receive the same value repeatedly.
        int x = getMeasuredWidth();

        textColor = getCurrentTextColor();

        // Needs a laid-out view, since getLayout is null until layout, and at least two
        // characters; otherwise any shader left from an earlier draw is cleared.
        if (getText() != null && getText().length() > 1 && getLayout() != null) {
            if (getLayout().getLineWidth(0) > x) {
                int width = getMeasuredWidth();
                // The last 30 percent of the width fades: for a 200-pixel view gradientWidth is 60
                // and widthPercent is 140 / 200 = 0.7.
                int gradientWidth = getMeasuredWidth() * 30 / 100;

                float widthPercent;
                if (getLayout().getLineWidth(0) > width) {
                    widthPercent = (width - gradientWidth) / (float) width;             // 70%
                } else {
                    widthPercent = width / (float) width;
                }

                // The three stops at 0 collapse, so the paint is solid textColor up to
                // widthPercent of the width and then ramps to transparent at the right edge.
                LinearGradient gradient = new LinearGradient(0, 0, width, 0,
                        new int[]{textColor, Color.TRANSPARENT, textColor, textColor, Color.TRANSPARENT},
                        new float[]{0, 0, 0, widthPercent, 1},
                        Shader.TileMode.CLAMP);
                getPaint().setShader(gradient);
                if (fadeEndTextViewListener != null) {
                    fadeEndTextViewListener.onFadeStateChanged(true);
                }
            } else {
                getPaint().setShader(null);
                if (fadeEndTextViewListener != null) {
                    fadeEndTextViewListener.onFadeStateChanged(false);
                }
            }
        } else {
            getPaint().setShader(null);
            if (fadeEndTextViewListener != null) {
                fadeEndTextViewListener.onFadeStateChanged(false);
            }
        }

        // Runs after the shader is set, so the text is drawn through it.
        super.onDraw(canvas);
    }


    //----------------------------------------------------------------------------------------------------

    public void setFadeEndTextViewListener(FadeEndTextViewListener listener)
    {
        this.fadeEndTextViewListener = listener;
    }

    //----------------------------------------------------------------------------------------------------

    public interface FadeEndTextViewListener
    {
        void onFadeStateChanged(boolean isFadeActive);
    }

}
