/*
 * Connects the reminder page layout to typed view fields and fills its button labels and title
 * hint from LocalizedStrings. The public constructor gathers 20 views with mapBindings, and the
 * private one hands them to the superclass in its parameter order. invalidateAll then requests the
 * first rebind. executeBindings reads and clears mDirtyFlags under the lock and, when bit 0x1 is
 * set, applies the four strings. No variables or observable fields take part, so only
 * invalidateAll causes new text to be written.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.LocalizedStrings;

import com.calldorado.android.R;

public class CdoViewpageReminderBindingImpl extends CdoViewpageReminderBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 5 to 19 of the bindings array; slots 0 to 4 hold the root and the
     * four views whose tags are cleared in the constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline_1, 5);
        sViewsWithIds.put(R.id.recycler_view, 6);
        sViewsWithIds.put(R.id.edit_title, 7);
        sViewsWithIds.put(R.id.clear_title, 8);
        sViewsWithIds.put(R.id.color_picker_1, 9);
        sViewsWithIds.put(R.id.color_picker_2, 10);
        sViewsWithIds.put(R.id.color_picker_3, 11);
        sViewsWithIds.put(R.id.color_picker_4, 12);
        sViewsWithIds.put(R.id.color_picker_5, 13);
        sViewsWithIds.put(R.id.color_picker_6, 14);
        sViewsWithIds.put(R.id.color_picker_7, 15);
        sViewsWithIds.put(R.id.action_btns_barrier, 16);
        sViewsWithIds.put(R.id.time_picker, 17);
        sViewsWithIds.put(R.id.reminders_list_group, 18);
        sViewsWithIds.put(R.id.new_reminder_group, 19);
    }

    /**
     * Starts at -1, all bits set, so hasPendingBindings is true before the first pass; the only
     * bit executeBindings reads is 0x1.
     */
    private long mDirtyFlags = -1;

    public CdoViewpageReminderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the bindings array length, one more than the highest slot, 19; a view mapped to
        // slot 20 would need this number raised.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private CdoViewpageReminderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which matches onFieldChange returning
        // false. The casts must follow the superclass parameter order, not slot order, so for
        // example bindings[16], the barrier, comes first.
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.Barrier) bindings[16]
                , (com.calldorado.ui.views.custom.Button) bindings[3]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
                , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[9]
                , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[10]
                , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[11]
                , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[12]
                , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[13]
                , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[14]
                , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[15]
                , (com.calldorado.ui.views.custom.Button) bindings[1]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
                , (android.widget.EditText) bindings[2]
                , (androidx.constraintlayout.widget.Guideline) bindings[5]
                , (androidx.constraintlayout.widget.Group) bindings[19]
                , (com.calldorado.ui.views.custom.MaxHeightRecyclerView) bindings[6]
                , (androidx.constraintlayout.widget.Group) bindings[18]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (com.calldorado.ui.views.custom.Button) bindings[4]
                , (com.calldorado.ui.views.custom.DateTimePicker) bindings[17]
        );
        // These tags served mapBindings to find the views, so they are cleared once the fields are
        // set.
        this.cancelBtn.setTag(null);
        this.createNew.setTag(null);
        this.etTitle.setTag(null);
        this.rootLayout.setTag(null);
        this.saveBtn.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing in one locked step keeps a flag set during this pass for the next
        // pass instead of losing it.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String createNewText = null;
        java.lang.String saveText = null;
        java.lang.String cancelText = null;
        java.lang.String titleHint = null;

        if ((dirtyFlags & 0x1L) != 0) {
            createNewText = LocalizedStrings.getInstance(getRoot().getContext()).createNewLabel;
            saveText = LocalizedStrings.getInstance(getRoot().getContext()).saveLabel;
            cancelText = LocalizedStrings.getInstance(getRoot().getContext()).cancelLabel;
            titleHint = LocalizedStrings.getInstance(getRoot().getContext()).titleHint;
        }
        // Example: after one pass mDirtyFlags is 0, so another executeBindings without
        // invalidateAll skips this block and leaves the texts as they were.
        if ((dirtyFlags & 0x1L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cancelBtn, cancelText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.createNew, createNewText);
            this.etTitle.setHint(titleHint);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.saveBtn, saveText);
        }
    }
}
