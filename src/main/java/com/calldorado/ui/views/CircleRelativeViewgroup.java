package com.calldorado.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that paints a filled circle behind its children, centred in the view. The
 * circle's radius is mDrawableRadius, or half the smaller side while that is 0.
 */
public class CircleRelativeViewgroup extends RelativeLayout {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDrawableRadius;

    public CircleRelativeViewgroup(Context context) {
        super(context);
        init();
    }

    public CircleRelativeViewgroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
    }

    public void setmDrawableRadius(int mDrawableRadius) {
        this.mDrawableRadius = mDrawableRadius;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = mDrawableRadius > 0 ? mDrawableRadius : Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fillPaint);
    }
}
