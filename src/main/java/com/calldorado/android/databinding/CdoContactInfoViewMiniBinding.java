/*
 * Exposes the RelativeLayout held in rootView; getRoot returns that same object through
 * getRootView, typed as View.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CdoContactInfoViewMiniBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  @Override
  public View getRoot() {
    return getRootView();
  }
}
