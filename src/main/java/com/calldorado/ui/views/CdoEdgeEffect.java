package com.calldorado.ui.views;

import android.content.Context;
import android.os.Build;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import com.calldorado.CalldoradoApplication;

import java.lang.reflect.Field;

import app.core.Logger;

/**
 * The overscroll glow in the SDK's accent colour: as an EdgeEffect for lists (CdoEdgeFactory) and,
 * through setEdgeGlowColor, for a ScrollView's own top and bottom glows.
 */
public class CdoEdgeEffect extends EdgeEffect {
    private static final String TAG = CdoEdgeEffect.class.getSimpleName();

    public CdoEdgeEffect(Context context) {
        super(context);
        setColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
    }

    /**
     * Colours both glows of the scroll view. ScrollView has a public setter from API 29; before
     * that its glows are the private fields mEdgeGlowTop and mEdgeGlowBottom.
     */
    public static void setEdgeGlowColor(ScrollView scrollView, int color) {
        if (scrollView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            scrollView.setEdgeEffectColor(color);
            return;
        }
        for (String name : new String[]{"mEdgeGlowTop", "mEdgeGlowBottom"}) {
            try {
                Field field = ScrollView.class.getDeclaredField(name);
                field.setAccessible(true);
                EdgeEffect edgeEffect = (EdgeEffect) field.get(scrollView);
                if (edgeEffect != null) {
                    edgeEffect.setColor(color);
                }
            } catch (Exception e) {
                Logger.logDebug(TAG, "setEdgeGlowColor: " + e.getMessage());
            }
        }
    }
}
