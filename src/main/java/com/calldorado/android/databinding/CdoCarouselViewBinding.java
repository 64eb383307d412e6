/*
 * Gives access to the HorizontalScrollView in rootView; getRoot delegates to getRootView and
 * returns the same object typed as a plain View.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CdoCarouselViewBinding implements ViewBinding {
  @NonNull
  private HorizontalScrollView rootView;

  @NonNull
  public HorizontalScrollView getRootView() {
    return rootView;
  }

  @NonNull
  @Override
  public View getRoot() {
    return getRootView();
  }
}
