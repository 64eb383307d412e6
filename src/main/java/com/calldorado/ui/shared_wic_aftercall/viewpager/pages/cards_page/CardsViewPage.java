/*
 * Builds the after-call cards tab, a recycler list of cards chosen from the follow-up action list
 * for the call type, or only a winback card while a winback attempt is active. getRootView creates
 * the recycler, the visibility tracker and the adapter once, then calls initCardList. initCardList
 * clears the shared list, installs a fresh CardClickHandler and runs addCards, and update swaps
 * the search and rebuilds unless the winback card is showing. addCards fills cardListItems and
 * then hands the list to the adapter on the main looper, along with one ad that arrived before the
 * adapter existed. Tab, pause, resume, scroll and visible-rect events go to the tracker, and
 * aftercallDestroyed ends its session, destroys ads and resets the score session.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.PermissionChecker;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.ActionList;
import app.core.CallLogHolder;
import app.core.CardItem;
import app.core.CardScoreStore;
import app.core.CdoEdgeFactory;
import app.core.IconCustomization;
import app.core.LocalizedStrings;
import app.core.Logger;
import app.core.PackageFilter;
import app.core.RepeatCallDetector;
import app.core.UnansweredCallQueue;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdResultSet;
import com.calldorado.android.R;
import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.contact.data_models.ContactManual;
import com.calldorado.search.data_models.Address;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Item;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.card_list.CardListItem;
import com.calldorado.ui.aftercall.card_list.CardRecyclerAdapter;
import com.calldorado.ui.aftercall.card_views.CardCallLog;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventModel;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventRepository;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.views.CustomRatingBar;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.ui.views.custom.CalldoradoCustomView;
import com.calldorado.ui.views.custom.MaxHeightRecyclerView;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.StringUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.workmanagers.CalldoradoCommunicationWorker;
import com.google.android.gms.security.ProviderInstaller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * Tab view whose cards are rebuilt from configuration on each initCardList. Card taps are handled
 * by CardClickHandler, which reads this page's package-private fields.
 */
public class CardsViewPage extends CalldoradoFeatureView implements CardsVisibilityTracker.CardVisibleListener{

    private static final String TAG = "CardsViewPage";

    private MaxHeightRecyclerView recyclerView;
    private CardRecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced by setupCardClickListener before each addCards run. Every card built with callbacks
     * in that run gets this instance.
     */
    private CardListItem.CardListener cardClickListener;
    /**
     * Set by onSelected and onUnselected. addCards and onResume resume visibility tracking only
     * while this is true.
     */
    private boolean isTabSelected = false;

    /**
     * Makes sendUpdateContact send only once per page instance. The flag is set before the worker
     * is started, so a failed start is not retried.
     */
    private boolean updateContactClicked = false;

    /**
     * Body of the winback card, picked in addCards according to whether the EEA terms are
     * accepted.
     */
    private String alternativemessage = "";
    /**
     * Number of the repeat-call match behind the FAVOURITE card. CardClickHandler dials it when
     * that card is tapped.
     */
    String favouriteNumber;
    private boolean abSet = false;

    /**
     * Set once addCards builds the winback entry. After that, update() keeps the current list
     * instead of rebuilding it.
     */
    private boolean winbackCardIsShowing = false;
    /**
     * Assigned in getRootView. createAlternativeBusinessView and the search-on-Google tap read it,
     * so they rely on getRootView having run.
     */
    CalldoradoApplication calldoradoApplication;
    Context context;
    /**
     * The current search and its first result, both replaced by update(). Either may be null, and
     * most card builders check item before use.
     */
    Search search;
    Item item;
    // ArrayList with the CardListItem(s)
    ArrayList<CardListItem> cardListItems = new ArrayList<>();

    /**
     * Static, so every page shares one tracker; each getRootView that builds a recycler replaces
     * it with one bound to that page.
     */
    private static CardsVisibilityTracker visibilityTracker;
    /**
     * Ads that arrive while the adapter is null wait here. Each addCards run hands only the top
     * one to the adapter.
     */
    Stack<AdResultSet> adViewList = new Stack<>();

    /**
     * Makes sendReview insert and send only once per page instance, whichever rating path calls it
     * first.
     */
    boolean reviewClicked = false;

