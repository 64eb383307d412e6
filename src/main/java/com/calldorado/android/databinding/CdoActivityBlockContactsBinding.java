/*
 * Exposes the block-from-contacts screen's views as final fields, together with static factories
 * that inflate cdo_activity_block_contacts or bind a view already inflated from it. Those views
 * are a toolbar holding a back icon and a search field, the list, and a loading view. Overloads
 * without a component argument delegate with DataBindingUtil.getDefaultComponent(), and the
 * deprecated overloads pass the layout id to the ViewDataBinding library. The subclass in the Impl
 * file resolves every field from the view tree and assigns it once in the constructor below.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.android.R;

/**
 * Binding for cdo_activity_block_contacts: a toolbar with back icon and search field over the list of
 * the contacts to block numbers from; a loading view covers the list while it loads.
 */
public abstract class CdoActivityBlockContactsBinding extends ViewDataBinding {
  /**
   * Typed as plain View, so only View members such as visibility are available through it,
   * whatever element the layout uses.
   */
  @NonNull
  public final View loadingLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The back icon and the search field sit inside toolbar but get their own fields, so callers
   * need no further lookups.
   */
  @NonNull
  public final ImageView toolbarIcBack;

  /**
   * This is the AndroidX SearchView, not android.widget.SearchView, so listeners attached to it
   * must be the AndroidX types.
   */
  @NonNull
  public final SearchView toolbarSearch;

  protected CdoActivityBlockContactsBinding(Object _bindingComponent, View _root, int _localFieldCount, View loadingLayout, RecyclerView recyclerView, Toolbar toolbar, ImageView toolbarIcBack, SearchView toolbarSearch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingLayout = loadingLayout;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.toolbarIcBack = toolbarIcBack;
    this.toolbarSearch = toolbarSearch;
  }

  @NonNull
  public static CdoActivityBlockContactsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoActivityBlockContactsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the returned root view is
    // left detached.
    return ViewDataBinding.<CdoActivityBlockContactsBinding>inflateInternal(inflater, R.layout.cdo_activity_block_contacts, root, attachToRoot, component);
  }

  @NonNull
  public static CdoActivityBlockContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CdoActivityBlockContactsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without any parent, so the root gets no parent layout parameters.
    return ViewDataBinding.<CdoActivityBlockContactsBinding>inflateInternal(inflater, R.layout.cdo_activity_block_contacts, null, false, component);
  }

  public static CdoActivityBlockContactsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CdoActivityBlockContactsBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the library's result; view must be the root of a cdo_activity_block_contacts layout.
    return (CdoActivityBlockContactsBinding)bind(component, view, R.layout.cdo_activity_block_contacts);
  }
}
