/*
 * Abstract view binding whose constructor keeps each view of the SMS-message page in a public
 * final field, so callers reach views by field instead of by findViewById. A subclass finds the
 * views in the inflated layout and passes them in. The static inflate methods inflate
 * R.layout.cdo_viewpage_sms_message through ViewDataBinding.inflateInternal. bind wraps a view
 * already inflated from that layout. The overloads without a component pass DataBindingUtil's
 * default component.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;

/**
 * Binding for cdo_viewpage_sms_message: three suggested replies, a personal message, two recent
 * messages and the sent tick. The root ConstraintLayout is also the public field root.
 */
public abstract class CdoViewpageSmsMessageBinding extends ViewDataBinding {
  /**
   * Typed as plain View, so callers get only the View API for both dummy lines.
   */
  @NonNull
  public final View cdoSmsMessageDummyLine1;

  @NonNull
  public final View cdoSmsMessageDummyLine2;

  /**
   * ConstraintLayout Barrier helpers only position the views that refer to them and hold no
   * content of their own.
   */
  @NonNull
  public final Barrier cdoSmsMessagePersonalBarrier;

  @NonNull
  public final AppCompatImageView cdoSmsMessagePersonalIv;

  /**
   * The only editable view among the fields; its text is read from and written to this EditText
   * directly.
   */
  @NonNull
  public final EditText cdoSmsMessagePersonalMessageEt;

  @NonNull
  public final AppCompatImageView cdoSmsMessagePersonalMessageIv;

  @NonNull
  public final Barrier cdoSmsMessageRecent1Barrier;

  /**
   * Each recent row is a RadioButton, a delete image and a text view; only the first recent row
   * has a barrier field.
   */
  @NonNull
  public final RadioButton cdoSmsMessageRecent1Cb;

  /**
   * Despite the Tv suffix this field is an AppCompatImageView, so TextView methods are not
   * available on it; the same holds for cdoSmsMessageRecent2DeleteTv.
   */
  @NonNull
  public final AppCompatImageView cdoSmsMessageRecent1DeleteTv;

  @NonNull
  public final AppCompatTextView cdoSmsMessageRecent1Tv;

  @NonNull
  public final RadioButton cdoSmsMessageRecent2Cb;

  @NonNull
  public final AppCompatImageView cdoSmsMessageRecent2DeleteTv;

  @NonNull
  public final AppCompatTextView cdoSmsMessageRecent2Tv;

  @NonNull
  public final AppCompatTextView cdoSmsMessageRecentTv;

  @NonNull
  public final AppCompatTextView cdoSmsMessageSuccess;

  @NonNull
  public final Barrier cdoSmsMessageSuggestion1Barrier;

  /**
   * Suggestion rows 1 to 3 each consist of a barrier, a RadioButton, an image and a text view,
   * matched by the digit in the field name. The radio buttons are separate fields, each with its
   * own checked state.
   */
  @NonNull
  public final RadioButton cdoSmsMessageSuggestion1Cb;

  @NonNull
  public final AppCompatImageView cdoSmsMessageSuggestion1Iv;

  @NonNull
  public final AppCompatTextView cdoSmsMessageSuggestion1Tv;

  @NonNull
  public final Barrier cdoSmsMessageSuggestion2Barrier;

  @NonNull
  public final RadioButton cdoSmsMessageSuggestion2Cb;

  @NonNull
  public final AppCompatImageView cdoSmsMessageSuggestion2Iv;

  @NonNull
  public final AppCompatTextView cdoSmsMessageSuggestion2Tv;

  @NonNull
  public final Barrier cdoSmsMessageSuggestion3Barrier;

  @NonNull
  public final RadioButton cdoSmsMessageSuggestion3Cb;

  @NonNull
  public final AppCompatImageView cdoSmsMessageSuggestion3Iv;

  @NonNull
  public final AppCompatTextView cdoSmsMessageSuggestion3Tv;

  @NonNull
  public final AppCompatImageView cdoSmsMessageTickAvd;

  @NonNull
  public final AppCompatImageView cdoSmsMessageTickBorder;

  /**
   * Guideline is a ConstraintLayout positioning helper and is not drawn.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final ConstraintLayout root;

  /**
   * Its type is CoordinatorLayout, the parent Material's Snackbar picks when it searches up the
   * view tree from a given view.
   */
  @NonNull
  public final CoordinatorLayout snackbarMessageDummyLayout;

