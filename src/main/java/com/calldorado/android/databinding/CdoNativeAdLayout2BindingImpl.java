/*
 * Builds the native ad template binding from a view tree: a static table gives each view id its
 * slot in the array that mapBindings fills, with slot 0 being the NativeAdView root, and the
 * private constructor casts the slots into the base class's fields. With no variables or observed
 * fields, executeBindings only clears the dirty flags that invalidateAll sets.
 */
package com.calldorado.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Maps the native ad template: the NativeAdView root by its layout tag, its views by id.
 */
public class CdoNativeAdLayout2BindingImpl extends CdoNativeAdLayout2Binding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 7 follow this table; for example native_template_1_cta_btn goes to slot 7, which
    // the constructor casts to Button for nativeTemplate1CtaBtn.
    sViewsWithIds.put(com.calldorado.android.R.id.native_template_top_space_view, 1);
    sViewsWithIds.put(com.calldorado.android.R.id.native_template_dfp_attribution_tv, 2);
    sViewsWithIds.put(com.calldorado.android.R.id.native_template_1_title_tv, 3);
    sViewsWithIds.put(com.calldorado.android.R.id.native_template_1_sponsored_tv, 4);
    sViewsWithIds.put(com.calldorado.android.R.id.native_template_1_media, 5);
    sViewsWithIds.put(com.calldorado.android.R.id.native_template_1_body_tv, 6);
    sViewsWithIds.put(com.calldorado.android.R.id.native_template_1_cta_btn, 7);
  }

  public CdoNativeAdLayout2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 is the array size: the root plus the seven ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private CdoNativeAdLayout2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast throws ClassCastException if the layout holds another view type at that slot.
    super(bindingComponent, root, 0
      , (android.widget.TextView) bindings[6]
      , (android.widget.Button) bindings[7]
      , (com.google.android.gms.ads.nativead.MediaView) bindings[5]
      , (android.widget.TextView) bindings[4]
      , (android.widget.TextView) bindings[3]
      , (android.widget.TextView) bindings[2]
      , (com.google.android.gms.ads.nativead.NativeAdView) bindings[0]
      , (android.view.View) bindings[1]
      );
    // The root is found by its layout tag; the tag now goes to this binding.
    this.nativeTemplateRoot.setTag(null);
    // Stores this binding on the root under a keyed tag so it can be found again from the view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0 is the invalidate-all bit, since the layout has no variables.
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
