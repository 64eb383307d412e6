/*
 * Builds and drives a floating in-call card with three parts: an upper area showing the caller
 * name, the number or call duration, and an icon; a lower strip of action buttons; and a container
 * that opens to show one chosen feature view. Two kinds of change reach refreshLayout: changes to
 * the "search" preference and changes to the phone state. refreshLayout picks one of three screens
 * through getState and then recolours the card and sets its icons. If the call is idle or the
 * number is an emergency number, it asks the controller to destroy the card instead. In overlay
 * mode the card and the opened container are separate windows, so setWindowManager and
 * setWindowParams must be called before revealing or dragging. A handler task that posts itself
 * again shows the call duration once a second until the call goes idle or destroy runs.
 */
package com.calldorado.ui.wic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.core.ContactAvatarView;
import core.LocalizedStrings;
import app.core.Logger;
import app.core.PhoneState;
import app.core.ViewPropertyCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.search.Search;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.FeatureViews;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoStaticFeatureView;
import com.calldorado.ui.shared_wic_aftercall.viewpager.WicAftercallViewPager;
import de.hdodenhof.circleimageview.CircleImageView;
import com.calldorado.ui.views.custom.BoundedScrollView;
import com.calldorado.ui.views.custom.CdoSearchView;
import com.calldorado.ui.views.custom.CustomConstraintLayout;
import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shares its flags (search progress, private number, caller ID, minimized layout, timer) among the
 * setup, state and refresh methods below. Listener callbacks reach the views through handlers
 * before the views are touched.
 */
public class WicLayout implements SharedPreferences.OnSharedPreferenceChangeListener, PhoneState.PhoneStateChangeListener
{
    /**
     * Card width as a percentage of screen width, passed to getPercentWidth; on a 1080 px wide
     * screen this gives 96 * 1080 / 100 = 1036 px, truncated by integer division.
     */
    private static int widthPercent = 96;
    private Context context;
    private WindowManager windowManager;
    /**
     * Window parameters of the card, supplied through setWindowParams. They are null until then,
     * so updateWindowParams returns early, and revealView reads their y in overlay mode.
     */
    private WindowManager.LayoutParams wic_layout_params;
    private WICController wicController;
    private ConstraintLayout rootLayout;
    private BoundedScrollView featureContainer;
    private ColorCustomization colorCustomization;
    private PhoneState phoneStateData;
    private Search search;
    private ImageView upperBackground;
    private ImageView upperBackButton;
    private TextView upperHeader;
    private TextView upperBody;
    private ImageView lowerNativeButton;
    private FeatureViews featureViews;
    /**
     * Parameters for the separate window that holds the opened container in overlay mode: full
     * screen width, wrapped height. Its y is copied from the card on each reveal and then changed
     * by dragging the title bar.
     */
    private WindowManager.LayoutParams revealLayoutParams;
    private CdoSearchView searchView;
    private TextView searchingText;
    /**
     * Set in onSearchSent and never cleared here, so once the user has searched, getState no
     * longer returns the search screen for this card.
     */
    private boolean hasUserSearched = false;
    /**
     * True from onSearchSent until onSearchSuccess or onSearchFailed. While true, getState returns
     * 0 (searching) once its earlier branches have been passed.
     */
    private boolean searchInProgress = false;
    private boolean searchResultPending = true;
    private FrameLayout contactImageContainer;
    private CircleImageView contactImage;
    private ContactAvatarView contactImageLoader;
    private LottieAnimationView upperAnimation;
    /**
     * Set only by the delayed check in setupViews. When true, getState always returns 1, so the
     * result screen shows with the private-number label.
     */
    private boolean isPrivateNumber = false;
    /**
     * Read again from the host config in setupViews, setupActions and setupTexts. When false, the
     * card shows the static native-field texts, the action strip is invisible, and getState always
     * returns 1.
     */
    private boolean callerIdEnabled = true;
    /**
     * False when the platform may withhold the caller number (see setupViews). For an incoming
     * call, getState then offers the search screen until the user has searched.
     */
    private boolean shouldHaveNumber = true;
    private ArrayList<WicActionButton> actionButtons = new ArrayList<>();
    private WicActionButton lastActionButton;
    private ScrollView lowerHolder;
    private HorizontalScrollView lowerHolderH;
    private LinearLayout lowerRecycleView;
    /**
     * refreshLayout returns early until setupViews has bound every view. The listeners registered
     * at the start of setupViews can fire before the views exist.
     */
    private boolean initialized = false;
    private LinearLayout revealLayoutBack;
    private CustomConstraintLayout revealedLayout;
    /**
     * True while the vertical constraint set (the minimized layout) is applied. It starts as the
     * opposite of the minimized state, so the first updateLayoutForMinimize always applies one of
     * the two constraint sets.
     */
    boolean resultVisible;
    /**
     * The first onTextChanged callback is only consumed and sends no typing stat, so text set on
     * the field without typing does not count.
     */
    private boolean ignoreFirstTextChange = false;
    /**
     * Makes the "search shown" stat fire at most once for each card instance, even though
     * showSearchScreen runs on every refresh.
     */
    private boolean searchStatShown = false;
    private boolean shouldSendTypingStat = true;
    private boolean overlayMode;
    /**
     * Moves one step on each overlay reveal and wraps with modulo 6, so after 5 it returns to 0.
     */
    int animationStep = 0;
    /**
     * Records that revealView expanded a minimized card in dialog mode, so unrevealView can
     * minimize it again after closing the container.
     */
    private boolean restoreMinimized = false;
    private WicLayoutBase.FocusListener focusListener;
    private ViewGroup wicLayoutView;
    /**
     * -1 means the call start has not been read yet. The timer task fills it from the app-wide
     * phone state on its first active tick.
     */
    public long callStartTime = -1;
    /**
     * Reused for both layouts; each switch clones a whole layout resource into it, replacing any
     * constraints from the earlier clone.
     */
    private ConstraintSet contentConstraintSet = new ConstraintSet();
    /**
     * Runs updateTimerTask. destroy removes its pending callbacks, which ends the once-a-second
     * chain.
     */
    private Handler handler = new Handler();

    /**
     * @param focusListener listener for the focus of the search view
     */
    public WicLayout(Context context, boolean overlayMode, WicLayoutBase.FocusListener focusListener)
    {
        // The controller is fetched before setupViews, which wires the back button to it and reads
        // the minimized state from it.
        Logger.logDebug("WicLayout", "WicLayout");
        this.context = context;
        this.overlayMode = overlayMode;
        this.focusListener = focusListener;
        wicController = CalldoradoApplication.getInstance(context).getWicController();
        setupViews();
    }

