/*
 * Wires the seven buttons of the more page to a MoreViewPage handler and fills five of their
 * labels from LocalizedStrings. The constructor finds the views, creates one click listener per
 * button with a fixed source id, and calls invalidateAll, so the next executeBindings pass
 * attaches the listeners and sets the text. Clicks come back through _internalCallbackOnClick,
 * which reads mOnClickClass at click time and calls the matching handler method. mDirtyFlags is
 * guarded by this object's lock and records what changed: bit 0x2 for a full refresh and bit 0x1
 * for a new handler.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.core.LocalizedStrings;

import com.calldorado.android.BR;

public class CdoViewpageMoreBindingImpl extends CdoViewpageMoreBinding implements com.calldorado.android.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id map, mapBindings finds each view through its binding tag alone.
        sViewsWithIds = null;
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    /**
     * Each listener field is created once in the constructor with a source id equal to its
     * button's slot; for example, mCallback4 serves the email button in slot 4.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public CdoViewpageMoreBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots are used: the ScrollView root in slot 0 and the seven buttons in slots 1 to
        // 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CdoViewpageMoreBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: calendar comes from slot 5, callback from 1,
        // contacts from 2, email from 4, message from 3, settings from 7, web from 6 and the
        // ScrollView from 0.
        super(bindingComponent, root, 0
            , (com.calldorado.ui.views.custom.Button) bindings[5]
            , (com.calldorado.ui.views.custom.Button) bindings[1]
            , (com.calldorado.ui.views.custom.Button) bindings[2]
            , (com.calldorado.ui.views.custom.Button) bindings[4]
            , (com.calldorado.ui.views.custom.Button) bindings[3]
            , (com.calldorado.ui.views.custom.Button) bindings[7]
            , (com.calldorado.ui.views.custom.Button) bindings[6]
            , (android.widget.ScrollView) bindings[0]
            );
        // Each view's tag is cleared once that view has been captured in a field.
        this.buttonCalendar.setTag(null);
        this.buttonCallback.setTag(null);
        this.buttonContacts.setTag(null);
        this.buttonEmail.setTag(null);
        this.buttonMessage.setTag(null);
        this.buttonSettings.setTag(null);
        this.buttonWeb.setTag(null);
        this.scrollview.setTag(null);
        // Attaches this binding to the root view.
        setRootTag(root);
        // listeners
        mCallback6 = new com.calldorado.android.generated.callback.OnClickListener(this, 6);
        // Each listener holds this binding and its source id, and that id is the value
        // _internalCallbackOnClick switches on.
        mCallback4 = new com.calldorado.android.generated.callback.OnClickListener(this, 4);
        mCallback2 = new com.calldorado.android.generated.callback.OnClickListener(this, 2);
        mCallback7 = new com.calldorado.android.generated.callback.OnClickListener(this, 7);
        mCallback5 = new com.calldorado.android.generated.callback.OnClickListener(this, 5);
        mCallback3 = new com.calldorado.android.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.calldorado.android.generated.callback.OnClickListener(this, 1);
        // Sets the full-refresh bit so that the first pass attaches all listeners and labels.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns the bit rather than OR-ing it, so any pending 0x1 bit is dropped, and
                // the 0x2 branch in executeBindings does all the work either way.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction until the first executeBindings clears the flags, and
            // again after any setter call or invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.onClickClass is recognised, and any other id returns false and changes nothing.
        if (BR.onClickClass == variableId) {
            setOnClickClass((com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOnClickClass(@Nullable com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage OnClickClass) {
        // The field is written before the dirty bit and the notification, so observers and the
        // click path already see the new handler.
        this.mOnClickClass = OnClickClass;
        synchronized(this) {
            // executeBindings never tests bit 0x1. Because the listeners read mOnClickClass when
            // clicked, a new handler takes effect without re-attaching anything.
            mDirtyFlags |= 0x1L;
        }
        // Tells property-change observers of this binding that onClickClass changed.
        notifyPropertyChanged(BR.onClickClass);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String buttonCalendarText = null;
        String buttonSettingsText = null;
        String buttonEmailText = null;
        String buttonMessageText = null;
        String buttonWebText = null;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a change that arrives during the pass
            // sets fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // button labels are only reloaded on a full invalidation
        if ((dirtyFlags & 0x2L) != 0) {
            // Each label is looked up through LocalizedStrings for the root view's context. The
            // callback and contacts buttons get no text here.
            buttonCalendarText = LocalizedStrings.getInstance(getRoot().getContext()).calendarLabel;
            buttonSettingsText = LocalizedStrings.getInstance(getRoot().getContext()).settingsLabel;
            // The email button's text comes from the sendEmailText field.
            buttonEmailText = LocalizedStrings.getInstance(getRoot().getContext()).sendEmailText;
            buttonMessageText = LocalizedStrings.getInstance(getRoot().getContext()).messageLabel;
            buttonWebText = LocalizedStrings.getInstance(getRoot().getContext()).webLabel;
        }
        // After only setOnClickClass the flags are 0x1, and 0x1 & 0x2 is 0, so this block is
        // skipped. After invalidateAll the flags are 0x2, so all seven listeners and five labels
        // are applied.
        if ((dirtyFlags & 0x2L) != 0) {
            // Listeners pair with buttons by source id: calendar 5, callback 1, contacts 2, email
            // 4, message 3, settings 7, web 6.
            this.buttonCalendar.setOnClickListener(mCallback5);
            // TextViewBindingAdapter leaves the text alone when the new value matches the current
            // one.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonCalendar, buttonCalendarText);
            this.buttonCallback.setOnClickListener(mCallback1);
            this.buttonContacts.setOnClickListener(mCallback2);
            this.buttonEmail.setOnClickListener(mCallback4);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonEmail, buttonEmailText);
            this.buttonMessage.setOnClickListener(mCallback3);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonMessage, buttonMessageText);
            this.buttonSettings.setOnClickListener(mCallback7);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonSettings, buttonSettingsText);
            this.buttonWeb.setOnClickListener(mCallback6);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonWeb, buttonWebText);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Dispatches on the source id given to each listener, and an id outside 1 to 7 does
        // nothing. The clicked view argument is not used.
        switch(sourceId) {
            case 6: {
                // onClickClass != null
                boolean onClickClassJavaLangObjectNull = false;
                // onClickClass
                com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage onClickClass = mOnClickClass;



                // The handler is read into a local at click time, so clicks that come before
                // setOnClickClass, or after it is set to null, are ignored.
                onClickClassJavaLangObjectNull = (onClickClass) != (null);
                if (onClickClassJavaLangObjectNull) {


                    // Id 6 comes from mCallback6, which executeBindings attaches to buttonWeb.
                    onClickClass.onBrowserClicked();
                }
                break;
            }
            case 4: {
                // onClickClass != null
                boolean onClickClassJavaLangObjectNull = false;
                // onClickClass
                com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage onClickClass = mOnClickClass;



                onClickClassJavaLangObjectNull = (onClickClass) != (null);
                if (onClickClassJavaLangObjectNull) {


                    onClickClass.onEmailClicked();
                }
                break;
            }
            case 2: {
                // onClickClass != null
                boolean onClickClassJavaLangObjectNull = false;
                // onClickClass
                com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage onClickClass = mOnClickClass;



                onClickClassJavaLangObjectNull = (onClickClass) != (null);
                if (onClickClassJavaLangObjectNull) {


                    onClickClass.onContactClicked();
                }
                break;
            }
            case 7: {
                // onClickClass != null
                boolean onClickClassJavaLangObjectNull = false;
                // onClickClass
                com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage onClickClass = mOnClickClass;



                onClickClassJavaLangObjectNull = (onClickClass) != (null);
                if (onClickClassJavaLangObjectNull) {


                    onClickClass.onSettingsClicked();
                }
                break;
            }
            case 5: {
                // onClickClass != null
                boolean onClickClassJavaLangObjectNull = false;
                // onClickClass
                com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage onClickClass = mOnClickClass;



                onClickClassJavaLangObjectNull = (onClickClass) != (null);
                if (onClickClassJavaLangObjectNull) {


                    onClickClass.onCalendarClicked();
                }
                break;
            }
            case 3: {
                // onClickClass != null
                boolean onClickClassJavaLangObjectNull = false;
                // onClickClass
                com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage onClickClass = mOnClickClass;



                onClickClassJavaLangObjectNull = (onClickClass) != (null);
                if (onClickClassJavaLangObjectNull) {


                    // Id 3 belongs to buttonMessage, so that button's clicks reach onSmsClicked.
                    onClickClass.onSmsClicked();
                }
                break;
            }
            case 1: {
                // onClickClass != null
                boolean onClickClassJavaLangObjectNull = false;
                // onClickClass
                com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage onClickClass = mOnClickClass;



                onClickClassJavaLangObjectNull = (onClickClass) != (null);
                if (onClickClassJavaLangObjectNull) {


                    // Id 1 belongs to buttonCallback, whose listener is attached even though its
                    // text is not set in executeBindings.
                    onClickClass.onCallBackClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
