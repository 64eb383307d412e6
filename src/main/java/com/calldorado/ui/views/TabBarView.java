/*
 * Builds a horizontal two-tab bar in code. Each tab is a clickable RelativeLayout holding a
 * centered bold label and a bottom indicator strip, and the two tabs share the width equally. A
 * single flag, isTab1Active, decides which tab is drawn as selected, and updateTabs turns that
 * flag into text colors and indicator visibility. A click on the unselected tab flips the flag,
 * repaints both tabs and then notifies the optional OnTabBarClickCallback. A click on the tab that
 * is already selected does nothing. The first tab starts selected.
 */
package com.calldorado.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Dimens;
import core.LocalizedStrings;

import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class TabBarView extends LinearLayout {

    private TextView tab1TextView;
    private TextView tab2TextView;
    private View tab1Indicator;
    private View tab2Indicator;

    /**
     * Starts true, so the first tab is selected before any click. Because one flag drives both
     * tabs, exactly one of them is shown as selected at a time.
     */
    private boolean isTab1Active = true;

    /**
     * Optional listener. It is null until setOnTabBarClickCallback is called, so both click
     * handlers check it before use.
     */
    private OnTabBarClickCallback callback;

    public TabBarView(Context context) {
        super(context);
        init(context);
    }

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TabBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Called from every constructor. It builds both tabs, then applies the starting selection,
     * then wires the click handlers, in that order, so the views that updateTabs touches exist
     * before it first runs.
     */
    private void init(final Context context) {
        TabBarView tabBarView = this;

        // Bar height in dp is Dimens.getIconSizeLarge() - 2 plus the same tiny spacing used for
        // the indicator height, converted to pixels before use.
        tabBarView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                (CustomizationUtil.convertDpToPixel(Dimens.getIconSizeLarge() - 2 + Dimens.getSpacingTiny(), context))));
        tabBarView.setOrientation(HORIZONTAL);
        tabBarView.setBackgroundColor(Color.parseColor("#456281"));

        RelativeLayout tab1 = new RelativeLayout(context);
        // Zero width with weight 1 on both tabs makes LinearLayout split the bar's width evenly
        // between them, whatever the label lengths.
        LayoutParams tab1Params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        tab1Params.weight = 1.0f;
        tab1.setLayoutParams(tab1Params);
        tab1.setClickable(true);
        ViewUtil.setBackgroundAttr(context, tab1);

        tab1TextView = new TextView(context);
        RelativeLayout.LayoutParams textView1Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView1Params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tab1TextView.setLayoutParams(textView1Params);
        tab1TextView.setGravity(Gravity.CENTER);
        tab1TextView.setTypeface(null, Typeface.BOLD);
        tab1TextView.setText(LocalizedStrings.getInstance(context).tab1Label);
        // The text size takes the medium spacing value in dp units, and both labels use the same
        // value.
        tab1TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Dimens.getSpacingMedium());
        tab1.addView(tab1TextView);

        tab1Indicator = new View(context);
        RelativeLayout.LayoutParams tab1IndicatorParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(Dimens.getSpacingTiny(), context));
        // The strip is pinned to the bottom edge and matches the tab width. Both strips have the
        // same color, so only their visibility marks the selected tab.
        tab1IndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tab1Indicator.setLayoutParams(tab1IndicatorParams);
        tab1Indicator.setBackgroundColor(Color.parseColor("#a4dcdc"));
        tab1.addView(tab1Indicator);

        RelativeLayout tab2 = new RelativeLayout(context);
        LayoutParams tab2Params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        tab2Params.weight = 1.0f;
        tab2.setLayoutParams(tab2Params);
        tab2.setClickable(true);
        ViewUtil.setBackgroundAttr(context, tab2);

        tab2TextView = new TextView(context);
        RelativeLayout.LayoutParams textView2Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView2Params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tab2TextView.setLayoutParams(textView2Params);
        tab2TextView.setGravity(Gravity.CENTER);
        tab2TextView.setText(LocalizedStrings.getInstance(context).tab2Label);
        tab2TextView.setTypeface(null, Typeface.BOLD);
        tab2TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Dimens.getSpacingMedium());
        tab2.addView(tab2TextView);

        tab2Indicator = new View(context);
        RelativeLayout.LayoutParams tab2IndicatorParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(Dimens.getSpacingTiny(), context));
        tab2IndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tab2Indicator.setLayoutParams(tab2IndicatorParams);
        tab2Indicator.setBackgroundColor(Color.parseColor("#a4dcdc"));
        tab2.addView(tab2Indicator);

        tabBarView.addView(tab1);
        tabBarView.addView(tab2);

        // Applies the initial selection (first tab) before any click can happen.
        updateTabs(context);

        tab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected tab again returns early, so the callback fires only when
                // the selection actually changes.
                if (isTab1Active) {
                    return;
                }

                isTab1Active = true;
                // State and colors are updated before the callback runs, so the callback sees the
                // new selection already drawn.
                updateTabs(context);

                if (callback != null) {
                    // Passes the tapped tab container, not its label.
                    callback.onFirstTabClick(v);
                }
            }
        });

        tab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the first tab: it acts only while the first tab is currently selected.
                if (!isTab1Active) {
                    return;
                }

                isTab1Active = false;
                updateTabs(context);

                if (callback != null) {
                    callback.onSecondTabClick(v);
                }
            }
        });

        ViewUtil.setSelectorOrRipple(context, tab1, true);
        ViewUtil.setSelectorOrRipple(context, tab2, true);
    }

    /**
     * Maps the flag to appearance. The selected label gets opaque white and its indicator shows.
     * The other label gets white with alpha 0x66, and its indicator is INVISIBLE rather than GONE,
     * so it stays in the layout.
     */
    private void updateTabs(Context context) {
        if (isTab1Active) {
            tab1TextView.setTextColor(Color.parseColor("#ffffff"));
            tab2TextView.setTextColor(Color.parseColor("#66ffffff"));
            tab1Indicator.setVisibility(VISIBLE);
            tab2Indicator.setVisibility(INVISIBLE);
        } else {
            tab1TextView.setTextColor(Color.parseColor("#66ffffff"));
            tab2TextView.setTextColor(Color.parseColor("#ffffff"));
            tab1Indicator.setVisibility(INVISIBLE);
            tab2Indicator.setVisibility(VISIBLE);
        }
    }

    /**
     * Holds one listener at a time. A later call replaces the earlier one, and null stops
     * notifications.
     */
    public void setOnTabBarClickCallback(OnTabBarClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives selection changes only. Each method is called after the bar has already switched to
     * that tab.
     */
    public interface OnTabBarClickCallback {
        void onFirstTabClick(View view);

        void onSecondTabClick(View view);
    }

}
