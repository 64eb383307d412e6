/*
 * Declares the view references and the click-handler variable for the cdo_viewpage_more layout:
 * seven Buttons inside a ScrollView, plus a MoreViewPage kept in mOnClickClass. A concrete
 * subclass stores the handler through setOnClickClass and routes button clicks to it.
 * getOnClickClass returns the current value, which is null until it is set. The static inflate and
 * bind overloads mirror each other: those without a component argument supply DataBindingUtil's
 * default component and delegate to the deprecated ones.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage;
import com.calldorado.ui.views.custom.Button;

public abstract class CdoViewpageMoreBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonCalendar;

  @NonNull
  public final Button buttonCallback;

  @NonNull
  public final Button buttonContacts;

  @NonNull
  public final Button buttonEmail;

  @NonNull
  public final Button buttonMessage;

  @NonNull
  public final Button buttonSettings;

  @NonNull
  public final Button buttonWeb;

  @NonNull
  public final ScrollView scrollview;

  @Bindable
  protected MoreViewPage mOnClickClass;

  protected CdoViewpageMoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonCalendar, Button buttonCallback, Button buttonContacts, Button buttonEmail,
      Button buttonMessage, Button buttonSettings, Button buttonWeb, ScrollView scrollview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonCalendar = buttonCalendar;
    this.buttonCallback = buttonCallback;
    this.buttonContacts = buttonContacts;
    this.buttonEmail = buttonEmail;
    this.buttonMessage = buttonMessage;
    this.buttonSettings = buttonSettings;
    this.buttonWeb = buttonWeb;
    this.scrollview = scrollview;
  }

  /**
   * Null is accepted, and in the shown implementation clicks are then ignored.
   */
  public abstract void setOnClickClass(@Nullable MoreViewPage onClickClass);

  @Nullable
  public MoreViewPage getOnClickClass() {
    return mOnClickClass;
  }

  @NonNull
  public static CdoViewpageMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoViewpageMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates cdo_viewpage_more and returns the binding ViewDataBinding built for it, cast to
    // this type.
    return ViewDataBinding.<CdoViewpageMoreBinding>inflateInternal(inflater, R.layout.cdo_viewpage_more, root, attachToRoot, component);
  }

  @NonNull
  public static CdoViewpageMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoViewpageMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so no parent layout parameters are applied.
    return ViewDataBinding.<CdoViewpageMoreBinding>inflateInternal(inflater, R.layout.cdo_viewpage_more, null, false, component);
  }

  public static CdoViewpageMoreBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoViewpageMoreBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a cdo_viewpage_more layout.
    return (CdoViewpageMoreBinding)bind(component, view, R.layout.cdo_viewpage_more);
  }
}
