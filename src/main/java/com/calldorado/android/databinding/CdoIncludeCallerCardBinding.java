package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for cdo_include_caller_card: the caller card included in the after-call screen.
 */
public final class CdoIncludeCallerCardBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private CdoIncludeCallerCardBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * The binding of an inflated cdo_include_caller_card, given its root view.
   */
  @NonNull
  public static CdoIncludeCallerCardBinding bind(@NonNull View rootView) {
    return new CdoIncludeCallerCardBinding(rootView);
  }
}
