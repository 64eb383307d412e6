/*
 * Themed button that styles itself at construction: init reads three optional XML attributes,
 * picks an accent or white fill, colours the text with the accent, attaches an icon, and on
 * Android 5 and later installs a ripple background over a bordered drawable. setIcon and
 * setIconColor replace the start compound drawable with a colour-filtered icon. setStrokeColor
 * recolours the border only when the current background is a GradientDrawable. Colours come from
 * the application-wide ColorCustomization fetched in init, which the icon methods depend on.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.ViewUtil;

public class Button extends AppCompatButton {

    private ColorCustomization colorCustomization;
    /**
     * Border width for setStrokeColor, in raw pixels, since setStroke takes px and no dp
     * conversion is applied.
     */
    private int strokeSize = 3;

    public Button(Context context) {
        super(context);
        init(null);
    }
    public Button(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(attrs);
    }


    private void init(AttributeSet attributeSet) {

        colorCustomization = CalldoradoApplication.getInstance(getContext()).getColorCustomization();

        boolean isPrimary = true;
        Drawable iconDrawable = null;
        // Stays 0 when the button is built from code. With attributes present, a missing
        // setCorners falls back to 16.
        int cornerSize = 0;

        if (attributeSet != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attributeSet,
                    R.styleable.Button, 0,
                    0);

            try {

                isPrimary = typedArray.getBoolean(R.styleable.Button_usePrimaryAccentFill,
                        true);

                // Before Lollipop the icon is loaded by resource id through VectorDrawableCompat,
                // because the framework cannot inflate vector drawables there. A missing attribute
                // yields id 0 and no icon.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    int resourceId = typedArray.getResourceId(R.styleable.Button_setIcon, 0);
                    if (resourceId != 0) {
                        iconDrawable = VectorDrawableCompat.create(typedArray.getResources(), resourceId, null);
                    }
                }else{
                    iconDrawable = typedArray.getDrawable(R.styleable.Button_setIcon);
                }

                cornerSize = typedArray.getInteger(R.styleable.Button_setCorners, 16);

            } finally {
                typedArray.recycle();
            }

        }

        int finalColor;
        if(isPrimary){
            finalColor = colorCustomization.getThemeAccentColor(getContext());
        }else{
            finalColor = Color.parseColor("#ffffff");
        }
        int pressedColor = Color.parseColor("#D4D4D4");


        // The visible fill is the white bordered drawable below, so the text takes the accent.
        this.setTextColor(colorCustomization.getThemeAccentColor(getContext()));
        if(iconDrawable != null){
            setIcon(iconDrawable);
        }

        GradientDrawable borderGradientDrawable = (GradientDrawable)AppCompatResources.getDrawable(getContext(),R.drawable.cdo_button_with_border);
        // Below Android 5 there is no RippleDrawable, so the background from XML or the style is
        // left as it is.
        if (DeviceUtil.isAndroid5OrAbove()) {
            // RoundRectShape needs at least eight outer radii, two per corner, so the length never
            // drops below 8. A button built from code (cornerSize 0) gets 8 entries, and the
            // default 16 gets 16.
            float[] cornerVals = new float[Math.max(cornerSize, 8)];
            RoundRectShape roundRectShape = new RoundRectShape(cornerVals, null, null);

            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            // The ripple tint is built from the fill and the light grey pressed colour. The border
            // drawable is the ripple's content, and the shape is its mask, bounding where the
            // ripple draws.
            ColorStateList csl = ViewUtil.getPressedColorSelector(finalColor, pressedColor);

            this.setBackgroundColor(finalColor);
            this.setBackground(new RippleDrawable(csl, borderGradientDrawable, shapeDrawable));

        }
    }


    public void setIcon(Drawable icon) {
        if (icon != null) {
            // Multiplying by opaque black zeroes every RGB channel, and adding the feature-buttons
            // colour then sets it, so the icon becomes a flat silhouette in that colour.
            // LightingColorFilter leaves alpha, and thus the icon's outline, unchanged.
            icon.setColorFilter(new LightingColorFilter(Color.parseColor("#FF000000"), colorCustomization.getFeatureButtonsColor()));
            this.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            this.setCompoundDrawablePadding(CustomizationUtil.convertDpToPixel(15, getContext()));
        }
    }

    public void setIconColor(Drawable icon) {
        if (icon != null) {
            LightingColorFilter filter;
            int color;

            // A white feature-buttons colour selects a white multiplier, which keeps the icon's
            // own RGB and only adds the tab icon colour, with channels clamping at 255. Any other
            // colour selects black, which replaces the RGB with the tab icon colour outright.
            if(colorCustomization.getFeatureButtonsColor() == Color.parseColor("#FFFFFF")){
                color = Color.parseColor("#ffffff");
            }else{
                color = Color.parseColor("#FF000000");
            }

             filter = new LightingColorFilter(color, colorCustomization.getTabIconButtonTextColor());
            // On Lollipop and older the icon gets no inset. Newer versions shift it 15 dp in from
            // the start edge.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
                icon = new InsetDrawable(icon, 0,0,0,0);
            }else{
                icon = new InsetDrawable(icon, CustomizationUtil.convertDpToPixel(15, getContext()),0,0,0);
            }

            icon.setBounds(CustomizationUtil.convertDpToPixel(10, getContext()), 0, CustomizationUtil.convertDpToPixel(10, getContext()), 0);


            icon.setColorFilter(filter);
            this.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

            this.setCompoundDrawablePadding(CustomizationUtil.convertDpToPixel(15, getContext()));
        }
    }

    public void setStrokeColor(int strokeColor){


        if(getBackground() instanceof GradientDrawable){
            // mutate gives this view its own drawable state, so the stroke change does not spread
            // to other views built from the same resource.
            GradientDrawable border = (GradientDrawable) getBackground().mutate();
            border.setStroke(strokeSize, strokeColor);

        }
    }
}
