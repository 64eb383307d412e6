/*
 * Builds one clickable list row in code: a horizontal bar holding an icon view and a text column
 * with a header line above a grey description line, plus a thin divider across the bottom edge.
 * Every constructor runs init, so the child views exist as soon as the object does. Callers then
 * fill in the icon and both texts through the three getters, which hand back the live child views.
 * The row sets no text or icon of its own, so an unfilled row shows empty views.
 */
package com.calldorado.ui.aftercall.follow_up_list;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.Dimens;

import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

/**
 * FrameLayout is used so the divider can be laid over the content and pinned to the bottom by
 * gravity, instead of taking its own slot in a linear flow.
 */
public class FollowUpListItemView extends FrameLayout
{
    private SvgFontView svgFontView;
    private TextView textHeaderView;
    private TextView textDescriptionView;

    public FollowUpListItemView(Context context)
    {
        super(context);
        init();
    }

    public FollowUpListItemView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public FollowUpListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public FollowUpListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        // Full width, with height following the content; a parent that adds this view with its own
        // layout params replaces these.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ViewUtil.setBackgroundAttr(this.getContext(), this);
        setClickable(true);

        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // The container gets 15dp of padding at left and right and 12dp at top and bottom, each
        // converted to pixels before use.
        int padding15 = CustomizationUtil.convertDpToPixel(15, getContext().getApplicationContext());
        int padding12 = CustomizationUtil.convertDpToPixel(12, getContext().getApplicationContext());
        container.setPadding(padding15, padding12, padding15, padding12);

        svgFontView = new SvgFontView(getContext());
        svgFontView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(svgFontView);

        LinearLayout textLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 30dp start margin is the gap between the icon and the text column.
        textLayoutParams.setMargins(CustomizationUtil.convertDpToPixel(30, getContext()), 0, 0, 0);
        textLayout.setLayoutParams(textLayoutParams);
        textLayout.setOrientation(LinearLayout.VERTICAL);

        textHeaderView = new TextView(getContext());
        textHeaderView.setTextColor(Color.parseColor("#44444f"));

        textHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textHeaderView.setGravity(Gravity.LEFT);

        // One LayoutParams instance is shared by both text views, so changing its fields later
        // affects the header and the description together.
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textHeaderView.setLayoutParams(textParam);
        textLayout.addView(textHeaderView);

        textDescriptionView = new TextView(getContext());
        textDescriptionView.setTextColor(Color.GRAY);

        textDescriptionView.setTextSize(Dimens.getSpacingSmall());
        textDescriptionView.setGravity(Gravity.LEFT);
        textDescriptionView.setLayoutParams(textParam);

        textLayout.addView(textDescriptionView);
        container.addView(textLayout);

        // The divider is added after the container, so FrameLayout draws it above the content.
        // With gravity BOTTOM it overlaps the container's bottom edge instead of stacking below
        // it.
        View divider = new View(this.getContext());
        LayoutParams dividerLp = new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(Dimens.getLineCount(), this.getContext()));
        dividerLp.gravity = Gravity.BOTTOM;
        divider.setLayoutParams(dividerLp);
        divider.setBackgroundColor(Color.parseColor("#f2f3f4"));

        addView(container);
        addView(divider);
    }

    /**
     * Returns the live icon view, so callers set its glyph and style on it directly.
     */
    public SvgFontView getSvgFontView()
    {
        return this.svgFontView;
    }

    public TextView getTextHeaderView()
    {
        return this.textHeaderView;
    }

    public TextView getTextDescriptionView()
    {
        return this.textDescriptionView;
    }
}
