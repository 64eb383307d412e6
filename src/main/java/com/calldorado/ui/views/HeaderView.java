/*
 * Builds a 48dp-high horizontal top bar in code, with a left element, a title that fills the
 * remaining width, and a settings glyph on the right. The constructors store the screen flags and
 * the listener, then init chooses the left element in priority order: a logo named in the manifest
 * when isCia is set, then a back arrow for the block screen, then the app logo when the XML config
 * enables logos or a search is involved. The title comes from the caller, a localized search
 * title, the host app's custom topbar text or the host app name. Taps on the back arrow and the
 * logo go to IconBackListener, while the settings glyph calls back into the hosting
 * CallerIdActivity or BlockActivity. addSettingsStyle can hide the right-hand icons after the bar
 * is built.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Dimens;
import core.LocalizedStrings;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.blocking.BlockActivity;
import com.calldorado.configs.Configs;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.xml.XMLAttributes;

public class HeaderView extends LinearLayout {


    /**
     * Also set as this view's tag in init, besides serving as the log tag.
     */
    private static final String TAG = HeaderView.class.getSimpleName();
    Context mContext;


    private HeaderViewAttr headerViewAttr = new HeaderViewAttr();
    private TextView mSave;
    private SvgFontView mSettingsIcon;
    private SvgFontView mMenuIcon;
    /**
     * Both constructors set useGraduatedBackground to true before init runs, so the solid grey
     * fallback is not reached through them; the other flags pick the left element, the title and
     * whether the settings glyph is added.
     */
    private boolean useGraduatedBackground, isCia = false, isSearchSrc = false, manualSearch = false;

    private boolean isBlockActivity = false;


    /**
     * Counts taps on the logo while the debug config is on, and goes back to 0 on the second tap.
     */
    private int debugCounter = 0;

    private IconBackListener iconBackListener;
    /**
     * Compared against "a" and "b" only; "b" shrinks the app logo to 80% of its normal size.
     */
    private String acType = "a";

    /**
     * Passes a null title to init, so a block-activity bar built with this constructor shows empty
     * text, because TextView displays null as an empty string.
     */
    public HeaderView(Context context, AttributeSet attrs, boolean isSettingsHeader, boolean isCia, boolean isSearchSrc, boolean manualSearch, ImageView icon, boolean isReportSent, boolean blockActivityTopbar, String acType, IconBackListener iconBackListener) {
        super(context, attrs);

        this.mContext = context;
        this.isCia = isCia;
        this.isSearchSrc = isSearchSrc;
        this.manualSearch = manualSearch;
        this.iconBackListener = iconBackListener;
        this.isBlockActivity = blockActivityTopbar;
        this.acType = acType;
        useGraduatedBackground = true;


        init(context, isSettingsHeader, icon, null);
    }


    /**
     * Takes a title for the block-activity bar but does not assign acType, so acType keeps its
     * default of "a" here.
     */
    public HeaderView(Context context, AttributeSet attrs, boolean isSettingsHeader, boolean isCia, boolean isSearchSrc, boolean manualSearch, ImageView icon, boolean isReportSent, boolean blockActivityTopbar, String acType, String title, IconBackListener iconBackListener) {
        super(context, attrs);

        this.mContext = context;
        this.isCia = isCia;
        this.isSearchSrc = isSearchSrc;
        this.manualSearch = manualSearch;
        this.iconBackListener = iconBackListener;
        this.isBlockActivity = blockActivityTopbar;
        useGraduatedBackground = true;


        init(context, isSettingsHeader, icon, title);
    }


    /**
     * Children are added in order (left element, title, settings glyph), and LinearLayout places
     * them left to right in that order. The icon argument must be non-null whenever edit mode is
     * off, because its click listener is set on every path.
     */
    private void init(Context context, boolean isSettingsHeader, ImageView icon, String title) {

        this.mContext = context;
        setTag(TAG);
        // Sizes are in dp and are converted to pixels once, here, for the bar height, the icon
        // square and the icon side margins.
        int height = CustomizationUtil.dpToPx(context, 48);
        int iconSize = CustomizationUtil.dpToPx(context, (30));
        int iconPaddingRight = CustomizationUtil.dpToPx(context, 14);
        int iconPaddingLeft = CustomizationUtil.dpToPx(context, 10);


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        setLayoutParams(params);

        // In the layout editor the bar stops after sizing itself, before any call that reads app
        // singletons, package metadata or resources.
        if (isInEditMode()) {
            return;
        }

        // Left-to-right gradient between the two info-bottom colours taken from the colour
        // customization.
        if (useGraduatedBackground) {
            this.setBackgroundDrawable(new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                    CalldoradoApplication.getInstance(context).getColorCustomization().getInfoBottomLeftBg(false),
                    CalldoradoApplication.getInstance(context).getColorCustomization().getInfoBottomRightBg(false)
            }));
        } else {
            this.setBackgroundColor(Color.parseColor("#5b6775"));
        }


        XMLAttributes xml = XMLAttributes.getInstance(getContext());

        //Checks for alternate topbar Icon for CIA
        if (isCia == true) {
            Logger.logDebug(TAG, "isCia ");
            ApplicationInfo ai = null;
            try {
                ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The manifest meta-data value is a drawable name, which is resolved by name in the
            // app's own package further down; when there is no such entry, no left element is
            // added.
            String iconTopCia = ai.metaData != null ? ai.metaData.getString("com.calldorado.icontopbarcia") : null;
            if (iconTopCia != null) {
                final ImageView logoIcon = new ImageView(mContext);
                LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                leftParams.gravity = Gravity.CENTER_VERTICAL;

                // Left margin uses the large spacing value; top and bottom reuse the small text
                // size value as a dp margin.
                int space = CustomizationUtil.dpToPx(context, Dimens.getSpacingLarge());
                int topBottom = CustomizationUtil.dpToPx(context, Dimens.getTextSizeSmall());
                leftParams.setMargins(space, topBottom, 0, topBottom);
                logoIcon.setPadding(0, 0, iconPaddingRight, 0);
                logoIcon.setImageResource(getResources().getIdentifier(iconTopCia, "drawable", mContext.getPackageName()));

                addView(logoIcon, leftParams);
            }
        }
        //Back arrow for the block activity, otherwise the app icon
        else if (isBlockActivity) {
            // A NullPointerException while building the arrow is only logged, and the bar is then
            // left without a left element.
            try {
                Logger.logDebug(TAG, "backarrow icon for blocking");
                SvgFontView back = new SvgFontView(context, R.font.back_arrow);
                back.setClickable(true);
                back.setColor((CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor()));
                back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // iconBackListener is called without a null check, so block-activity bars
                        // need a listener.
                        iconBackListener.onBackClicked();
                    }
                });
                LayoutParams leftParams = new LayoutParams(iconSize, iconSize);
                leftParams.gravity = Gravity.CENTER_VERTICAL;
                leftParams.setMargins(CustomizationUtil.dpToPx(context, Dimens.getSpacingLarge()), 0, CustomizationUtil.dpToPx(context, Dimens.getSpacingLarge()), 0);
                addView(back, leftParams);
            } catch (NullPointerException e) {
                Logger.logError(TAG, "app_icon bitmap is missing!");
            }
        } else if (xml.isUseLogo() || isSearchSrc || manualSearch) {
            Logger.logDebug(TAG, "xml.isUseLogo() ");
            try {
                Logger.logDebug(TAG, "use app icon");
                // If getAppLogo returns null, reading its length throws a NullPointerException,
                // which the catch below logs.
                final byte[] imageicon = AppUtils.getAppLogo(context);
                icon.setImageBitmap(BitmapFactory.decodeByteArray(imageicon, 0, imageicon.length));

                LayoutParams leftParams;
                if (acType.equals("b")) {
                    // The 30dp square is scaled by 0.8 and truncated: if dpToPx gives 60 px, each
                    // side becomes 48 px.
                    leftParams = new LayoutParams((int) (CustomizationUtil.dpToPx(context, 30) * .80), (int) (CustomizationUtil.dpToPx(context, 30) * .80));
                } else {
                    leftParams = new LayoutParams(iconSize, iconSize);
                }

                leftParams.gravity = Gravity.CENTER_VERTICAL;
                leftParams.setMargins(iconPaddingLeft, 0, iconPaddingRight, 0);
                icon.setScaleType(ImageView.ScaleType.FIT_XY);

                icon.setContentDescription(LocalizedStrings.getInstance(context).appIconDescription);
                // With empty logo bytes the icon is not added, but the click listener below is
                // still attached to it.
                if (imageicon.length > 0) {
                    addView(icon, leftParams);
                }
            } catch (NullPointerException e) {
                Logger.logError(TAG, "app_icon bitmap is missing!");
            }
        }
        final Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        // In debug config, every second tap fires onDebugTriggered (taps 1 and 2 trigger it and
        // reset the count, taps 3 and 4 trigger it again). Otherwise a tap means back, but only on
        // a search-source bar.
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configs.getDebugConfig().isDebugConfig()) {
                    debugCounter++;
                    if (debugCounter == 2) {
                        debugCounter = 0;
                        iconBackListener.onDebugTriggered();
                    }
                } else {
                    if (isSearchSrc) {
                        iconBackListener.onBackClicked();
                    }
                }
            }
        });

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a density of 2.0 gives 320; the value is only logged.
        int densityDpi = (int) (metrics.density * 160f);
        Logger.logDebug(TAG, "densityDpi " + densityDpi);
        Logger.logDebug(TAG, "metrics.density " + metrics.density);
        TextView topbarText = new TextView(context);

        //Text for the block activity topbar
        if (isBlockActivity == true) {
            // title is null when the first constructor was used.
            topbarText.setText(title);
        } else if (isSearchSrc && !manualSearch) {
            // An automatic search (search source without manual search) shows the localized search
            // title instead of the app name.
            topbarText.setText(LocalizedStrings.getInstance(context).searchTitle);
        }
        //Checks for alternate topbarText in customizer
        else {
            // A null custom text falls back to the host app name.
            String headerTitle = CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().getCustomTopbarAppNameText();

            if (headerTitle != null) {
                try {
                    topbarText.setText(headerTitle);
                } catch (Exception e) {
                    Logger.logError(TAG, "Failed to use custom top bar text. Reverting back to default.");
                    topbarText.setText(AppUtils.getHostAppName(getContext()));
                }
            }
            //Default text
            else {
                topbarText.setText(AppUtils.getHostAppName(getContext()));
            }

        }
        // Ellipsize if the text is too long
        topbarText.setEllipsize(TextUtils.TruncateAt.END);
        topbarText.setSingleLine();
        topbarText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        topbarText.setTypeface(null, headerViewAttr.getTypefaceStyle());
        topbarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerViewAttr.getTextSize());
        topbarText.setPadding(0, 0, 0, 0);
        // Width 0 with weight 1 gives the title all the space left between the left element and
        // the settings glyph, and the single-line ellipsizing above cuts off any overflow.
        LayoutParams middleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        middleParams.gravity = Gravity.CENTER_VERTICAL;
        addView(topbarText, middleParams);


        // In this first setup, the settings glyph opens settings in CallerIdActivity and closes
        // BlockActivity.
        if (isBlockActivity == false) {
            mSettingsIcon = new SvgFontView(context, R.font.settings);
            mSettingsIcon.setClickable(true);
            mSettingsIcon.setColor(CalldoradoApplication.getInstance(context).getColorCustomization().getInfoTopTextIcon(false));

            mSettingsIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler dispatches on the type of the constructing context; any
                    // other context ignores the tap.
                    if (context instanceof CallerIdActivity) {
                        ((CallerIdActivity) context).onSettingsClick();
                    } else if (context instanceof BlockActivity) {
                        ((BlockActivity) context).closeActivity();
                    }
                }
            });
        }

        // Uses the same glyph font as the settings icon; it gets the text colour and ripple below,
        // and addSettingsStyle can hide it.
        mMenuIcon = new SvgFontView(context, R.font.settings);
        mMenuIcon.setClickable(true);
        LinearLayout.LayoutParams right1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        right1Params.setMargins(0, 0, iconPaddingLeft, 0);
        right1Params.gravity = Gravity.CENTER;

        // mSave is created only for a settings header.
        if (isSettingsHeader) {
            mSave = new TextView(getContext());
            mSave.setId(8000);
        }
        if (mSave != null && !isSettingsHeader) {
            mSave.setVisibility(View.GONE);
        }
        mMenuIcon.setColor((CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor()));

        // For acType "a" or "b" the settings glyph built above is replaced by a fresh instance, so
        // its colour, clickability and listener are set again below. For any other value the
        // earlier instance is kept.
        if (acType.equals("a")) {
            mSettingsIcon = new SvgFontView(context, R.font.settings);
        } else if (acType.equals("b")) {
            mSettingsIcon = new SvgFontView(context, R.font.settings);
        }

        //Sets up the topbar settings icon unless it's the block activity
        if (isBlockActivity == false) {
            mSettingsIcon.setClickable(true);
            int settingsIconColor = CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor();
            //Settings icon color
            try {
                mSettingsIcon.setColor(settingsIconColor);
            }
            //If Host app has put the wrong HEX code
            catch (Exception e) {
                Logger.logError(TAG, "Failed to parse custom topbar settings icon color. Reverting back to default.");
                mSettingsIcon.setColor((CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor()));
            }
        }

        // A view holds one click listener, so this one takes over from any set earlier on the same
        // instance; from here on, only a CallerIdActivity context reacts to the tap.
        if (null != mSettingsIcon) {
            mSettingsIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof CallerIdActivity) {
                        ((CallerIdActivity) context).onSettingsClick();
                    }
                }
            });
        }


        // On a CIA bar the settings glyph is still added below, but View.GONE makes it take no
        // space.
        if (isCia == true) {
            mSettingsIcon.setVisibility(View.GONE);
        }

        if (isBlockActivity == false) {
            //Setup SelectableItemBackground
            ViewUtil.setSelectorOrRipple(context, mSettingsIcon, true);
        }
        ViewUtil.setSelectorOrRipple(context, mMenuIcon, true);
        // The settings glyph is added unless the bar is for the block activity or for an automatic
        // search.
        if (!isBlockActivity && !(isSearchSrc && !manualSearch)) {
            addView(mSettingsIcon, right1Params);
        }

    }

    public HeaderViewAttr getHeaderViewAttr() {
        return headerViewAttr;
    }

    /**
     * Hides the right-hand icons after construction. mSettingsIcon can be null on a block-activity
     * bar whose acType is neither "a" nor "b", which is why both fields are null-checked.
     */
    public void addSettingsStyle() {
        if (mSettingsIcon != null) {
            mSettingsIcon.setVisibility(View.GONE);
        }
        if (mMenuIcon != null) {
            mMenuIcon.setVisibility(View.GONE);
        }

    }

    /**
     * onBackClicked is fired by the block-activity back arrow and by logo taps on a search-source
     * bar; onDebugTriggered is fired by every second logo tap in debug config.
     */
    public interface IconBackListener {

        void onBackClicked();

        void onDebugTriggered();
    }
}
