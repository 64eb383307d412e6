/*
 * A RecyclerView that sets itself up identically from each of its three constructors. It installs
 * a vertical LinearLayoutManager and, on API 21 and later, hands overscroll effects to
 * CdoEdgeFactory, so callers get a ready-to-use list.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.CdoEdgeFactory;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;

public class CdoRecyclerView extends RecyclerView {

    public CdoRecyclerView(@NonNull Context context) {
        super(context);
        configureLayout();
    }

    public CdoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        configureLayout();
    }

    public CdoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureLayout();
    }

    /**
     * Configure the recycler view layout
     */
    private void configureLayout() {
        // The default LinearLayoutManager orientation is vertical. Calling setLayoutManager again
        // after construction replaces this one.
        setLayoutManager(new LinearLayoutManager(getContext()));

        Drawable background = AppCompatResources.getDrawable(getContext(), R.drawable.cdo_divider_white);
        background = DrawableCompat.wrap(background);
        DrawableCompat.setTint(background, CalldoradoApplication.getInstance(getContext()).getColorCustomization().getBackgroundColor());

        // setEdgeEffectFactory is only called from Lollipop onward; below that, RecyclerView keeps
        // its default edge effects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEdgeEffectFactory(new CdoEdgeFactory());
        }
    }
}
