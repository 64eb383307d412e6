/*
 * Wraps a view whose root is a CoordinatorLayout, exposing that root both as a CoordinatorLayout
 * and as a plain View through getRoot.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class CdoActivityWaterfallBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    private CdoActivityWaterfallBinding(@NonNull CoordinatorLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public CoordinatorLayout getRootLayout() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public static CdoActivityWaterfallBinding bind(@NonNull View rootView) {
        // Performs an unchecked cast, so a root view that is not a CoordinatorLayout makes bind
        // throw ClassCastException.
        return new CdoActivityWaterfallBinding((CoordinatorLayout) rootView);
    }
}
