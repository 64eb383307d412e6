/*
 * Draws a filled round or rectangular tile with one line of text centred on it, sized to whatever
 * bounds the host gives. The nested Builder collects shape, intrinsic size, fill colour and text
 * size, and build() copies them into the drawable once. withStyle() then sets the text colour and
 * centring, and setText() supplies the string and typeface. draw(), setAlpha() and
 * setColorFilter() all use the same fill and text paints, so alpha and filter changes reach both
 * layers together.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Initials tile of the caller avatar (ContactAvatarView): a tile in the fill colour with the
 * initials centred on it. Built as
 * builder().shape().width(w).height(h).fillColor(c).textSize(s).build().withStyle().setText(text, style),
 * where style is a Typeface style (Typeface.NORMAL is 0).
 */
public class LetterTileDrawable extends Drawable {

    /**
     * Separate paints let the tile and the text keep their own colours. Anti-aliasing smooths the
     * oval edge and the glyphs.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean round;
    private final int width;
    private final int height;
    /**
     * Starts empty, and setText turns null into an empty string, so draw() never passes null to
     * drawText.
     */
    private String text = "";

    private LetterTileDrawable(Builder builder) {
        round = builder.round;
        width = builder.width;
        height = builder.height;
        fillPaint.setColor(builder.fillColor);
        textPaint.setTextSize(builder.textSize);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * White initials, centred horizontally.
     */
    public LetterTileDrawable withStyle() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        invalidateSelf();
        return this;
    }

    public LetterTileDrawable setText(String text, int typefaceStyle) {
        this.text = text == null ? "" : text;
        textPaint.setTypeface(Typeface.defaultFromStyle(typefaceStyle));
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (round) {
            canvas.drawOval(bounds.left, bounds.top, bounds.right, bounds.bottom, fillPaint);
        } else {
            canvas.drawRect(bounds, fillPaint);
        }
        // Centres the glyph box vertically. Ascent is negative and descent positive: with ascent
        // -28 and descent 7, (7 - 28) / 2 = -10.5, so the baseline lands 10.5 px below the centre
        // of the bounds.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        // The x is the bounds' centre. This centres the text only after withStyle() has set CENTER
        // alignment; with Paint's default left alignment, the text would start at the centre.
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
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
        fillPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {

        private boolean round;
        /**
         * -1 is the Drawable value for "no intrinsic size". getIntrinsicWidth and
         * getIntrinsicHeight return it when width or height was never set.
         */
        private int width = -1;
        private int height = -1;
        private int fillColor = Color.GRAY;
        private int textSize;

        /**
         * A round tile; without it the tile fills its whole bounds.
         */
        public Builder shape() {
            round = true;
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

        public Builder fillColor(int fillColor) {
            this.fillColor = fillColor;
            return this;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public LetterTileDrawable build() {
            return new LetterTileDrawable(this);
        }
    }
}