    /**
     * Binds the views and runs the setup steps in an order the later ones depend on. The tint
     * needs lowerHolder and callerIdEnabled. setupActions iterates the pages that
     * setupFeatureViews creates. setupPhoneState creates the avatar used by showContactImage.
     * initialized is raised only at the end, so the final refresh is the first one that does any
     * work.
     */
    private void setupViews()
    {
        // The inflater is built from a theme wrapper, so the inflated views resolve attributes
        // from CdoAppTheme rather than from the theme of the context that was passed in.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.CdoAppTheme);
        search = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getSearch();
        // Only the "search" key is acted on, in onSharedPreferenceChanged; it reloads the search
        // and refreshes the card.
        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getPrefs().registerOnSharedPreferenceChangeListener
                (this);
        // phoneStateData is assigned only in onPhoneStateDataChanged, and setupPhoneState and the
        // first refresh dereference it. So it must already be set when those run.
        CalldoradoApplication.getInstance(context).getPhoneState().setChangeListener(this);

        LayoutInflater inflater = LayoutInflater.from(contextThemeWrapper);
        // Inflated with no parent, so no parent supplies layout params; the next lines set width
        // and height explicitly.
        wicLayoutView = (ViewGroup) inflater.inflate(R.layout.cdo_new_wic_layout, null);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(getPercentWidth(context, widthPercent), ConstraintLayout.LayoutParams.WRAP_CONTENT);
        wicLayoutView.setLayoutParams(params);

        rootLayout = wicLayoutView.findViewById(R.id.root_view);
        colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();
        upperBackground = wicLayoutView.findViewById(R.id.wic_upper_bg);
        upperBackButton = wicLayoutView.findViewById(R.id.wic_upper_back_btn);

        upperAnimation = wicLayoutView.findViewById(R.id.wic_upper_imageview);
        upperHeader = wicLayoutView.findViewById(R.id.wic_upper_textview_header);
        upperBody = wicLayoutView.findViewById(R.id.wic_upper_textview_body);

        lowerHolder = wicLayoutView.findViewById(R.id.wic_lower_holder);
        lowerHolderH = wicLayoutView.findViewById(R.id.wic_lower_holder_h);
        lowerRecycleView = wicLayoutView.findViewById(R.id.wic_lower_recycleview);
        lowerNativeButton = wicLayoutView.findViewById(R.id.wic_lower_native_btn);
        searchView = wicLayoutView.findViewById(R.id.searchview_wic);

        searchingText = wicLayoutView.findViewById(R.id.textView_searching);

        contactImageContainer = wicLayoutView.findViewById(R.id.contact_image_container);

        ProgressBar progressBar = wicLayoutView.findViewById(R.id.progress_new_wic);

        ImageView imageView_search_btn_hidden = wicLayoutView.findViewById(R.id.imageView_search_btn_hidden);


        final int upperBackgroundHeight = upperBackground.getLayoutParams().height;
        final int upperBackgroundWidth = upperBackground.getLayoutParams().width;

        // The back arrow toggles the minimized state through the controller. The card switches
        // layouts on the next refresh, through updateLayoutForMinimize.
        upperBackButton.setOnClickListener(view -> wicController.minimizeOrExpand());
        // Starting with the opposite of the minimized state forces the first
        // updateLayoutForMinimize to apply the matching constraint set.
        resultVisible = !wicController.isMinimized();

        callerIdEnabled = CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().isCallerIdEnabled();

        searchingText.setText(LocalizedStrings.getInstance(context).searching);
        // A TextView must be selected for a marquee ellipsize to scroll, so long caller names can
        // scroll if the layout uses one.
        upperHeader.setSelected(true);

        // On Android 9 and later the platform withholds call numbers from apps without
        // READ_CALL_LOG. Below Android 6, only incoming calls are treated as carrying a number. In
        // either case no number is expected.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) || ((
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !CalldoradoApplication.getInstance(context).getPhoneState().isIncomingCall())))
        {
            shouldHaveNumber = false;
        }

        applyBackgroundTint();
        setupFeatureViews();
        setupRevealView();

        setupActions();
        setupPhoneState();


        setupSearchListener();

        // The three-second grace period applies only to an incoming call whose number is still
        // empty at setup time.
        if (TextUtils.isEmpty(phoneStateData.getPhoneNumber()) && phoneStateData.isIncomingCall())
        {
            // This Handler is bound to the looper of the thread that builds the card, so the check
            // runs on that thread.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // A number that is still missing is treated as a private number
                    if (shouldHaveNumber && TextUtils.isEmpty(TelephonyUtil.normalizePhone(phoneStateData.getPhoneNumber())))
                    {
                        // With isPrivateNumber set, getState returns 1. setupTexts then writes the
                        // private-number label for a ringing incoming call with an empty number.
                        isPrivateNumber = true;
                        refreshLayout();
                    }
                }
            }, 3000);
        }

        // The flag is raised before this first refresh so that refreshLayout passes its guard.
        initialized = true;
        refreshLayout();
    }

    /**
     * Creates the feature pages for the current search and keeps them in step with the call. Every
     * non-idle phone state change calls addWicPages again.
     */
    private void setupFeatureViews()
    {
        featureViews = new FeatureViews(context, search, focusListener);

        CalldoradoApplication.getInstance(context).getPhoneState().addPhoneStateListener(new PhoneState.CallStateListener()
        {
            @Override
            public void onPhoneStateChanged(int phoneState)
            {
                Logger.logDebug("WicLayout", phoneState + "");
                // Reads the state from the app-wide PhoneState rather than from the callback
                // argument, so idle, read either way, is the only state that skips the page
                // update.
                if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() != TelephonyManager.CALL_STATE_IDLE)
                {
                    featureViews.addWicPages();
                }
            }
        });
    }

    /**
     * Applies the vertical layout with a vertical button column. updateLayoutForMinimize uses it
     * when the controller reports the minimized state.
     */
    private void showComponents()
    {
        Logger.logDebug("WicLayout", "showComponents: ");

        // The clone replaces every constraint held by the set with those from the vertical layout
        // resource, so nothing from the horizontal layout survives.
        contentConstraintSet.clone(context, R.layout.cdo_new_wic_layout_v);
        lowerRecycleView.setOrientation(LinearLayout.VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Transition transition = new ChangeBounds();
            transition.setInterpolator(new LinearInterpolator());
            transition.setDuration(200);
            // beginDelayedTransition must come before applyTo, so the transition records the old
            // bounds and animates to the new ones over 200 ms. Before KitKat the change simply
            // snaps into place.
            TransitionManager.beginDelayedTransition(rootLayout, transition);
        }
        contentConstraintSet.applyTo(rootLayout);

    }

    /**
     * Applies the horizontal layout with a horizontal button row, used when the card is not
     * minimized.
     */
    private void hideComponents()
    {
        Logger.logDebug("WicLayout", "hideComponents: ");

        contentConstraintSet.clone(context, R.layout.cdo_new_wic_layout);
        lowerRecycleView.setOrientation(LinearLayout.HORIZONTAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Transition transition = new ChangeBounds();
            transition.setInterpolator(new LinearInterpolator());
            transition.setDuration(200);
            TransitionManager.beginDelayedTransition(rootLayout, transition);
        }
        // Scrolls the row back to its start so the first action button is visible after the
        // switch.
        lowerHolderH.fullScroll(HorizontalScrollView.FOCUS_LEFT);
        contentConstraintSet.applyTo(rootLayout);

    }

    /**
     * Setups the feature container. It is used to show native field related content on user action
     */
    private void setupRevealView()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // In overlay mode the container is inflated on its own and later added as a separate
        // window. Otherwise it is the container already inside the card's layout.
        if (overlayMode)
        {
            revealedLayout = (CustomConstraintLayout) inflater.inflate(R.layout.cdo_wic_revealed_view_anim, null);
        }
        else
        {
            revealedLayout = rootLayout.findViewById(R.id.revealed_layout);
        }
        
        // Spans 100 % of the screen width, unlike the card, which spans 96 %.
        revealedLayout.setLayoutParams(new ConstraintLayout.LayoutParams(getPercentWidth(context, 100), 
                ConstraintLayout.LayoutParams.WRAP_CONTENT));
        
        featureContainer = revealedLayout.findViewById(R.id.feature_container);
        featureContainer.setBackgroundColor(colorCustomization.getBackgroundColor());
        featureContainer.setMaxHeight(350);
        revealLayoutBack = revealedLayout.findViewById(R.id.reveal_layout_back);

        revealLayoutBack.setBackgroundColor(colorCustomization.getToolbarColor());

        ImageView revealLayoutBackBtn = revealedLayout.findViewById(R.id.reveal_layout_back_btn);

        revealLayoutBackBtn.setColorFilter(colorCustomization.getFeatureViewCloseColor());

        View revealLayoutBackBtnWrapper = revealedLayout.findViewById(R.id.reveal_layout_back_btn_wrapper);

        // The close button's background is recoloured with the accent colour, and its wrapper gets
        // a matching circular ripple.
        Drawable backButtonBackground = ViewUtil.changeDrawableColor(revealedLayout.findViewById(R.id.reveal_layout_back_btn).getBackground(), colorCustomization.getAccentColor(context));
        revealedLayout.findViewById(R.id.reveal_layout_back_btn).setBackground(backButtonBackground);
        ViewUtil.setCircularRipple(context, revealLayoutBackBtnWrapper, colorCustomization.getAccentColor(context));

        // Closing also clears the stored setting to "", so featureViews no longer records any
        // feature as open.
        revealLayoutBackBtnWrapper.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                unrevealView();
                featureViews.setSetting("");
            }
        });


        //add drag listener on feature view title bar to move wic layout
        setupTouchListener();

        // Flags: the window can show over the lock screen and dismiss the keyguard. Touches
        // outside it go to the windows behind (not touch modal) while still being reported as
        // outside touches. TRANSLUCENT allows transparent pixels.
        revealLayoutParams = new WindowManager.LayoutParams(DeviceUtil.getScreenWidth(context), WindowManager.LayoutParams.WRAP_CONTENT, ViewUtil.getWindowType(context), WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams
                .FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams
                .FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        
        revealedLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
                Logger.logDebug("WicLayout", "onViewAttachedToWindow: ");

            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                Logger.logDebug("WicLayout", "onViewDetachedFromWindow: ");

            }
        });
        revealedLayout.setBackPressedListener(new CustomConstraintLayout.BackPressedListener()
        {
        });
    }

    /**
     * Shows the feature container.
     */
    private void revealView()
    {
        // In overlay mode the card is hidden and the container window is added at the card's y, so
        // windowManager and wic_layout_params must already be set. An IllegalStateException from
        // adding a view that is already added is swallowed, so a repeated reveal leaves the shown
        // window as it is.
        if (overlayMode)
        {
            rootLayout.setVisibility(View.GONE);
            revealLayoutParams.y = wic_layout_params.y;
            revealLayoutParams.windowAnimations = android.R.style.Animation_InputMethod;
            // Example: after 5 reveals the step is 5, and the sixth gives (5 + 1) % 6 = 0.
            animationStep = (animationStep + 1) % 6;
            try
            {
                windowManager.addView(revealedLayout, revealLayoutParams);
            }
            catch (IllegalStateException e)
            {
            }
        }
        else
        {
            // In dialog mode the card is expanded first, and restoreMinimized remembers to
            // minimize it again when the container closes.
            if (wicController.isMinimized())
            {
                restoreMinimized = true;
                wicController.minimizeOrExpand();
            }
			// Expects the dialog activity instance to exist while the card runs in dialog mode.
			// The arguments select the expanded position with the container shown.
			WicDialogActivity.getInstance().setupPosition(false, true);
        }

        revealedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes revealView. In overlay mode the card is shown again and the container window is
     * removed. An IllegalArgumentException from removing a window that was never added is
     * swallowed, so calling this with nothing open has no effect on the windows. Called by the
     * close button, reset and dismissReveal.
     */
    private void unrevealView()
    {
        Logger.logDebug("WicLayout", "unrevealView: ");
        if (overlayMode)
        {
            rootLayout.setVisibility(View.VISIBLE);

            // The window animation is set before removeView, so the exit uses the input-method
            // animation.
            revealLayoutParams.windowAnimations = android.R.style.Animation_InputMethod;
            if (revealedLayout != null)
            {
                try
                {
                    windowManager.removeView(revealedLayout);
                }
                catch (IllegalArgumentException e)
                {
                }
            }
        }
        else
        {
			// The position is reset for the current minimized state before restoreMinimized
			// toggles it back.
			WicDialogActivity.getInstance().setupPosition(wicController.isMinimized(), false);
            if (restoreMinimized)
            {
                restoreMinimized = false;
                wicController.minimizeOrExpand();
            }
        }

        revealedLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the action strip from scratch. Buttons and child views are cleared first, so the
     * repeated calls from onPhoneStateDataChanged do not pile up duplicates. The whole body sits
     * in a catch-all, so a failure leaves the strip with whatever buttons were added before it.
     */
    private void setupActions()
    {
        try
        {
            AppUtils.getAppIconAsync(context, bitmap -> lowerNativeButton.setImageBitmap(ViewUtil.getRoundCornerBitmap(bitmap, CustomizationUtil.dpToPx(context  , 6))));
            // actionButtons must stay in step with lowerRecycleView, because showFeature looks up
            // buttons in this list to refresh their icons.
            actionButtons.clear();
            lowerRecycleView.removeAllViews();
            // callerIdEnabled is read from config again here.
            callerIdEnabled = CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().isCallerIdEnabled();

            Logger.logDebug("WicLayout", "setupActions");
            // Only pages that want to be shown, are not native views, and have caller ID enabled
            // get a button. Native views are reached through showNativeFeatures.
            for (final CalldoradoFeatureView featureView : featureViews.getPageViews())
            {
                if (featureView.shouldShow())
                {

                    if (!featureView.isNativeView && (callerIdEnabled))
                    {

                        Logger.logDebug("WicLayout", "setupActions: " + featureView.getTabTag());
                        lastActionButton = new WicActionButton(context, featureView, new WicActionButton.OnActionClicked()
                        {
                            @Override
                            public void onActionClicked(WicActionButton w)
                            {
                                showFeature(w.getFeatureView());
                            }
                        });
                        // The count includes every page, shown or not. With 3 pages each button
                        // gets weight 1 and an equal share of the row; with 4 or more they wrap
                        // their content and the row scrolls.
                        if (featureViews.getPageViews().size() < 4)
                        {
                            lastActionButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

                        }
                        actionButtons.add(lastActionButton);
                        lowerRecycleView.addView(lastActionButton);
                    }
                }
            }
            // With no pages the holder is removed from the root entirely. With caller ID off it
            // turns invisible but keeps its space in the layout.
            if (featureViews.getPageViews().size() < 1)
            {
                rootLayout.removeView(lowerHolder);
                lowerHolder.invalidate();
            }
            else if (!callerIdEnabled)
            {
                lowerHolder.setVisibility(View.INVISIBLE);
            }
            else
            {
                try
                {
                    lowerHolder.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
                catch (Exception e)
                {
                    try
                    {
                        Logger.logDebug("WicLayout", "setupActions: attempt to fullScroll, exception = " + e);
                    }
                    catch (Exception e2)
                    {
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Opens one feature in the container. The flow is: clear the container, send the tab stat,
     * handle action tabs, pick toolbar colours, then attach the page view and reveal. Only
     * ActivityNotFoundException is caught and reported as a stat; other exceptions propagate to
     * the caller.
     */
    private void showFeature(CalldoradoFeatureView featureView)
    {
        try
        {
            // Cleared before anything else, so the previous feature is gone even when this call
            // ends early without revealing anything.
            featureContainer.removeAllViews();

            WicAftercallViewPager.sentTabClickedStat(context, featureView, true, false);
            // Action tabs run their own action, and the icon of their button is refreshed. They
            // return below without revealing the container.
            if (featureView.isActionTab())
            {
                featureView.onSelected();
                for (WicActionButton actionButton : actionButtons)
                {
                    if (actionButton.getFeatureView() == featureView)
                    {
                        actionButton.setupIcon();
                    }
                }
            }
            View view = featureView.getRootView();
            if (view == null)
            {
                return;
            }

            if (featureView.isNativeView)
            {
                revealLayoutBack.setBackgroundColor(colorCustomization.getNativeFieldToolbarColor());
                ((ImageView) revealedLayout.findViewById(R.id.reveal_layout_back_btn))
                        .setColorFilter(colorCustomization.getNativeFieldCloseColor());
            }
            else
            {
                revealLayoutBack.setBackgroundColor(colorCustomization.getToolbarColor());
                ((ImageView) revealedLayout.findViewById(R.id.reveal_layout_back_btn))
                        .setColorFilter(colorCustomization.getFeatureViewCloseColor());
            }

            if (featureView.isActionTab())
            {
                return;
            }

            // A View can have only one parent, and adding it while it is attached elsewhere
            // throws. So it is detached from any earlier container first.
            if (view.getParent() != null)
            {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The stored setting is the page's simple class name, and closing the container resets
            // it to "".
            featureViews.setSetting(featureView.getClass().getSimpleName());

            featureContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            revealView();

        }
        catch (ActivityNotFoundException e)
        {
            // Reported as a stat under a fixed key, and nothing is revealed.
            StatsReceiver.broadcastStats(context, "NL_ECWicLayout.java_addFeatureToContainer", null);
        }
    }


    // 0 = Searching Screen
    // 1 = Result Screen
    // 2 = Search Screen
    private int getState()
    {
        Logger.logDebug("WicLayout", "getState: shouldHaveNumber: " + shouldHaveNumber + "\nisPrrivateNumber: " + isPrivateNumber + "\nhasUserSearched: " +
                hasUserSearched + "\nsearch: " + search + "\nphoneStateData: " + phoneStateData + "\nCallerIdEnabled: " + callerIdEnabled);

        // Example traces. Ringing with the number expected but no search yet: the second branch
        // gives 0 (spinner). Once a search arrives, the result is 1. Android 9 without call-log
        // permission while ringing: the first branch gives 2. After the user sends a search, the
        // later branches are skipped until searchInProgress gives 0. After success the result is
        // 1.
        if (!isPrivateNumber && callerIdEnabled)
        {
            if (!shouldHaveNumber && !hasUserSearched && phoneStateData.isIncomingCall())
            {
                return 2;
            }
            else if (search == null && shouldHaveNumber)
            {
                return 0;
            }
            else if (TextUtils.isEmpty(phoneStateData.getPhoneNumber()) && !hasUserSearched && phoneStateData.isIncomingCall())
            {
                return 2;
            }
            else if (searchInProgress)
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
        else
        {
            return 1;
        }
    }

    /**
     * The layout switch runs first, so the visibility changes below apply to the constraint set
     * currently in place. setupTexts runs only for the result screen.
     */
    private void updateContent()
    {
        updateLayoutForMinimize();

        if (wicController.isMinimized())
        {
            hideAllViews();
        }
        else
        {
            switch (getState())
            {
                case 0:
                    // Searching screen
                    showSearchingScreen();
                    break;
                case 1:
                    // Result screen
                    showResultScreen();
                    setupTexts();
                    break;
                case 2:
                    // Search screen
                    showSearchScreen();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides only the texts and the search field; the icon area and action strip keep their state.
     */
    private void hideAllViews()
    {
        upperHeader.setVisibility(View.GONE);
        upperBody.setVisibility(View.GONE);
        searchingText.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
    }

    private void showResultScreen()
    {
        Logger.logDebug("WicLayout", "setupViewsVisibility: result screen");
        upperHeader.setVisibility(View.VISIBLE);
        upperBody.setVisibility(View.VISIBLE);
        searchingText.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);

    }

    private void showSearchingScreen()
    {
        Logger.logDebug("WicLayout", "setupViewsVisibility: searching screen");
        upperHeader.setVisibility(View.GONE);
        upperBody.setVisibility(View.GONE);
        searchingText.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
    }

    /**
     * The stat is sent for ringing or off-hook calls only. The flag is set in every case, so an
     * idle-time showing also uses up the once-only stat.
     */
    private void showSearchScreen()
    {
        Logger.logDebug("WicLayout", "setupViewsVisibility: search screen");
        upperHeader.setVisibility(View.GONE);
        upperBody.setVisibility(View.GONE);
        searchingText.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        if (!searchStatShown)
        {
            if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_RINGING)
            {
                StatsReceiver.broadCastWicClickEvent(context, "wic_c_search_shown");
            }
            else if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK)
            {
                StatsReceiver.broadCastWicClickEvent(context, "wic_d_search_shown");
            }
            searchStatShown = true;
        }
    }

    /**
     * Switches the layout between the minimized and the expanded state when the state has changed.
     */
    private void updateLayoutForMinimize()
    {
        // resultVisible makes the constraint set, the window params and the controller's frame
        // update only on a real change of the minimized state. applyTo also applies the visibility
        // stored in the cloned set, so the holder is made invisible again when caller ID is off.
        if (wicController.isMinimized())
        {
            if (!resultVisible)
            {
                resultVisible = true;
                showComponents();
                updateWindowParams();
                wicController.updateFrameLayout();
                if (!callerIdEnabled)
                {
                    lowerHolder.setVisibility(View.INVISIBLE);
                }
            }
        }
        else
        {
            if (resultVisible)
            {
                resultVisible = false;
                hideComponents();
                updateWindowParams();
                wicController.updateFrameLayout();
                if (!callerIdEnabled)
                {
                    lowerHolder.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Every native static page overwrites both texts, so the last such page wins. Each page that
     * is not a native static page logs an error.
     */
    private void setupStaticFeatureTexts()
    {
        for (CalldoradoFeatureView featureView : featureViews.getPageViews())
        {
            if (featureView.isNativeView && featureView instanceof CalldoradoStaticFeatureView)
            {
                CalldoradoStaticFeatureView staticFeatureView = (CalldoradoStaticFeatureView) featureView;
                upperHeader.setText(staticFeatureView.getWicTopText());
                upperBody.setText(staticFeatureView.getWicBottomText());
            }
            else
            {
                Logger.logError("WicLayout", "Cannot initialize the static fields. You have to extend CalldoradoStaticFeatureView as your " +
                        "native field.");
            }
        }
    }

    /**
     * Picks the two upper texts. The lower text is the private-number label for a ringing call
     * with an empty number, otherwise the number. An off-hook incoming call, or an outgoing call
     * with no number, turns timerActive on instead. The upper text is the first item's name, else
     * the spam label, else the unknown label with all Unicode punctuation removed by \p{P}.
     */
    private void setupTexts()
    {
        String wicUpper;
        String wicLower = "";
        String number;

        // Reads caller ID from config again.
        callerIdEnabled = CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().isCallerIdEnabled();
        if (!callerIdEnabled)
        {
            setupStaticFeatureTexts();
            return;
        }

        // The formatted number is preferred, and the raw number is the fallback when normalizing
        // the formatted one gives an empty string.
        number = TelephonyUtil.normalizePhoneForWic(phoneStateData.getFormattedNumber());
        if (TextUtils.isEmpty(number))
        {
            number = TelephonyUtil.normalizePhoneForWic(phoneStateData.getPhoneNumber());
        }

        if (phoneStateData.isIncomingCall())
        {
            if (phoneStateData.getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK)
            {
                // Active Call
                wicLower = "";
                // timerActive is never set back to false here. Once on, the body line belongs to
                // updateTimerTask, and the check at the end of this method stops setupTexts from
                // overwriting it.
                timerActive = true;
            }
            else
            {
                // Incoming
                if (TextUtils.isEmpty(number))
                {
                    wicLower = LocalizedStrings.getInstance(context).privateNumber;
                }
                else
                {
                    wicLower = number;
                }
            }
        }
        else
        {
            if (TextUtils.isEmpty(number))
            {
                // Active Call
                timerActive = true;
            }
            else
            {
                // Outgoing
                wicLower = number;
            }
        }

        Logger.logDebug("WicLayout", "setupTexts: wicLower = " +
                wicLower + " incoming = " + phoneStateData.isIncomingCall() + ", phoneState = " + phoneStateData.getPhoneState() + ", number = " + number);

        // The first search item decides the header; an empty item list falls back to the unknown
        // label.
        if (search != null && search.getItems() != null && search.getItems().size() > 0)
        {
            Item item = search.getItems().get(0);

            if (search.getItems() != null && item != null && item.getName() != null && !item.getName().isEmpty())
            {
                wicUpper = item.getName();
            }
            else if (search.isFirstItemSpam())
            {
                wicUpper = LocalizedStrings.getInstance(context).spamCaller;
            }
            else
            {
                wicUpper = LocalizedStrings.getInstance(context).unknownCaller.replaceAll("\\p{P}", "");
            }
        }
        else
        {
            wicUpper = LocalizedStrings.getInstance(context).unknownCaller.replaceAll("\\p{P}", "");
        }

        Logger.logDebug("WicLayout", "setupTexts: WicUpper = " + wicUpper + ", search = " + search);
        upperHeader.setText(wicUpper);

        if (!timerActive)
        {
            upperBody.setText(wicLower);
        }


    }

    /**
     * Dark or light styling is applied first. A spam first item then overrides the text colours
     * with white and the background with the spam drawable. setBackgroundDrawable is used below
     * Jelly Bean because setBackground only exists from that level.
     */
    private void setupColors()
    {
        if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDarkModeUI())
        {
            upperBackground.setBackgroundResource(R.drawable.cdo_new_wic_upper_background_darkmode);
            upperHeader.setTextColor(colorCustomization.getSecondaryColor(false));
            upperBody.setTextColor(ColorUtils.setAlphaComponent(colorCustomization.getSecondaryColor(false), 205));
        }
        else
        {
            upperBackground.setBackgroundResource(R.drawable.cdo_new_wic_upper_bacground);
            upperHeader.setTextColor(colorCustomization.getTextColor());
            upperBody.setTextColor(colorCustomization.getTextColor());
        }

        // A spam first item overrides the colours above with white text on the spam
        // background.
        if (search != null && search.isFirstItemSpam())
        {
            upperHeader.setTextColor(Color.WHITE);
            upperBody.setTextColor(Color.WHITE);
        }

        if (search != null && search.isFirstItemSpam())
        {
            // Both branches set the same spam drawable; only the method used differs by API level.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                upperBackground.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.cdo_new_wic_upper_bacground_spam));
            }
            else
            {
                Logger.logDebug("WicLayout", "setSpamState: imagee");
                upperBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.cdo_new_wic_upper_bacground_spam));
            }
        }
    }

    /**
     * Sets the back arrow and the state icon. The arrow points left when minimized and right when
     * expanded, and it is white on spam, otherwise the accent colour. Before Lollipop the platform
     * cannot load vector drawables, so VectorDrawableCompat loads them instead.
     */
    private void setupIcons()
    {
        int color;
        if (search != null && search.isFirstItemSpam())
        {
            color = Color.WHITE;
        }
        else
        {
            color = colorCustomization.getAccentColor(context);
        }
        Drawable wicBackButton;
        // Before Lollipop, VectorDrawableCompat loads the vector arrow because the platform
        // cannot.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            wicBackButton = VectorDrawableCompat.create(context.getResources(),
                    wicController.isMinimized() ? R.drawable.cdo_ic_cdo_left : R.drawable.cdo_ic_cdo_right, null);
        }
        else
        {
            wicBackButton = context.getResources().getDrawable(
                    wicController.isMinimized() ? R.drawable.cdo_ic_cdo_left : R.drawable.cdo_ic_cdo_right);
        }
        wicBackButton = ViewUtil.changeDrawableColor(wicBackButton, color);
        rootLayout.findViewById(R.id.wic_upper_back_btn).setBackground(wicBackButton);

        // Uses the same state as updateContent. State 1 shows a static image, the spam icon, the
        // ringing animation or the contact image; state 0 shows a spinner animation; state 2 shows
        // a search icon.
        switch (getState())
        {
            case 1:
                if (!callerIdEnabled)
                {
                    for (CalldoradoFeatureView featureView : featureViews.getPageViews())
                    {
                        if (featureView.isNativeView && featureView instanceof CalldoradoStaticFeatureView)
                        {
                            upperAnimation.setImageDrawable(((CalldoradoStaticFeatureView) featureView).getCircleImage());
                        }
                    }
                }
                else
                {
                    if (search != null && search.isFirstItemSpam())
                    {
                        Drawable spamDrawable;
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                        {
                            spamDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.cdo_ic_spam_caller, null);
                        }
                        else
                        {
                            spamDrawable = context.getResources().getDrawable(R.drawable.cdo_ic_spam_caller);
                        }

                        upperAnimation.setImageDrawable(spamDrawable);

                    }

                    else if (phoneStateData.isIncomingCall())
                    {
                        if (phoneStateData.getPhoneState() == TelephonyManager.CALL_STATE_RINGING)
                        {
                            // The play guard keeps repeated refreshes from calling playAnimation
                            // again while the animation is already running.
                            upperAnimation.setAnimation(R.raw.cdo_incoming_call);
                            if (!upperAnimation.isAnimating())
                            {
                                upperAnimation.playAnimation();
                            }
                        }
                        else
                        {
                            showContactImage();
                        }
                    }
                    else
                    {
                        showContactImage();
                    }
                }
                break;
            case 0:
                upperAnimation.setAnimation(R.raw.cdo_spinner);
                if (!upperAnimation.isAnimating())
                {
                    upperAnimation.playAnimation();
                }
                break;
            case 2:
                Drawable drawable;
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                    drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.cdo_ic_search_light, null);
                else {
                    drawable = context.getResources().getDrawable(R.drawable.cdo_ic_search_light);
                }
                upperAnimation.setImageDrawable(drawable);
            default:
                break;
        }
    }

    /**
     * Hide upperAnimation and show contactImage
     */
    private void showContactImage()
    {
        // Swaps the animation view for the avatar of the first search item (index 0). The avatar
        // is detached from any earlier parent before being added, so repeated refreshes can add
        // the same view again.
        upperAnimation.setVisibility(View.GONE);
        contactImageContainer.setVisibility(View.VISIBLE);
        contactImageLoader.setContact(search,0);
        // Adding a view that still has a parent throws, hence the detach just before.
        if (contactImage.getParent() != null)
        {
            ((ViewGroup) contactImage.getParent()).removeView(contactImage);
        }
        contactImageContainer.addView(contactImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the avatar loader and view that showContactImage needs, passes the focus listener to
     * the search field, and starts the timer chain. phoneStateData must already be set, because
     * its call start time is read here.
     */
    private void setupPhoneState()
    {
        int width = CustomizationUtil.convertDpToPixel(50 + 2, context);
        ViewGroup.LayoutParams imageLayoutParams = new ViewGroup.LayoutParams(width, width);
        contactImageLoader = new ContactAvatarView(context);
        contactImage = contactImageLoader.getAvatarView();
        searchView.setFocusListener(focusListener);

        long callStartTime = phoneStateData.getTimeWhenCallWasInitiated();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        final String startedText = LocalizedStrings.getInstance(context).callStarted + " " + sdf.format(callStartTime);
        // Starts the timer loop after 1 ms. The task posts itself again every second until the
        // phone state is IDLE, and destroy removes it.
        this.handler.postDelayed(updateTimerTask, 1);
    }

    /**
     * False until setupTexts decides a call is active. While false, the timer task only
     * reschedules itself and leaves upperBody alone.
     */
    private boolean timerActive = false;
    // Shows the duration of the active call, updated once a second
    Runnable updateTimerTask = new Runnable() {

        // One chain of posts. An idle phone state destroys the card and ends the chain. An
        // inactive timer only checks again in 1000 ms. Otherwise the duration is written and the
        // finally block posts the next tick.
        public void run() {

            if (phoneStateData.getPhoneState() == TelephonyManager.CALL_STATE_IDLE) {
                wicController.destroy(true, "WicLayout");
                return;
            }

            if (!timerActive) {
                handler.postDelayed(updateTimerTask, 1000);
                return;
            }


            // The call start time is read once, on the first active tick, and reused on every
            // later tick.
            if (callStartTime == -1) {
                callStartTime = CalldoradoApplication.getInstance(context).getPhoneState().getTimeWhenCallWasInitiated();
            }
            try {
                long timeWithMillis = System.currentTimeMillis() - callStartTime;
                // Worked example: 3 725 000 ms gives 3725 s, so hours 1, minutes 2 and seconds 5,
                // shown as "1:02:05". Hours are shown only when above 0, and minutes stay in
                // 0..59.
                int totalSeconds = (int) timeWithMillis / 1000;
                int hours = totalSeconds / 3600;
                int minutes = (totalSeconds - hours * 3600) / 60;
                int seconds = totalSeconds - hours * 3600 - minutes * 60;
                String sMinutes = minutes > 0 ? minutes < 10 ? "0" + minutes : minutes + "" : "00";
                String sSeconds = seconds > 0 ? seconds < 10 ? "0" + seconds : seconds + "" : "00";
                String sHours = hours > 0 ? hours + ":" : "";
                if (timerActive) {
                    upperBody.setText(LocalizedStrings.getInstance(context).callDuration + " " + sHours + sMinutes + ":" + sSeconds);
                    if (upperBody.getLineCount() > 1) {
                        upperBody.setText(LocalizedStrings.getInstance(context).callDuration + " " + sHours + sMinutes + ":" + sSeconds);
                    }
                }

            }
            catch (Exception e) {

            }
            finally {
                // The finally block reposts even when formatting throws, so the chain ends only at
                // idle or through destroy.
                handler.postDelayed(updateTimerTask, 1000);
            }
        }

    };

    /**
     * Search field callbacks. Sending a search marks the user as having searched, both here and in
     * the WIC config, and sets searchInProgress. Success or failure clears searchInProgress. Each
     * callback posts refreshLayout through mainHandler instead of running it inside the callback.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupSearchListener()
    {
        Logger.logDebug("WicLayout", "setupEditText() " + focusListener);
        searchView.setSearchListener(new CDOSearchProcessListener()
        {
            @Override
            public void onSearchSent()
            {
                Logger.logDebug("WicLayout", "onSearchSent: ");
                // The user-searched state is stored in the WIC config as well as in the local
                // flag, which only lives as long as this card.
                CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().setUserSearched(true);
                hasUserSearched = true;
                searchInProgress = true;
                mainHandler.post(() -> refreshLayout());

                if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_RINGING)
                {
                    StatsReceiver.broadCastWicClickEvent(context, "wic_c_search");

                }
                else if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK)
                {
                    StatsReceiver.broadCastWicClickEvent(context, "wic_d_search");
                }
            }

            @Override
            public void onSearchSuccess(boolean matchFound)
            {
                // Clearing searchInProgress lets getState move from 0 to 1 on the posted refresh.
                searchResultPending = false;
                searchInProgress = false;
                mainHandler.post(() -> refreshLayout());
                Logger.logDebug("WicLayout", "onSearchSuccess: " + matchFound);
                if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_RINGING && searchResultPending)
                {

                }
                else if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK && searchResultPending)
                {

                }
            }

            @Override
            public void onSearchFailed(String err)
            {
                searchInProgress = false;
                mainHandler.post(() -> refreshLayout());
                Logger.logDebug("WicLayout", "onSearchFailed()");

            }

            @Override
            public void onTextChanged(String text)
            {
                // The first callback only flips the flag. From the second one on, a single typing
                // stat is sent during a ringing or off-hook call.
                if (!ignoreFirstTextChange)
                {
                    ignoreFirstTextChange = true;
                }
                else
                {
                    if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_RINGING && shouldSendTypingStat)
                    {
                        StatsReceiver.broadCastWicClickEvent(context, "wic_search_typing");
                        shouldSendTypingStat = false;
                    }
                    else if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK &&
                            shouldSendTypingStat)
                    {
                        StatsReceiver.broadCastWicClickEvent(context, "wic_search_typing");
                        shouldSendTypingStat = false;
                    }
                }
            }
        });
    }

    /**
     * Returns the given percentage of the screen width in pixels.
     */
    public static int getPercentWidth(Context context, int percent)
    {

        // Multiplying before dividing keeps precision: 96 * 1080 / 100 = 1036, whereas 96 / 100 *
        // 1080 would give 0 in integer arithmetic.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return percent * metrics.widthPixels / 100;
    }


    /**
     * Field initializers run before the constructor body whatever their position in the file, so
     * this handler exists before setupViews and is bound to the constructing thread's looper.
     */
    private Handler mainHandler = new Handler();


    /**
     * Drag state: the window position and raw touch position at ACTION_DOWN, which every move
     * measures its offsets from.
     */
    private int dragStartWindowY, dragStartWindowX;
    private float touchStartRawY, touchStartRawX;
    private boolean lockY = false;
    private boolean lockX = false;
    /**
     * Recomputed as 50 dp on every touch. Moving further than this along one axis locks the other
     * axis.
     */
    private int dragThreshold;
    /**
     * Set during moves from the container's position on screen; ACTION_UP only reads them for
     * logging.
     */
    private boolean draggedToTop = false;
    private boolean draggedToBottom = false;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    private int screenHeight, screenWidth, displayHeight, displayWidth;
    /**
     * Lets the container's title bar drag the container window up and down, and the card sideways
     * to the right. A move longer than the threshold along one axis locks the other axis.
     * ACTION_UP resets the card's translation and the locks.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        revealLayoutBack.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // In dialog mode no window manager is set, so touches fall through unhandled.
                if (CalldoradoApplication.getInstance(context).getWicController().getWicLayoutBase() == null || windowManager == null) {
                    return false;
                }


                dragThreshold = CustomizationUtil.dpToPx(context, 50);
                ViewGroup wicLayoutView =
                        CalldoradoApplication.getInstance(context).getWicController().getWicLayoutBase().getWicView();
                Display display = windowManager.getDefaultDisplay();
                displayHeight = display.getHeight();
                displayWidth = display.getWidth();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                screenHeight = displayMetrics.heightPixels;
                screenWidth = displayMetrics.widthPixels;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //remember the initial position.
                        Logger.logDebug("WicLayout", "action_down");
                        // Start positions are captured here; each move adds the raw finger offset
                        // to them.
                        dragStartWindowY = revealLayoutParams.y;
                        touchStartRawY = event.getRawY();

                        dragStartWindowX = revealLayoutParams.x;
                        touchStartRawX = event.getRawX();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {

                        Logger.logDebug("WicLayout", "e_up 8");
                        // Lifting the finger always snaps the card's sideways translation back to
                        // zero.
                        WicAnimations.resetTranslationX(wicLayoutView);
                        KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
                        boolean isPhoneLocked = keyguardManager.inKeyguardRestrictedInputMode();

                        Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
                        Logger.logDebug("WicLayout", "isPhoneLocked " + isPhoneLocked);
                        configs.getWicConfig().getWindowLastWicLocation();

                        if (draggedToTop) {
                            Logger.logDebug("WicLayout", "e_up 9");
                            int newPosition = -(displayHeight/2);
                            Logger.logDebug("WicLayout", "WIC SCREEN save top position at " + newPosition);
                        } else if (draggedToBottom) {
                            Logger.logDebug("WicLayout", "e_up 10");

                            int newPosition = displayHeight/2;
                            Logger.logDebug("WicLayout", "WIC SCREEN save bottom position at " + newPosition);
                        } else {
                            Logger.logDebug("WicLayout", "e_up 11");
                            try {
                                int position = revealLayoutParams.y;
                                Logger.logDebug("WicLayout", "WIC SCREEN current position at " + position);
                            } catch (IllegalArgumentException e) {
                                Logger.logErrorWithException("WicLayout", "windowManager IllegalArgumentException ", e);
                            }
                        }

                        lockX = false;
                        lockY = false;

                        return true;
                    }
                    case MotionEvent.ACTION_MOVE:

                        Logger.logDebug("WicLayout", "event move 1");

                        if (wicLayoutView == null) {
                            return false;
                        }

                        //Calculate the X and Y coordinates of the view.
                        Logger.logDebug("WicLayout", "event move 2" + "   lockX = " + lockX + ",    lockY = " + lockY);
                        // The y range is measured from the screen centre. Example: screen 2000 px,
                        // status bar 60 px, container 400 px. The top bound is 60 + 200 - 1000 =
                        // -740 and the bottom bound is 1000 - 200 = 800, so a drag to -900 is
                        // clamped to -740.
                        if (dragStartWindowY + (int) (event.getRawY() - touchStartRawY) < DeviceUtil.getStatusBarHeight(context) + revealedLayout.getHeight() / 2 - screenHeight / 2) {
                            revealLayoutParams.y = DeviceUtil.getStatusBarHeight(context) + revealedLayout.getHeight() / 2 - screenHeight / 2;
                            updateRevealedLayoutPosition();
                        }
                        else if (dragStartWindowY + (int) (event.getRawY() - touchStartRawY) > (screenHeight / 2 - revealedLayout.getHeight() / 2))
                        {
                            revealLayoutParams.y = screenHeight / 2 - revealedLayout.getHeight()/2;
                            updateRevealedLayoutPosition();
                        }
                        else{

                            if (!lockY) {
                                revealLayoutParams.y = dragStartWindowY + (int) (event.getRawY() - touchStartRawY);
                            }
                            // Only rightward finger movement translates the card; leftward
                            // movement leaves it where it is.
                            if (!lockX && (int) (event.getRawX() - touchStartRawX) > 0) {
                                ViewPropertyCompat.setTranslationX(wicLayoutView, (float) dragStartWindowX +
                                        (int) (event.getRawX() - touchStartRawX));
                            }
                            int xDistance = Math.abs((int) event.getRawX() - (int) touchStartRawX);
                            Logger.logDebug("WicLayout", "xDistance = " + xDistance + ",     threshold = " + dragThreshold);

                            // A horizontal move beyond the threshold freezes y, so the rest of the
                            // gesture only slides the card sideways.
                            if (xDistance > dragThreshold) {
                                lockY = true;
                            }
                            int yDistance = Math.abs((int) event.getRawY() - (int) touchStartRawY);
                            Logger.logDebug("WicLayout", "yDistance = " + yDistance);
                            // A vertical move beyond the threshold freezes x and puts the card
                            // back at zero translation.
                            if (yDistance > dragThreshold) {
                                lockX = true;
                                ViewPropertyCompat.setTranslationX(wicLayoutView, 0);
                            }
                            try{

                                if (getRevealedLayout() != null) {
                                    int[] location = new int[2];
                                    ((ConstraintLayout)getRevealedLayout()).getLocationOnScreen(location);

                                    // Counts as top when the container's top edge sits exactly at
                                    // the status bar height, and as bottom when its lower edge
                                    // sits exactly at the display height.
                                    if (location[1] == DeviceUtil.getStatusBarHeight(context)) {
                                        draggedToTop = true;
                                    } else if (location[1] + revealedLayout.getHeight() == displayHeight) {

                                        draggedToBottom = true;
                                    } else {
                                        draggedToTop = false;
                                        draggedToBottom = false;
                                    }

                                    Logger.logDebug("WicLayout", "lp.y=" + (revealLayoutParams.y) + " lp.x=" + "" + ", wicDraggedToTop=" + draggedToTop + ", wicDraggedToBottom="
                                            + draggedToBottom);
                                    Logger.logDebug("WicLayout", "onTouch LayoutParams: " + revealLayoutParams);

                                    updateRevealedLayoutPosition();

                                }

                            }
                            catch (IllegalArgumentException e){
                                Logger.logErrorWithException("WicLayout", "windowManager IllegalArgumentException ", e);
                            }
                            return true;
                        }


                }
                // Reached by clamped moves and by other actions such as cancel, which all report
                // the event as unhandled.
                return false;
            }
        });
    }

    /**
     * Does nothing without a window manager. If the container window is not attached,
     * updateViewLayout throws IllegalArgumentException, which is only logged.
     */
    private void updateRevealedLayoutPosition()
    {
        try
        {
            if (windowManager != null)
            {
                windowManager.updateViewLayout(revealedLayout, revealLayoutParams);
            }
        }
        catch (IllegalArgumentException e)
        {
            Logger.logErrorWithException("WicLayout", "windowManager IllegalArgumentException ", e);
        }
    }

    /**
     * Catches every exception from unrevealView, for example when the dialog activity instance is
     * missing in dialog mode.
     */
    public void dismissReveal() {
        try {
            unrevealView();
        } catch (Exception ignored) {

        }
    }

    protected ViewGroup getWicLayoutView() {
        return wicLayoutView;
    }

    protected ViewGroup getRevealedLayout() {
        return revealedLayout;
    }

    /**
     * Replaces the view that updateWindowParams resizes and that getWicLayoutView returns.
     */
    public void setWicLayoutView(ViewGroup wicLayoutViewParam) {
        wicLayoutView = wicLayoutViewParam;
    }

    /**
     * Stores the params and applies them at once, so gravity, x and the saved y are set before the
     * window is used.
     */
    public void setWindowParams(WindowManager.LayoutParams _params)
    {
        wic_layout_params = _params;
        updateWindowParams();
    }

    public void setWindowManager(WindowManager wm)
    {
        windowManager = wm;
    }

    /**
     * Unlike dismissReveal, lets exceptions from unrevealView propagate, and also clears the
     * stored feature setting.
     */
    public void reset()
    {

        unrevealView();
        featureViews.setSetting("");

    }

    /**
     * Entry point for every change. It does nothing before setup completes. For a non-idle call
     * that is not an emergency number, it updates the content, then the colours, then the icons;
     * setupIcons reads getState after updateContent has switched screens. Otherwise it asks the
     * controller to destroy the card.
     */
    public void refreshLayout()
    {
        if (!initialized)
        {
            return;
        }

        boolean isEmergencyNumber;
        if (search != null)
        {
            // The emergency check uses the country code and the formatted phone from the search;
            // with no search yet the number is never treated as an emergency number.
            isEmergencyNumber = TelephonyUtil.isEmergenzyNumber(com.calldorado.stats.StatsUtils.getCountryCode(context), search.getFormattedPhone());
        }
        else
        {
            isEmergencyNumber = false;
        }
        if (phoneStateData.getPhoneState() != TelephonyManager.CALL_STATE_IDLE && !isEmergencyNumber)
        {
            Logger.logDebug("WicLayout", "setupLayout: Search: " + search + "\nPhoneStateData: " + phoneStateData);
            updateContent();
            setupColors();
            setupIcons();
        }
        else
        {
            wicController.destroy(true, "PhoneStateListener");
        }

    }

    /**
     * In overlay mode the card wraps its content, is anchored to the end edge and vertically
     * centred, restores the last saved y after the first showing, and is inset 6 dp on edge
     * devices. In dialog mode the activity repositions itself instead.
     */
    public void updateWindowParams()
    {
        if (overlayMode)
        {

            if (wic_layout_params == null || wicLayoutView == null)
            {
                return;
            }

            wicLayoutView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wicLayoutView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wicLayoutView.requestLayout();

            // With CENTER_VERTICAL, y is an offset from the screen centre, which matches the
            // symmetric range the drag code clamps to.
            wic_layout_params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            wic_layout_params.windowAnimations = android.R.style.Animation_Translucent;
            // On the very first showing no saved location is applied, so y keeps whatever the
            // params already held.
            if (!CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().getFirstTimeWic())
            {
                wic_layout_params.y = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().getWindowLastWicLocation();
            }

            // Edge devices get a 6 dp inset from the end edge; all others sit flush with it.
            if (DeviceUtil.isEdgeDevice())
            {
                wic_layout_params.x = CustomizationUtil.dpToPx(context, 6);
            }
            else
            {
                wic_layout_params.x = 0;
            }
        }
        else
        {
            if (WicDialogActivity.getInstance() != null)
            {
                WicDialogActivity.getInstance().setupPosition(wicController.isMinimized(), false);
            }
        }

    }

    /**
     * Tints the lower holder's background with the background colour in dark mode and the
     * navigation colour otherwise. It returns at once when caller ID is off, because the holder is
     * hidden then. mutate() gives the drawable its own state, so the tint does not spread to other
     * users of the same resource.
     */
    public void applyBackgroundTint()
    {
        if (!callerIdEnabled)
        {
            return;
        }
        Drawable navigationImgDrawable = lowerHolder.getBackground();

        // wrap the drawable and tint it with a different color
        if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDarkModeUI())
        {
            // wrap prepares the drawable for DrawableCompat tinting across API levels; setTint
            // then colours it.
            Drawable tintedDrawable = DrawableCompat.wrap(navigationImgDrawable).mutate();
            DrawableCompat.setTint(tintedDrawable, CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        }
        else
        {
            Drawable tintedDrawable = DrawableCompat.wrap(navigationImgDrawable).mutate();
            DrawableCompat.setTint(tintedDrawable, CalldoradoApplication.getInstance(context).getColorCustomization().getNavigationColor(context));
        }

        lowerHolder.setBackground(navigationImgDrawable);
    }

    /**
     * Detaches the phone-state change listener and stops the timer chain; the card's windows are
     * not touched here.
     */
    protected void destroy()
    {
        Logger.logDebug("WicLayout", "destroy()");
        phoneStateData.setChangeListener(null);
        if(handler != null) {
            handler.removeCallbacks(updateTimerTask);
        }
    }

    /**
     * Only the "search" key matters. The search is reloaded first, so both the card refresh and
     * the feature pages see the new value, in that order.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        Logger.logDebug("WicLayout", "onSharedPreferenceChanged: " + key);

        if (key.equals("search"))
        {
            search = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getSearch();
            refreshLayout();
            featureViews.updateViews(search);
        }
    }

    /**
     * The new state is stored at once on the calling thread, while the refresh and the action
     * rebuild are posted to the main looper. The initialized check runs inside the post, because a
     * change can arrive during construction, before setupViews finishes.
     */
    @Override
    public void onPhoneStateDataChanged(PhoneState _phoneStateData)
    {
        Logger.logDebug("WicLayout", "onPhoneStateDataChanged: " + _phoneStateData);
        phoneStateData = _phoneStateData;

        // A fresh handler on the main looper, so view work runs on the UI thread whichever thread
        // delivered the change.
        Handler wicHandler = new Handler(Looper.getMainLooper());
        wicHandler.post(() -> {
            refreshLayout();
            if (initialized)
            {
                setupActions();
            }
        });
    }

    /**
     * Opens every native page in turn. Because showFeature clears the container first, the last
     * native page with a root view is the one left showing.
     */
    public void showNativeFeatures()
    {
        for (CalldoradoFeatureView featureView : featureViews.getPageViews())
        {
            if (featureView.isNativeView)
            {
                showFeature(featureView);
            }
        }
    }



}
