/*
 * Builds the block-from-contacts binding by mapping the inflated tree into six slots and casting
 * each slot into the parent's constructor. Slot 0 holds the root and slots 1 to 5 hold the views
 * listed by id. The layout has no includes and no variables, so the only state is one dirty-flag
 * long guarded by this object's monitor. invalidateAll sets that long and schedules a rebind, and
 * executeBindings merely clears it.
 */
package com.calldorado.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Maps cdo_activity_block_contacts: the root by its layout tag, the other views by id.
 */
public class CdoActivityBlockContactsBindingImpl extends CdoActivityBlockContactsBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.calldorado.android.R.id.toolbar, 1);
    sViewsWithIds.put(com.calldorado.android.R.id.toolbar_ic_back, 2);
    sViewsWithIds.put(com.calldorado.android.R.id.toolbar_search, 3);
    sViewsWithIds.put(com.calldorado.android.R.id.recycler_view, 4);
    sViewsWithIds.put(com.calldorado.android.R.id.loading_layout, 5);
  }

  public CdoActivityBlockContactsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots, indices 0 through 5, because the highest id entry is loading_layout at 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private CdoActivityBlockContactsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields: there are no observable variables or includes to track.
    super(bindingComponent, root, 0
      , (android.view.View) bindings[5]
      , (androidx.recyclerview.widget.RecyclerView) bindings[4]
      , (androidx.appcompat.widget.Toolbar) bindings[1]
      , (android.widget.ImageView) bindings[2]
      , (androidx.appcompat.widget.SearchView) bindings[3]
      );
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // With no includes or variables, bit 0 is the invalidateAll bit, so 0x1 marks the whole
      // binding dirty.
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
    // There is nothing to bind, so a pass only clears the flags, after which hasPendingBindings
    // returns false.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  // dirty flags: one bit per included binding and variable, the highest for invalidateAll
  private long mDirtyFlags = 0xffffffffffffffffL;
}
