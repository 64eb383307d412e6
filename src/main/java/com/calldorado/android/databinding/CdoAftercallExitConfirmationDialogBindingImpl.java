/*
 * Binds the exit confirmation dialog layout and fills its two button labels from LocalizedStrings.
 * mapBindings walks the root into a 4-slot array: slot 3 is the body text found by its id, slots 1
 * and 2 are the two buttons, and slot 0 is the ConstraintLayout root. The constructor ends with
 * invalidateAll, which sets bit 0x1. When executeBindings next runs with that bit set, it reads
 * both strings for the root's context and sets them on the buttons.
 */
package com.calldorado.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import core.LocalizedStrings;

import com.calldorado.android.R;

public class CdoAftercallExitConfirmationDialogBindingImpl extends CdoAftercallExitConfirmationDialogBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the body text is looked up by id; the value 3 is its slot in the binding array passed
    // to the superclass.
    sViewsWithIds.put(R.id.cdo_aftercall_exit_confirmation_body, 3);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  private long mDirtyFlags = -1L;

  public CdoAftercallExitConfirmationDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 4 is the slot count, one past the highest index, 3.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private CdoAftercallExitConfirmationDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (com.calldorado.ui.views.custom.Button) bindings[2]
        , (com.calldorado.ui.views.custom.Button) bindings[1]
        );
    this.cdoAftercallExitConfirmationNegative.setTag(null);
    this.cdoAftercallExitConfirmationPositive.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      switch(variableId) {
      }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Copying and clearing the flags under the lock means an invalidation that arrives during the
    // update sets them again instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.String cdoAftercallExitConfirmationNegativeText = null;
    java.lang.String cdoAftercallExitConfirmationPositiveText = null;
    // Both strings are fetched first and then applied in the separate check below, and both steps
    // are guarded by the same bit.
    if ((dirtyFlags & 0x1L) != 0) {
      cdoAftercallExitConfirmationNegativeText = LocalizedStrings.getInstance(getRoot().getContext()).exitConfirmationNegativeText;
      cdoAftercallExitConfirmationPositiveText = LocalizedStrings.getInstance(getRoot().getContext()).exitConfirmationPositiveText;
    }
    if ((dirtyFlags & 0x1L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cdoAftercallExitConfirmationNegative, cdoAftercallExitConfirmationNegativeText);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cdoAftercallExitConfirmationPositive, cdoAftercallExitConfirmationPositiveText);
    }
  }
}
