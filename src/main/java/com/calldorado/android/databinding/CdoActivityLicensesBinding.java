/*
 * Exposes the licences screen's list and its included toolbar binding as final fields, with static
 * factories that inflate cdo_activity_licenses or bind a view already inflated from it. Each
 * overload without a component argument passes DataBindingUtil.getDefaultComponent() to its
 * deprecated twin, which hands the layout id to the ViewDataBinding library. The subclass in the
 * Impl file assigns both fields once in the constructor below.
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
 * Binding for cdo_activity_licenses: the toolbar and the list of the licences of the libraries used.
 */
public abstract class CdoActivityLicensesBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView licensesList;

  /**
   * A binding rather than a view, because the toolbar is an included layout with its own binding
   * and pending work.
   */
  @NonNull
  public final CdoIncludeToolbarBinding toolbar;

  protected CdoActivityLicensesBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView licensesList, CdoIncludeToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.licensesList = licensesList;
    this.toolbar = toolbar;
  }

  @NonNull
  public static CdoActivityLicensesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoActivityLicensesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the returned view stays
    // detached.
    return ViewDataBinding.<CdoActivityLicensesBinding>inflateInternal(inflater, R.layout.cdo_activity_licenses, root, attachToRoot, component);
  }

  @NonNull
  public static CdoActivityLicensesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoActivityLicensesBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent, so the root view is inflated without parent layout parameters.
    return ViewDataBinding.<CdoActivityLicensesBinding>inflateInternal(inflater, R.layout.cdo_activity_licenses, null, false, component);
  }

  public static CdoActivityLicensesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoActivityLicensesBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view being the root of a cdo_activity_licenses layout.
    return (CdoActivityLicensesBinding)bind(component, view, R.layout.cdo_activity_licenses);
  }
}
