/*
 * Feeds a RecyclerView of after-call cards from a list of CardListItem, picking one of three
 * layouts by each item's key and binding it by its numeric type. Some types only host a prebuilt
 * accessory view. The others fill header, body, icon and call-to-action views, tint them from the
 * app's color customization and route taps to the item's listener. When ads are enabled in config,
 * setItems first splices ad cards of type 360, each holding a CardAdView, into the incoming list
 * at screen-height intervals. adListener later removes or reinserts those cards, onAdLoaded hands
 * a loaded ad to the first of them, and destroyAds releases them.
 */
package com.calldorado.ui.aftercall.card_list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.LocalizedStrings;
import app.core.CardScoreStore;
import app.core.Logger;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdResultSet;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.ad_card.AdCardViewListener;
import com.calldorado.ui.aftercall.ad_card.CardAdView;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CardRecyclerAdapter extends RecyclerView.Adapter<CardRecyclerAdapter.CardViewHolder>
{


    /**
     * Maps an adapter position to the CardView last bound there. onBindViewHolder writes an entry
     * on each successful bind, so a rebind overwrites that position's entry, and nothing in this
     * class removes entries.
     */
    private Map<Integer, CardView> cardViewMap;
    /**
     * setItems replaces this with the caller's own list, not a copy, so ad cards added by
     * insertAdCards also appear in the list the caller holds.
     */
    private ArrayList<CardListItem> cardItems = new ArrayList<>();
    private Configs configs;
    private Context context;
    /**
     * Written by the expand listener: true once the body text is back at three lines, false while
     * it is unlimited.
     */
    private boolean expanded = true;
    /**
     * insertAdCards reads this view's top offset to size the gaps between ads; when it is null, no
     * ad cards are inserted.
     */
    private RecyclerView recyclerView;
    /**
     * CardAdView instances indexed by ad slot. A later insertAdCards call reuses the view already
     * in slot n for the nth ad card instead of building a new one.
     */
    private ArrayList<CardAdView> adViews = new ArrayList<>();

    /**
     * setItems must run last, because insertAdCards reads configs, context and recyclerView, and
     * all three have to be assigned before it runs.
     */
    public CardRecyclerAdapter(Context context, @NonNull final ArrayList<CardListItem> cards,
                               RecyclerView recyclerView)
    {
        Logger.logDebug("CardRecyclerAdapter", "RecyclerAdapter constructor cards.size = " + cards.size());
        this.recyclerView = recyclerView;
        configs = CalldoradoApplication.getInstance(context).getConfigs();
        this.context = context;
        cardViewMap = new HashMap<>();
        setItems(cards);
    }

    /**
     * Attached only for type 510 cards. Each tap on the text area records a 510 interaction in
     * CardScoreStore and flips the body between three lines and unlimited.
     */
    private void setupExpandListener(final CardViewHolder holder, final CardListItem item)
    {
        holder.textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CardScoreStore.getInstance(context).recordInteraction(510);
                // The card's current line limit decides the action. A tap on three lines removes
                // the line limit set for type 510 in onBindViewHolder, and the next tap restores
                // three lines.
                if (holder.bodyText.getMaxLines() != 3)
                {
                    expanded = true;
                    holder.bodyText.setMaxLines(3);
                    holder.bodyText.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    expanded = false;
                    holder.bodyText.setMaxLines(Integer.MAX_VALUE);
                    holder.bodyText.setEllipsize(null);
                }

                //Insights: aftercall_click_history
                if (!item.isExpanded()){
                    // The stat is chosen by the item's own isExpanded flag, not by the local
                    // toggle, so it is sent on every tap while that flag is false.
                    StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_click_history");
                }
            }
        });
    }

    public CardListItem getCardItem(int position)
    {
        return cardItems.get(position);
    }

    /**
     * Linear scan that returns the first card whose type matches, or null when none does. Inserted
     * ad cards are in the list too, so findCardByType(360) returns the first ad card.
     */
    public CardListItem findCardByType(int type)
    {
        Iterator it = cardItems.iterator();
        while (it.hasNext())
        {
            CardListItem card = (CardListItem) it.next();
            if (card.getType() == type)
            {
                return card;
            }
        }
        return null;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * viewType is the item's key from getItemViewType, not its type. Keys 720 and 740 get the
     * feature or alternative layout, with featureCard, ctaText and animationView looked up. Any
     * other key, including -1 from a failed lookup, gets the generic layout, and those three
     * fields stay null. Binding types 720 and 740 uses those fields, so it relies on the item's
     * key having chosen a matching layout.
     */
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parentView, int viewType)
    {

        if (viewType == 720) {
            CardView layout = (CardView) LayoutInflater.from(parentView.getContext())
                    .inflate(R.layout.cdo_card_generic_list_item_feature,
                            parentView, false);

            return new CardViewHolder(layout, context, true);
        } else if (viewType == 740)
        {
            CardView layout = (CardView) LayoutInflater.from(parentView.getContext())
                    .inflate(R.layout.cdo_card_generic_list_item_alternative,
                            parentView, false);

            return new CardViewHolder(layout, context, true);
        } else {
            CardView layout = (CardView) LayoutInflater.from(parentView.getContext())
                    .inflate(R.layout.cdo_card_generic_list_item,
                            parentView, false);

            return new CardViewHolder(layout, context, false);
        }
    }

    /**
     * Only the first card in list order whose accessory is a CardAdView receives the result. The
     * loop stops there, so later ad cards get nothing from this call.
     */
    public void onAdLoaded(AdResultSet adResultSet)
    {
        Logger.logDebug("CardRecyclerAdapter", "onAdLoaded");
        if (this.cardItems != null && cardItems.size() > 0) {
            for (CardListItem c : this.cardItems) {
                if (c.getAccessoryView() instanceof CardAdView) {
                    Logger.logDebug("CardRecyclerAdapter", "onAdLoaded: sending " +
                            "the view to the card");
                    ((CardAdView) c.getAccessoryView()).setAd(adResultSet);
                    break;
                }
            }
        }
    }

    /**
     * The whole bind runs inside one try block. Any exception, such as a failed cast or a null
     * view, is printed and logged, and the holder keeps whatever was set before the failure.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int position)
    {
        try {
            final CardListItem item = cardItems.get(position);

            // These types are self-contained: their accessory view replaces the card's whole
            // content, and none of the header, body or icon binding below runs for them.
            if (item.getType() == 410 || item.getType() == 420 || item.getType() == 400 ||
                    item.getType() == 351 || item.getType() == 500 || item.getType() == 360 ||
                    item.getType() == 680 || item.getType() == 690) {
                // Stored so that the catch block can report a type if a later bind fails.
                configs.getAftercallConfig().setCardType(item.getType());
                Logger.logDebug("CardRecyclerAdapter", "cardView at position: " + position +" not null type = " + item.getType());
                if (item.getAccessoryView() != null) {
                    // Clearing first drops whatever a recycled holder showed before, so the card
                    // shows only this item's accessory.
                    holder.cardView.removeAllViews();
                    holder.cardView.addView(item.getAccessoryView());
                }

                // An ad card starts loading its ad on each bind. The cast assumes a type 360
                // accessory is a CardAdView; anything else throws into the catch block.
                if (item.getType() == 360) {
                    ((CardAdView) item.getAccessoryView()).loadAd();
                }
            } else {
                // Set title text
                if (item.getTitle() != null && !item.getTitle().isEmpty()) {
                    holder.headerText.setText(item.getTitle());
                    holder.headerText.setVisibility(View.VISIBLE);
                } else {
                    holder.headerText.setVisibility(View.GONE);
                }

                // Set body text
                if (item.getBodyText() != null && !item.getBodyText().isEmpty()) {
                    holder.bodyText.setText(item.getBodyText());
                    holder.bodyText.setVisibility(View.VISIBLE);
                } else {
                    holder.bodyText.setVisibility(View.GONE);
                }
                // Each bind resets a type 510 body to three lines with an ellipsis. The expand
                // listener tests for exactly that value to decide which way to toggle.
                if (item.getType() == 510) {
                    holder.bodyText.setMaxLines(3);
                    holder.bodyText.setEllipsize(TextUtils.TruncateAt.END);
                }
                // Type 370 gets a fixed background and white header and body text, overriding the
                // customization colors the holder applied at creation.
                if (item.getType() == 370) {
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#c91e1a"));
                    holder.headerText.setTextColor(Color.WHITE);
                    holder.bodyText.setTextColor(Color.WHITE);
                }

                if (item.getType() == 520) {
                    holder.bodyText.setMaxLines(2);
                    holder.bodyText.setEllipsize(TextUtils.TruncateAt.END);
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The toggle reads the rendered line count. Example: a five-line quote
                            // first shows 2 lines, so a tap lifts the limit; the count is then 5,
                            // which is above 2, so the next tap returns it to two. A one-line body
                            // matches neither branch and never changes.
                            if (holder.bodyText.getLineCount() == 2) {
                                holder.bodyText.setMaxLines(Integer.MAX_VALUE);
                            } else if (holder.bodyText.getLineCount() > 2) {
                                holder.bodyText.setMaxLines(2);
                            }
                            CardScoreStore.getInstance(context).recordInteraction(520);
                            StatsReceiver.broadcastStats(context, "aftercall_quote_card_clicked",
                                    null);
                        }
                    });


                }

                // Feature card. The CTA text uses the accent color, the outer card uses the accent
                // at low alpha, and the inner feature card uses the customization's card
                // background.
                if (item.getType() == 720) {
                    int bubbleColor = CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context);
                    int bubbleBackgroundColor =
                            CalldoradoApplication.getInstance(context).getColorCustomization()
                            .getBackgroundColor();
                    // setAlphaComponent keeps the accent's RGB and sets alpha to 30 of 255, about
                    // 12 percent opacity; for example, 0xFF2196F3 becomes 0x1E2196F3.
                    int customBackground = ColorUtils.setAlphaComponent(CalldoradoApplication
                            .getInstance(context).getColorCustomization().getAccentColor(context), 30);
                    holder.ctaText.setTextColor(bubbleColor);
                    holder.ctaText.setText(LocalizedStrings.getInstance(context).featureCallToAction);

                    holder.cardView.setCardBackgroundColor(customBackground);
                    holder.featureCard.setBackgroundColor(
                            CalldoradoApplication.getInstance(context).getColorCustomization().getCardBg());

                    // featureCard's current background drawable is wrapped, tinted with the card
                    // background color and set back on the view.
                    Drawable wrapDrawable = DrawableCompat.wrap(
                            holder.featureCard.getBackground());
                    DrawableCompat.setTint(
                            wrapDrawable, CalldoradoApplication
                            .getInstance(context).getColorCustomization().getCardBg());
                    holder.featureCard.setBackground(wrapDrawable);

                    // "**" in a Lottie KeyPath matches everything under the named layer. Each
                    // shape in "star 0", "star 1" and "ok" therefore gets a SRC_ATOP filter, which
                    // keeps its alpha and replaces its color: the stars with the accent, "ok" with
                    // the background color.
                    holder.animationView.addValueCallback(
                            new KeyPath("star 0", "**"),
                            LottieProperty.COLOR_FILTER,
                            frameInfo -> new PorterDuffColorFilter(
                            bubbleColor, PorterDuff.Mode.SRC_ATOP)
                    );
                    holder.animationView.addValueCallback(
                            new KeyPath("star 1", "**"),
                            LottieProperty.COLOR_FILTER,
                            frameInfo -> new PorterDuffColorFilter(
                            bubbleColor, PorterDuff.Mode.SRC_ATOP)
                    );
                    holder.animationView.addValueCallback(
                            new KeyPath("ok", "**"),
                            LottieProperty.COLOR_FILTER,
                            frameInfo -> new PorterDuffColorFilter(
                            bubbleBackgroundColor, PorterDuff.Mode.SRC_ATOP)
                    );

                    // A tap on the feature card reaches the listener only when the item is in
                    // FEATURE mode; in other modes no click listener is set here.
                    if ((item.getListener() != null) &&
                            (item.getMode() == CardListItem.CardMode.FEATURE)) {
                        holder.featureCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                item.getListener().onCardSelected(item);
                            }
                        });
                    }
                } else if (item.getType() == 740) {
                    // Records the current epoch-millisecond time in the client config each time an
                    // alternative card is bound.
                    CalldoradoApplication.getInstance(context).getConfigs().getClientConfig()
                            .setAlternativeCardShownTime(System.currentTimeMillis());

                    int bubbleColor = CalldoradoApplication
                            .getInstance(context).getColorCustomization().getAccentColor(context);
                    int customBackground = ColorUtils.setAlphaComponent(CalldoradoApplication
                            .getInstance(context).getColorCustomization().getAccentColor(context), 30);
                    // When the body equals the winback-activated message, the feature card is
                    // hidden and the plain body set above stays. Otherwise a clickable link line
                    // is appended below the body.
                    if (item.getBodyText().equals(LocalizedStrings.getInstance(context).winbackActivatedMessage))
                    {
                        holder.featureCard.setVisibility(View.GONE);
                    } else {
                        String clickHere = LocalizedStrings.getInstance(context).privacyLinkText;
                        // Example: body "Hi" and link text "Tap" give "Hi \n Tap". indexOf returns
                        // 5, so the span covers indices 5 to 8. If the body itself contains the
                        // link text, the span starts at that earlier match.
                        SpannableString ss = new SpannableString(item.getBodyText() +
                                " \n " + clickHere);

                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                Intent browserIntent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://legal.example/usage-and" +
                                                "-privacy-terms/v1/"));
                                // Opens the privacy terms page with an ACTION_VIEW intent through
                                // the adapter's context.
                                context.startActivity(browserIntent);
                            }
                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                // The super call applies the link color and underline, and the
                                // underline is then turned off, so the link keeps its color
                                // without one.
                                ds.setUnderlineText(false);
                            }
                        };
                        ss.setSpan(clickableSpan, ss.toString().indexOf(clickHere), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.bodyText.setText(ss);
                        // ClickableSpan gets taps only under LinkMovementMethod. The transparent
                        // highlight hides the press highlight on the link.
                        holder.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.bodyText.setHighlightColor(Color.TRANSPARENT);
                    }

                    holder.ctaText.setTextColor(bubbleColor);
                    holder.ctaText.setText(LocalizedStrings.getInstance(context).alternativeCallToAction);
                    holder.cardView.setCardBackgroundColor(customBackground);
                    holder.featureCard.setBackgroundColor(CalldoradoApplication
                            .getInstance(context).getColorCustomization().getCardBg());

                    Drawable wrapDrawable = DrawableCompat
                            .wrap(holder.featureCard.getBackground());
                    DrawableCompat.setTint(wrapDrawable, CalldoradoApplication
                            .getInstance(context).getColorCustomization().getCardBg());
                    holder.featureCard.setBackground(wrapDrawable);

                    if ((item.getListener() != null) &&
                            (item.getMode() == CardListItem.CardMode.ALTERNATIVE)) {
                        holder.featureCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In ALTERNATIVE mode, a tap hides the feature card before
                                // notifying the listener, but only when the body equals the
                                // winback message.
                                if (item.getBodyText().equals(LocalizedStrings.getInstance(context)
                                        .winbackMessage)) {
                                    holder.featureCard.setVisibility(View.GONE);
                                }
                                item.getListener().onCardSelected(item);
                            }
                        });
                    }
                } else {
                    // Set "large icon" in Card Header
                    if (item.getIconLayout() != null) {
                        Logger.logDebug("CardRecyclerAdapter", "iconLarge at position: " + position +" not null type = " + item.getType());
                        holder.largeImageContainer.removeAllViews();
                        holder.largeImageContainer.addView(item.getIconLayout());
                    } else {
                        holder.largeImageContainer.setVisibility(View.GONE);
                    }

                    // Set small icon in card header
                    if (item.getIconSmallLayout() != null) {
                        Logger.logDebug("CardRecyclerAdapter", "iconSmall at position: " + position +" not null type = " + item.getType());
                        // The small icon becomes clickable only in SMALL_ICON mode. The view is
                        // still shown in other modes.
                        if ((item.getListener() != null) && (item.getMode() ==
                                CardListItem.CardMode.SMALL_ICON)) {
                            holder.smallImageContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    item.getListener().onCardSelected(item);
                                }
                            });
                        }

                        holder.smallImageContainer.removeAllViews();
                        holder.smallImageContainer.addView(item.getIconSmallLayout());
                    } else {
                        holder.smallImageContainer.setVisibility(View.GONE);
                    }

                    // Set content in card header (when null ratinglayout is
                    // gone)
                    if (item.getContentLayout() == null) {
                        holder.ratingContainer.setVisibility(View.GONE);
                    } else {
                        holder.ratingContainer.removeAllViews();
                        holder.ratingContainer.addView(item.getContentLayout());
                    }
                }
                holder.textLayout.setGravity(Gravity.CENTER_VERTICAL);

                // The card's view id becomes its adapter position; for example, the third card
                // gets id 2.
                holder.cardView.setId(position);

                // Type 510 gets the text-area expand listener instead of a card-level listener,
                // even when its mode is CARD.
                if (item.getType() == 510) {
                    setupExpandListener(holder, item);
                }
                else if ((item.getListener() != null) && (item.getMode() == CardListItem.CardMode.CARD)) {
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.getListener().onCardSelected(item);
                        }
                    });
                }

            }
            // With native actions on, the left and right icon slots report taps through
            // onCardSelectedWithState, false for left and true for right. This runs for
            // self-contained types too.
            if (CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig()
                    .isNativeAction()) {
                if (item.getLeftIconLayout() != null) {
                    holder.leftAction.removeAllViews();
                    holder.leftAction.addView(item.getLeftIconLayout());
                    holder.leftAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.getListener() != null) {
                                item.getListener().onCardSelectedWithState(item, false);

                            }
                        }
                    });
                }

                if (item.getRightIconLayout() != null) {
                    holder.rightAction.removeAllViews();
                    holder.rightAction.addView(item.getRightIconLayout());
                    holder.rightAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.getListener() != null) {
                                item.getListener().onCardSelectedWithState(item, true);
                            }
                        }
                    });
                }
            }
            // Set outer margin on the last card
            if (position == cardItems.size() - 1) {
                int margin = context.getResources().getDimensionPixelSize(R.dimen.card_view_margin_outer);
                ViewGroup.MarginLayoutParams lParams =
                        ((ViewGroup.MarginLayoutParams)holder.cardView.getLayoutParams());
                lParams.setMargins(margin, margin, margin, margin);
                holder.cardView.requestLayout();
            }
            Logger.logDebug("CardRecyclerAdapter", "Saving in map..  position = " + position + ",      cardHolderMap.size() = " + cardViewMap.size());
            cardViewMap.put(position, holder.cardView);
        } catch (Exception e) {
            e.printStackTrace();
            // This reads the type last stored by a self-contained bind, which can belong to a
            // different card than the one that failed.
            int cardType = configs.getAftercallConfig().getCardType();
            Logger.logError("CardRecyclerAdapter", "cardType " + cardType);

        }
    }

    /**
     * The id is the card type, so cards of the same type, such as several ad cards, share one id.
     */
    @Override
    public long getItemId(int i)
    {
        return cardItems.get(i).getType();
    }

    /**
     * The item key becomes the view type that onCreateViewHolder switches on. Any failure, such as
     * an index out of range, returns -1, which selects the generic layout.
     */
    @Override
    public int getItemViewType(int i)
    {
        try {
            return cardItems.get(i).getKey();
        } catch(Exception e){
            return -1;
        }
    }

    @Override
    public int getItemCount()
    {
        return cardItems.size();
    }

    /**
     * Destroys the CardAdView of each type 360 card. The card list and adViews are left unchanged.
     */
    public void destroyAds() {
        if(this.cardItems != null && cardItems.size() > 0) {
            for (CardListItem c : this.cardItems) {
                if (c.getType() == 360 && c.getAccessoryView() instanceof CardAdView) {
                    ((CardAdView) c.getAccessoryView()).destroy();
                }
            }
        }
    }

    /**
     * The passed list is changed in place by insertAdCards before it is stored. Passing the list
     * the adapter already holds adds another set of ad cards on top of the existing ones.
     */
    public void setItems(ArrayList<CardListItem> cards) {

        insertAdCards(cards);
        this.cardItems = cards;
        notifyDataSetChanged();
    }

    /**
     * Every ad card that insertAdCards creates, in creation order; nothing here clears it.
     * onAdCardDismiss searches it to find a card to put back.
     */
    private ArrayList<CardListItem> adCards = new ArrayList<>();

    /**
     * Shared by every CardAdView created in insertAdCards, so each view reports clicks and
     * dismissals back to this adapter with its position.
     */
    AdCardViewListener adListener = new AdCardViewListener() {
        @Override
        public void onAdCardClick(int position) {
            try {
                if (cardItems.size() > 0) {
                    if (cardItems.size() > position) {
                        Logger.logDebug("CardRecyclerAdapter", cardItems.get(position).getType() +"");
                        if (cardItems.get(position).getAccessoryView() instanceof CardAdView) {
                            // The view itself is dropped from adViews before the card leaves the
                            // list.
                            adViews.remove((CardAdView) cardItems.get(position).getAccessoryView());
                            cardItems.remove(cardItems.get(position));
                            notifyItemRemoved(position);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdCardDismiss(int position) {
            try {
                if (cardItems.size() > 0) {
                    if (cardItems.size() > position) {
                        for (int i = 0; adCards.size() > i; i++) {
                            if (cardItems.get(position).getAccessoryView() instanceof CardAdView) {
                                break;
                            }
                            if (((CardAdView) adCards.get(i).getAccessoryView()).getPositionInAdapter() == position) {
                                cardItems.add(position, adCards.get(i));
                                adViews.add(((CardAdView) cardItems.get(position).getAccessoryView()).getPosition(),
                                        ((CardAdView) cardItems.get(position).getAccessoryView()));
                                notifyItemInserted(position);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs only when ads and in-list ads are both enabled and recyclerView is set. The available
     * height is the screen height minus the list's top. viewHeight starts at MAX_VALUE, so an ad
     * is always inserted at index 1 of a non-empty list. After each ad the running height resets
     * to 0, and every later index adds 120dp. Example: 1800 px available and 360 px per card give
     * ads at index 1 and index 7. An empty list gets none.
     */
    public void insertAdCards(ArrayList<CardListItem> items) {
        try {
            if (configs.getAdConfig().isShowAds() && configs.getAftercallConfig().isInListAds()) {
                if (recyclerView == null) {
                    return;
                }
                int viewHeight = Integer.MAX_VALUE;
                int bottomPosition = DeviceUtil.getScreenHeight(context) - recyclerView.getTop();
                int adCount = 0;
                for (int i = 1; i <= items.size(); i++) {
                    if (viewHeight >= bottomPosition) {
                        CardListItem adCard = new CardListItem();
                        adCard.setType(360);
                        // Slot n reuses adViews[n] when one exists from an earlier call. Otherwise
                        // a new CardAdView is built with its slot number, its insertion index and
                        // adListener, and is stored in that slot.
                        if (adViews.size() > adCount) {
                            adCard.setAccessoryView(adViews.get(adCount));
                        } else {
                            CardAdView adView = new CardAdView(context, adCount, i, adListener);
                            adViews.add(adCount, adView);
                            adCard.setAccessoryView(adView);
                        }
                        // The insert shifts later cards up by one, and the loop bound re-reads the
                        // size. A one-card list therefore gets its ad appended after that card,
                        // and the loop stops one step later.
                        items.add(i, adCard);
                        adCards.add(adCard);
                        adCount++;
                        viewHeight = 0;

                    } else {
                        viewHeight += CustomizationUtil.convertDpToPixel(120,context);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the subviews of one inflated card. The feature-only views are looked up only when
     * hasFeature is true and stay null in the generic layout.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder
    {
        TextView headerText, bodyText, ctaText;

        CardView cardView, featureCard;
        FrameLayout largeImageContainer, smallImageContainer, ratingContainer;
        FrameLayout leftAction, rightAction;
        LottieAnimationView animationView;
        LinearLayout textLayout;

        public CardViewHolder(CardView v, Context context, boolean hasFeature)
        {
            super(v);
            cardView = v;
            headerText = v.findViewById(R.id.card_listitem_tvheader);
            bodyText = v.findViewById(R.id.card_listitem_tvbody);
            largeImageContainer = v.findViewById(R.id.card_listitem_imagelarge);
            smallImageContainer = v.findViewById(R.id.card_listitem_imagesmall);
            ratingContainer = v.findViewById(R.id.card_listitem_ratinglayout);
            textLayout = v.findViewById(R.id.card_listitem_textlayout);
            leftAction = v.findViewById(R.id.action_left);
            rightAction = v.findViewById(R.id.action_right);

            if (hasFeature) {
                featureCard = v.findViewById(R.id.feature_ctb_card_view);
                ctaText = v.findViewById(R.id.callToActionCard);
                animationView = v.findViewById(R.id.lottianimation);
            }

            // Customization colors are applied once, when the holder is created, not on each bind.
            // Later binds, such as type 370, can override them.
            ColorCustomization colorCustomization =  CalldoradoApplication.getInstance(context).getColorCustomization();
            if (colorCustomization != null) {
                cardView.setCardBackgroundColor(colorCustomization.getBackgroundColor());
                headerText.setTextColor(colorCustomization.getTextColor());
                bodyText.setTextColor(colorCustomization.getTextColor());
            }
        }
    }
}
