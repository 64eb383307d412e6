/*
 * Builds the concrete binding for the cdo_aftercall layout. The public constructor has mapBindings
 * walk the root view into a 31-slot array, using sViewsWithIds to put views found by id into slots
 * 3 to 30. The private constructor casts each slot to its view type and passes it to
 * CdoAftercallBinding. Slot 0 is the root layout, slot 1 the caller card frame, and slot 2, if
 * present, gets its own CdoIncludeCallerCardBinding. No variables or observed fields are handled,
 * so the remaining methods only track a single dirty flag that invalidateAll sets and
 * executeBindings clears.
 */
package com.calldorado.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;

public class CdoAftercallBindingImpl extends CdoAftercallBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Keys are view ids and values are slots in the binding array; for example, R.id.toolbar maps
    // to 9, so bindings[9] is cast to Toolbar and stored in the toolbar field.
    sViewsWithIds.put(R.id.base_coordinator_layout, 3);
    sViewsWithIds.put(R.id.app_bar, 4);
    sViewsWithIds.put(R.id.expanded_infocard_layout, 5);
    sViewsWithIds.put(R.id.ll_save, 6);
    sViewsWithIds.put(R.id.nested_recycler_view, 7);
    sViewsWithIds.put(R.id.toolbar_holder, 8);
    sViewsWithIds.put(R.id.toolbar, 9);
    sViewsWithIds.put(R.id.collapsed_container, 10);
    sViewsWithIds.put(R.id.toolbar_white_layout, 11);
    sViewsWithIds.put(R.id.collapsed_text_layout, 12);
    sViewsWithIds.put(R.id.contact_spam_mini, 13);
    sViewsWithIds.put(R.id.contact_name_mini, 14);
    sViewsWithIds.put(R.id.phone_icon_mini, 15);
    sViewsWithIds.put(R.id.ll_underline_bg, 16);
    sViewsWithIds.put(R.id.app_icon_mini, 17);
    sViewsWithIds.put(R.id.shadow_below, 18);
    sViewsWithIds.put(R.id.app_icon_layout, 19);
    sViewsWithIds.put(R.id.backarrow_image, 20);
    sViewsWithIds.put(R.id.app_image, 21);
    sViewsWithIds.put(R.id.app_logo, 22);
    sViewsWithIds.put(R.id.rl_contactview_container, 23);
    sViewsWithIds.put(R.id.tutorial_layout, 24);
    sViewsWithIds.put(R.id.tutorial_focus_layout, 25);
    sViewsWithIds.put(R.id.ad_container_ll, 26);
    sViewsWithIds.put(R.id.shadow_abovead, 27);
    sViewsWithIds.put(R.id.ad_container, 28);
    sViewsWithIds.put(R.id.aftercall_interstitial_loader_fl, 29);
    sViewsWithIds.put(R.id.progressBar2, 30);
  }
  // views
  @Nullable
  private final CdoIncludeCallerCardBinding mboundView1;
  /**
   * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x1, the only
   * bit this class sets.
   */
  private long mDirtyFlags = -1L;

  public CdoAftercallBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 31 is the slot count: one more than the highest index, 30, that the table or the casts below
    // use.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
  }
  private CdoAftercallBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.RelativeLayout) bindings[28]
        , (android.widget.LinearLayout) bindings[26]
        , (android.widget.LinearLayout) bindings[29]
        , (android.widget.RelativeLayout) bindings[0]
        , (com.google.android.material.appbar.AppBarLayout) bindings[4]
        , (android.widget.LinearLayout) bindings[19]
        , (android.widget.RelativeLayout) bindings[17]
        , (android.widget.RelativeLayout) bindings[21]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[22]
        , (android.widget.RelativeLayout) bindings[20]
        , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[3]
        , (android.widget.FrameLayout) bindings[1]
        , (android.widget.RelativeLayout) bindings[10]
        , (android.widget.LinearLayout) bindings[12]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
        , (android.widget.RelativeLayout) bindings[13]
        , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[5]
        , (android.widget.FrameLayout) bindings[6]
        , (android.view.View) bindings[16]
        , (com.calldorado.ui.views.CdoRecyclerView) bindings[7]
        , (android.widget.RelativeLayout) bindings[15]
        , (android.widget.ProgressBar) bindings[30]
        , (android.widget.RelativeLayout) bindings[23]
        , (android.view.View) bindings[27]
        , (android.view.View) bindings[18]
        , (androidx.appcompat.widget.Toolbar) bindings[9]
        , (android.widget.LinearLayout) bindings[8]
        , (android.widget.LinearLayout) bindings[11]
        , (android.widget.FrameLayout) bindings[25]
        , (android.widget.FrameLayout) bindings[24]
        );
    // mapBindings has already located these two views, so their tags are cleared and left free for
    // other code.
    this.aftercallRootRelativeLayout.setTag(null);
    this.cdoAftercallCallercardFl.setTag(null);
    // Slot 2 may be null when mapBindings found no view for it, and mboundView1 then stays null.
    CdoIncludeCallerCardBinding bindinginclude_caller_card = (bindings[2] != null) ? CdoIncludeCallerCardBinding.bind((android.view.View) bindings[2]) : null;
    this.mboundView1 = bindinginclude_caller_card;
    // Records this binding on the root view so a later lookup of the binding from that view
    // returns this instance.
    this.setRootTag(root);
    // Leaves the dirty flag non-zero, so hasPendingBindings reports true until executeBindings
    // runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // The lock guards mDirtyFlags, which invalidateAll, hasPendingBindings and executeBindings all
    // read or write.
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
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
