/*
 * Exposes the CardView stored in rootView; getRoot returns the same object as getRootView, widened
 * to View for ViewBinding.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class CdoCardGenericListItemFeatureBinding implements ViewBinding {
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
