/*
 * Exposes the block-from-call-log screen's list and its included toolbar binding as final fields,
 * and offers static factories that inflate cdo_activity_block_calllog or attach to a view already
 * inflated from it. Each overload without a component argument passes
 * DataBindingUtil.getDefaultComponent() to its deprecated twin, which hands the layout id to the
 * ViewDataBinding library. The subclass in the Impl file resolves both views and assigns them once
 * in the constructor below.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.android.R;

/**
 * Binding for cdo_activity_block_calllog: the toolbar and the list of the call log to block numbers from.
 */
public abstract class CdoActivityBlockCalllogBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Typed as the toolbar's own binding rather than a view because the toolbar comes from an
   * included layout, so its views and pending bindings are reached through this object.
   */
  @NonNull
  public final CdoIncludeToolbarBinding toolbar;

  protected CdoActivityBlockCalllogBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView, CdoIncludeToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public static CdoActivityBlockCalllogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoActivityBlockCalllogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only lends its layout parameters and the caller must add the
    // returned root view itself.
    return ViewDataBinding.<CdoActivityBlockCalllogBinding>inflateInternal(inflater, R.layout.cdo_activity_block_calllog, root, attachToRoot, component);
  }

  @NonNull
  public static CdoActivityBlockCalllogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoActivityBlockCalllogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null parent and no attach, so the root view is created without parent layout parameters.
    return ViewDataBinding.<CdoActivityBlockCalllogBinding>inflateInternal(inflater, R.layout.cdo_activity_block_calllog, null, false, component);
  }

  public static CdoActivityBlockCalllogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoActivityBlockCalllogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view being the root of a cdo_activity_block_calllog layout.
    return (CdoActivityBlockCalllogBinding)bind(component, view, R.layout.cdo_activity_block_calllog);
  }
}
