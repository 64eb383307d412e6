/*
 * Wraps a CardView root view in a view-binding object that exposes only that root.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class CdoWicExpandedConstraintBinding implements ViewBinding {

    @NonNull
    private final CardView RootCard;

    private CdoWicExpandedConstraintBinding(@NonNull CardView RootCard) {
        this.RootCard = RootCard;
    }

    @NonNull
    public CardView getRootCard() {
        return RootCard;
    }

    @NonNull
    @Override
    public View getRoot() {
        return getRootCard();
    }

    @NonNull
    public static CdoWicExpandedConstraintBinding bind(@NonNull View rootView) {
        // The cast requires rootView to be a CardView; another view type throws ClassCastException
        // here.
        return new CdoWicExpandedConstraintBinding((CardView) rootView);
    }
}
