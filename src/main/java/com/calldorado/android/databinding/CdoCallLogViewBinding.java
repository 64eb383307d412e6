/*
 * Exposes the RelativeLayout stored in rootView; getRoot returns the same object as getRootView,
 * widened to View for ViewBinding.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CdoCallLogViewBinding implements ViewBinding {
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
