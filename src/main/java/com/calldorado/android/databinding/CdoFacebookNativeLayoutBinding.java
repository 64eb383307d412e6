/*
 * Wraps the root of cdo_facebook_native_layout, the frame a native ad is placed in, and exposes no
 * child views. Its static factories inflate that layout or bind a view already inflated from it.
 * Overloads without a component argument forward DataBindingUtil.getDefaultComponent() to their
 * deprecated twins, which pass the layout id to the ViewDataBinding library. The root view is
 * reachable only through the base class.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;

/**
 * Binding for cdo_facebook_native_layout, the frame a Facebook native ad is placed in; only its root view is bound.
 */
public abstract class CdoFacebookNativeLayoutBinding extends ViewDataBinding {
  /**
   * Takes no view arguments because the layout has no views with ids besides its root.
   */
  protected CdoFacebookNativeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static CdoFacebookNativeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoFacebookNativeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // attachToRoot false: root only supplies layout parameters, and the returned view stays
    // unattached.
    return ViewDataBinding.<CdoFacebookNativeLayoutBinding>inflateInternal(inflater, R.layout.cdo_facebook_native_layout, root, attachToRoot, component);
  }

  @NonNull
  public static CdoFacebookNativeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoFacebookNativeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent, so the root view is inflated without parent layout parameters.
    return ViewDataBinding.<CdoFacebookNativeLayoutBinding>inflateInternal(inflater, R.layout.cdo_facebook_native_layout, null, false, component);
  }

  public static CdoFacebookNativeLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoFacebookNativeLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the library's result; view must be the root of a cdo_facebook_native_layout layout.
    return (CdoFacebookNativeLayoutBinding)bind(component, view, R.layout.cdo_facebook_native_layout);
  }
}
