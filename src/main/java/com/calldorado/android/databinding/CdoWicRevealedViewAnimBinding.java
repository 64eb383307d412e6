/*
 * Wraps a CustomConstraintLayout root in a view-binding object; getRoot and getRevealedLayout
 * return the same view, the only one it holds.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CdoWicRevealedViewAnimBinding implements ViewBinding {

    @NonNull
    private final com.calldorado.ui.views.custom.CustomConstraintLayout Revealed_layout;

    private CdoWicRevealedViewAnimBinding(@NonNull com.calldorado.ui.views.custom.CustomConstraintLayout Revealed_layout) {
        this.Revealed_layout = Revealed_layout;
    }

    @NonNull
    public com.calldorado.ui.views.custom.CustomConstraintLayout getRevealedLayout() {
        return Revealed_layout;
    }

    @NonNull
    @Override
    public View getRoot() {
        return getRevealedLayout();
    }

    @NonNull
    public static CdoWicRevealedViewAnimBinding bind(@NonNull View rootView) {
        // bind does no lookup of children and only casts rootView, so any view that is not a
        // CustomConstraintLayout throws ClassCastException here.
        return new CdoWicRevealedViewAnimBinding((com.calldorado.ui.views.custom.CustomConstraintLayout) rootView);
    }
}
