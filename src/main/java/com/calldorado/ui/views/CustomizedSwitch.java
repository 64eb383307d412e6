/*
 * Recolours a Switch's thumb and track each time its checked state is set, tinting the drawables
 * with fixed colours in MULTIPLY mode. The thumb gets the same tint in both states; only the track
 * colour differs between checked and unchecked.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Switch;

import app.core.Logger;

public class CustomizedSwitch extends Switch {
    private static final String TAG = "CustomizedSwitch";

    public CustomizedSwitch(Context context) {
        super(context);
    }

    public CustomizedSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizedSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void changeColor(boolean checked){

        Logger.logDebug(TAG, "changeColor");
        int colorHexOff = Color.parseColor("#F2CC27");
        int colorThumb = Color.parseColor("#EAF1BA");

        try {
            if(checked) {
                // In the checked state the thumb and the track share one colour.
                getThumbDrawable().setColorFilter(colorThumb, PorterDuff.Mode.MULTIPLY);
                getTrackDrawable().setColorFilter(colorThumb, PorterDuff.Mode.MULTIPLY);
            } else {
                getThumbDrawable().setColorFilter(colorThumb, PorterDuff.Mode.MULTIPLY);
                getTrackDrawable().setColorFilter(colorHexOff, PorterDuff.Mode.MULTIPLY);
            }
        } catch (NullPointerException e) {
            // A null thumb or track drawable ends up here. The thumb may already be tinted when
            // the track is the one missing.
            e.printStackTrace();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // The state is stored before tinting, so the colour always follows the value just set,
        // even if that value has not changed.
        super.setChecked(checked);
        changeColor(checked);
    }

}
