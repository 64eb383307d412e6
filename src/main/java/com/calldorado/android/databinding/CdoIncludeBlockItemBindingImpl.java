/*
 * Builds the block row binding from a view tree: the static table gives each view id a slot in the
 * array that mapBindings fills, and the private constructor casts those slots into the base
 * class's fields. The layout declares no variables or observed fields, so the dirty-flag methods
 * only track whether the first, empty pass is still pending.
 */
package com.calldorado.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Maps a blocking row: the outer frame by its layout tag, the row and its views by id.
 */
public class CdoIncludeBlockItemBindingImpl extends CdoIncludeBlockItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 6 index the bindings array and slot 0 holds the root; for example R.id.icon goes
    // to slot 2, which the constructor casts to SvgFontView for icon.
    sViewsWithIds.put(com.calldorado.android.R.id.root, 1);
    sViewsWithIds.put(com.calldorado.android.R.id.icon, 2);
    sViewsWithIds.put(com.calldorado.android.R.id.text_title, 3);
    sViewsWithIds.put(com.calldorado.android.R.id.text_summary, 4);
    sViewsWithIds.put(com.calldorado.android.R.id.tv_state, 5);
    sViewsWithIds.put(com.calldorado.android.R.id.switch_component, 6);
  }

  public CdoIncludeBlockItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 7 is the array size: the root slot plus the six ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private CdoIncludeBlockItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 0 means nothing is observed, so onFieldChange never fires; a view of
    // another type in any slot makes its cast throw ClassCastException.
    super(bindingComponent, root, 0
      , (com.calldorado.ui.views.SvgFontView) bindings[2]
      , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
      , (androidx.appcompat.widget.SwitchCompat) bindings[6]
      , (android.widget.TextView) bindings[4]
      , (android.widget.TextView) bindings[3]
      , (android.widget.TextView) bindings[5]
      );
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // With no variables, bit 0 is the invalidate-all bit, and the assignment replaces any bits
      // set earlier.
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  // dirty flags: one bit per included binding and variable, the highest for invalidateAll
  private long mDirtyFlags = 0xffffffffffffffffL;
}
