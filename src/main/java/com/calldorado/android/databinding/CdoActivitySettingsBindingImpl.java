/*
 * Concrete binding for the settings screen: maps the inflated views into a slot array, hands them
 * to the parent constructor, then fills the headings and labels with localized text. mDirtyFlags
 * records pending work, with bit 0x1 set by toolbar changes and bit 0x2 by invalidateAll.
 * requestRebind later runs executeBindings, which copies and clears the flags under the object
 * lock. Only bit 0x2 rewrites the twelve texts, while the included toolbar is rebound on every
 * pass. Toolbar invalidation, pending checks and lifecycle owner are forwarded so the included
 * layout stays in step with this one.
 */
package com.calldorado.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import core.LocalizedStrings;

import com.calldorado.android.BR;

public class CdoActivitySettingsBindingImpl extends CdoActivitySettingsBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // 31 slots in all; slot 0, the root, includes cdo_include_toolbar, and that nested binding is
    // stored in slot 25.
    sIncludes = new ViewDataBinding.IncludedLayouts(31);
    sIncludes.setIncludes(0, 
            new String[] {"cdo_include_toolbar"},
            new int[] {25},
            new int[] {com.calldorado.android.R.layout.cdo_include_toolbar});
    // Maps view ids to slots 14–30, except 25, which holds the include; slots 0–13 have no entry
    // here and are found through their binding tags instead.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.calldorado.android.R.id.darkMode, 14);
    sViewsWithIds.put(com.calldorado.android.R.id.missed_calls, 15);
    sViewsWithIds.put(com.calldorado.android.R.id.completed_calls, 16);
    sViewsWithIds.put(com.calldorado.android.R.id.noAnswer, 17);
    sViewsWithIds.put(com.calldorado.android.R.id.unknow_caller, 18);
    sViewsWithIds.put(com.calldorado.android.R.id.realtime_caller_id, 19);
    sViewsWithIds.put(com.calldorado.android.R.id.show_caller_id, 20);
    sViewsWithIds.put(com.calldorado.android.R.id.location, 21);
    sViewsWithIds.put(com.calldorado.android.R.id.notification, 22);
    sViewsWithIds.put(com.calldorado.android.R.id.blocking, 23);
    sViewsWithIds.put(com.calldorado.android.R.id.version, 24);
    sViewsWithIds.put(com.calldorado.android.R.id.scrollview, 26);
    sViewsWithIds.put(com.calldorado.android.R.id.view_breaker4, 27);
    sViewsWithIds.put(com.calldorado.android.R.id.view_breaker1, 28);
    sViewsWithIds.put(com.calldorado.android.R.id.view_breaker2, 29);
    sViewsWithIds.put(com.calldorado.android.R.id.view_breaker3, 30);
  }
  /**
   * The LinearLayout in slot 1 is kept only so its binding tag can be cleared; no field of the
   * parent exposes it.
   */
  @NonNull
  private final android.widget.LinearLayout mboundView1;

  public CdoActivitySettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the view tree from root and returns an Object[31] indexed by the slot
    // numbers set up in the static block.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
  }
  /**
   * The arguments follow the parent's field order, not slot order, so slots are out of sequence:
   * textviewCategoryAbout comes from slot 8, textviewCategoryAppearance from 2, and viewBreaker4
   * from 27. The row slots 14–24 are wrapped with their own bind only when the slot is non-null,
   * otherwise null is passed.
   */
  private CdoActivitySettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
      , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
      , bindings[23] != null ? com.calldorado.android.databinding.CdoSettingsItemBinding.bind((android.view.View) bindings[23]) : null
      , bindings[16] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemBinding.bind((android.view.View) bindings[16]) : null
      , bindings[14] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemBinding.bind((android.view.View) bindings[14]) : null
      , bindings[21] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemNoSummaryBinding.bind((android.view.View) bindings[21]) : null
      , bindings[15] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemBinding.bind((android.view.View) bindings[15]) : null
      , bindings[17] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemBinding.bind((android.view.View) bindings[17]) : null
      , bindings[22] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemNoSummaryBinding.bind((android.view.View) bindings[22]) : null
      , bindings[19] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemBinding.bind((android.view.View) bindings[19]) : null
      , (android.widget.ScrollView) bindings[26]
      , bindings[20] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemNoSummaryBinding.bind((android.view.View) bindings[20]) : null
      , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
      , (com.calldorado.android.databinding.CdoIncludeToolbarBinding) bindings[25]
      , bindings[18] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemBinding.bind((android.view.View) bindings[18]) : null
      , bindings[24] != null ? com.calldorado.android.databinding.CdoSettingsItemBinding.bind((android.view.View) bindings[24]) : null
      , (android.view.View) bindings[28]
      , (android.view.View) bindings[29]
      , (android.view.View) bindings[30]
      , (android.view.View) bindings[27]
      );
    // Clears the binding tags that mapBindings used to find the views in slots 0–13, leaving the
    // views' tag property empty.
    this.baselayout.setTag(null);
    this.mboundView1 = (android.widget.LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    this.textviewCategoryAbout.setTag(null);
    this.textviewCategoryAppearance.setTag(null);
    this.textviewCategoryCallerIdSettings.setTag(null);
    this.textviewCategoryExtra.setTag(null);
    this.textviewCategoryOther.setTag(null);
    this.textviewLimitDataCCPA.setTag(null);
    this.textviewPrefCCPA.setTag(null);
    this.textviewPrefDelete.setTag(null);
    this.textviewPrefLicenses.setTag(null);
    this.textviewPrefPersonalization.setTag(null);
    this.textviewPrefPrivacy.setTag(null);
    this.textviewPrefReport.setTag(null);
    // Registers the toolbar as observed local field 0, so changes in it reach onFieldChange.
    setContainedBinding(this.toolbar);
    setRootTag(root);
    // Replaces the field's initial all-ones value with 0x2 and schedules the first pass that fills
    // the twelve texts.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Plain assignment, not OR, so an already pending 0x1 toolbar bit is dropped. The toolbar
        // is invalidated separately on the next line, and executeBindingsOn rebinds it on every
        // pass anyway.
        mDirtyFlags = 0x2L;
    }
    toolbar.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Checked under the lock because executeBindings clears mDirtyFlags inside the same
        // monitor.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Work pending only in the included toolbar still counts as pending for this binding.
    if (toolbar.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The included toolbar gets the same lifecycle owner; otherwise it would not observe with this
    // screen's lifecycle.
    toolbar.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field 0 is the toolbar registered by setContainedBinding; any other id returns false,
    // meaning no rebind is requested.
    switch (localFieldId) {
        case 0 :
            return onChangeToolbar((com.calldorado.android.databinding.CdoIncludeToolbarBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeToolbar(com.calldorado.android.databinding.CdoIncludeToolbarBinding Toolbar, int fieldId) {
    // Only a change to all of the toolbar's fields (BR._all) sets bit 0x1 and returns true, which
    // asks for a rebind; a change to a single field is ignored here.
    if (fieldId == BR._all) {
        synchronized(this) {
                mDirtyFlags |= 0x1L;
        }
        return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copying and clearing in one synchronized block means a flag set while the views are being
    // updated stays in mDirtyFlags for the next pass instead of being lost.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.String localizedStringsLimitDataCcpa = null;
    java.lang.String localizedStringsCategoryOther = null;
    java.lang.String localizedStringsPrefPersonalization = null;
    java.lang.String localizedStringsPrefCcpa = null;
    java.lang.String localizedStringsCategoryCallerIdSettings = null;
    java.lang.String localizedStringsCategoryAbout = null;
    java.lang.String localizedStringsPrefReport = null;
    java.lang.String localizedStringsPrefLicenses = null;
    java.lang.String localizedStringsPrefDelete = null;
    java.lang.String localizedStringsPrefPrivacy = null;
    java.lang.String localizedStringsCategoryExtra = null;
    java.lang.String localizedStringsCategoryAppearance = null;

    // Example: after invalidateAll the flags are 0x2, 0x2 & 0x2 is nonzero, and all twelve strings
    // are read. After only a toolbar change the flags are 0x1, 0x1 & 0x2 is 0, and every string
    // stays null and unused.
    if ((dirtyFlags & 0x2L) != 0) {
            // Each string is a field of the LocalizedStrings instance that getInstance returns for
            // the root view's context.
            localizedStringsLimitDataCcpa = LocalizedStrings.getInstance(getRoot().getContext()).limitDataCcpa;
            localizedStringsCategoryOther = LocalizedStrings.getInstance(getRoot().getContext()).categoryOther;
            localizedStringsPrefPersonalization = LocalizedStrings.getInstance(getRoot().getContext()).prefPersonalization;
            localizedStringsPrefCcpa = LocalizedStrings.getInstance(getRoot().getContext()).prefCcpa;
            localizedStringsCategoryCallerIdSettings = LocalizedStrings.getInstance(getRoot().getContext()).categoryCallerIdSettings;
            localizedStringsCategoryAbout = LocalizedStrings.getInstance(getRoot().getContext()).categoryAbout;
            localizedStringsPrefReport = LocalizedStrings.getInstance(getRoot().getContext()).prefReport;
            localizedStringsPrefLicenses = LocalizedStrings.getInstance(getRoot().getContext()).prefLicenses;
            localizedStringsPrefDelete = LocalizedStrings.getInstance(getRoot().getContext()).prefDelete;
            localizedStringsPrefPrivacy = LocalizedStrings.getInstance(getRoot().getContext()).prefPrivacy;
            localizedStringsCategoryExtra = LocalizedStrings.getInstance(getRoot().getContext()).categoryExtra;
            localizedStringsCategoryAppearance = LocalizedStrings.getInstance(getRoot().getContext()).categoryAppearance;
    }
    if ((dirtyFlags & 0x2L) != 0) {
        // Uses the same 0x2 test as the reads above, so a string is only written to its view on a
        // pass where it was actually read.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewCategoryAbout, localizedStringsCategoryAbout);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewCategoryAppearance, localizedStringsCategoryAppearance);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewCategoryCallerIdSettings, localizedStringsCategoryCallerIdSettings);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewCategoryExtra, localizedStringsCategoryExtra);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewCategoryOther, localizedStringsCategoryOther);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewLimitDataCCPA, localizedStringsLimitDataCcpa);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewPrefCCPA, localizedStringsPrefCcpa);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewPrefDelete, localizedStringsPrefDelete);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewPrefLicenses, localizedStringsPrefLicenses);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewPrefPersonalization, localizedStringsPrefPersonalization);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewPrefPrivacy, localizedStringsPrefPrivacy);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewPrefReport, localizedStringsPrefReport);
        // Passes the value 1 to the toolbar binding's setIncludus, only on an invalidateAll pass.
        this.toolbar.setIncludus(1);
    }
    // Runs the nested toolbar's pending bindings whatever the flags are, so a 0x1-only pass still
    // updates the toolbar.
    executeBindingsOn(toolbar);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): toolbar
      flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
