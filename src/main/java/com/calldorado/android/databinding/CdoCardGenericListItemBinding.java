/*
 * Gives access to the CardView in rootView; getRoot delegates to getRootView and returns the same
 * object as a View.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class CdoCardGenericListItemBinding implements ViewBinding {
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
