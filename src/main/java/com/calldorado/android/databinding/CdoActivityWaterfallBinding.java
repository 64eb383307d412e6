package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class CdoActivityWaterfallBinding implements ViewBinding {
    @NonNull
    private CoordinatorLayout rootView;

    @NonNull
    public CoordinatorLayout getRootLayout() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Both accessors return the same CoordinatorLayout.
        return getRootLayout();
    }
}
