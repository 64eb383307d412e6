/*
 * Holds the data for one after-call card (title, body text, subtitle, numeric type, optional
 * string key) and builds, on request, the Android views for its icons. Callers fix the type first
 * and then call setIcon, which chooses an icon from the app-wide IconCustomization or a fixed
 * drawable by type and stores the result in iconLayout through setIconLarge or setGradientIcon.
 * The left and right icon setters build their own 30dp glyph frames. A renderer reads the built
 * layouts through the getters, and getKey gives the card an identity derived from the key or the
 * type.
 */
package com.calldorado.ui.aftercall.card_list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.FontRes;

import app.core.IconCustomization;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class CardListItem {

    /**
     * Callback pair for card interaction: one passes only the card, the other also passes a
     * checked flag.
     */
    public interface CardListener {
        void onCardSelected(CardListItem item);

        void onCardSelectedWithState(CardListItem card, boolean isChecked);
    }

    public enum CardMode {
        CARD,
        SMALL_ICON,
        LARGE_ICON,
        FEATURE,
        ALTERNATIVE
    }

    /**
     * Listener and mode are assigned together only in setCallbacks and stay null until it runs.
     */
    private CardListener listener;
    private CardMode mode;

    private boolean expanded = false;
    private Bitmap icon;
    private String title, bodyText, subtitle;
    private FrameLayout iconLayout = null;
    private FrameLayout iconSmallLayout = null;
    private LinearLayout contentLayout = null;
    private int type;
    private boolean hasBanner;
    private Bitmap bannerImage;
    /**
     * Starts at -1 and is read only by toString in this class.
     */
    private int rating = -1;
    private View accessoryView;
    private String cardKey;

    private FrameLayout leftIconLayout = null;

    private FrameLayout rightIconLayout = null;

    /**
     * Builds no views: setIcon must run after the type is final, because the type selects the
     * icon.
     */
    public CardListItem(String title, String bodyText, int type) {
        this.title = title;
        this.bodyText = bodyText;
        this.type = type;
    }

    public CardListItem() {
    }

    /**
     * Builds a 40dp rounded box with a diagonal gradient background and a white 40-size glyph
     * centred in it. The box is wrapped in a new FrameLayout that replaces iconLayout.
     */
    private void setGradientIcon(Context context, @FontRes int icon, String colorStart, String colorEnd) {
        Logger.logDebug("CardListItem", "setIconLargeCenterSmall()");
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(context, 40), CustomizationUtil.dpToPx(context, 40));
        int padding = CustomizationUtil.convertDpToPixel(5, context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        SvgFontView svgFontView = new SvgFontView(context, icon);
        svgFontView.setTextColor(Color.WHITE);
        svgFontView.setSize(40);
        svgFontView.setPadding(padding, padding, padding, padding);
        svgFontView.setGravity(Gravity.CENTER);
        // Both colour strings go through Color.parseColor, which throws IllegalArgumentException
        // on unparseable input; nothing here catches it.
        GradientDrawable background = createGradientBackground(context, CustomizationUtil.convertDpToPixel(50, context), colorStart, colorEnd);
        RelativeLayout layout = new RelativeLayout(context);
        frameLayoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(frameLayoutParams);
        layout.setBackgroundDrawable(background);
        layout.addView(svgFontView);
        frameLayout.addView(layout, layoutParams);
        iconLayout = frameLayout;
    }

    // iconResource -2 shows a rotated arrow, -1 hides the icon
    private void setIconLarge(Context context, int iconResource) {
        Logger.logDebug("CardListItem", "setIconLarge() iconResource = " + iconResource);
        // The -1 and -2 sentinels are not resource ids, so getResourceEntryName would throw for
        // them; only real ids are resolved for the log.
        if (iconResource != -1 && iconResource != -2) {
            Logger.logDebug("CardListItem", "setIconLarge() iconResource = " + context.getResources().getResourceEntryName(iconResource));
        }
        try {
            FrameLayout frameLayout = new FrameLayout(context);
            // Square size chosen by sentinel: -2 gives 30dp for the arrow glyph, any other value
            // gives 50dp.
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(context, (iconResource == -2) ? 30 : 50), CustomizationUtil.dpToPx(context, (iconResource == -2) ? 30 : 50));
            View imageView = null;
            if (iconResource == -2) {
                imageView = new SvgFontView(context, R.font.back_arrow);
                ((SvgFontView) imageView).setColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
                int padding = CustomizationUtil.dpToPx(context, 7);
                // Padding is 7dp on the left, top and bottom but 0 on the right, so the arrow sits
                // against the right edge of its frame.
                frameLayout.setPadding(padding, padding, 0, padding);
                // Turns the back-arrow glyph 180 degrees so it points the opposite way.
                imageView.setRotation(180);
            } else {
                imageView = new ImageView(context);
                ((ImageView) imageView).setImageResource(iconResource);
            }
            try {

                // Type 370 tints its drawable white; every other ImageView gets the accent colour.
                // Any exception from tinting is swallowed and the icon keeps its own colours.
                if (type == 370) {
                    ViewUtil.changeDrawableColor(((ImageView) imageView).getDrawable(), Color.WHITE);
                } else if (!(imageView instanceof SvgFontView)) {
                    ViewUtil.changeDrawableColor(((ImageView) imageView).getDrawable(), CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
                }

            } catch (Exception e) {
                // tinting is optional
            }
            // The icon view carries the square size; the wrapping frame gets no layout params of
            // its own, so its parent decides its size.
            imageView.setLayoutParams(frameLayoutParams);
            frameLayout.addView(imageView);
            iconLayout = frameLayout;
            // For -1 the frame is still built and stored, but hidden, so getIconLayout returns a
            // GONE view rather than null.
            if (iconResource == -1) {
                iconLayout.setVisibility(View.GONE);
                Logger.logDebug("CardListItem", "setIconLarge() iconResource = GONE");
            } else {
                iconLayout.setVisibility(View.VISIBLE);
                Logger.logDebug("CardListItem", "setIconLarge() iconResource = VISIBLE");
            }
        } catch (Exception e) {
            Logger.logError("CardListItem", "Failed to add icon");
            iconLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Gradient runs from the top-left to the bottom-right corner, from startColor to endColor.
     */
    private GradientDrawable createGradientBackground(Context context, int cornerRadius, String startColor, String endColor) {
        GradientDrawable shape;
        shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
        // setCornerRadii takes an x/y pair for each corner, in the order top-left, top-right,
        // bottom-right, bottom-left, so eight equal values round all four corners alike.
        shape.setCornerRadii(new float[]{cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius});
        return shape;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * A non-empty cardKey wins and its String hashCode is returned; otherwise the type is the key.
     * Example: two cards of type 300 with no key both return 300.
     */
    public int getKey() {
        if (!TextUtils.isEmpty(cardKey)) {
            return cardKey.hashCode();
        }
        return type;
    }

    public CardListener getListener() {
        return listener;
    }

    public CardMode getMode() {
        return mode;
    }

    /**
     * Overwrites both values on each call; passing null clears the listener.
     */
    public void setCallbacks(CardListener listener, CardMode mode) {
        this.listener = listener;
        this.mode = mode;
    }

    public View getAccessoryView() {
        return accessoryView;
    }

    public void setAccessoryView(View accessoryView) {
        this.accessoryView = accessoryView;
    }

    public String getTitle() {
        return title;
    }

    public String getBodyText() {
        return bodyText;
    }

    public int getType() {
        return type;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setType(int type) {
        this.type = type;
    }

    public FrameLayout getIconLayout() {
        return iconLayout;
    }

    public FrameLayout getIconSmallLayout() {
        return iconSmallLayout;
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public FrameLayout getLeftIconLayout() {
        return leftIconLayout;
    }

    public FrameLayout getRightIconLayout() {
        return rightIconLayout;
    }

    /**
     * Leaves out subtitle, mode, listener and every view. The icon and bannerImage fields print
     * through Bitmap's default toString.
     */
    @Override
    public String toString() {
        return "CardListItem{" +
                "icon=" + icon +
                ", title='" + title + '\'' +
                ", bodyText='" + bodyText + '\'' +
                ", type=" + type +
                ", hasBanner=" + hasBanner +
                ", bannerImage=" + bannerImage +
                ", rating=" + rating +
                '}';
    }

    /**
     * Every call rebuilds iconLayout for the current type. Types 321 and 400 always use the fixed
     * arrow drawable, and 440 uses the gradient glyph. A type with no case leaves iconLayout as it
     * was, which may be null.
     */
    public void setIcon(Context context) {
        IconCustomization iconCustomization = CalldoradoApplication.getInstance(context).getIconCustomization();
        switch (type) {
            case 300:
                setIconLarge(context, iconCustomization.getSummaryCard());
                break;
            case 320:
                setIconLarge(context, iconCustomization.getAddressCard());
                break;
            case 321:
                setIconLarge(context, R.drawable.cdo_ic_re_arrow);
                break;
            case 340:
                setIconLarge(context, iconCustomization.getEmailCard());
                break;
            case 350:
                setIconLarge(context, iconCustomization.getAlternativeBusinessCard());
                break;
            case 370:
                setIconLarge(context, iconCustomization.getWarnYourFriendsCard());
                break;
            case 390:
                setIconLarge(context, iconCustomization.getHelpUsIdentifyCard());
                break;
            case 400:
                setIconLarge(context, R.drawable.cdo_ic_re_arrow);
                break;
            case 430:
                Log.d("CardListItem", "setLargeIconLayout: SETTING IT");
                setIconLarge(context, iconCustomization.getGreetingsCard());
                break;
            case 440:
                setGradientIcon(context, R.font.globe, "#C5F2B5", "#5CEC27");
                break;
            case 450:
                setIconLarge(context, iconCustomization.getRateBusinessCard());
                break;
            case 460:
                setIconLarge(context, iconCustomization.getSearchOnGoogleCard());
                break;
            case 480:
                setIconLarge(context, iconCustomization.getMissedCallCard());
                break;
            case 510:
                setIconLarge(context, iconCustomization.getHistoryCard());
                break;
            case 520:
                setIconLarge(context, iconCustomization.getQuotesCard());
                break;
            case 670:
                setIconLarge(context, iconCustomization.getFavouriteCard());
                break;
            default:
                break;
        }
    }


    public void reset(Context context) {
    }

    /**
     * A card built without a left glyph: drops any earlier left icon.
     */
    public void setLeftIcon(Context context) {
        leftIconLayout = null;
    }

    /**
     * Replaces any earlier left icon with a 30dp frame holding a black glyph of size 30. The frame
     * itself has no layout params.
     */
    public void setLeftIcon(Context context, @FontRes int res) {
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(context, 30), CustomizationUtil.dpToPx(context, 30));
        SvgFontView svgFontView = new SvgFontView(context, res);
        svgFontView.setSize(30);
        svgFontView.setGravity(Gravity.CENTER);
        svgFontView.setColor(Color.BLACK);
        frameLayout.addView(svgFontView, frameLayoutParams);
        leftIconLayout = frameLayout;
    }

    /**
     * Same construction as the left icon, stored separately so a row can show both.
     */
    public void setRightIcon(Context context, @FontRes int res) {
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(context, 30), CustomizationUtil.dpToPx(context, 30));
        SvgFontView svgFontView = new SvgFontView(context, res);
        svgFontView.setSize(30);
        svgFontView.setGravity(Gravity.CENTER);
        svgFontView.setColor(Color.BLACK);
        frameLayout.addView(svgFontView, frameLayoutParams);
        rightIconLayout = frameLayout;
    }

}
