/*
 * Turns an inflated block-from-call-log root into its binding. Static tables name the included
 * toolbar and the list's id, mapBindings walks the view tree into a slot array, and the private
 * constructor passes the slots to the parent and schedules the first rebind. A single long of
 * dirty flags, guarded by this object's monitor, tracks pending work. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each also act on the toolbar binding,
 * so the two stay in step. The layout declares no variables, so setVariable and onFieldChange
 * return false.
 */
package com.calldorado.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Maps cdo_activity_block_calllog: the included toolbar and the list by id.
 */
public class CdoActivityBlockCalllogBindingImpl extends CdoActivityBlockCalllogBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Three slots: 0 is the root, 1 the toolbar include and 2 the list. setIncludes(0, ...)
    // records that the view in slot 0 holds the include stored in slot 1.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0,
        new String[] {"cdo_include_toolbar"},
        new int[] {1},
        new int[] {com.calldorado.android.R.layout.cdo_include_toolbar});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.calldorado.android.R.id.recycler_view, 2);
  }

  public CdoActivityBlockCalllogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private CdoActivityBlockCalllogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field, the toolbar binding, which is why bit 0 of the dirty flags belongs to it.
    super(bindingComponent, root, 1
      , (androidx.recyclerview.widget.RecyclerView) bindings[2]
      , (com.calldorado.android.databinding.CdoIncludeToolbarBinding) bindings[1]
      );
    // Registers the toolbar as a child binding so that its bindings run as part of this one's.
    setContainedBinding(this.toolbar);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x2 is bit 1, the invalidateAll bit, because bit 0 is taken by the toolbar include.
      mDirtyFlags = 0x2L;
    }
    toolbar.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // This binding can be clean while the toolbar still has work, so both are checked. Right after
    // construction both are dirty, so the result is true until the first pass runs.
    if (toolbar.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    toolbar.setLifecycleOwner(lifecycleOwner);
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
    // The toolbar's pending bindings run inside this pass, so one executePendingBindings call on
    // the parent covers both.
    executeBindingsOn(toolbar);
  }

  // dirty flags: one bit per included binding and variable, the highest for invalidateAll
  private long mDirtyFlags = 0xffffffffffffffffL;
}
