/*
 * Exposes the CardView held in rootView; getRoot returns that same object through getRootView,
 * typed as a plain View.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class CdoCardGenericListItemAlternativeBinding implements ViewBinding {
  @NonNull
  private CardView rootView;

  @NonNull
  public CardView getRootView() {
    return rootView;
  }

  @NonNull
  @Override
  public View getRoot() {
    return getRootView();
  }
}
