/*
 * Maps layout resources to their ViewDataBinding classes for the data binding library. A view's
 * layout id is first turned into an internal number from 1 to 20 through
 * INTERNAL_LAYOUT_ID_LOOKUP. A switch then checks the view's root tag against the expected
 * "layout/<name>_0" string and builds the matching binding. getLayoutId runs the other way, from
 * tag string to layout id, and convertBrIdToString names the four bindable property ids.
 * collectDependencies returns the base adapters library's mapper as its one dependency.
 */
package com.calldorado.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.databinding.CdoActivityBlockBindingImpl;
import com.calldorado.android.databinding.CdoActivityBlockCalllogBindingImpl;
import com.calldorado.android.databinding.CdoActivityBlockContactsBindingImpl;
import com.calldorado.android.databinding.CdoActivityBlockedNumbersBindingImpl;
import com.calldorado.android.databinding.CdoActivityLicensesBindingImpl;
import com.calldorado.android.databinding.CdoActivitySettingsBindingImpl;
import com.calldorado.android.databinding.CdoAftercallBindingImpl;
import com.calldorado.android.databinding.CdoAftercallExitConfirmationDialogBindingImpl;
import com.calldorado.android.databinding.CdoDialogSelectCountryBindingImpl;
import com.calldorado.android.databinding.CdoFacebookNativeLayoutBindingImpl;
import com.calldorado.android.databinding.CdoIncludeBlockItemBindingImpl;
import com.calldorado.android.databinding.CdoIncludeToolbarBindingImpl;
import com.calldorado.android.databinding.CdoMopubNativeLayoutBindingImpl;
import com.calldorado.android.databinding.CdoNativeAdLayout2BindingImpl;
import com.calldorado.android.databinding.CdoNoAnswerCardBindingImpl;
import com.calldorado.android.databinding.CdoSpamMissedCallCardBindingImpl;
import com.calldorado.android.databinding.CdoTimeDatePickerBindingImpl;
import com.calldorado.android.databinding.CdoViewpageMoreBindingImpl;
import com.calldorado.android.databinding.CdoViewpageReminderBindingImpl;
import com.calldorado.android.databinding.CdoViewpageSmsMessageBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers run from 1 to 20 with no gaps. 0 is kept free because SparseIntArray.get
   * returns 0 for a missing key, and getDataBinder treats 0 as "not one of these layouts".
   */
  private static final int LAYOUT_CDOACTIVITYBLOCK = 1;

  private static final int LAYOUT_CDOACTIVITYBLOCKCALLLOG = 2;

  private static final int LAYOUT_CDOACTIVITYBLOCKCONTACTS = 3;

  private static final int LAYOUT_CDOACTIVITYBLOCKEDNUMBERS = 4;

  private static final int LAYOUT_CDOACTIVITYLICENSES = 5;

  private static final int LAYOUT_CDOACTIVITYSETTINGS = 6;

  private static final int LAYOUT_CDOAFTERCALL = 7;

  private static final int LAYOUT_CDOAFTERCALLEXITCONFIRMATIONDIALOG = 8;

  private static final int LAYOUT_CDODIALOGSELECTCOUNTRY = 9;

  private static final int LAYOUT_CDOFACEBOOKNATIVELAYOUT = 10;

  private static final int LAYOUT_CDOINCLUDEBLOCKITEM = 11;

  private static final int LAYOUT_CDOINCLUDETOOLBAR = 12;

  private static final int LAYOUT_CDOMOPUBNATIVELAYOUT = 13;

  private static final int LAYOUT_CDONATIVEADLAYOUT2 = 14;

  private static final int LAYOUT_CDONOANSWERCARD = 15;

  private static final int LAYOUT_CDOSPAMMISSEDCALLCARD = 16;

  private static final int LAYOUT_CDOTIMEDATEPICKER = 17;

  private static final int LAYOUT_CDOVIEWPAGEMORE = 18;

  private static final int LAYOUT_CDOVIEWPAGEREMINDER = 19;

  private static final int LAYOUT_CDOVIEWPAGESMSMESSAGE = 20;

  /**
   * Keyed by the R.layout resource id, whose value is fixed at build time, and valued by the
   * constants above; the initial capacity matches the 20 entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(20);

  static {
    // Each layout is put once and each constant is used for one layout, so the switch in
    // getDataBinder has one case per entry. Adding a layout needs a new constant, a put here, a
    // switch case and a matching tag entry in InnerLayoutIdLookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_activity_block, LAYOUT_CDOACTIVITYBLOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_activity_block_calllog, LAYOUT_CDOACTIVITYBLOCKCALLLOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_activity_block_contacts, LAYOUT_CDOACTIVITYBLOCKCONTACTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_activity_blocked_numbers, LAYOUT_CDOACTIVITYBLOCKEDNUMBERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_activity_licenses, LAYOUT_CDOACTIVITYLICENSES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_activity_settings, LAYOUT_CDOACTIVITYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_aftercall, LAYOUT_CDOAFTERCALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_aftercall_exit_confirmation_dialog, LAYOUT_CDOAFTERCALLEXITCONFIRMATIONDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_dialog_select_country, LAYOUT_CDODIALOGSELECTCOUNTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_facebook_native_layout, LAYOUT_CDOFACEBOOKNATIVELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_include_block_item, LAYOUT_CDOINCLUDEBLOCKITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_include_toolbar, LAYOUT_CDOINCLUDETOOLBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_mopub_native_layout, LAYOUT_CDOMOPUBNATIVELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_native_ad_layout_2, LAYOUT_CDONATIVEADLAYOUT2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_no_answer_card, LAYOUT_CDONOANSWERCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_spam_missed_call_card, LAYOUT_CDOSPAMMISSEDCALLCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_time_date_picker, LAYOUT_CDOTIMEDATEPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_viewpage_more, LAYOUT_CDOVIEWPAGEMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_viewpage_reminder, LAYOUT_CDOVIEWPAGEREMINDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_viewpage_sms_message, LAYOUT_CDOVIEWPAGESMSMESSAGE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a layout not listed above gives 0 from get, skips the whole block and returns null;
    // R.layout.cdo_aftercall gives 7 and reaches the LAYOUT_CDOAFTERCALL case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to belong to this mapper, so views from
      // other layouts may be untagged.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root view carries no tag cannot be matched to a binding, so this
        // throws instead of returning null.
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with equals, so a tag of another type or another layout's name
      // falls through to an IllegalArgumentException that quotes the received tag.
      switch(localizedLayoutId) {
        case  LAYOUT_CDOACTIVITYBLOCK: {
          // The "_0" suffix is part of the expected tag; a view tagged "layout/cdo_activity_block"
          // without it is rejected.
          if ("layout/cdo_activity_block_0".equals(tag)) {
            return new CdoActivityBlockBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_activity_block is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOACTIVITYBLOCKCALLLOG: {
          if ("layout/cdo_activity_block_calllog_0".equals(tag)) {
            return new CdoActivityBlockCalllogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_activity_block_calllog is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOACTIVITYBLOCKCONTACTS: {
          if ("layout/cdo_activity_block_contacts_0".equals(tag)) {
            return new CdoActivityBlockContactsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_activity_block_contacts is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOACTIVITYBLOCKEDNUMBERS: {
          if ("layout/cdo_activity_blocked_numbers_0".equals(tag)) {
            return new CdoActivityBlockedNumbersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_activity_blocked_numbers is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOACTIVITYLICENSES: {
          if ("layout/cdo_activity_licenses_0".equals(tag)) {
            return new CdoActivityLicensesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_activity_licenses is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOACTIVITYSETTINGS: {
          if ("layout/cdo_activity_settings_0".equals(tag)) {
            return new CdoActivitySettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOAFTERCALL: {
          // Tags must match their own case: a view with layout id cdo_aftercall but tag
          // "layout/cdo_aftercall_exit_confirmation_dialog_0" throws here rather than building the
          // other binding.
          if ("layout/cdo_aftercall_0".equals(tag)) {
            return new CdoAftercallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_aftercall is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOAFTERCALLEXITCONFIRMATIONDIALOG: {
          if ("layout/cdo_aftercall_exit_confirmation_dialog_0".equals(tag)) {
            return new CdoAftercallExitConfirmationDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_aftercall_exit_confirmation_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_CDODIALOGSELECTCOUNTRY: {
          if ("layout/cdo_dialog_select_country_0".equals(tag)) {
            return new CdoDialogSelectCountryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_dialog_select_country is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOFACEBOOKNATIVELAYOUT: {
          if ("layout/cdo_facebook_native_layout_0".equals(tag)) {
            return new CdoFacebookNativeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_facebook_native_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOINCLUDEBLOCKITEM: {
          if ("layout/cdo_include_block_item_0".equals(tag)) {
            return new CdoIncludeBlockItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_include_block_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOINCLUDETOOLBAR: {
          if ("layout/cdo_include_toolbar_0".equals(tag)) {
            return new CdoIncludeToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_include_toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOMOPUBNATIVELAYOUT: {
          if ("layout/cdo_mopub_native_layout_0".equals(tag)) {
            return new CdoMopubNativeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_mopub_native_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CDONATIVEADLAYOUT2: {
          // The layout name already ends in "_2" and the tag adds "_0", giving
          // "layout/cdo_native_ad_layout_2_0"; the internal constant name drops that underscore.
          if ("layout/cdo_native_ad_layout_2_0".equals(tag)) {
            return new CdoNativeAdLayout2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_native_ad_layout_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_CDONOANSWERCARD: {
          if ("layout/cdo_no_answer_card_0".equals(tag)) {
            return new CdoNoAnswerCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_no_answer_card is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOSPAMMISSEDCALLCARD: {
          if ("layout/cdo_spam_missed_call_card_0".equals(tag)) {
            return new CdoSpamMissedCallCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_spam_missed_call_card is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOTIMEDATEPICKER: {
          if ("layout/cdo_time_date_picker_0".equals(tag)) {
            return new CdoTimeDatePickerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_time_date_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOVIEWPAGEMORE: {
          if ("layout/cdo_viewpage_more_0".equals(tag)) {
            return new CdoViewpageMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_viewpage_more is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOVIEWPAGEREMINDER: {
          if ("layout/cdo_viewpage_reminder_0".equals(tag)) {
            return new CdoViewpageReminderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_viewpage_reminder is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOVIEWPAGESMSMESSAGE: {
          if ("layout/cdo_viewpage_sms_message_0".equals(tag)) {
            return new CdoViewpageSmsMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_viewpage_sms_message is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the lookup, because every case in the switch
    // either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is read only when at
    // least one view exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the first view's tag is checked, and only for a known layout; a known layout with a
    // tagged first view and any unknown layout both end in null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0, the value that means no layout in this mapper.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/cdo_include_toolbar_0" gives R.layout.cdo_include_toolbar, while
    // "layout/cdo_include_toolbar" without the suffix is not a key and gives 0. The Integer is
    // unboxed only after the null check, so a missing key cannot throw.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a missing key, so only ids 0 to 3 give a name; 4 or a
    // negative id gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added; a new instance is built on every call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the names of bindable property ids. As a nested class, its static block runs only on
   * first access, which is the first convertBrIdToString call.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // Keys 0 to 3 are consecutive, filling the capacity of 4 given above.
      sKeys.put(0, "_all");
      sKeys.put(1, "includingz");
      sKeys.put(2, "includus");
      sKeys.put(3, "onClickClass");
    }
  }

  /**
   * The reverse of the tag checks in getDataBinder: each tag string used there maps back to its
   * R.layout id. Like InnerBrLookup, it is filled on first use, here by getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(20);

    static {
      // Twenty entries, one per layout in INTERNAL_LAYOUT_ID_LOOKUP, with keys spelled exactly as
      // the strings compared in getDataBinder. If the two spellings differ, getLayoutId can find a
      // layout whose views getDataBinder then rejects.
      sKeys.put("layout/cdo_activity_block_0", R.layout.cdo_activity_block);
      sKeys.put("layout/cdo_activity_block_calllog_0", R.layout.cdo_activity_block_calllog);
      sKeys.put("layout/cdo_activity_block_contacts_0", R.layout.cdo_activity_block_contacts);
      sKeys.put("layout/cdo_activity_blocked_numbers_0", R.layout.cdo_activity_blocked_numbers);
      sKeys.put("layout/cdo_activity_licenses_0", R.layout.cdo_activity_licenses);
      sKeys.put("layout/cdo_activity_settings_0", R.layout.cdo_activity_settings);
      sKeys.put("layout/cdo_aftercall_0", R.layout.cdo_aftercall);
      sKeys.put("layout/cdo_aftercall_exit_confirmation_dialog_0", R.layout.cdo_aftercall_exit_confirmation_dialog);
      sKeys.put("layout/cdo_dialog_select_country_0", R.layout.cdo_dialog_select_country);
      sKeys.put("layout/cdo_facebook_native_layout_0", R.layout.cdo_facebook_native_layout);
      sKeys.put("layout/cdo_include_block_item_0", R.layout.cdo_include_block_item);
      sKeys.put("layout/cdo_include_toolbar_0", R.layout.cdo_include_toolbar);
      sKeys.put("layout/cdo_mopub_native_layout_0", R.layout.cdo_mopub_native_layout);
      sKeys.put("layout/cdo_native_ad_layout_2_0", R.layout.cdo_native_ad_layout_2);
      sKeys.put("layout/cdo_no_answer_card_0", R.layout.cdo_no_answer_card);
      sKeys.put("layout/cdo_spam_missed_call_card_0", R.layout.cdo_spam_missed_call_card);
      sKeys.put("layout/cdo_time_date_picker_0", R.layout.cdo_time_date_picker);
      sKeys.put("layout/cdo_viewpage_more_0", R.layout.cdo_viewpage_more);
      sKeys.put("layout/cdo_viewpage_reminder_0", R.layout.cdo_viewpage_reminder);
      sKeys.put("layout/cdo_viewpage_sms_message_0", R.layout.cdo_viewpage_sms_message);
    }
  }
}
