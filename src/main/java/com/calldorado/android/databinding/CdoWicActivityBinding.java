package com.calldorado.android.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes the activity layout's RelativeLayout root; getRoot returns that same view.
 */
public final class CdoWicActivityBinding implements ViewBinding {

    @NonNull
    private RelativeLayout RootLayout;

    @NonNull
    public RelativeLayout getRootLayout() {
        return RootLayout;
    }

    @NonNull
    @Override
    public View getRoot() {
        return getRootLayout();
    }
}
