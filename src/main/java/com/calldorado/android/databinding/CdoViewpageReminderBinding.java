/*
 * Holds final references to twenty views of the cdo_viewpage_reminder layout. These include a
 * MaxHeightRecyclerView, an EditText, seven RoundedCheckBox views, a DateTimePicker, three
 * Buttons, two AppCompatImageViews, and the ConstraintLayout helpers Barrier, Guideline and two
 * Groups. No bindable variable is declared: a subclass finds the views and passes them to the
 * constructor, and after that the references never change. Inflation and binding go through static
 * overloads that supply DataBindingUtil's default component when none is given.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;
import com.calldorado.ui.views.checkbox.RoundedCheckBox;
import com.calldorado.ui.views.custom.Button;
import com.calldorado.ui.views.custom.DateTimePicker;
import com.calldorado.ui.views.custom.MaxHeightRecyclerView;

public abstract class CdoViewpageReminderBinding extends ViewDataBinding {
  /**
   * A Barrier takes its position from an edge of the views it references, so it moves when those
   * views change size or visibility.
   */
  @NonNull
  public final Barrier actionBtnsBarrier;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final AppCompatImageView clearTitle;

  @NonNull
  public final RoundedCheckBox colorPicker1;

  @NonNull
  public final RoundedCheckBox colorPicker2;

  @NonNull
  public final RoundedCheckBox colorPicker3;

  @NonNull
  public final RoundedCheckBox colorPicker4;

  @NonNull
  public final RoundedCheckBox colorPicker5;

  @NonNull
  public final RoundedCheckBox colorPicker6;

  @NonNull
  public final RoundedCheckBox colorPicker7;

  @NonNull
  public final Button createNew;

  @NonNull
  public final AppCompatImageView editTitle;

  @NonNull
  public final EditText etTitle;

  /**
   * A Guideline never draws anything and serves only as a reference line that other views are
   * constrained to.
   */
  @NonNull
  public final Guideline guideline1;

  /**
   * Setting visibility or elevation on a ConstraintLayout Group applies the value to every view
   * the Group references, so changing this field toggles those views together.
   */
  @NonNull
  public final Group newReminderGroup;

  @NonNull
  public final MaxHeightRecyclerView recyclerView;

  /**
   * Works the same way as newReminderGroup, but for its own set of referenced views.
   */
  @NonNull
  public final Group remindersListGroup;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final Button saveBtn;

  @NonNull
  public final DateTimePicker timePicker;

  /**
   * Parameters come in alphabetical order of field name, and each is stored unchanged. Callers
   * must keep that order, because several neighbours share a type, such as the seven
   * RoundedCheckBox and three Button parameters, and a swap would still compile.
   */
  protected CdoViewpageReminderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier actionBtnsBarrier, Button cancelBtn, AppCompatImageView clearTitle,
      RoundedCheckBox colorPicker1, RoundedCheckBox colorPicker2, RoundedCheckBox colorPicker3,
      RoundedCheckBox colorPicker4, RoundedCheckBox colorPicker5, RoundedCheckBox colorPicker6,
      RoundedCheckBox colorPicker7, Button createNew, AppCompatImageView editTitle, EditText etTitle,
      Guideline guideline1, Group newReminderGroup, MaxHeightRecyclerView recyclerView,
      Group remindersListGroup, ConstraintLayout rootLayout, Button saveBtn,
      DateTimePicker timePicker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBtnsBarrier = actionBtnsBarrier;
    this.cancelBtn = cancelBtn;
    this.clearTitle = clearTitle;
    this.colorPicker1 = colorPicker1;
    this.colorPicker2 = colorPicker2;
    this.colorPicker3 = colorPicker3;
    this.colorPicker4 = colorPicker4;
    this.colorPicker5 = colorPicker5;
    this.colorPicker6 = colorPicker6;
    this.colorPicker7 = colorPicker7;
    this.createNew = createNew;
    this.editTitle = editTitle;
    this.etTitle = etTitle;
    this.guideline1 = guideline1;
    this.newReminderGroup = newReminderGroup;
    this.recyclerView = recyclerView;
    this.remindersListGroup = remindersListGroup;
    this.rootLayout = rootLayout;
    this.saveBtn = saveBtn;
    this.timePicker = timePicker;
  }

  @NonNull
  public static CdoViewpageReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout parameters, and the inflated layout is added to it only when
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoViewpageReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes the layout id to ViewDataBinding, which inflates the layout and builds the binding,
    // and the result is cast to this type.
    return ViewDataBinding.<CdoViewpageReminderBinding>inflateInternal(inflater, R.layout.cdo_viewpage_reminder, root, attachToRoot, component);
  }

  @NonNull
  public static CdoViewpageReminderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoViewpageReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so no parent layout parameters are applied and the returned root
    // is not attached.
    return ViewDataBinding.<CdoViewpageReminderBinding>inflateInternal(inflater, R.layout.cdo_viewpage_reminder, null, false, component);
  }

  public static CdoViewpageReminderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoViewpageReminderBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a cdo_viewpage_reminder layout, because the binding found for
    // it is cast to this type.
    return (CdoViewpageReminderBinding)bind(component, view, R.layout.cdo_viewpage_reminder);
  }
}
