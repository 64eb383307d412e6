/*
 * Holds public references to the views of the cdo_aftercall layout and supplies the static entry
 * points that create a binding for it. Callers either inflate the layout through one of four
 * inflate overloads, each ending in ViewDataBinding.inflateInternal with R.layout.cdo_aftercall,
 * or attach a binding to an already inflated tree with bind. The overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent() to their deprecated counterparts. The class
 * is abstract: CdoAftercallBindingImpl locates each view and hands it to the protected
 * constructor, which stores it in the matching final field.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;
import com.calldorado.ui.views.CdoRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public abstract class CdoAftercallBinding extends ViewDataBinding {
  /**
   * Each field holds one view of the inflated layout and is assigned exactly once, in the
   * constructor; the non-null annotations record what callers may rely on, while the constructor
   * itself stores whatever it is given without checking.
   */
  @NonNull
  public final RelativeLayout adContainer;

  @NonNull
  public final LinearLayout adContainerLl;

  @NonNull
  public final LinearLayout aftercallInterstitialLoaderFl;

  @NonNull
  public final RelativeLayout aftercallRootRelativeLayout;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final LinearLayout appIconLayout;

  @NonNull
  public final RelativeLayout appIconMini;

  @NonNull
  public final RelativeLayout appImage;

  @NonNull
  public final AppCompatImageView appLogo;

  @NonNull
  public final RelativeLayout backarrowImage;

  @NonNull
  public final CoordinatorLayout baseCoordinatorLayout;

  /**
   * CdoAftercallBindingImpl fills this from slot 1 of its binding array, and binds slot 2
   * separately as a CdoIncludeCallerCardBinding kept in its own mboundView1 field.
   */
  @NonNull
  public final FrameLayout cdoAftercallCallercardFl;

  @NonNull
  public final RelativeLayout collapsedContainer;

  @NonNull
  public final LinearLayout collapsedTextLayout;

  @NonNull
  public final AppCompatTextView contactNameMini;

  @NonNull
  public final RelativeLayout contactSpamMini;

  @NonNull
  public final CollapsingToolbarLayout expandedInfocardLayout;

  @NonNull
  public final FrameLayout llSave;

  @NonNull
  public final View llUnderlineBg;

  @NonNull
  public final CdoRecyclerView nestedRecyclerView;

  @NonNull
  public final RelativeLayout phoneIconMini;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final RelativeLayout rlContactviewContainer;

  @NonNull
  public final View shadowAbovead;

  @NonNull
  public final View shadowBelow;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout toolbarHolder;

  @NonNull
  public final LinearLayout toolbarWhiteLayout;

  @NonNull
  public final FrameLayout tutorialFocusLayout;

  @NonNull
  public final FrameLayout tutorialLayout;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields it must track, and
   * CdoAftercallBindingImpl passes 0. The view arguments arrive in the same order as the fields
   * and are stored as given.
   */
  protected CdoAftercallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout adContainer, LinearLayout adContainerLl,
      LinearLayout aftercallInterstitialLoaderFl, RelativeLayout aftercallRootRelativeLayout,
      AppBarLayout appBar, LinearLayout appIconLayout, RelativeLayout appIconMini,
      RelativeLayout appImage, AppCompatImageView appLogo, RelativeLayout backarrowImage,
      CoordinatorLayout baseCoordinatorLayout, FrameLayout cdoAftercallCallercardFl,
      RelativeLayout collapsedContainer, LinearLayout collapsedTextLayout,
      AppCompatTextView contactNameMini, RelativeLayout contactSpamMini,
      CollapsingToolbarLayout expandedInfocardLayout, FrameLayout llSave, View llUnderlineBg,
      CdoRecyclerView nestedRecyclerView, RelativeLayout phoneIconMini, ProgressBar progressBar2,
      RelativeLayout rlContactviewContainer, View shadowAbovead, View shadowBelow, Toolbar toolbar,
      LinearLayout toolbarHolder, LinearLayout toolbarWhiteLayout, FrameLayout tutorialFocusLayout,
      FrameLayout tutorialLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adContainer = adContainer;
    this.adContainerLl = adContainerLl;
    this.aftercallInterstitialLoaderFl = aftercallInterstitialLoaderFl;
    this.aftercallRootRelativeLayout = aftercallRootRelativeLayout;
    this.appBar = appBar;
    this.appIconLayout = appIconLayout;
    this.appIconMini = appIconMini;
    this.appImage = appImage;
    this.appLogo = appLogo;
    this.backarrowImage = backarrowImage;
    this.baseCoordinatorLayout = baseCoordinatorLayout;
    this.cdoAftercallCallercardFl = cdoAftercallCallercardFl;
    this.collapsedContainer = collapsedContainer;
    this.collapsedTextLayout = collapsedTextLayout;
    this.contactNameMini = contactNameMini;
    this.contactSpamMini = contactSpamMini;
    this.expandedInfocardLayout = expandedInfocardLayout;
    this.llSave = llSave;
    this.llUnderlineBg = llUnderlineBg;
    this.nestedRecyclerView = nestedRecyclerView;
    this.phoneIconMini = phoneIconMini;
    this.progressBar2 = progressBar2;
    this.rlContactviewContainer = rlContactviewContainer;
    this.shadowAbovead = shadowAbovead;
    this.shadowBelow = shadowBelow;
    this.toolbar = toolbar;
    this.toolbarHolder = toolbarHolder;
    this.toolbarWhiteLayout = toolbarWhiteLayout;
    this.tutorialFocusLayout = tutorialFocusLayout;
    this.tutorialLayout = tutorialLayout;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters for the inflated view, and the
   * caller adds getRoot() to a parent itself.
   */
  @NonNull
  public static CdoAftercallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CdoAftercallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both this overload and the two-argument one below pass R.layout.cdo_aftercall, which decides
    // which binding class is built for the inflated view.
    return ViewDataBinding.<CdoAftercallBinding>inflateInternal(inflater, R.layout.cdo_aftercall, root, attachToRoot, component);
  }

  @NonNull
  public static CdoAftercallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CdoAftercallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent: root is null and attachToRoot is false, so the returned binding's
    // root view stays detached until the caller adds it to a hierarchy.
    return ViewDataBinding.<CdoAftercallBinding>inflateInternal(inflater, R.layout.cdo_aftercall, null, false, component);
  }

  /**
   * view must be the root of an inflated cdo_aftercall layout, because the layout id passed below
   * decides which binding is created.
   */
  public static CdoAftercallBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoAftercallBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the binding built for R.layout.cdo_aftercall being this class.
    return (CdoAftercallBinding)bind(component, view, R.layout.cdo_aftercall);
  }
}
