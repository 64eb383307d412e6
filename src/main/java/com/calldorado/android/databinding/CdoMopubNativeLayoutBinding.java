/*
 * Wraps the root of cdo_mopub_native_layout in a data binding with no child fields, so callers
 * reach the frame only through getRoot. The inflate overloads without a component delegate to
 * deprecated ones with DataBindingUtil's default component, and bind attaches to a view already
 * inflated from this layout.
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
 * Binding for cdo_mopub_native_layout, the frame a MoPub native ad is placed in; only its root view is bound.
 */
public abstract class CdoMopubNativeLayoutBinding extends ViewDataBinding {
  /**
   * No views beyond the root are bound, so the constructor only forwards to the base class.
   */
  protected CdoMopubNativeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static CdoMopubNativeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoMopubNativeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CdoMopubNativeLayoutBinding>inflateInternal(inflater, R.layout.cdo_mopub_native_layout, root, attachToRoot, component);
  }

  @NonNull
  public static CdoMopubNativeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoMopubNativeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Returns the frame detached, and the caller must add it to a parent.
    return ViewDataBinding.<CdoMopubNativeLayoutBinding>inflateInternal(inflater, R.layout.cdo_mopub_native_layout, null, false, component);
  }

  public static CdoMopubNativeLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoMopubNativeLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated cdo_mopub_native_layout for the cast to this
    // subclass to hold.
    return (CdoMopubNativeLayoutBinding)bind(component, view, R.layout.cdo_mopub_native_layout);
  }
}
