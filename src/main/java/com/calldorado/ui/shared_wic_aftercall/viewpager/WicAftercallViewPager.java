/*
 * Builds the tabbed pager of feature pages shared by the wic and the aftercall: a tab strip, one
 * or two accent-coloured separators, and a scroll view that holds a wrap-content pager. setup()
 * must run first. It records the origin, rebuilds the child views, creates the feature pages,
 * binds the adapter and tab icons, and picks the starting page. Most public methods read
 * featureViews or scrollView, which are only set by setup(), so calling them earlier throws a
 * NullPointerException. The tab listener then drives the rest: it reveals the pager, hides the ad
 * holder, recolours icons, notifies pages, records the chosen tab and sends click stats.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import core.AppLog;
import app.core.PackageFilter;

import com.calldorado.CalldoradoApplication;
import com.calldorado.search.Search;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.shared_wic_aftercall.FeatureViews;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MuteMicViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.SmsMessageViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardsViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page.ReminderViewPage;
import com.calldorado.ui.views.custom.CustomScrollView;
import com.calldorado.ui.views.custom.WrapContentViewPager;
import com.calldorado.ui.wic.WicLayoutBase;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Tabbed pager used both in the wic and the aftercall.
 * See setup() for how it is initialised.
 */
public class WicAftercallViewPager extends LinearLayout {

    public static final String TAG = WicAftercallViewPager.class.getSimpleName();
    public static final int FROM_AFTERCALL = 1;
    private static final String NATIVE_VIEW_TAG = "NativeView";
    /**
     * Static, so it is shared by every instance. It holds the tag of the last tab selected through
     * the listener and is read by getCurrentAftercallTab().
     */
    private static String selectedFromAftercall;
    private static String selectedFromWic;
    private WrapContentViewPager viewPager;
    private CustomTabLayout tabLayout;
    private CustomScrollView scrollView;
    private Context context;
    /**
     * Assigned in setup() before initViews(), which passes it to the pager. initialize() runs from
     * the constructor before any setup(), so it always logs the default 0.
     */
    private int from;
    private Search search;
    private FeatureViews featureViews;
    private ViewPagerAdapter adapter;
    private int selectedColor,indicatorColor;
    private View seperatorView1;
    private View seperatorView2;
    /**
     * Kept so the indicator can be cleared with null in setupAdapter() and put back later in
     * setup() and in onTabSelected.
     */
    private Drawable tabIndicator;

    /**
     * Becomes true once a tab has been selected
     */
    private boolean isExpanded = false;
    private InputMethodManager mInputMethodManager;

    private WicLayoutBase.FocusListener focusListener;

    private LinearLayout adViewHolderRef;
    /**
     * True until the listener handles its first selection. That first selection can be the
     * programmatic one caused by setCurrentItem() in setup(). While it is true,
     * sentTabClickedStat() sends no aftercall stat.
     */
    private boolean firstTabSelected = true;


    public interface OnScrollListener {
        void onScrolled(int top);
    }

    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(final TabLayout.Tab tab) {

            // Tags are set in setupAdapter(). A tab whose setup threw there has no tag and is
            // ignored by all three callbacks.
            if (tab.getTag() == null) {
                return;
            }

            // The pager and separators are shown here, so the area expands only once a tagged tab
            // is selected.
            viewPager.setVisibility(VISIBLE);
            seperatorView1.setVisibility(VISIBLE);
            seperatorView2.setVisibility(VISIBLE);
            tabLayout.setSelectedTabIndicator(tabIndicator);

            if(adViewHolderRef != null){
                adViewHolderRef.setVisibility(GONE);
            }

            isExpanded = true;

            setTabSelectedUi(tab, true);
            // Tab position indexes the page list directly, which relies on setupWithViewPager
            // having created one tab per adapter page in the same order.
            featureViews.getPageViews().get(tab.getPosition()).onSelected();

            selectedFromAftercall = (String) tab.getTag();

            // The tag, a page class simple name or NATIVE_VIEW_TAG, is also stored in the
            // aftercall config.
            CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setSelectedTab(selectedFromAftercall);

            AppLog.logDebug(TAG, "onTabSelected: " + selectedFromAftercall);

            // fromWic is always false here, so only the aftercall stat names can be sent. The
            // current flag value is passed before it is cleared.
            sentTabClickedStat(context, featureViews.getPageViews().get(tab.getPosition()), false, firstTabSelected);
            if (firstTabSelected) {
                firstTabSelected = false;
            }

            seperatorView1.setVisibility(VISIBLE);
            seperatorView2.setVisibility(VISIBLE);
            tabLayout.setSelectedTabIndicator(tabIndicator);
        }


