/*
 * Gives typed access to the native ad template's eight views, with the NativeAdView root also kept
 * as a field, plus the static methods that produce such a binding. Entry points without a
 * component pass DataBindingUtil's default component to deprecated overloads, which hand the
 * layout id to the base class, and the concrete subclass assigns each final field once.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Binding for cdo_native_ad_layout_2, the native ad template: title, sponsor, body, call to
 * action and media inside the ad network's NativeAdView.
 */
public abstract class CdoNativeAdLayout2Binding extends ViewDataBinding {
  @NonNull
  public final TextView nativeTemplate1BodyTv;

  @NonNull
  public final Button nativeTemplate1CtaBtn;

  @NonNull
  public final MediaView nativeTemplate1Media;

  @NonNull
  public final TextView nativeTemplate1SponsoredTv;

  @NonNull
  public final TextView nativeTemplate1TitleTv;

  @NonNull
  public final TextView nativeTemplateDfpAttributionTv;

  /**
   * Holds the same object as getRoot(), typed as the ad SDK's NativeAdView.
   */
  @NonNull
  public final NativeAdView nativeTemplateRoot;

  /**
   * Typed as a plain View, so any view class in the layout fits this field.
   */
  @NonNull
  public final View nativeTemplateTopSpaceView;

  /**
   * Views arrive in alphabetical order of the field names, and the subclass must match each one to
   * its slot.
   */
  protected CdoNativeAdLayout2Binding(Object _bindingComponent, View _root, int _localFieldCount, TextView nativeTemplate1BodyTv, Button nativeTemplate1CtaBtn, MediaView nativeTemplate1Media, TextView nativeTemplate1SponsoredTv, TextView nativeTemplate1TitleTv, TextView nativeTemplateDfpAttributionTv, NativeAdView nativeTemplateRoot, View nativeTemplateTopSpaceView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nativeTemplate1BodyTv = nativeTemplate1BodyTv;
    this.nativeTemplate1CtaBtn = nativeTemplate1CtaBtn;
    this.nativeTemplate1Media = nativeTemplate1Media;
    this.nativeTemplate1SponsoredTv = nativeTemplate1SponsoredTv;
    this.nativeTemplate1TitleTv = nativeTemplate1TitleTv;
    this.nativeTemplateDfpAttributionTv = nativeTemplateDfpAttributionTv;
    this.nativeTemplateRoot = nativeTemplateRoot;
    this.nativeTemplateTopSpaceView = nativeTemplateTopSpaceView;
  }

  @NonNull
  public static CdoNativeAdLayout2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoNativeAdLayout2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates cdo_native_ad_layout_2 under root, attaching it only when attachToRoot is true, and
    // returns the binding of the new template.
    return ViewDataBinding.<CdoNativeAdLayout2Binding>inflateInternal(inflater, R.layout.cdo_native_ad_layout_2, root, attachToRoot, component);
  }

  @NonNull
  public static CdoNativeAdLayout2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoNativeAdLayout2Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the template gets none of its root's layout_ attributes as layout params
    // until it is added somewhere.
    return ViewDataBinding.<CdoNativeAdLayout2Binding>inflateInternal(inflater, R.layout.cdo_native_ad_layout_2, null, false, component);
  }

  public static CdoNativeAdLayout2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoNativeAdLayout2Binding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the NativeAdView at the root of an inflated cdo_native_ad_layout_2.
    return (CdoNativeAdLayout2Binding)bind(component, view, R.layout.cdo_native_ad_layout_2);
  }
}
