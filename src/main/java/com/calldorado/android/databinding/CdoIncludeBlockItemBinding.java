/*
 * Gives typed access to the six views of one blocking row, plus static entry points that create
 * such a binding by inflating the row's layout or by binding a view already inflated from it. Each
 * entry point without a component passes DataBindingUtil's default component to a deprecated
 * overload, which hands the layout id to the base class; the concrete subclass then fills the
 * final fields once, in its constructor.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;
import com.calldorado.ui.views.SvgFontView;

/**
 * Binding for cdo_include_block_item, one row of the blocking screen: icon, title, summary, state
 * and switch. root is the row inside the layout's outer frame.
 */
public abstract class CdoIncludeBlockItemBinding extends ViewDataBinding {
  @NonNull
  public final SvgFontView icon;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final SwitchCompat switchComponent;

  @NonNull
  public final TextView textSummary;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView tvState;

  /**
   * The view parameters come in alphabetical order of the field names, not in layout order, and a
   * subclass must pass each view in its matching slot because every field is final and set only
   * here.
   */
  protected CdoIncludeBlockItemBinding(Object _bindingComponent, View _root, int _localFieldCount, SvgFontView icon, ConstraintLayout root, SwitchCompat switchComponent, TextView textSummary, TextView textTitle, TextView tvState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.root = root;
    this.switchComponent = switchComponent;
    this.textSummary = textSummary;
    this.textTitle = textTitle;
    this.tvState = tvState;
  }

  @NonNull
  public static CdoIncludeBlockItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoIncludeBlockItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates cdo_include_block_item under root, attaching it only when
    // attachToRoot is true, and returns the binding for the new row.
    return ViewDataBinding.<CdoIncludeBlockItemBinding>inflateInternal(inflater, R.layout.cdo_include_block_item, root, attachToRoot, component);
  }

  @NonNull
  public static CdoIncludeBlockItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoIncludeBlockItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent and attachToRoot false, the row comes back detached and gets none of its
    // root's layout_ attributes as layout params until it is added to a parent.
    return ViewDataBinding.<CdoIncludeBlockItemBinding>inflateInternal(inflater, R.layout.cdo_include_block_item, null, false, component);
  }

  public static CdoIncludeBlockItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoIncludeBlockItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated cdo_include_block_item; the base call returns a
    // general ViewDataBinding, which the cast narrows.
    return (CdoIncludeBlockItemBinding)bind(component, view, R.layout.cdo_include_block_item);
  }
}
