/*
 * Wraps the root of cdo_no_answer_card in a data binding with no child fields, so callers reach
 * the card through getRoot. Overloads without a component delegate to deprecated ones with
 * DataBindingUtil's default component, and bind attaches to a card that is already inflated.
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
 * Binding for cdo_no_answer_card, the no-answer card; only its root view is bound.
 */
public abstract class CdoNoAnswerCardBinding extends ViewDataBinding {
  /**
   * No child views are bound, so construction only forwards to the base class.
   */
  protected CdoNoAnswerCardBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static CdoNoAnswerCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoNoAnswerCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CdoNoAnswerCardBinding>inflateInternal(inflater, R.layout.cdo_no_answer_card, root, attachToRoot, component);
  }

  @NonNull
  public static CdoNoAnswerCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoNoAnswerCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Returns the card detached, and the caller must add it to a parent.
    return ViewDataBinding.<CdoNoAnswerCardBinding>inflateInternal(inflater, R.layout.cdo_no_answer_card, null, false, component);
  }

  public static CdoNoAnswerCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoNoAnswerCardBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated cdo_no_answer_card for the cast to hold.
    return (CdoNoAnswerCardBinding)bind(component, view, R.layout.cdo_no_answer_card);
  }
}
