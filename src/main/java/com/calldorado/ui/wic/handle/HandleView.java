/*
 * Custom view whose onDraw fills a single circle at (centerX, centerY) with the given radius,
 * switching paint to FILL style before each draw.
 */
package com.calldorado.ui.wic.handle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class HandleView extends View {
    private int centerX;
    private int centerY;
    private int radius;
    Paint paint;

    public HandleView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fill the circle
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
