/*
 * Exposes the country picker's toolbar, back icon, search field and list as final fields. It also
 * provides static factories that inflate cdo_dialog_select_country or bind a view already inflated
 * from it. Each overload without a component argument passes DataBindingUtil.getDefaultComponent()
 * to its deprecated twin, and those hand the layout id to the ViewDataBinding library. The
 * subclass in the Impl file assigns every field once through the constructor below.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.android.R;

/**
 * Binding for cdo_dialog_select_country: a toolbar with back icon and search field over the list of
 * the countries to pick from.
 */
public abstract class CdoDialogSelectCountryBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The AndroidX Toolbar; the back icon and search field inside it are exposed as separate fields.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarIcBack;

  /**
   * The AndroidX SearchView, so listeners attached to it must be the AndroidX types.
   */
  @NonNull
  public final SearchView toolbarSearch;

  protected CdoDialogSelectCountryBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView, Toolbar toolbar, ImageView toolbarIcBack, SearchView toolbarSearch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.toolbarIcBack = toolbarIcBack;
    this.toolbarSearch = toolbarSearch;
  }

  @NonNull
  public static CdoDialogSelectCountryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoDialogSelectCountryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only lends layout parameters and the caller must add the
    // returned view.
    return ViewDataBinding.<CdoDialogSelectCountryBinding>inflateInternal(inflater, R.layout.cdo_dialog_select_country, root, attachToRoot, component);
  }

  @NonNull
  public static CdoDialogSelectCountryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoDialogSelectCountryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the root view gets no parent layout parameters.
    return ViewDataBinding.<CdoDialogSelectCountryBinding>inflateInternal(inflater, R.layout.cdo_dialog_select_country, null, false, component);
  }

  public static CdoDialogSelectCountryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoDialogSelectCountryBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of a cdo_dialog_select_country layout.
    return (CdoDialogSelectCountryBinding)bind(component, view, R.layout.cdo_dialog_select_country);
  }
}
