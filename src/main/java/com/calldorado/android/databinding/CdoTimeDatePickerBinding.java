/*
 * Gives typed access to the three WheelPicker views of the cdo_time_date_picker layout: one for
 * the date, one for hours and one for minutes. The static factories either inflate that layout or
 * attach to a view that is already inflated. Each overload without a component argument fills in
 * DataBindingUtil's default component and calls its deprecated counterpart, which hands the layout
 * id to ViewDataBinding. The picker references are final, so they are set once in the constructor
 * and never change.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aigestudio.wheelpicker.WheelPicker;
import com.calldorado.android.R;

public abstract class CdoTimeDatePickerBinding extends ViewDataBinding {
  @NonNull
  public final WheelPicker datePicker;

  @NonNull
  public final WheelPicker hourPicker;

  @NonNull
  public final WheelPicker minutesPicker;

  /**
   * Receives the picker views that the concrete subclass has already found, and passes
   * _localFieldCount on to ViewDataBinding unchanged.
   */
  protected CdoTimeDatePickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WheelPicker datePicker, WheelPicker hourPicker, WheelPicker minutesPicker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.datePicker = datePicker;
    this.hourPicker = hourPicker;
    this.minutesPicker = minutesPicker;
  }

  @NonNull
  public static CdoTimeDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout parameters, and the layout is added to it only when attachToRoot is
    // true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoTimeDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CdoTimeDatePickerBinding>inflateInternal(inflater, R.layout.cdo_time_date_picker, root, attachToRoot, component);
  }

  @NonNull
  public static CdoTimeDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, the same as passing null and false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoTimeDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CdoTimeDatePickerBinding>inflateInternal(inflater, R.layout.cdo_time_date_picker, null, false, component);
  }

  public static CdoTimeDatePickerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoTimeDatePickerBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a cdo_time_date_picker layout, because the result is cast to
    // this type.
    return (CdoTimeDatePickerBinding)bind(component, view, R.layout.cdo_time_date_picker);
  }
}