    /**
     * item is taken from the search given here; update() replaces both.
     */
    public CardsViewPage(Context context, Search search) {
        super(context);
        this.context = context;
        this.search = search;
        this.item = Search.getFirstItem(search);
    }
    /**
     * Asks Google Play services to install or update the security provider. Any exception is
     * swallowed so that card building continues.
     */
    private void updateAndroidSecurityProvider() {
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private boolean isRecyclerScrollable() {
        return false;
    }

    /**
     * Turns configured action entries into CardListItems, one case per entry type. Each case adds
     * its card only when its condition holds, so the final list can be shorter than the entries or
     * empty. The card count is then stored, the list is published to the adapter on the main
     * looper, and tracking resumes if the tab is selected.
     */
    private void addCards(){
        ArrayList<CardItem> cardItems = new ArrayList<>();
        Configs config = CalldoradoApplication.getInstance(context).getConfigs();
        // The action list is looked up by the call data's type, so different call types can show
        // different card sets.
        ActionList actionList =
                config.getAftercallConfig().getFollowUpLists().getActionList(getCallData(context).getType());

        Logger.logDebug(TAG, "initCardList: " + actionList.toString());

        // While a winback attempt is active the only entry is the winback card, and
        // winbackCardIsShowing stops later update() calls from rebuilding the list.
        if (config.getClientConfig().isWinbackAttemptActive()) {
            cardItems.add(new CardItem("action", "alternative_card", "alternative_card"));
            winbackCardIsShowing = true;
        } else {
            for (int i = 0; i < actionList.getActions().size(); i++) {
                // Any action whose name contains "mail" anywhere is skipped; the others keep their
                // name and topic id.
                if (!actionList.getActions().get(i).getName().contains("mail")) {
                    cardItems.add(new CardItem("action",
                            actionList.getActions().get(i).getName(),
                            actionList.getActions().get(i).getTopicId()));
                }
            }
        }

        Logger.logDebug(TAG, "phoneNumber = " + getCallData(context).getPhone());
        for (CardItem cardItem : cardItems) {
            Logger.logDebug(TAG, "CardConstant: " + cardItem.getName());
            // Entries are dispatched on getHeight(). Most cases wrap their work in their own try,
            // so one failing card is logged and the rest are still built; the unhandled-call and
            // feature reminder cases have no such guard.
            switch (cardItem.getHeight()) {
                // CALLINFO
                case 300:
                    try {
                        // CALLINFO needs both a phone number and a cached call-info text, and the
                        // cached text becomes the card body.
                        if ((!TextUtils.isEmpty(getCallData(context).getPhone()) && !TextUtils.isEmpty(config.getAftercallConfig().getCallInfoCache()))) {

                            Logger.logDebug(TAG, "CallInfoCache = " + config.getAftercallConfig().getCallInfoCache());
                            CardListItem cardListItem = new CardListItem(
                                    LocalizedStrings.getInstance(context).callInfoCardTitle,
                                    config.getAftercallConfig().getCallInfoCache(), 300);

                            cardListItem.setCallbacks(cardClickListener, CardListItem.CardMode.CARD);
                            cardListItem.setIcon(context);
                            cardListItem.setLeftIcon(context, R.font.share);
                            cardListItem.setRightIcon(context, R.font.share);
                            cardListItems.add(cardListItem);
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, "Failed to add CALLINFO card");
                        e.printStackTrace();
                    }
                    break;

                // HISTORY
                case 510:
                    try {
                        Logger.logError(TAG, "Failed to add HISTORY card");
                    } catch (Exception e) {
                        Logger.logError(TAG, "Failed to add HISTORY card");
                        e.printStackTrace();
                    }
                    break;
                // REMINDER
                case 440:
                    try {
                        // Reminder cards appear only when PackageFilter accepts the host package
                        // name. Banner-free cards below use the same check plus the ad config's
                        // show-ads flag.
                        if (PackageFilter.isCallerIdPackage(context.getPackageName())) {
                            CardListItem cardListItem = new CardListItem(
                                    LocalizedStrings.getInstance(context).reminderCardTitle, null,
                                    440);

                            cardListItem.setCallbacks(cardClickListener, CardListItem.CardMode.CARD);
                            cardListItem.setIcon(context);
                            cardListItem.setLeftIcon(context);
                            cardListItems.add(cardListItem);
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, "Failed to add REMINDER card");
                        e.printStackTrace();
                    }
                    break;
                // MAPS
                case 320:
                    try {
                        // MAPS needs a phone number and a non-empty formatted address for result
                        // 0.
                        if (!TextUtils.isEmpty(getCallData(context).getPhone())) {
                            String address = "";
                            ArrayList<Address> addresses = null;

                            if (item != null) {
                                addresses = item.getAddresses();
                            }

                            if (addresses != null && !addresses.isEmpty()) {
                                address = getAddress(0);

                                // getAddress returns null when there is no search or no result at
                                // index 0. That is turned into an empty string here so the
                                // emptiness test below cannot fail.
                                if (address == null) {
                                    address = "";
                                }
                            }

                            if (!address.isEmpty()) {
                                // An address that equals the first address's country adds no card.
                                // For example, an entry holding only the country "Denmark" formats
                                // to "Denmark", matches getCountry and is skipped.
                                if (item != null && !item.getAddresses().isEmpty() &&
                                        !address.equals(item.getAddresses().get(0).getCountry())) {
                                    CardListItem cardListItem = new CardListItem(
                                            getCallData(context).getContactViewName(), address, 320);

                                    cardListItem.setIcon(context);
                                    cardListItem.setCallbacks(cardClickListener, CardListItem.CardMode.CARD);
                                    cardListItems.add(cardListItem);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, "Failed to add MAPS card");
                        e.printStackTrace();
                    }

                    break;
                // GREETINGS
                case 430:
                    try {
                        // The body starts as two line breaks to hold space until calculateSunTime
                        // delivers the real text.
                        CardListItem cardListItem = new CardListItem(
                                StringUtil.getGreeting(context), "\n\n", 430);
                        cardListItem.setCallbacks(cardClickListener, CardListItem.CardMode.CARD);
                        cardListItem.setIcon(context);
                        cardListItem.setLeftIcon(context, R.font.share);
                        cardListItem.setRightIcon(context, R.font.share);
                        cardListItems.add(cardListItem);
                        // When the sun-time text arrives, it goes to the adapter's type 430 card
                        // if findCardByType finds one. Otherwise every type 430 entry in
                        // cardListItems gets it, with a full notify after each. Exceptions in this
                        // callback are dropped.
                        StringUtil.calculateSunTime(context, suntimeText -> {
                            try {
                                if (adapter.findCardByType(430) == null) {
                                    for (CardListItem card : cardListItems) {
                                        if (card.getType() == 430) {
                                            card.setBodyText(suntimeText);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    adapter.findCardByType(430).setBodyText(suntimeText);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception exception) {
                            }
                        });
                    } catch (Exception e) {
                        Logger.logError(TAG, "Failed to add GREETINGS card");
                        e.printStackTrace();
                    }

                    break;
                // BANNERFREE
                case 380:
                    try {
                        if (PackageFilter.isCallerIdPackage(context.getPackageName()) &&
                                config.getAdConfig().isShowAds()) {
                            CardListItem cardListItem = new CardListItem(
                                    LocalizedStrings.getInstance(context).bannerFreeCardTitle,
                                    null, 380);

                            cardListItem.setCallbacks(cardClickListener, CardListItem.CardMode.CARD);
                            cardListItem.setIcon(context);
                            cardListItem.setLeftIcon(context);
                            cardListItems.add(cardListItem);
                        }

                    } catch (Exception e) {
                        Logger.logError(TAG, "Failed to add BANNERFREE card");
                        e.printStackTrace();
                    }
                    break;
                // NATIVE_ACTION
                case 400:

                    try {
                        // NATIVE_ACTION uses the host app's after-call custom view, flagged as
                        // native and after-call, with its root view as the card's accessory.
                        // Unlike most cards it gets no callbacks. Without a custom view only a
                        // debug line is logged.
                        CalldoradoCustomView customView = CalldoradoApplication.getInstance(context).getAftercallCustomView();
                        if (customView != null) {
                            customView.setCalldoradoContext(context);
                            customView.setAftercall(true);
                            customView.isNativeView = true;
                            CardListItem cardListItem = new CardListItem(
                                    "Tap to see native content", "", 400);
                            cardListItem.setAccessoryView(customView.getRootView());
                            cardListItems.add(cardListItem);
                        } else {
                            Logger.logDebug(TAG, "native customView=" + customView);
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, "Failed to add NATIVE_ACTION card");
                        e.printStackTrace();
                    }

                    break;
                // RATE
                case 450:
                    try {
                        // RATE needs a phone number and a business call.
                        if (!TextUtils.isEmpty(getCallData(context).getPhone()) && getCallData(context).isBusiness()) {
                            CardListItem cardListItem = new CardListItem(
                                    LocalizedStrings.getInstance(context).rateCardTitle, null, 450);

                            cardListItem.setCallbacks(cardClickListener, CardListItem.CardMode.CARD);
                            cardListItem.setIcon(context);
                            cardListItem.setLeftIcon(context);
                            cardListItem.setLeftIcon(context, R.font.share);
                            cardListItem.setRightIcon(context, R.font.share);
                            cardListItems.add(cardListItem);
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, "Failed to add RATE card");
                        e.printStackTrace();
                    }
                    break;
                // SEARCHONGOOGLE
                case 460:
                    try {
                        // SEARCHONGOOGLE is added only when there is a first result and the call
                        // data's phone is empty.
                        if (item != null && TextUtils.isEmpty(getCallData(context).getPhone())) {
                            CardListItem cardListItem = new CardListItem(
                                    LocalizedStrings.getInstance(context).searchOnGoogleCardTitle, null, 460);

                            cardListItem.setCallbacks(cardClickListener, CardListItem.CardMode.CARD);
                            cardListItem.setIcon(context);
                            cardListItem.setLeftIcon(context);
                            cardListItems.add(cardListItem);
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, "Failed to add SEARCHGOOGLE card");
                        e.printStackTrace();
                    }
                    break;
                // HELPUS
                case 390:
                    try {
                        if (!TextUtils.isEmpty(getCallData(context).getPhone())) {

                            // The contact is looked up first by the phone as given, then by
                            // StringUtil's cleaned form. Any match means the number is already
                            // known and no help-us card is built.
                            ContactApi contactApi = ContactApi.getApi();
                            Contact contact = contactApi.getContactByPhone(context, getCallData(context).getPhone());
                            if (contact == null) {
                                contact = ContactApi.getApi().getContactByPhone(context, StringUtil.getCleanPhoneNo(getCallData(context).getPhone()));
                            }
                            if (contact == null) {
                                // With EEA handling enabled and the number judged to be in the
                                // EEA, the empty branch adds no card; otherwise the card is added.
                                if (ClientConfig.isEeaEnabled(context) && TelephonyUtil.isPhoneNumberInEEA(context, getCallData(context).getPhone())) {
                                } else {

                                    if (getCallData(context).getPhone() != null && !getCallData(context).getPhone().isEmpty()) {
                                        CardListItem helpUsItem = new CardListItem(
                                                LocalizedStrings.getInstance(context).helpUsCardTitle,
                                                LocalizedStrings.getInstance(context).helpUsCardBody,
                                                390);

                                        helpUsItem.setCallbacks(cardClickListener, CardListItem.CardMode.CARD);
                                        helpUsItem.setIcon(context);
                                        helpUsItem.setLeftIcon(context);
                                        cardListItems.add(helpUsItem);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, "Failed to add HELPUS card");
                        e.printStackTrace();
                    }
                    break;
                // WARN
                case 370:
                    try {
                        // WARN needs a formatted number and the spam flag, and the formatted
                        // number becomes the card body.
                        if (!TextUtils.isEmpty(getCallData(context).getFormattedPhoneNumber()) && getCallData(context).isSpam()) {
                            CardListItem cardListItem = new CardListItem(
                                    LocalizedStrings.getInstance(context).warnCardTitle,
                                    getCallData(context).getFormattedPhoneNumber(), 370);

                            cardListItem.setCallbacks(cardClickListener, CardListItem.CardMode.CARD);
                            cardListItem.setIcon(context);
                            cardListItem.setLeftIcon(context);
                            cardListItems.add(cardListItem);
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, "Failed to add WARN card");
                        e.printStackTrace();
                    }
                    break;
                // CALL_LOG
                case 480:
                    try {
                        //adding call_log card
                        Logger.logDebug(TAG, "init call log card0");
                        // CALL_LOG needs READ_CALL_LOG granted at runtime. CardCallLog then
                        // decides through getCreateLog whether there is anything to show and
                        // supplies the header and summary.
                        if(PermissionChecker.checkSelfPermission(context,
                                Manifest.permission.READ_CALL_LOG) ==
                                PackageManager.PERMISSION_GRANTED) {
                            Logger.logDebug(TAG, "init call log card1");
                            CardCallLog cardCallLog = new CardCallLog(context,
                                    getCallData(context).getPhone(),
                                    getCallData(context).getContactViewName());

                            if (cardCallLog.getCreateLog()) {
                                Logger.logDebug(TAG, "init call log card2");
                                Logger.logDebug(TAG, "adding call_log card");

                                CardListItem cardListItem = new CardListItem(
                                        cardCallLog.getHeaderString(),
                                        cardCallLog.getsummaryString(), 480);
                                cardListItem.setIcon(context);
                                cardListItem.setLeftIcon(context);
                                cardListItem.setCallbacks(cardClickListener, CardListItem.CardMode.CARD);
                                cardListItems.add(cardListItem);

                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, "Failed to add CALL_LOG card");
                        e.printStackTrace();
                    }
                    break;

                // FAVOURITE
                case 670:

                    try {
                        if (!TextUtils.isEmpty(getCallData(context).getPhone())) {
                            // RepeatCallDetector decides whether to show FAVOURITE for this phone
                            // and search mode. When it does, a "shown" stat goes out for
                            // non-manual calls and the matched call's number is kept for the tap.
                            RepeatCallDetector callDetector = new RepeatCallDetector(
                                    context, getCallData(context).getPhone(),
                                    getCallData(context).isManualSearch());
                            if (callDetector.shouldShow()) {
                                Logger.logDebug(TAG, "Adding FAVOURITE card");

                                if (!getCallData(context).isManualSearch()) {
                                    StatsReceiver.broadCastAfterCallClickEvent(
                                            context, "aftercall_shown_favourite");
                                }
                                // The body is the localized prefix, the matched caller's name and
                                // a question mark.
                                CallLogHolder holder = callDetector.getMatchedCall();
                                favouriteNumber = holder.getNumber();
                                CardListItem favouriteCard = new CardListItem(
                                        LocalizedStrings.getInstance(context).favouriteCardTitle,
                                        LocalizedStrings.getInstance(context).favouriteCardBodyPrefix + holder.getName() + "?",
                                        670);
                                favouriteCard.setCallbacks(cardClickListener, CardListItem.CardMode.CARD);
                                favouriteCard.setIcon(context);
                                favouriteCard.setLeftIcon(context);
                                cardListItems.add(favouriteCard);
                            } else {
                                Logger.logError(TAG, "Should not show FAVOURITE card");
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, "Failed to add FAVOURITE card");
                        e.printStackTrace();
                    }
                    break;


                // Unhandled calls
                case 680:
                    // Only completed calls get this card. The queue is asked for its next entry
                    // using this call's formatted number, and a null result means no card. data[0]
                    // holds the number used below.
                    if (getCallData(context).isCompletedCall()) {
                        String[] data = UnansweredCallQueue.getInstance(context).getNextCall(
                                getCallData(context).getFormattedPhoneNumber());

                        if (data != null) {
                            CardListItem unhandledCard = new CardListItem();

                            unhandledCard.setType(680);
                            boolean inList = false;
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            // The spam list is one comma-separated preference string, so "111,222"
                            // splits into "111" and "222" and an exact match on data[0] picks the
                            // spam layout.
                            String[] spamNumberList = prefs.getString("key_spam_number_list", "").split(",");

                            for (String number : spamNumberList) {
                                if (number.equals(data[0])) {
                                    inList = true;
                                    break;
                                }
                            }
                            // Both layouts become the accessory view of a bare type 680 item with
                            // no text and no callbacks; their own click listeners do the work.
                            if (inList) {
                                unhandledCard.setAccessoryView(createSpamMissedCallCard(data));
                            } else {
                                unhandledCard.setAccessoryView(createNoAnswerCard(data));
                            }
                            cardListItems.add(unhandledCard);
                        }
                    }

                    break;

                // QUOTES
                case 520:
                    Logger.logDebug(TAG, "initCardList: QUOTES");
                    try {
                        // One quote is drawn uniformly from indices 0 to length-1 on each build. A
                        // non-string entry fails the cast and is caught below, so no quote card is
                        // added.
                        Random rand = new Random();
                        JSONArray quotesJSONList = config.getFeaturesConfig().getQuotes();

                        if (quotesJSONList != null && quotesJSONList.length() > 0) {
                            CardListItem quotesItem = new CardListItem(
                                    LocalizedStrings.getInstance(context).quotesCardTitle,
                                    (String) quotesJSONList.get(rand.nextInt(quotesJSONList.length())),
                                    520);
                            quotesItem.setIcon(context);
                            quotesItem.setCallbacks(cardClickListener, CardListItem.CardMode.CARD);
                            cardListItems.add(quotesItem);
                        }
                    } catch (Exception e) {
                        Logger.logDebug(TAG, "initCardList: " + e.getMessage());
                        e.printStackTrace();
                    }
                    break;

                // Winback card
                case 740:
                    try {
                        // Winback mode is stored in the aftercall config: 1 with a "please accept"
                        // message while the EEA terms are not accepted, 2 with an "activated"
                        // message otherwise. CardClickHandler acts on a tap only in mode 1.
                        if (!config.getClientConfig().isEeaTermsAccepted()) {
                            alternativemessage = LocalizedStrings.getInstance(context).winbackMessage;
                            config.getAftercallConfig().setMessageAlternativeAC(1);
                        } else {
                            alternativemessage = LocalizedStrings.getInstance(context).winbackActivatedMessage;
                            config.getAftercallConfig().setMessageAlternativeAC(2);
                            // In mode 2 an analytics event is sent only for users that
                            // CampaignUtil does not mark as organic.
                            if (!CampaignUtil.isOrganicUser(context))
                                IntentUtil.sendFirebaseEventIfPossible(context,
                                        "WB_User_Activated_Silently",
                                        IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
                        }
                        CardListItem alternativeCard = new CardListItem(
                                LocalizedStrings.getInstance(context).winbackCardTitle,
                                alternativemessage, 740);
                        alternativeCard.setType(740);
                        alternativeCard.setIcon(context);
                        // The winback card uses the ALTERNATIVE card mode, and any exception while
                        // building it is silently dropped.
                        alternativeCard.setCallbacks(cardClickListener, CardListItem.CardMode.ALTERNATIVE);
                        cardListItems.add(alternativeCard);

                    } catch (Exception e) {
                    }
                    break;
                // Feature reminder
                case 720:
                    // The feature reminder is skipped when a custom theme is enabled. Otherwise
                    // the timer list is a comma-separated list of hour counts, checked in order
                    // against the saved timer.
                    if (!config.getAftercallConfig().isCustomThemeEnabled()) {

                        String activePages = CalldoradoApplication.getInstance(context).
                                getConfigs().getAftercallConfig().getAftercallFeatureTimer();

                        long deactivatedLast =
                                CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getAftercallSavedTimer();

                        // Empty pieces, such as those from a trailing comma, are skipped by the
                        // check below.
                        List<String> pagesList = Arrays.asList(activePages.split(","));

                        for (String page : pagesList) {

                            if (page.isEmpty())
                                continue;

                            long time = System.currentTimeMillis();

                            // The entry passes once its hours have elapsed since the saved timer.
                            // For example, with the timer at T and the entry "24", the test needs
                            // now >= T + 24 × 3,600,000 = T + 86,400,000 ms.
                            if (time >= deactivatedLast + (Integer.parseInt(page) * 60L * 60 * 1000)) {
                                Logger.logDebug(TAG, "initCardList: " + page);
                                CardListItem reminderCard = new CardListItem(
                                        LocalizedStrings.getInstance(context).featureReminderCardTitle,
                                        LocalizedStrings.getInstance(context).featureReminderCardBody,
                                        720);
                                reminderCard.setIcon(context);
                                reminderCard.setType(720);
                                reminderCard.setIcon(context);
                                reminderCard.setCallbacks(cardClickListener, CardListItem.CardMode.FEATURE);
                                cardListItems.add(reminderCard);
                                CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setAftercallSavedTimer(System.currentTimeMillis());
                                // After showing the card, the current time is saved and the first
                                // matching entry is dropped from the list, so "24,72" becomes "72"
                                // and the next reminder waits 72 hours from now.
                                List<String> remainingPages = new ArrayList<>(pagesList);
                                remainingPages.remove(page);
                                String newString = TextUtils.join(",", remainingPages);
                                CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setAftercallFeatureTimer(newString);
                                break;
                            }
                            // When the first entry is not yet due, the loop continues to later
                            // entries only while the saved timer differs from -1.
                            long clickedMarker = -1;
                            if (deactivatedLast == clickedMarker) {
                                Logger.logDebug(TAG, "initCardList: they clicked");
                                break;
                            }
                        }
                    }
                    break;
            }
        }

        // The card count is stored in the default shared preferences under "cardListSize", taken
        // before the asynchronous adapter update below.
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt("cardListSize", cardListItems.size()).apply();

        // The adapter work is posted to the main looper, so it runs on the UI thread after the
        // current message finishes; from getRootView that means after setAdapter.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adapter == null) {
                Logger.logDebug(TAG, "addCards: creating new adapter");
                // The adapter is given the same list instance, not a copy, so later changes to
                // cardListItems are what it displays.
                adapter = new CardRecyclerAdapter(context, cardListItems, recyclerView);
            } else {
                adapter.setItems(cardListItems);
            }

            // Only one pending ad is popped per run; any others stay on the stack for later
            // addCards runs.
            if (!adViewList.isEmpty()) {
                adapter.onAdLoaded(adViewList.pop());
            }
        });

        // Tracking restarts only for a selected tab, so rebuilding a hidden tab does not start it.
        if (isTabSelected && visibilityTracker != null) {
            visibilityTracker.resume();
        }
    }

    /**
     * Rebuilds the list from scratch. Clearing first keeps cards from piling up across update()
     * calls, and the click handler must exist before addCards attaches it to the new cards.
     */
    private void initCardList() {
        cardListItems.clear();
        if (adapter == null) {
            adapter = new CardRecyclerAdapter(context, new ArrayList<>(), recyclerView);
        }

        // Runs on the calling thread before any card is built.
        updateAndroidSecurityProvider();
        setupCardClickListener();

        addCards();
    }

    private void setupCardClickListener() {
        cardClickListener = new CardClickHandler(this);
    }


    /**
     * Builds the accessory view for a missed call from a number in the spam preference list: a
     * localized title in white, the number, and a white warning icon. A failure while adding the
     * icon is ignored, and a tap only records an interaction for type 680.
     */
    private View createSpamMissedCallCard(String[] data) {
        LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = lInflater.inflate(R.layout.cdo_spam_missed_call_card, null);
        String phone = data[0];//number
        TextView head = convertView.findViewById(R.id.noAnswerCardHead);
        head.setText(LocalizedStrings.getInstance(context).spamMissedCallTitle);
        head.setTextColor(Color.WHITE);

        TextView body = convertView.findViewById(R.id.noAnswerCardData);
        body.setText(phone);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.cdo_ic_warn);
        try {
            ViewUtil.changeDrawableColor(imageView.getDrawable(), Color.WHITE);
            FrameLayout image = convertView.findViewById(R.id.noAnswerCardImage);
            image.addView(imageView);
        } catch (Exception ignore) {

        }

        // This layout's tap only counts toward the score; it places no call and clears nothing
        // from the queue.
        convertView.setOnClickListener(v -> CardScoreStore.getInstance(context).recordInteraction(680));

        return convertView;
    }

    /**
     * Builds the accessory view for an unanswered call from a queue entry. data[0] is the number,
     * data[1] the name, data[2] the time in epoch milliseconds and data[4] "true" for inbound. The
     * array must have at least six entries because data[5] is read. Colours come from the app's
     * customization.
     */
    private View createNoAnswerCard(String[] data) {

        LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = lInflater.inflate(R.layout.cdo_no_answer_card, null);
        String phone = data[0];
        String name = data[1];
        String timestamp = data[2];
        // Only the exact string "true" counts, so "TRUE" or "1" are treated as false.
        boolean isInbound = data[4].equals("true");
        boolean isOptionCallBack = data[5].equals("true");

        ColorCustomization colors = CalldoradoApplication.getInstance(context).getColorCustomization();

        View view = convertView.findViewById(R.id.noAnswerCardBg);
        view.setBackgroundColor(colors.getBackgroundColor());



        String header;
        if (isInbound) {
            header = LocalizedStrings.getInstance(context).noAnswerInboundTitle;
        } else {
            header = LocalizedStrings.getInstance(context).noAnswerOutboundTitle;
        }

        TextView head = convertView.findViewById(R.id.noAnswerCardHead);
        head.setText(header);
        head.setTextColor(colors.getTextColor());

        TextView body = convertView.findViewById(R.id.noAnswerCardData);
        body.setTextColor(colors.getTextColor());
        // Both spans cover just the number after the ", " separator. For name "Ann" and phone
        // "555" the text is "Ann, 555" and the spans run from index 5 to 8, making the number
        // light and 90% size.
        SpannableString string = new SpannableString(name + ", " + phone);
        string.setSpan(new TypefaceSpan("sans-serif-light"),
                name.length() + 2, name.length() + phone.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        string.setSpan(new RelativeSizeSpan(0.9f),
                name.length() + 2, name.length() + phone.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        body.setText(string);

        TextView date = convertView.findViewById(R.id.noAnswerCardDate);
        date.setTextColor(colors.getTextColor());
        // The timestamp is shown as date and 24-hour time with an abbreviated month and no year. A
        // non-numeric value makes parseLong throw.
        date.setText(DateUtils.formatDateTime(context, Long.parseLong(timestamp),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_ABBREV_MONTH));
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.cdo_ic_missed_call_card);

        try {
            if (!isInbound) {
                // For outbound calls the icon is mirrored horizontally; inbound keeps the
                // drawable's own direction.
                imageView.setScaleX(-1);
            }

            ViewUtil.changeDrawableColor(imageView.getDrawable(), CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
            FrameLayout image = convertView.findViewById(R.id.noAnswerCardImage);
            image.addView(imageView);
        } catch (Exception ignore) {

        }

        view = convertView.findViewById(R.id.noAnswerCardBg);
        // A tap sends a stat, removes the first queue entry, dials the number when the context is
        // an Activity, and records an interaction for type 680.
        view.setOnClickListener(v -> {
            StatsReceiver.broadCastAfterCallClickEvent(context,
                    "aftercall_no_answer_card_clicked");
            //remove notification
            UnansweredCallQueue.getInstance(context).clearFirst();

            if (context instanceof Activity) {
                TelephonyUtil.handleCallClick(
                        (Activity) context, phone);
            }
            CardScoreStore.getInstance(context).recordInteraction(680);
        });

        // The "show" stat is sent when the view is built, whether or not it ever scrolls into
        // sight.
        StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_no_answer_card_show");

        return convertView;
    }

    /**
     * Shares plain text through the system chooser with the title as subject and the link as body.
     * Nothing happens when context is null. CardClickHandler calls this for share taps.
     */
    final void handleShare(String title, String link) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        if (context != null)
            startActivity(Intent.createChooser(sendIntent, null));

    }

    /**
     * Builds an alternative business row for result resultIndex. removeAllViews on the CardView
     * detaches the content container so it can be added to another parent. The row is filled only
     * with premium enabled, a business call and non-empty body text; otherwise the container comes
     * back as inflated.
     */
    private LinearLayout createAlternativeBusinessView(int resultIndex, CardListItem cardListItem, boolean first) {
        LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = lInflater.inflate(R.layout.cdo_card_generic_list_item, null);
        LinearLayout cardview_content_container = view.findViewById(R.id.cardview_content_container);

        // Getting references to views
        TextView header = cardview_content_container.findViewById(R.id.card_listitem_tvheader);
        TextView body = cardview_content_container.findViewById(R.id.card_listitem_tvbody);
        FrameLayout cardlistitem_imagelarge = cardview_content_container.findViewById(R.id.card_listitem_imagelarge);
        FrameLayout cardlistitem_imagesmall = cardview_content_container.findViewById(R.id.card_listitem_imagesmall);
        FrameLayout cardlistitem_ratinglayout = cardview_content_container.findViewById(R.id.card_listitem_ratinglayout);
        LinearLayout cardlistitem_textlayout = cardview_content_container.findViewById(R.id.card_listitem_textlayout);
        cardlistitem_textlayout.setGravity(Gravity.CENTER_VERTICAL);
        ((CardView) view).removeAllViews();

        // The body text is built from result resultIndex's name, address and phone before the
        // checks below decide whether to fill the row.
        String bodyText = getAbCardBodyText(resultIndex);

        // All filling below needs ads enabled in the ad config and a business call.
        if (calldoradoApplication.getConfigs().getAdConfig().isShowAds()) {
            if (getCallData(context).isBusiness() && bodyText != null && !bodyText.isEmpty()){
                String phoneNumber = null;
                // The raw number is preferred; the formatted number is used only when the raw one
                // is empty.
                if (search.getPhoneAt(resultIndex) != null) {
                    if (TextUtils.isEmpty(search.getPhoneAt(resultIndex).getRawNumber())) {
                        phoneNumber = search.getPhoneAt(resultIndex).getFormattedNumber();
                    } else {
                        phoneNumber = search.getPhoneAt(resultIndex).getRawNumber();
                    }
                }

                Logger.logDebug(TAG, "Phone number = " + phoneNumber);

                // Showing header
                if (first) {
                    // Only the first row of a group shows the section title; later rows hide the
                    // header.
                    header.setText(LocalizedStrings.getInstance(context).alternativeBusinessTitle);
                    header.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    header.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
                } else {
                    header.setVisibility(View.GONE);
                }

                // Showing body
                if (TextUtils.isEmpty(bodyText)) {
                    body.setVisibility(View.GONE);
                } else {
                    body.setText(bodyText);
                    body.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
                    body.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                }

                // Showing rating
                Integer rating = search.getScoreAt(resultIndex);
                Logger.logDebug(TAG, "listCard AB:  rating = " + rating + ",    bodyText = " + bodyText);
                // A rating bar is added only for scores from 0 to 5 inclusive; null or
                // out-of-range scores add none.
                if (rating != null && rating >= 0 && rating <= 5) {
                    CustomRatingBar customRatingBar = addRatingBar(context, rating);
                    cardlistitem_ratinglayout.addView(customRatingBar);
                }

                // Showing the action
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    // The number is stored as the item's subtitle, and the call button reads it
                    // back from there when tapped.
                    cardListItem.setSubtitle(phoneNumber);
                    cardlistitem_imagesmall.addView(ViewUtil.getIconSmall(context, R.font.call, "#3cb878"));
                    cardlistitem_imagesmall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.logDebug(TAG, "count " + resultIndex);
                            if (context instanceof Activity) {
                                TelephonyUtil.handleCallClick(
                                        (Activity) context, cardListItem.getSubtitle());
                            }
                            if (!getCallData(context).isManualSearch()) {
                                StatsReceiver.broadCastAfterCallClickEvent(context,
                                        "aftercall_click_call_ab");
                            }
                        }
                    });
                }

                // Showing the large icon
                IconCustomization iconCustomization = CalldoradoApplication.getInstance(context).getIconCustomization();
                // When the icon customization's alternative-business icon is -1, the large icon
                // slot is hidden.
                cardlistitem_imagelarge.addView(ViewUtil.getIconLarge(context,
                        iconCustomization.getAlternativeBusinessCard()));

                if (iconCustomization.getAlternativeBusinessCard() == -1) {
                    cardlistitem_imagelarge.setVisibility(View.GONE);
                } else {
                    cardlistitem_imagelarge.setVisibility(View.VISIBLE);
                }
            }
        }

        return cardview_content_container;
    }

    /**
     * Joins result resultIndex's non-empty name and formatted address, then its first raw phone,
     * with line breaks. For example "Cafe", "Main St 5" and "555" give "Cafe\nMain St 5\n555".
     */
    private String getAbCardBodyText(int resultIndex) {
        String bodyText = "";
        if (search.getNameAt(resultIndex) != null && !search.getNameAt(resultIndex).isEmpty()) {
            bodyText += search.getNameAt(resultIndex);
        }

        if (getAddress(resultIndex) != null && !getAddress(resultIndex).isEmpty()) {
            if (bodyText.isEmpty()) {
                bodyText += getAddress(resultIndex);
            } else {
                bodyText += "\n" + getAddress(resultIndex);
            }
        }

        // The phone is null when the result has no phone entry.
        String phone = search.getPhoneAt(resultIndex) == null ? null : search.getPhoneAt(resultIndex).getRawNumber();
        if (bodyText.isEmpty()) {
            bodyText += phone;
        } else {
            bodyText += "\n" + phone;
        }

        return bodyText;
    }

    /**
     * Builds a display-only bar of whole stars with the given score. The star glyph is drawn at
     * size 12, in solid orange for the on state and the same orange at 0x66 alpha, about 40%, for
     * the off state.
     */
    private CustomRatingBar addRatingBar(Context context, int rating) {
        CustomRatingBar customRatingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, CustomizationUtil.convertDpToPixel(3, context),0 ,0);
        customRatingBar.setLayoutParams(params);
        customRatingBar.setPadding(CustomizationUtil.convertDpToPixel(-1, context), 0, 0, 0);
        customRatingBar.setStarPadding(CustomizationUtil.convertDpToPixel(1, context));
        SvgFontView starView = new SvgFontView(context, R.font.aftercall_rating_empty);
        // The same SvgFontView is converted twice, recoloured between the calls, so the on and off
        // drawables differ only in alpha.
        starView.setColor(Color.parseColor("#f29205"));
        starView.setSize(12);
        customRatingBar.setStarOnResource(ViewUtil.convertViewToDrawable(context, starView));
        starView.setColor(Color.parseColor("#66f29205"));
        customRatingBar.setStarOffResource(ViewUtil.convertViewToDrawable(context, starView));
        customRatingBar.setOnlyForDisplay(true);
        customRatingBar.setHalfStars(false);
        customRatingBar.setupStars();
        customRatingBar.setScore(rating);
        return customRatingBar;
    }

    /**
     * @return true if this CalldoradoFeaturePage represents an ActionPageTab, false if not
     */
    @Override
    public boolean isActionTab() {
        return false;
    }

    /**
     * Builds the recycler only on the first call and returns the same view afterwards. That first
     * call also sets calldoradoApplication, which other methods read.
     */
    @Override
    public View getRootView() {
        Logger.logDebug(TAG, "getView: ");
        if (recyclerView == null) {
            calldoradoApplication = CalldoradoApplication.getInstance(context);

            recyclerView = new MaxHeightRecyclerView(context);
            // The maximum height is the screen height, converted from pixels by CustomizationUtil.
            recyclerView.setMaxHeight(CustomizationUtil.convertPixelsToDp(
                    DeviceUtil.getScreenHeight(context), context));
            if (CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().isCustomThemeEnabled()) {
                recyclerView.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getMainColor(false));
            } else {
                recyclerView.setBackgroundColor(Color.parseColor("#e8e8e8"));
            }
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            // The tracker is static, so creating it here replaces the one any other page was
            // using.
            visibilityTracker = new CardsVisibilityTracker(context, recyclerView, this);
            adapter = new CardRecyclerAdapter(context, cardListItems, recyclerView);
            // The adapter already exists at this point, so initCardList keeps it, and addCards'
            // posted update uses setItems on it.
            initCardList();

            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recyclerView.setEdgeEffectFactory(new CdoEdgeFactory());
            }
        }
        return recyclerView;
    }

    @Override
    public void onVisible(CardListItem cardListItem) {
    }

    /**
     * Pausing the after-call screen pauses visibility tracking; resuming happens in onResume only
     * when the tab is selected.
     */
    @Override
    public void aftercallPaused() {
        super.aftercallPaused();
        if (visibilityTracker != null) {
            visibilityTracker.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.logDebug(TAG, "onResume: ");
        // Both checks are needed: the tracker may not exist yet before getRootView, and it should
        // not run for a hidden tab.
        if (isTabSelected && visibilityTracker != null) {
            visibilityTracker.resume();
        }
    }

    /**
     * is called when the tab this view represents are selected
     * so a implementing class can handle when they are visible etc.
     */
    @Override
    public void onSelected() {
        // The flag is set before resuming, so an addCards run or onResume afterwards also resumes
        // tracking.
        super.onSelected();
        isTabSelected = true;

        if (visibilityTracker != null) {
            visibilityTracker.resume();
        }
    }

    /**
     * is called when the tab this view represents is unselected
     * so a implementing class can handle when they are not visible etc.
     */
    @Override
    public void onUnselected() {
        // Clearing the flag keeps later onResume and addCards calls from restarting tracking while
        // the tab is hidden.
        super.onUnselected();
        isTabSelected = false;

        if (visibilityTracker != null) {
            visibilityTracker.pause();
        }
    }

    @Override
    public Drawable getIcon() {
        return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_cards);
    }

    /**
     * Sets the current search and rebuilds the card list unless the winback card is showing
     *
     * @param search
     */
    @Override
    public void update(Search search) {
        super.update(search);
        this.search = search;
        this.item = Search.getFirstItem(search);
        // Once the winback card is in the list, new searches leave the list unchanged, although
        // search and item are still replaced.
        if (!winbackCardIsShowing) {
            initCardList();
        }
    }

    /**
     * When the parent view has had a on scroll event
     */
    @Override
    public void onScrolled() {
        // Scroll events from the parent are forwarded so the tracker can recheck which cards are
        // visible.
        if (visibilityTracker != null) {
            visibilityTracker.onScrolled();
        }
    }

    /**
     * Forwards the currently visible part of the aftercall view to the visibility tracker
     *
     * @param rect
     */
    @Override
    public void setVisibleRect(Rect rect) {
        super.setVisibleRect(rect);
        if (visibilityTracker != null) {
            // Passes the visibleRect field set by the super call rather than the argument.
            visibilityTracker.setVisibleRect(visibleRect);
        }
    }

    /**
     * Finishes the visibility session, destroys the adapter's ads and resets the card scores session
     */
    @Override
    public void aftercallDestroyed() {
        // Ends tracking, destroys any ads the adapter holds, then resets the score session.
        super.aftercallDestroyed();
        if (visibilityTracker != null) {
            visibilityTracker.finishSession();
        }

        if (adapter != null) {
            adapter.destroyAds();
        }

        // Resetting the score session means interactions recorded in this after-call session do
        // not carry into the next one.
        CardScoreStore.getInstance(context).resetSession();
    }

    /**
     * With an adapter, the ad goes straight to it. Before one exists, the ad is pushed onto
     * adViewList for the next addCards run to hand over.
     */
    public void onAdLoaded(AdResultSet adResultSet) {
        if (adapter != null) {
            Logger.logDebug(TAG, "onAdLoaded: adapter not null sending the view to adapter");
            adapter.onAdLoaded(adResultSet);
        } else {
            Logger.logDebug(TAG, "onAdLoaded: adapter IS NULL sending the view to the push list");
            adViewList.push(adResultSet);
        }
    }

    /**
     * Sends the user-entered name for the current number as a manual contact through a
     * communication worker, once per page.
     */
    public void sendUpdateContact(String name) {
        if (!updateContactClicked) {
            updateContactClicked = true;

            ContactManual contactManual = new ContactManual();
            contactManual.setName(name);
            // The phone comes from the app's phone state, not from this page's search result.
            contactManual.setPhone(CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber());

            String contactManualJson = ContactManual.toJson(contactManual).toString();
            Logger.logDebug(TAG, "Contact manual json: " + contactManualJson);

            // The bundle is created for the "contact-manual" request type and carries the JSON;
            // the "from" extra names the sender for the worker. A failed start is only printed.
            Bundle bundle = UpgradeUtil.createBundle(context, "contact-manual");
            bundle.putString("contact-manual-data", contactManualJson);
            Intent workerIntent = new Intent();
            workerIntent.putExtras(bundle);
            workerIntent.putExtra("from", "ContactManualReceiver");
            try {
                CalldoradoCommunicationWorker.Companion.startWorker(context, workerIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a review once per page: a REVIEW event in the local repository, then a worker start
     * for the "review" request. The page must have a first result with at least one phone entry.
     */
    public void sendReview(int numberOfStars, String reviewString) {
        if (!reviewClicked) {
            reviewClicked = true;

            Logger.logInfo(TAG, "Inserting review event to DB...!");
            SimpleDateFormat simpleDateFormat = EventModel.DATE_FORMAT;
            // DATE_FORMAT is a static shared formatter, so setting UTC here affects every other
            // user of it too.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String eventTime = simpleDateFormat.format(Calendar.getInstance().getTime());
            EventModel.EventScreen eventScreen = EventModel.EventScreen.COMPLETED;

            // The call type picks the event screen. For example type 3 gives MISSED, and type 2 or
            // any type not listed keeps COMPLETED.
            switch (getCallData(context).getType()) {
                case 1:
                    eventScreen = EventModel.EventScreen.SEARCH;
                    break;
                case 3:
                    eventScreen = EventModel.EventScreen.MISSED;
                    break;
                case 4:
                    eventScreen = EventModel.EventScreen.REDIAL;
                    break;
                case 5:
                    eventScreen = EventModel.EventScreen.AUTOSUGGEST;
                    break;
                case 6:
                    eventScreen = EventModel.EventScreen.UNKNOWN;
                    break;
                default:
                    break;
            }

            // The event carries the call's business, incoming and in-contacts flags, the result's
            // datasource id and first raw number, and the stars and text given.
            EventModel event = new EventModel(
                    eventScreen, getCallData(context).isBusiness(),
                    getCallData(context).isIncoming(),
                    getCallData(context).isInContacts(),
                    EventModel.EventAction.REVIEW, eventTime, item.getDatasourceId(),
                    item.getPhones().get(0).getRawNumber(),
                    numberOfStars,
                    reviewString
            );
            EventRepository.getInstance(context).insertEvent(event);
            {
                // The worker is started without review data in the bundle beyond the request type
                // and sender.
                Bundle bundle = UpgradeUtil.createBundle(context, "review");
                Intent workerIntent = new Intent();
                workerIntent.putExtras(bundle);
                workerIntent.putExtra("from", "SendRatingReqReceiver");
                try {
                    CalldoradoCommunicationWorker.Companion.startWorker(context, workerIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Formats the first address of result resultIndex, or returns null when search is null, the index is out
     * of range or item has no addresses. Street and number share the first line. Zip and city
     * follow on a new line when a street exists. The country joins with ", " after a city, else on
     * a new line after a street. Example: "Main St 5\n1000 Town, Land".
     */
    public String getAddress(int resultIndex) {

        // Returns null when search is null or resultIndex is at or beyond the item count.
        if (search != null && search.getItemCount() > resultIndex) {
            String addressText = "";

            boolean hasStreet;
            boolean hasCity;
            ArrayList<Address> addresses;

            // Emptiness is checked on item, the first result, but the address read comes from
            // result resultIndex. That result must therefore have at least one address whenever
            // item does.
            if ((addresses = item.getAddresses()) != null && !addresses.isEmpty()) {
                hasStreet = false;
                hasCity = false;
                Address address = search.getItems().get(resultIndex).getAddresses().get(0);


                if (address.getStreet() != null && !TextUtils.isEmpty(address.getStreet())) {
                    hasStreet = true;
                    addressText += address.getStreet();

                    if (address.getStreetNo() != null && !TextUtils.isEmpty(address.getStreetNo())) {
                        addressText += " " + address.getStreetNo();
                    }
                }

                if (address.getCity() != null && !TextUtils.isEmpty(address.getCity())) {
                    hasCity = true;
                    if (address.getZip() != null && !TextUtils.isEmpty(address.getZip())) {
                        if (hasStreet) {
                            addressText += "\n" + address.getZip() + " " + address.getCity();
                        } else {
                            addressText += address.getZip() + " " + address.getCity();
                        }
                    } else {
                        if (hasStreet) {
                            addressText += "\n" + address.getCity();
                        } else {
                            addressText += address.getCity();
                        }
                    }
                }

                // Because the city line never adds a trailing separator, the country is appended
                // with ", " after a city, with "\n" after a street alone, and on its own
                // otherwise.
                if (address.getCountry() != null && !TextUtils.isEmpty(address.getCountry())) {
                    if (hasStreet) {
                        if (hasCity) {
                            addressText += ", " + address.getCountry();
                        } else {
                            addressText += "\n" + address.getCountry();
                        }
                    } else {
                        if (hasCity) {
                            addressText += ", " + address.getCountry();
                        } else {
                            addressText += address.getCountry();
                        }
                    }
                }

                return addressText;
            }
        }
        return null;
    }
}