        @Override
        public void onTabUnselected(final TabLayout.Tab tab) {
            if (tab.getTag() == null) {
                return;
            }
            // The page is notified before its icon is recoloured back to the unselected colour.
            featureViews.getPageViews().get(tab.getPosition()).onUnselected();
            setTabSelectedUi(tab, false);
            AppLog.logDebug(TAG, "onTabUnselected: ");
        }

        @Override
        public void onTabReselected(final TabLayout.Tab tab) {


        }
    };

    /**
     * Returns "" rather than null when no tab has been selected yet in this process.
     */
    public static String getCurrentAftercallTab() {
        if (selectedFromAftercall != null) {
            return selectedFromAftercall;
        } else {
            return "";
        }
    }

    public WicAftercallViewPager(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public WicAftercallViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public WicAftercallViewPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    /**
     * Only fetches the input method service. The views are built later by setup(), not by the
     * constructors.
     */
    private void initialize() {
        AppLog.logDebug(TAG, "initialize from " + from);
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initViews() {
        AppLog.logDebug(TAG, "initViews: from " + from);
        setOrientation(VERTICAL);
        scrollView = new CustomScrollView(context);
        viewPager = new WrapContentViewPager(context, from);
        tabLayout = new CustomTabLayout(context);
        seperatorView1 = new View(context);
        seperatorView2 = new View(context);

        // The alternative style uses the main colour for the tab strip background; otherwise the
        // background colour is used.
        if (CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().isAlternativeStyle()) {
            selectedColor = CalldoradoApplication.getInstance(context).getColorCustomization().getMainColor(false);
        } else {
            selectedColor = CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor();
        }
        indicatorColor = CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context);

        setGravity(Gravity.TOP);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutParams tabLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutParams separatorParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(1, context));
        LayoutParams scrollViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollViewParams);

        tabLayout.setTabTextColors(Color.BLACK, Color.BLACK);
        tabLayout.setBackgroundColor(selectedColor);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Binding the tabs to the pager means the tabs are created from the adapter set later in
        // setupAdapter().
        tabLayout.setupWithViewPager(viewPager);
        seperatorView1.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        seperatorView2.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        tabLayout.setSelectedTabIndicatorColor(indicatorColor);
        // Captures the indicator after its colour is set, so restoring it later keeps the accent
        // colour.
        tabIndicator = tabLayout.getTabSelectedIndicator();
        tabLayout.setTabIndicatorFullWidth(true);

        // The upper separator is added only in the alternative style; the one below the tabs is
        // always added.
        if (CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().isAlternativeStyle()) {
            addView(seperatorView1, separatorParams);
        }
        addView(tabLayout, tabLayoutParams);
        addView(seperatorView2, separatorParams);
        // The pager sits inside the scroll view, so page content scrolls vertically through
        // CustomScrollView.
        scrollView.addView(viewPager, params);
        addView(scrollView, params);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // When the left-hand page of a scroll is the current item, the soft keyboard is
                // hidden. This stops it from staying open over a page the user is leaving.
                if (position == viewPager.getCurrentItem()) {
                    mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Picks the starting page once. With setting "SmsMessageViewPage", the page whose class simple
     * name matches is selected and the setting is cleared. With no match, the first native-view
     * page is chosen instead. If neither exists, the pager stays on its default item and the
     * setting is left unchanged.
     */
    private void setCurrentItem() {
        String tabName = featureViews.getSetting();
        for (int i = 0; i < featureViews.getPageViews().size(); i++) {
            if (featureViews.getPageViews().get(i).getClass().getSimpleName().equals(tabName)) {
                viewPager.setCurrentItem(i, true);
                featureViews.setSetting("");
                return;
            }
        }

        // Fall back to the native view tab when no page matches the setting.
        for (int i = 0; i < featureViews.getPageViews().size(); i++) {
            if (featureViews.getPageViews().get(i).isNativeView) {
                viewPager.setCurrentItem(i, true);
                featureViews.setSetting("");
                return;
            }
        }
    }

    private void setupAdapter() {
        AppLog.logDebug(TAG, "setupAdapter");
        // The first call creates the adapter. Later calls swap its page list. Either way it is bound
        // to the pager that initViews() just made.
        if (adapter == null) {
            // Creating the adapter also passes it the pager. On a repeat setup() only the page
            // list is swapped in, and the adapter is rebound to the new pager below.
            adapter = new ViewPagerAdapter(context, featureViews.getPageViews(), viewPager);
        } else {
            adapter.setFeatureViews(featureViews.getPageViews());
        }
        viewPager.setAdapter(adapter);

        // Gives each tab its look and tag. Native pages get the app icon in a custom view; other
        // pages get their own icon, tinted with the unselected colour.
        for (int i = 0; i < featureViews.getPageViews().size(); i++) {
            // An exception on one tab is swallowed, so the other tabs are still set up; that tab
            // just has no tag.
            try {
                if (featureViews.getPageViews().get(i).isNativeView) {

                    // A 48dp square container with 2dp bottom padding holds a plain View whose
                    // background is the squared app icon.
                    LinearLayout container = new LinearLayout(context);
                    View imageView = new View(context);
                    imageView.setBackground(ViewUtil.convertBitmapToDrawable(context, ViewUtil.convertAppIconToSquared(context)));

                    container.setLayoutParams(new LinearLayout.LayoutParams(
                            CustomizationUtil.convertDpToPixel(48, context),
                            CustomizationUtil.convertDpToPixel(48, context)
                    ));

                    container.setPadding(
                            CustomizationUtil.convertDpToPixel(0, context),
                            CustomizationUtil.convertDpToPixel(0, context),
                            CustomizationUtil.convertDpToPixel(0, context),
                            CustomizationUtil.convertDpToPixel(2, context));
                    container.addView(imageView);

                    tabLayout.getTabAt(i).setCustomView(container);
                    tabLayout.getTabAt(i).setTag(NATIVE_VIEW_TAG);

                } else {

                    Drawable icon = featureViews.getPageViews().get(i).getIcon();

                    ViewUtil.changeDrawableColor(icon, CalldoradoApplication.getInstance(context).getColorCustomization().getTabIconColor());

                    tabLayout.getTabAt(i).setIcon(icon);
                    // The tag is the page class simple name, the same key that setCurrentItem()
                    // and getIndexOf() match against.
                    tabLayout.getTabAt(i).setTag(featureViews.getPageViews().get(i).getClass().getSimpleName());
                }
            } catch (Exception ignored) {
            }
        }

        // Hide the indicator until it is set again
        tabLayout.setSelectedTabIndicator(null);

        // Attaching the listener after all tags are set lets its tag check treat every tab as set
        // up.
        setTabsBehavior();
    }

    private void setTabSelectedUi(TabLayout.Tab tab, boolean selected) {

        // Action tabs are never recoloured on select or unselect.
        if (featureViews.getPageViews().get(tab.getPosition()).isActionTab()) {
            return;
        }

        if (selected) {
            ViewUtil.changeDrawableColor(tab.getIcon(), CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        } else {
            if (tab.getIcon() != null) {
                ViewUtil.changeDrawableColor(tab.getIcon(), CalldoradoApplication.getInstance(context).getColorCustomization().getTabIconColor());
            }
        }
    }

    /**
     * Maps a page and origin to one stat event. For a native page, the wic always sends its native
     * click, and the aftercall sends its native click except on the first selection. Otherwise the
     * page type picks the name, e.g. an SMS page from the aftercall gives "aftercall_click_sms".
     * Reminder pages in a caller-id package send nothing. No event is sent for an aftercall first
     * selection or when no name applies.
     */
    public static void sentTabClickedStat(Context context, CalldoradoFeatureView page, boolean fromWic, boolean firstTabSelected) {

        String tabStat = "";

        if (fromWic) {

            if (page.isNativeView) {
                StatsReceiver.broadCastWicClickEvent(context, "wic_click_native");
                return;
            }

        } else {

            if (page.isNativeView && !firstTabSelected) {
                StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_click_native");
                return;
            }
        }


        if (page instanceof ReminderViewPage) {

            // Returns before any stat is chosen, so reminder clicks are never counted in caller-id
            // packages.
            if (PackageFilter.isCallerIdPackage(context.getPackageName())) {
                return;
            }

            if (!fromWic) {
                tabStat = "aftercall_click_reminder";
            }

        } else if (page instanceof CardsViewPage) {

            if (!fromWic) {
                tabStat = "aftercall_click_card_list";
            }


        } else if (page instanceof SmsMessageViewPage) {

            if (fromWic) {
                tabStat = "wic_click_sms";
            } else {
                tabStat = "aftercall_click_sms";
            }


        } else if (page instanceof MuteMicViewPage) {

            if (fromWic) {
                tabStat = "wic_mute_microphone";
            }

        } else if (page instanceof CalendarLauncherViewPage) {

            if (fromWic) {
                tabStat = "wic_click_calendar";
            }
        }
        AppLog.logDebug(TAG, "tab stat = " + tabStat);
        AppLog.logDebug(TAG, "firstTabSelected = " + firstTabSelected);
        AppLog.logDebug(TAG, "fromWic = " + fromWic);

        // Checked after the type mapping, so a first aftercall selection only produces log output.
        if (!fromWic && firstTabSelected) {
            return;
        }

        if (tabStat.isEmpty()) {
            return;
        }

        if (fromWic) {
            StatsReceiver.broadCastWicClickEvent(context, tabStat);
        } else {
            StatsReceiver.broadCastAfterCallClickEvent(context, tabStat);
        }
    }

    private void setTabsBehavior() {
        // Removing before adding keeps one registration when setupAdapter() runs again on a
        // repeated setup().
        tabLayout.removeOnTabSelectedListener(onTabSelectedListener);
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }


    public LinearLayout getAdViewHolderRef() {
        return adViewHolderRef;
    }

    public void setAdViewHolderRef(LinearLayout adViewHolderRef) {
        this.adViewHolderRef = adViewHolderRef;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Delegates to the feature pages; it needs setup() to have run.
     */
    public void updateUI() {
        featureViews.updateMorePage();
    }

    public void onResume() {
        featureViews.resumeViews();
    }

    /**
     * Every page receives every permission result and has to filter by requestCode itself.
     */
    public void onPermissionResult(int requestCode, String permissions[], int[] permissionStatus) {
        for (CalldoradoFeatureView page : featureViews.getPageViews()) {
            page.onRequestPermissionsResult(requestCode, permissions, permissionStatus);
        }
    }

    public void addOnScrollListener(final int maxHeight, int minHeight, OnScrollListener
            listener) {
        // Attaches to the scroll view that exists now. A later setup() builds a new scroll view,
        // so listeners added before it stay on the old one.
        scrollView.addListener(maxHeight, minHeight, listener);
    }

    /**
     * Returns the first page whose class simple name equals the tag, or -1 for a null tag or no
     * match.
     */
    public int getIndexOf(String tabTag) {
        if (tabTag != null) {
            for (int i = 0; i < featureViews.getPageViews().size(); i++) {
                if (featureViews.getPageViews().get(i).getClass().getSimpleName().equals(tabTag)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public NestedScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Updates the feature views with the given search.
     */
    public void update(Search search) {
        featureViews.updateViews(search);
    }

    /**
     * This setup will setup all of the necessary views and feature views to be used.
     */

    public void setup(int from, Search search, WicLayoutBase.FocusListener focusListener) {
        // Must be set before initViews(), because the pager is constructed with this value.
        this.from = from;
        // A repeated call unbinds the old pager and drops the old views, so the new ones replace
        // them rather than being added after them.
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        removeAllViews();
        initViews();
        this.focusListener = focusListener;
        AppLog.logDebug(TAG, "setup: " + from);
        this.search = search;
        // setupAdapter() clears the indicator, so it is captured here and restored at the end of
        // setup(), leaving it visible after setup.
        tabIndicator = tabLayout.getTabSelectedIndicator();
        // A new FeatureViews is built on each call. The adapter is reused, and setupAdapter()
        // hands it the new page list.
        featureViews = new FeatureViews(context, search, focusListener);
        featureViews.addAftercallPages();
        setupAdapter();
        setCurrentItem();
        tabLayout.setSelectedTabIndicator(tabIndicator);
    }

    public void updateAfterAdShown() {
        // Requests a new layout so the wrap-content pager is remeasured once an ad changes the
        // content.
        viewPager.requestLayout();
    }

    /**
     * Returns the FeatureViews page list directly. Its order matches the tab positions.
     */
    public ArrayList<CalldoradoFeatureView> getPages() {
        return featureViews.getPageViews();
    }
}
