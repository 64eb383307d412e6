/*
 * Wraps a layout whose root is a ConstraintLayout: bind stores the view it is given, and both
 * getters return that same object.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CdoAftercallConstraintsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private CdoAftercallConstraintsBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  @Override
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public static CdoAftercallConstraintsBinding bind(@NonNull View rootView) {
    // The cast throws ClassCastException when rootView is not a ConstraintLayout, and no child
    // views are looked up.
    return new CdoAftercallConstraintsBinding((ConstraintLayout) rootView);
  }
}
