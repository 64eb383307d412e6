package com.calldorado.ui.views.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Root of the WIC's revealed feature panel (layout cdo_wic_revealed_view_anim); holds the listener
 * the WIC gives it for the back key.
 */
public class CustomConstraintLayout extends ConstraintLayout {
    private BackPressedListener backPressedListener;

    public CustomConstraintLayout(Context context) {
        super(context);
    }

    public CustomConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackPressedListener(BackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }

    public interface BackPressedListener {
    }
}
