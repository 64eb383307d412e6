package com.calldorado.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.BR;

/**
 * Maps the toolbar layout: the root Toolbar by its layout tag, the icons and header by id. The
 * variable includus is kept for the including screen; no view of this layout reads it.
 */
public class CdoIncludeToolbarBindingImpl extends CdoIncludeToolbarBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.calldorado.android.R.id.ic_back, 1);
    sViewsWithIds.put(com.calldorado.android.R.id.ic_logo, 2);
    sViewsWithIds.put(com.calldorado.android.R.id.tv_header, 3);
  }

  public CdoIncludeToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private CdoIncludeToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
      , (android.widget.ImageView) bindings[1]
      , (android.widget.ImageView) bindings[2]
      , (androidx.appcompat.widget.Toolbar) bindings[0]
      , (android.widget.TextView) bindings[3]
      );
    // The root is found by its layout tag; the tag now goes to this binding.
    this.toolbar.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x2L;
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
    boolean variableSet = true;
    if (BR.includus == variableId) {
      setIncludus((Integer) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setIncludus(@Nullable Integer includus) {
    this.mIncludus = includus;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.includus);
    super.requestRebind();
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
