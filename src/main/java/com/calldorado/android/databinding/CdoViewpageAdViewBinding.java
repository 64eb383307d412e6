/*
 * Wraps the ConstraintLayout root of the ad page view and exposes it through ViewBinding's
 * getRoot.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CdoViewpageAdViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private CdoViewpageAdViewBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public static CdoViewpageAdViewBinding bind(@NonNull View rootView) {
    // No child views are looked up, and the cast throws ClassCastException if the given view is
    // not a ConstraintLayout.
    return new CdoViewpageAdViewBinding((ConstraintLayout) rootView);
  }
}
