/*
 * Draws a filled, anti-aliased triangle pointing down, with its base along the top edge and its
 * apex at the bottom center, in colorCode, which is green by default.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {
    public int colorCode = Color.GREEN;


    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Halved with integer division, so for an odd width such as 101 the right corner lands at
        // 100, one pixel short of the edge.
        int x = getWidth()/2;
        int y = getHeight()/2;

        Path path = new Path();
        path.moveTo(0, 0); // used for first point
        path.lineTo(x, y * 2);
        path.lineTo(x * 2, 0);
        path.lineTo(0, 0);
        path.close();

        Paint mpaint = new Paint();
        mpaint.setColor(colorCode);
        mpaint.setAntiAlias(true);

        canvas.drawPath(path, mpaint);
    }

}