  /**
   * Protected, so only a subclass calls it, with views already found in the inflated layout.
   * _localFieldCount is the number of observable fields that subclass tracks. Each view parameter
   * matches the field of the same name.
   */
  protected CdoViewpageSmsMessageBinding(Object _bindingComponent, View _root, int _localFieldCount, View cdoSmsMessageDummyLine1, View cdoSmsMessageDummyLine2, Barrier cdoSmsMessagePersonalBarrier, AppCompatImageView cdoSmsMessagePersonalIv, EditText cdoSmsMessagePersonalMessageEt, AppCompatImageView cdoSmsMessagePersonalMessageIv, Barrier cdoSmsMessageRecent1Barrier, RadioButton cdoSmsMessageRecent1Cb, AppCompatImageView cdoSmsMessageRecent1DeleteTv, AppCompatTextView cdoSmsMessageRecent1Tv, RadioButton cdoSmsMessageRecent2Cb, AppCompatImageView cdoSmsMessageRecent2DeleteTv, AppCompatTextView cdoSmsMessageRecent2Tv, AppCompatTextView cdoSmsMessageRecentTv, AppCompatTextView cdoSmsMessageSuccess, Barrier cdoSmsMessageSuggestion1Barrier, RadioButton cdoSmsMessageSuggestion1Cb, AppCompatImageView cdoSmsMessageSuggestion1Iv, AppCompatTextView cdoSmsMessageSuggestion1Tv, Barrier cdoSmsMessageSuggestion2Barrier, RadioButton cdoSmsMessageSuggestion2Cb, AppCompatImageView cdoSmsMessageSuggestion2Iv, AppCompatTextView cdoSmsMessageSuggestion2Tv, Barrier cdoSmsMessageSuggestion3Barrier, RadioButton cdoSmsMessageSuggestion3Cb, AppCompatImageView cdoSmsMessageSuggestion3Iv, AppCompatTextView cdoSmsMessageSuggestion3Tv, AppCompatImageView cdoSmsMessageTickAvd, AppCompatImageView cdoSmsMessageTickBorder, Guideline guideline1, ConstraintLayout root, CoordinatorLayout snackbarMessageDummyLayout) {
    // The superclass keeps the root view and the component before any view field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.cdoSmsMessageDummyLine1 = cdoSmsMessageDummyLine1;
    this.cdoSmsMessageDummyLine2 = cdoSmsMessageDummyLine2;
    this.cdoSmsMessagePersonalBarrier = cdoSmsMessagePersonalBarrier;
    this.cdoSmsMessagePersonalIv = cdoSmsMessagePersonalIv;
    this.cdoSmsMessagePersonalMessageEt = cdoSmsMessagePersonalMessageEt;
    this.cdoSmsMessagePersonalMessageIv = cdoSmsMessagePersonalMessageIv;
    this.cdoSmsMessageRecent1Barrier = cdoSmsMessageRecent1Barrier;
    this.cdoSmsMessageRecent1Cb = cdoSmsMessageRecent1Cb;
    this.cdoSmsMessageRecent1DeleteTv = cdoSmsMessageRecent1DeleteTv;
    this.cdoSmsMessageRecent1Tv = cdoSmsMessageRecent1Tv;
    this.cdoSmsMessageRecent2Cb = cdoSmsMessageRecent2Cb;
    this.cdoSmsMessageRecent2DeleteTv = cdoSmsMessageRecent2DeleteTv;
    this.cdoSmsMessageRecent2Tv = cdoSmsMessageRecent2Tv;
    this.cdoSmsMessageRecentTv = cdoSmsMessageRecentTv;
    this.cdoSmsMessageSuccess = cdoSmsMessageSuccess;
    this.cdoSmsMessageSuggestion1Barrier = cdoSmsMessageSuggestion1Barrier;
    this.cdoSmsMessageSuggestion1Cb = cdoSmsMessageSuggestion1Cb;
    this.cdoSmsMessageSuggestion1Iv = cdoSmsMessageSuggestion1Iv;
    this.cdoSmsMessageSuggestion1Tv = cdoSmsMessageSuggestion1Tv;
    this.cdoSmsMessageSuggestion2Barrier = cdoSmsMessageSuggestion2Barrier;
    this.cdoSmsMessageSuggestion2Cb = cdoSmsMessageSuggestion2Cb;
    this.cdoSmsMessageSuggestion2Iv = cdoSmsMessageSuggestion2Iv;
    this.cdoSmsMessageSuggestion2Tv = cdoSmsMessageSuggestion2Tv;
    this.cdoSmsMessageSuggestion3Barrier = cdoSmsMessageSuggestion3Barrier;
    this.cdoSmsMessageSuggestion3Cb = cdoSmsMessageSuggestion3Cb;
    this.cdoSmsMessageSuggestion3Iv = cdoSmsMessageSuggestion3Iv;
    this.cdoSmsMessageSuggestion3Tv = cdoSmsMessageSuggestion3Tv;
    this.cdoSmsMessageTickAvd = cdoSmsMessageTickAvd;
    this.cdoSmsMessageTickBorder = cdoSmsMessageTickBorder;
    this.guideline1 = guideline1;
    this.root = root;
    this.snackbarMessageDummyLayout = snackbarMessageDummyLayout;
  }

  @NonNull
  public static CdoViewpageSmsMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // getDefaultComponent returns whatever component was set through DataBindingUtil, or null when
    // none was.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoViewpageSmsMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the returned binding's root
    // is not added to it.
    return ViewDataBinding.<CdoViewpageSmsMessageBinding>inflateInternal(inflater, R.layout.cdo_viewpage_sms_message, root, attachToRoot, component);
  }

  @NonNull
  public static CdoViewpageSmsMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoViewpageSmsMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent, the inflated root gets no parent layout params and stays detached until
    // the caller adds it to a view group.
    return ViewDataBinding.<CdoViewpageSmsMessageBinding>inflateInternal(inflater, R.layout.cdo_viewpage_sms_message, null, false, component);
  }

  public static CdoViewpageSmsMessageBinding bind(@NonNull View view) {
    // Same default-component lookup as the inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoViewpageSmsMessageBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of this layout, inflated with data binding.
    return (CdoViewpageSmsMessageBinding)bind(component, view, R.layout.cdo_viewpage_sms_message);
  }
}
