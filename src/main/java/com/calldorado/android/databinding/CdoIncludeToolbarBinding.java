/*
 * Exposes the toolbar layout's back icon, logo, header text and root Toolbar as typed fields, plus
 * a bindable Integer, mIncludus, that callers set through setIncludus or setVariable. Factory
 * methods inflate cdo_include_toolbar or bind an existing view, and the overloads without a
 * component pass DataBindingUtil's default component on to deprecated ones.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;

/**
 * Binding for cdo_include_toolbar, the screens' toolbar: back icon, logo and header text. The
 * root is the Toolbar itself.
 */
public abstract class CdoIncludeToolbarBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icBack;

  @NonNull
  public final ImageView icLogo;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvHeader;

  @Bindable
  protected Integer mIncludus;

  protected CdoIncludeToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView icBack, ImageView icLogo, Toolbar toolbar, TextView tvHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icBack = icBack;
    this.icLogo = icLogo;
    this.toolbar = toolbar;
    this.tvHeader = tvHeader;
  }

  /**
   * The subclass stores the value, sets dirty bit 0x1, notifies observers of BR.includus and
   * requests a rebind, in that order.
   */
  public abstract void setIncludus(@Nullable Integer includus);

  @Nullable
  public Integer getIncludus() {
    // Returns null until setIncludus, or setVariable with BR.includus, has been called.
    return mIncludus;
  }

  @NonNull
  public static CdoIncludeToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoIncludeToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CdoIncludeToolbarBinding>inflateInternal(inflater, R.layout.cdo_include_toolbar, root, attachToRoot, component);
  }

  @NonNull
  public static CdoIncludeToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoIncludeToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CdoIncludeToolbarBinding>inflateInternal(inflater, R.layout.cdo_include_toolbar, null, false, component);
  }

  public static CdoIncludeToolbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoIncludeToolbarBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the Toolbar at the root of an inflated cdo_include_toolbar, since the child
    // ids are looked up under it.
    return (CdoIncludeToolbarBinding)bind(component, view, R.layout.cdo_include_toolbar);
  }
}
