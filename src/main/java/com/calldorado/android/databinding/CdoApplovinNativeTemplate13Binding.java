/*
 * Makes the ConstraintLayout in rootView available; getRoot delegates to getRootView and returns
 * the same object typed as a plain View.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CdoApplovinNativeTemplate13Binding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  @Override
  public View getRoot() {
    return getRootView();
  }
}
