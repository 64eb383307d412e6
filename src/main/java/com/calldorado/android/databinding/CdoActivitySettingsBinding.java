/*
 * Gives the settings screen typed access to its views and nested row bindings, so callers use
 * fields instead of looking views up by id. Every static inflate and bind method passes the layout
 * R.layout.cdo_activity_settings to ViewDataBinding, which creates the concrete binding for that
 * layout. The constructor only stores the references it is given. The heading and label text, and
 * the toolbar wiring, are handled in the CdoActivitySettingsBindingImpl subclass.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;

public abstract class CdoActivitySettingsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout baselayout;

  /**
   * This is a nested item binding, not a bare view, so the row's own child views are reached
   * through its fields.
   */
  @NonNull
  public final CdoSettingsItemBinding blocking;

  /**
   * Switch rows with a summary line share the CdoSettingsSwtichItemBinding type, so code that
   * configures one of them can take any of the others.
   */
  @NonNull
  public final CdoSettingsSwtichItemBinding completedCalls;

  @NonNull
  public final CdoSettingsSwtichItemBinding darkMode;

  /**
   * location, notification and showCallerId use the no-summary switch row type, so they expose a
   * different set of child views than the other switch rows.
   */
  @NonNull
  public final CdoSettingsSwtichItemNoSummaryBinding location;

  @NonNull
  public final CdoSettingsSwtichItemBinding missedCalls;

  @NonNull
  public final CdoSettingsSwtichItemBinding noAnswer;

  @NonNull
  public final CdoSettingsSwtichItemNoSummaryBinding notification;

  @NonNull
  public final CdoSettingsSwtichItemBinding realtimeCallerId;

  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final CdoSettingsSwtichItemNoSummaryBinding showCallerId;

  /**
   * Section heading text views; CdoActivitySettingsBindingImpl.executeBindings sets their text
   * from LocalizedStrings when an invalidateAll pass is pending.
   */
  @NonNull
  public final AppCompatTextView textviewCategoryAbout;

  @NonNull
  public final AppCompatTextView textviewCategoryAppearance;

  @NonNull
  public final AppCompatTextView textviewCategoryCallerIdSettings;

  @NonNull
  public final AppCompatTextView textviewCategoryExtra;

  @NonNull
  public final AppCompatTextView textviewCategoryOther;

  /**
   * Preference label text views, filled from LocalizedStrings in the same pass as the headings.
   */
  @NonNull
  public final AppCompatTextView textviewLimitDataCCPA;

  @NonNull
  public final AppCompatTextView textviewPrefCCPA;

  @NonNull
  public final AppCompatTextView textviewPrefDelete;

  @NonNull
  public final AppCompatTextView textviewPrefLicenses;

  @NonNull
  public final AppCompatTextView textviewPrefPersonalization;

  @NonNull
  public final AppCompatTextView textviewPrefPrivacy;

  @NonNull
  public final AppCompatTextView textviewPrefReport;

  /**
   * Included toolbar binding; the subclass forwards invalidation, pending-binding checks and the
   * lifecycle owner to it.
   */
  @NonNull
  public final CdoIncludeToolbarBinding toolbar;

  @NonNull
  public final CdoSettingsSwtichItemBinding unknowCaller;

  @NonNull
  public final CdoSettingsItemBinding version;

  /**
   * Plain View references with no binding expressions; they are only exposed as fields.
   */
  @NonNull
  public final View viewBreaker1;

  @NonNull
  public final View viewBreaker2;

  @NonNull
  public final View viewBreaker3;

  @NonNull
  public final View viewBreaker4;

  /**
   * Only stores the references; _localFieldCount tells ViewDataBinding how many observed local
   * fields to track, and CdoActivitySettingsBindingImpl passes 1, for the toolbar.
   */
  protected CdoActivitySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout baselayout, CdoSettingsItemBinding blocking,
      CdoSettingsSwtichItemBinding completedCalls, CdoSettingsSwtichItemBinding darkMode,
      CdoSettingsSwtichItemNoSummaryBinding location, CdoSettingsSwtichItemBinding missedCalls,
      CdoSettingsSwtichItemBinding noAnswer, CdoSettingsSwtichItemNoSummaryBinding notification,
      CdoSettingsSwtichItemBinding realtimeCallerId, ScrollView scrollview,
      CdoSettingsSwtichItemNoSummaryBinding showCallerId,
      AppCompatTextView textviewCategoryAbout, AppCompatTextView textviewCategoryAppearance,
      AppCompatTextView textviewCategoryCallerIdSettings,
      AppCompatTextView textviewCategoryExtra, AppCompatTextView textviewCategoryOther,
      AppCompatTextView textviewLimitDataCCPA, AppCompatTextView textviewPrefCCPA,
      AppCompatTextView textviewPrefDelete, AppCompatTextView textviewPrefLicenses,
      AppCompatTextView textviewPrefPersonalization, AppCompatTextView textviewPrefPrivacy,
      AppCompatTextView textviewPrefReport, CdoIncludeToolbarBinding toolbar,
      CdoSettingsSwtichItemBinding unknowCaller, CdoSettingsItemBinding version,
      View viewBreaker1, View viewBreaker2, View viewBreaker3, View viewBreaker4) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baselayout = baselayout;
    this.blocking = blocking;
    this.completedCalls = completedCalls;
    this.darkMode = darkMode;
    this.location = location;
    this.missedCalls = missedCalls;
    this.noAnswer = noAnswer;
    this.notification = notification;
    this.realtimeCallerId = realtimeCallerId;
    this.scrollview = scrollview;
    this.showCallerId = showCallerId;
    this.textviewCategoryAbout = textviewCategoryAbout;
    this.textviewCategoryAppearance = textviewCategoryAppearance;
    this.textviewCategoryCallerIdSettings = textviewCategoryCallerIdSettings;
    this.textviewCategoryExtra = textviewCategoryExtra;
    this.textviewCategoryOther = textviewCategoryOther;
    this.textviewLimitDataCCPA = textviewLimitDataCCPA;
    this.textviewPrefCCPA = textviewPrefCCPA;
    this.textviewPrefDelete = textviewPrefDelete;
    this.textviewPrefLicenses = textviewPrefLicenses;
    this.textviewPrefPersonalization = textviewPrefPersonalization;
    this.textviewPrefPrivacy = textviewPrefPrivacy;
    this.textviewPrefReport = textviewPrefReport;
    this.toolbar = toolbar;
    this.unknowCaller = unknowCaller;
    this.version = version;
    this.viewBreaker1 = viewBreaker1;
    this.viewBreaker2 = viewBreaker2;
    this.viewBreaker3 = viewBreaker3;
    this.viewBreaker4 = viewBreaker4;
  }

  /**
   * Inflates with the default binding component; when attachToRoot is true the inflated view is
   * added to root, otherwise root only supplies layout parameters.
   */
  @NonNull
  public static CdoActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the three-argument form, but the caller supplies the binding component instead of the
   * default one.
   */
  @Deprecated
  @NonNull
  public static CdoActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CdoActivitySettingsBinding>inflateInternal(inflater, R.layout.cdo_activity_settings, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent view, so layout parameters that depend on a parent are not applied;
   * the caller must add the root view itself.
   */
  @NonNull
  public static CdoActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CdoActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and attachToRoot false, which matches the parentless overload above.
    return ViewDataBinding.<CdoActivitySettingsBinding>inflateInternal(inflater, R.layout.cdo_activity_settings, null, false, component);
  }

  /**
   * Binds to a view that is already inflated from cdo_activity_settings, using the default
   * component.
   */
  public static CdoActivitySettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoActivitySettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind matches the view against the layout id and returns the binding typed as
    // ViewDataBinding, so the result is cast back to this class.
    return (CdoActivitySettingsBinding)bind(component, view, R.layout.cdo_activity_settings);
  }
}
