/*
 * Wraps a RelativeLayout root view in a view-binding object that exposes only that root.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CdoWicActivityBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout RootLayout;

    private CdoWicActivityBinding(@NonNull RelativeLayout RootLayout) {
        this.RootLayout = RootLayout;
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return RootLayout;
    }

    @NonNull
    @Override
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public static CdoWicActivityBinding bind(@NonNull View rootView) {
        // The cast requires rootView to be a RelativeLayout; another view type throws
        // ClassCastException here.
        return new CdoWicActivityBinding((RelativeLayout) rootView);
    }
}
