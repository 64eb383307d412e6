package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the revealed layout's root, a CustomConstraintLayout; getRoot and getRevealedLayout return
 * the same view.
 */
public final class CdoWicRevealedViewAnimBinding implements ViewBinding {

    @NonNull
    private com.calldorado.ui.views.custom.CustomConstraintLayout Revealed_layout;

    @NonNull
    public com.calldorado.ui.views.custom.CustomConstraintLayout getRevealedLayout() {
        return Revealed_layout;
    }

    @NonNull
    @Override
    public View getRoot() {
        return getRevealedLayout();
    }
}
