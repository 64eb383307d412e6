package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for cdo_settings_item: a settings row with a title and a summary (blocking, version).
 */
public final class CdoSettingsItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private CdoSettingsItemBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * The row itself, the view that takes the row's clicks and ripple.
   */
  @NonNull
  public View getLayout() {
    return rootView;
  }

  /**
   * The binding of an inflated cdo_settings_item, given its root view.
   */
  @NonNull
  public static CdoSettingsItemBinding bind(@NonNull View rootView) {
    return new CdoSettingsItemBinding(rootView);
  }
}
