/*
 * Shows an icon as a single glyph of text: a font resource is loaded as the typeface and a fixed
 * private-use character is displayed in it. Because the icon is text, its size is a dp text size
 * and its colour is the text colour. Optional oval or tinted backgrounds can be drawn behind the
 * glyph.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.FontRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

public class SvgFontView extends AppCompatTextView {

    private boolean drawAsCircle = false;

    public SvgFontView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgFontView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The plain constructor and the font constructor default the glyph to 30dp, while the
     * AttributeSet constructors keep whatever size was inflated.
     */
    public SvgFontView(Context context) {
        super(context);
        setSize(30);
    }

    public SvgFontView(Context context, @FontRes int idFont){
        super(context);
        this.setTypeface(ResourcesCompat.getFont(context, idFont));
        this.setText("\uE928");
        setSize(30);
    }

    /**
     * Swaps in another font and shows the same fixed glyph, resetting the size to 30dp; the
     * overload below takes the size in dp instead.
     */
    public void setIcon(Context context, @FontRes int idFont){
        this.setTypeface(ResourcesCompat.getFont(context, idFont));
        this.setText("\uE928");
        setSize(30);
    }

    public void setIcon(Context context, @FontRes int idFont, int dpSize){
        this.setTypeface(ResourcesCompat.getFont(context, idFont));
        this.setText("\uE928");
        setSize(dpSize);
    }


    /**
     * A filled oval with a 1 px stroke of the same colour, drawn behind the glyph.
     */
    public void setBackgroundCircle(int bgCircleColour){

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(bgCircleColour);
        circle.setStroke(1, bgCircleColour);

        this.setBackground(circle);



    }

    /**
     * Uses the current glyph colour, so it should be called after setColor if both are used.
     */
    public void setBackgroundCircle(){
        this.setBackgroundCircle(this.getCurrentTextColor());
    }


    /**
     * Needs an existing background, for example one from setBackgroundCircle. mutate() keeps the
     * SRC_IN tint from spreading to other drawables that share the same constant state.
     */
    public void setBackgroudDrawableColour(int bgDrawableColour){
        Drawable drawable = this.getBackground();
        drawable.mutate().setColorFilter(bgDrawableColour, PorterDuff.Mode.SRC_IN);
        this.setBackground(drawable);
    }
    public void setBackgroudDrawableColourDefault(){
        Drawable drawable = this.getBackground();
        drawable.mutate().setColorFilter(this.getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
        this.setBackground(drawable);
    }

    public void setSize(int dpSize){
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
    }

    /**
     * The value goes straight to setTextColor, so it must be a resolved ARGB colour int, not a
     * resource id.
     */
    public void setColor(int colorId) {
        this.setTextColor(colorId);
    }

    public void setDrawAsCircle(boolean drawAsCircle) {
        this.drawAsCircle = drawAsCircle;
    }
}
