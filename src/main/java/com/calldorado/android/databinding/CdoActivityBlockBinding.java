/*
 * Declares the typed binding for the blocking screen's layout: final fields for the toolbar and
 * five included rows, each of them a binding in its own right. It also has static entry points
 * that either inflate the layout or wrap a view that is already inflated. Every inflate and bind
 * overload ends in the data-binding library's inflateInternal or bind with
 * R.layout.cdo_activity_block, and the library builds the concrete subclass. The protected
 * constructor only stores what that subclass passes in.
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
 * Binding for cdo_activity_block, the blocking screen: the toolbar and five included rows.
 */
public abstract class CdoActivityBlockBinding extends ViewDataBinding {
  @NonNull
  public final CdoIncludeBlockItemBinding hiddenNumbers;

  @NonNull
  public final CdoIncludeBlockItemBinding howToBlock;

  @NonNull
  public final CdoIncludeBlockItemBinding internationalNumbers;

  @NonNull
  public final CdoIncludeBlockItemBinding manualNumbers;

  @NonNull
  public final CdoIncludeBlockItemBinding myBlocked;

  @NonNull
  public final CdoIncludeToolbarBinding toolbar;

  /**
   * The subclass picks each argument from its mapped view array by position. A swapped argument
   * would put a row's binding in the wrong field without any error, since all five rows share one
   * type.
   */
  protected CdoActivityBlockBinding(Object _bindingComponent, View _root, int _localFieldCount, CdoIncludeBlockItemBinding hiddenNumbers, CdoIncludeBlockItemBinding howToBlock, CdoIncludeBlockItemBinding internationalNumbers, CdoIncludeBlockItemBinding manualNumbers, CdoIncludeBlockItemBinding myBlocked, CdoIncludeToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hiddenNumbers = hiddenNumbers;
    this.howToBlock = howToBlock;
    this.internationalNumbers = internationalNumbers;
    this.manualNumbers = manualNumbers;
    this.myBlocked = myBlocked;
    this.toolbar = toolbar;
  }

  @NonNull
  public static CdoActivityBlockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The overloads without a component use DataBindingUtil's default component; only the
    // deprecated ones let a caller pass another.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoActivityBlockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CdoActivityBlockBinding>inflateInternal(inflater, R.layout.cdo_activity_block, root, attachToRoot, component);
  }

  @NonNull
  public static CdoActivityBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoActivityBlockBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null root and no attaching, no parent layout params are applied and the caller must
    // add the binding's root view itself.
    return ViewDataBinding.<CdoActivityBlockBinding>inflateInternal(inflater, R.layout.cdo_activity_block, null, false, component);
  }

  public static CdoActivityBlockBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoActivityBlockBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the library returning the subclass generated for cdo_activity_block.
    return (CdoActivityBlockBinding)bind(component, view, R.layout.cdo_activity_block);
  }
}
