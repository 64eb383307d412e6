/*
 * Builds the concrete binding for the blocking screen. It maps the inflated root into seven slots,
 * with the root at 0 and the six included layouts at 1 to 6, and passes those child bindings to
 * the base fields. It keeps no variables of its own: setVariable refuses every id and field
 * changes never mark it dirty. So its work is forwarding invalidation, pending checks, the
 * lifecycle owner and binding execution to its six children, while mDirtyFlags only records
 * whether a full rebind is due.
 */
package com.calldorado.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Maps the blocking screen: its toolbar and five rows are included layouts, each with its own
 * binding, in the order they stand in the root.
 */
public class CdoActivityBlockBindingImpl extends CdoActivityBlockBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Seven is the number of slots: 0 for the root and 1 to 6 for the includes. setIncludes(0,
    // ...) declares all six as children of the root, giving their layout names, slot indices and
    // layout ids as three arrays that must stay the same length and aligned.
    sIncludes = new ViewDataBinding.IncludedLayouts(7);
    sIncludes.setIncludes(0,
        new String[] {"cdo_include_toolbar", "cdo_include_block_item", "cdo_include_block_item", "cdo_include_block_item", "cdo_include_block_item", "cdo_include_block_item"},
        new int[] {1, 2, 3, 4, 5, 6},
        new int[] {com.calldorado.android.R.layout.cdo_include_toolbar, com.calldorado.android.R.layout.cdo_include_block_item, com.calldorado.android.R.layout.cdo_include_block_item, com.calldorado.android.R.layout.cdo_include_block_item, com.calldorado.android.R.layout.cdo_include_block_item, com.calldorado.android.R.layout.cdo_include_block_item});
    // No plain view needs its own field, so only the tagged includes are collected.
    sViewsWithIds = null;
  }

  public CdoActivityBlockBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private CdoActivityBlockBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order differs from parameter order: toolbar is slot 1, hiddenNumbers 2,
    // internationalNumbers 3, manualNumbers 4, howToBlock 5 and myBlocked 6; the 6 passed first is
    // the local field count.
    super(bindingComponent, root, 6
      , (com.calldorado.android.databinding.CdoIncludeBlockItemBinding) bindings[2]
      , (com.calldorado.android.databinding.CdoIncludeBlockItemBinding) bindings[5]
      , (com.calldorado.android.databinding.CdoIncludeBlockItemBinding) bindings[3]
      , (com.calldorado.android.databinding.CdoIncludeBlockItemBinding) bindings[4]
      , (com.calldorado.android.databinding.CdoIncludeBlockItemBinding) bindings[6]
      , (com.calldorado.android.databinding.CdoIncludeToolbarBinding) bindings[1]
      );
    // Registering each child with this binding as parent comes before invalidateAll, so the first
    // rebind already covers them.
    setContainedBinding(this.toolbar);
    setContainedBinding(this.hiddenNumbers);
    setContainedBinding(this.internationalNumbers);
    setContainedBinding(this.manualNumbers);
    setContainedBinding(this.howToBlock);
    setContainedBinding(this.myBlocked);
    // The root view is tagged with this binding, so a later bind on the same view can find it.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x40 is 1L << 6, a nonzero flag, so hasPendingBindings reports true until executeBindings
      // clears it.
      mDirtyFlags = 0x40L;
    }
    // Every child is marked dirty before requestRebind, so the scheduled pass finds all six with
    // work to do.
    toolbar.invalidateAll();
    hiddenNumbers.invalidateAll();
    internationalNumbers.invalidateAll();
    manualNumbers.invalidateAll();
    howToBlock.invalidateAll();
    myBlocked.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Own flags are checked first, then each child in turn; any one pending child is enough to
      // return true.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (toolbar.hasPendingBindings()) {
      return true;
    }
    if (hiddenNumbers.hasPendingBindings()) {
      return true;
    }
    if (internationalNumbers.hasPendingBindings()) {
      return true;
    }
    if (manualNumbers.hasPendingBindings()) {
      return true;
    }
    if (howToBlock.hasPendingBindings()) {
      return true;
    }
    if (myBlocked.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables, so every id is reported as not handled.
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    // Each child gets the same owner, so every part of the screen follows one lifecycle.
    super.setLifecycleOwner(lifecycleOwner);
    toolbar.setLifecycleOwner(lifecycleOwner);
    hiddenNumbers.setLifecycleOwner(lifecycleOwner);
    internationalNumbers.setLifecycleOwner(lifecycleOwner);
    manualNumbers.setLifecycleOwner(lifecycleOwner);
    howToBlock.setLifecycleOwner(lifecycleOwner);
    myBlocked.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With no observed fields, a change notice never marks anything dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Flags are cleared under the lock before the children run, so an invalidation that arrives
      // during their execution sets a fresh flag instead of being lost.
      mDirtyFlags = 0;
    }
    // The children run in the same order in which invalidateAll marks them.
    executeBindingsOn(toolbar);
    executeBindingsOn(hiddenNumbers);
    executeBindingsOn(internationalNumbers);
    executeBindingsOn(manualNumbers);
    executeBindingsOn(howToBlock);
    executeBindingsOn(myBlocked);
  }

  // dirty flags: one bit per included binding and variable, the highest for invalidateAll
  private long mDirtyFlags = 0xffffffffffffffffL;
}
