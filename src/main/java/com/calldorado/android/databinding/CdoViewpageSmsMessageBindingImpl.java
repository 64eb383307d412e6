/*
 * Connects the SMS message page layout to 32 typed view fields and binds no data to them. The
 * public constructor gathers the views with mapBindings. The private one passes them to the
 * superclass, clears the root's tag and calls invalidateAll. Because executeBindings only clears
 * mDirtyFlags, a rebind changes no view; its sole effect is that hasPendingBindings turns false
 * until invalidateAll marks the page dirty again.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calldorado.android.R;

public class CdoViewpageSmsMessageBindingImpl extends CdoViewpageSmsMessageBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 1 to 31; slot 0 is not listed because the root view is found by its
     * tag, so every slot of the 32-entry array is covered.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.snackbar_message_dummy_layout, 1);
        sViewsWithIds.put(R.id.guideline_1, 2);
        sViewsWithIds.put(R.id.cdo_sms_message_suggestion_1_cb, 3);
        sViewsWithIds.put(R.id.cdo_sms_message_suggestion_1_tv, 4);
        sViewsWithIds.put(R.id.cdo_sms_message_suggestion_1_iv, 5);
        sViewsWithIds.put(R.id.cdo_sms_message_suggestion_1_barrier, 6);
        sViewsWithIds.put(R.id.cdo_sms_message_suggestion_2_cb, 7);
        sViewsWithIds.put(R.id.cdo_sms_message_suggestion_2_tv, 8);
        sViewsWithIds.put(R.id.cdo_sms_message_suggestion_2_iv, 9);
        sViewsWithIds.put(R.id.cdo_sms_message_suggestion_2_barrier, 10);
        sViewsWithIds.put(R.id.cdo_sms_message_suggestion_3_cb, 11);
        sViewsWithIds.put(R.id.cdo_sms_message_suggestion_3_tv, 12);
        sViewsWithIds.put(R.id.cdo_sms_message_suggestion_3_iv, 13);
        sViewsWithIds.put(R.id.cdo_sms_message_suggestion_3_barrier, 14);
        sViewsWithIds.put(R.id.cdo_sms_message_personal_message_iv, 15);
        sViewsWithIds.put(R.id.cdo_sms_message_personal_message_et, 16);
        sViewsWithIds.put(R.id.cdo_sms_message_personal_iv, 17);
        sViewsWithIds.put(R.id.cdo_sms_message_personal_barrier, 18);
        sViewsWithIds.put(R.id.cdo_sms_message_recent_tv, 19);
        sViewsWithIds.put(R.id.cdo_sms_message_dummy_line_1, 20);
        sViewsWithIds.put(R.id.cdo_sms_message_dummy_line_2, 21);
        sViewsWithIds.put(R.id.cdo_sms_message_recent_1_cb, 22);
        sViewsWithIds.put(R.id.cdo_sms_message_recent_1_tv, 23);
        sViewsWithIds.put(R.id.cdo_sms_message_recent_1_delete_tv, 24);
        sViewsWithIds.put(R.id.cdo_sms_message_recent_1_barrier, 25);
        sViewsWithIds.put(R.id.cdo_sms_message_recent_2_cb, 26);
        sViewsWithIds.put(R.id.cdo_sms_message_recent_2_tv, 27);
        sViewsWithIds.put(R.id.cdo_sms_message_recent_2_delete_tv, 28);
        sViewsWithIds.put(R.id.cdo_sms_message_tick_avd, 29);
        sViewsWithIds.put(R.id.cdo_sms_message_tick_border, 30);
        sViewsWithIds.put(R.id.cdo_sms_message_success, 31);
    }

    /**
     * Starts at -1, all bits set, so hasPendingBindings reports true even before invalidateAll
     * sets it to 0x1.
     */
    private long mDirtyFlags = -1;

    public CdoViewpageSmsMessageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 32 is the array length, one more than the highest slot, 31.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }

    private CdoViewpageSmsMessageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order rather than slot order. The two dummy
        // lines at slots 20 and 21 come first, and the root ConstraintLayout at slot 0 and the
        // CoordinatorLayout at slot 1 come last. The 0 says no local fields are observed.
        super(bindingComponent, root, 0
                , (android.view.View) bindings[20]
                , (android.view.View) bindings[21]
                , (androidx.constraintlayout.widget.Barrier) bindings[18]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[17]
                , (android.widget.EditText) bindings[16]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
                , (androidx.constraintlayout.widget.Barrier) bindings[25]
                , (android.widget.RadioButton) bindings[22]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[24]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
                , (android.widget.RadioButton) bindings[26]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[28]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[27]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[31]
                , (androidx.constraintlayout.widget.Barrier) bindings[6]
                , (android.widget.RadioButton) bindings[3]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
                , (androidx.constraintlayout.widget.Barrier) bindings[10]
                , (android.widget.RadioButton) bindings[7]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
                , (androidx.constraintlayout.widget.Barrier) bindings[14]
                , (android.widget.RadioButton) bindings[11]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[29]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[30]
                , (androidx.constraintlayout.widget.Guideline) bindings[2]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[1]
        );
        // Clears the tag on the field this.root, not on the constructor parameter of the same
        // name, since that tag only served mapBindings.
        this.root.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Locked so this write and the clear in executeBindings cannot interleave.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist here; any variableId is reported as set without being stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clears every flag, which is all a pass does here; nothing is read from the flags.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
