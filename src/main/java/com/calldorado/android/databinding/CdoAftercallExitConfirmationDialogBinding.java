/*
 * Exposes the after-call exit confirmation dialog's body text and its two buttons as final fields.
 * It also offers static factories that inflate cdo_aftercall_exit_confirmation_dialog or bind a
 * view already inflated from it. Overloads without a component argument delegate with
 * DataBindingUtil.getDefaultComponent(), and the deprecated overloads give the layout id to the
 * ViewDataBinding library, which returns the concrete binding for that layout. The fields are set
 * once in the constructor and never reassigned.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;
import com.calldorado.ui.views.custom.Button;

/**
 * Binding for cdo_aftercall_exit_confirmation_dialog: the body text and the two buttons that confirm
 * or cancel leaving the after-call screen.
 */
public abstract class CdoAftercallExitConfirmationDialogBinding extends ViewDataBinding {
  /**
   * AppCompatTextView, so text set here goes through the AppCompat text view rather than the
   * platform one.
   */
  @NonNull
  public final AppCompatTextView cdoAftercallExitConfirmationBody;

  /**
   * Button resolves through the import to com.calldorado.ui.views.custom.Button, not
   * android.widget.Button.
   */
  @NonNull
  public final Button cdoAftercallExitConfirmationNegative;

  /**
   * Shares the custom Button type with the negative button; the two differ only by their view id
   * in the layout.
   */
  @NonNull
  public final Button cdoAftercallExitConfirmationPositive;

  protected CdoAftercallExitConfirmationDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatTextView cdoAftercallExitConfirmationBody, Button cdoAftercallExitConfirmationNegative, Button cdoAftercallExitConfirmationPositive) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cdoAftercallExitConfirmationBody = cdoAftercallExitConfirmationBody;
    this.cdoAftercallExitConfirmationNegative = cdoAftercallExitConfirmationNegative;
    this.cdoAftercallExitConfirmationPositive = cdoAftercallExitConfirmationPositive;
  }

  @NonNull
  public static CdoAftercallExitConfirmationDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoAftercallExitConfirmationDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // attachToRoot false: root only contributes layout parameters, and the dialog's root view is
    // returned unattached.
    return ViewDataBinding.<CdoAftercallExitConfirmationDialogBinding>inflateInternal(inflater, R.layout.cdo_aftercall_exit_confirmation_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static CdoAftercallExitConfirmationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoAftercallExitConfirmationDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflated with no parent, so the root view has no parent layout parameters.
    return ViewDataBinding.<CdoAftercallExitConfirmationDialogBinding>inflateInternal(inflater, R.layout.cdo_aftercall_exit_confirmation_dialog, null, false, component);
  }

  public static CdoAftercallExitConfirmationDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoAftercallExitConfirmationDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the library's result; view must be the root of a
    // cdo_aftercall_exit_confirmation_dialog layout.
    return (CdoAftercallExitConfirmationDialogBinding)bind(component, view, R.layout.cdo_aftercall_exit_confirmation_dialog);
  }
}
