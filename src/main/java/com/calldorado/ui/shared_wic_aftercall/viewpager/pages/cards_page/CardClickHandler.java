/*
 * Handles taps on the after-call cards that CardsViewPage builds. Each card type picks its own
 * action: a click stat, a broadcast, a dialog, a maps or web search, a share sheet, a dialer call,
 * or a change to the card list. The handler reads the page's context, search, item, call data and
 * list through package-private fields, and calls back into the page for addresses, activities,
 * contact updates and sharing. The rating path passes a fresh Review to RatingListener, which can
 * chain to ReviewListener. After the switch, the tapped card's type is recorded as an interaction
 * in CardScoreStore.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import app.core.CardScoreStore;
import app.core.Logger;
import app.core.LocalizedStrings;
import app.core.PacemakerBroadcaster;
import app.core.Review;
import app.core.SubmitListener;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.badge.SearchBadge;
import com.calldorado.search.data_models.Address;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.card_list.CardListItem;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.TelephonyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Listener that CardsViewPage.setupCardClickListener creates anew on each list rebuild. Cards
 * built with callbacks get it attached; the page reference is its only state.
 */
class CardClickHandler implements CardListItem.CardListener {
    private static final String TAG = "CardsViewPage";
    /**
     * Back-reference to the owning page. RatingListener and ReviewListener reach the page through
     * this field, so every path below depends on it being set.
     */
    final CardsViewPage cardsViewPage;

    CardClickHandler(CardsViewPage cardsViewPage) {
        this.cardsViewPage = cardsViewPage;
    }

    /**
     * Dispatches on the card's type. A type with no case, like NATIVE_ACTION's bare break, does
     * nothing in the switch but still reaches the interaction record at the end.
     */
    @Override
    public void onCardSelected(CardListItem card) {
        // Captured once as an effectively final local so that the anonymous help-us submit
        // callback can still use it after this method has returned.
        Context context = cardsViewPage.context;
        switch (card.getType()) {

            // BANNERFREE
            case 380:
                Logger.logDebug(TAG, "BANNERFREE");
                // Click stats are broadcast only when the call data is not a manual search. Most
                // branches below repeat this guard; the feature reminder branch sends its stat
                // unconditionally.
                if (!cardsViewPage.getCallData(context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(context,
                            "aftercall_click_gopremium");
                }

                // setPackage limits the intent to this app's own package, so only receivers inside
                // the host app can get it. The boolean extra marks that the request came from this
                // card.
                Intent openBannerFreeIntent =
                        new Intent(
                                "com.ciamedia.caller.id.OPEN_BANNERFREE_FROM_CALLDORADO");
                openBannerFreeIntent.setPackage(context.getPackageName());
                openBannerFreeIntent.putExtra("fromCalldorado", true);
                // On Android O and later the intent goes through
                // PacemakerBroadcaster.sendToReceivers; older releases use Context.sendBroadcast
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PacemakerBroadcaster.sendToReceivers(context, openBannerFreeIntent);
                } else {
                    context.sendBroadcast(openBannerFreeIntent);
                }
                break;

            // REMINDER
            case 440:
                Logger.logDebug(TAG, "REMINDER");
                if (!cardsViewPage.getCallData(context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(context,
                            "aftercall_click_reminder");
                }
                // The callback only logs the chosen time in milliseconds and ignores a cancel, so
                // this handler keeps no reminder state of its own.
                DialogHandler.showReminderDialog(
                        context,
                        new DialogHandler.ReminderCallback() {
                            @Override
                            public void onReminderScheduled(long when) {
                                Logger.logDebug(TAG, "millis " + when);
                            }

                            @Override
                            public void onReminderCancelled() {
                            }
                        });

                break;

            // MAPS
            case 320:
                Logger.logDebug(TAG, "ADDRESS");
                if (!cardsViewPage.getCallData(context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(context,
                            "aftercall_click_maps");
                }
                // Maps query source: the formatted first address of the first result when it is
                // non-empty. Otherwise, and also when item is null, the translated country name
                // found from the call's country zip code is used; the two fallback blocks are
                // identical.
                if (cardsViewPage.item != null) {
                    Logger.logDebug(TAG, "item not null");
                    String address = "";

                    ArrayList<Address> addresses;
                    // getAddress(0) is reached only when item has at least one address.
                    if ((addresses = cardsViewPage.item.getAddresses()) != null && !addresses.isEmpty()) {
                        address = cardsViewPage.getAddress(0);
                    }

                    if (!address.isEmpty()) {
                        Logger.logDebug(TAG, "address is not empty");
                        // Uri.encode percent-escapes the text for the q parameter. For example
                        // "Main St 5\n1000 Town" becomes Main%20St%205%0A1000%20Town.
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://maps.google.co.in/maps?q=" + Uri.encode(address)));
                        // The intent is pinned to the Maps app package and started only when
                        // resolveActivity finds a handler. On a device without that app the tap
                        // opens nothing, but the stat and the score record still happen.
                        intent.setPackage("com.google.android.apps.maps");
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            cardsViewPage.startActivity(intent);
                            // SearchBadge.create takes an Activity. With any other context the
                            // maps view still opens, only the badge step is skipped.
                            if (context instanceof Activity) {
                                SearchBadge.create((Activity) context);
                            }
                        }
                    } else {
                        Logger.logDebug(TAG, "Item is null -Using country from prefix for MAP card");
                        if (!TextUtils.isEmpty(cardsViewPage.getCallData(context).getCountryZipCode())) {
                            // The country fallback runs only when the call data has a zip code,
                            // and ends silently when the translated name is null or empty.
                            String countryName = TelephonyUtil.getCountryLocaleTranslated(context, cardsViewPage.getCallData(context).getCountryZipCode(), true);
                            if (countryName != null && !countryName.isEmpty()) {
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://maps.google.co.in/maps?q=" + Uri.encode(countryName)));
                                intent.setPackage("com.google.android.apps.maps");
                                if (intent.resolveActivity(context.getPackageManager()) != null) {
                                    cardsViewPage.startActivity(intent);
                                    if (context instanceof Activity) {
                                        SearchBadge.create((Activity) context);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Logger.logDebug(TAG, "Item is null -Using country from prefix for MAP card");
                    if (!TextUtils.isEmpty(cardsViewPage.getCallData(context).getCountryZipCode())) {
                        String countryName = TelephonyUtil.getCountryLocaleTranslated(context, cardsViewPage.getCallData(context).getCountryZipCode(), true);
                        if (countryName != null && !countryName.isEmpty()) {
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://maps.google.co.in/maps?q=" + Uri.encode(countryName)));
                            intent.setPackage("com.google.android.apps.maps");
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                cardsViewPage.startActivity(intent);
                                if (context instanceof Activity) {
                                    SearchBadge.create((Activity) context);
                                }
                            }
                        }
                    }
                }
                break;
            // GREETINGS
            case 430:
                Logger.logDebug(TAG, "GREETINGS");
                if (!cardsViewPage.getCallData(context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(context,
                            "aftercall_click_greetings");
                }
                break;
            // CALLINFO
            case 300:
                Logger.logDebug(TAG, "CALLINFO");
                if (!cardsViewPage.getCallData(context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(context,
                            "aftercall_click_call_counter");
                }
                break;
            // SEARCHONGOOGLE
            case 460:
                Logger.logDebug(TAG, "SEARCHONGOOGLE");
                if (!cardsViewPage.getCallData(context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(context,
                            "aftercall_click_searchongoogle");
                }
                // Google search runs only when the page has a first item. With no Search object,
                // the number comes from the app's phone state. Otherwise the item's first phone is
                // used, and nothing opens when that phone's raw number is null or empty.
                if (cardsViewPage.item != null) {
                    if (cardsViewPage.search == null) {

                        String entirePhoneNumberKey = cardsViewPage.calldoradoApplication.getPhoneState().getPhoneNumber();
                        String encodedPhonenumber = null;

                        try {
                            // URLEncoder form-encodes the number for the query string, so "+45
                            // 1234" becomes %2B45+1234 in the URL opened by the web dialog.
                            encodedPhonenumber = URLEncoder.encode(entirePhoneNumberKey, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String searchUrl = "https://www.google.com/search?q=" + encodedPhonenumber;
                        DialogHandler.showWebDialog(context, searchUrl);
                    } else if (cardsViewPage.item != null && cardsViewPage.item.getPhones() != null && !cardsViewPage.item.getPhones().isEmpty() && cardsViewPage.item.getPhones().get(0).getRawNumber() != null && !TextUtils.isEmpty(cardsViewPage.item.getPhones().get(0).getRawNumber())) {
                        String entirePhoneNumberKey = null;
                        String encodedPhonenumber = null;

                        try {
                            entirePhoneNumberKey = cardsViewPage.item.getPhones().get(0).getRawNumber();
                            encodedPhonenumber = URLEncoder.encode(entirePhoneNumberKey, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String searchUrl = "https://www.google.com/search?q=" + encodedPhonenumber;
                        DialogHandler.showWebDialog(context, searchUrl);
                    }
                }
                break;
            // HELPUS
            case 390:
                Logger.logDebug(TAG, "HELPUS");
                if (!cardsViewPage.getCallData(context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(context,
                            "aftercall_click_helpusimprove");
                }

                // The dialog also receives the manual-search flag. On submit, an empty name keeps
                // the dialog open. A non-empty one dismisses it, passes the name to
                // sendUpdateContact, which sends at most once per page, and shows the feedback
                // toast.
                DialogHandler.showIdentifyContactDialog(
                        context, cardsViewPage.getCallData(context).isManualSearch(), new SubmitListener() {
                            @Override
                            public void onSubmit(Dialog dialog, String name) {
                                if (!TextUtils.isEmpty(name)) {
                                    dialog.dismiss();
                                    cardsViewPage.sendUpdateContact(name);
                                    Toast.makeText(context,
                                            LocalizedStrings.getInstance(
                                                    context).feedbackSentText, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                break;
            // WARN
            case 370:
                Logger.logDebug(TAG, "WARN");
                if (!cardsViewPage.getCallData(context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(context,
                            "aftercall_click_warnyourfriends");
                }

                String number;

                // The shared number is the first result's first raw number when the item has a
                // phone entry; otherwise it is the call data's phone.
                if (cardsViewPage.item != null && cardsViewPage.item.getPhones() != null && !cardsViewPage.item.getPhones().isEmpty() && cardsViewPage.item.getPhones().get(0) != null) {
                    number = cardsViewPage.item.getPhones().get(0).getRawNumber();
                } else {
                    number = cardsViewPage.getCallData(context).getPhone();
                }

                // The localized text's "###" placeholder is replaced with the number, and the
                // store link for this package is appended after a space. For example "Watch out
                // for ###" with 555 gives "Watch out for 555" followed by the link.
                IntentUtil.shareIntent(context,
                        LocalizedStrings.getInstance(
                                context).warnShareSubject,
                        LocalizedStrings.getInstance(
                                context).warnShareText.replace("###",
                        number)
                                + " " + IntentUtil.getGooglePlayUrl(context.getPackageName()));
                break;
            // RATE
            case 450:
                Logger.logDebug(TAG, "RATE");

                // A fresh Review per tap holds the stars, and later the text, across the rating
                // and feedback dialogs. RatingListener keeps it so that ReviewListener can read
                // the stars afterwards.
                Review review = new Review();
                DialogHandler.showRatingDialog(context, new RatingListener(this, review));
                break;
            // NATIVE_ACTION
            case 400:
                Logger.logDebug(TAG, "NATIVE_ACTION");
                break;

            // CALL_LOG
            case 480:
                // The dialer call needs an Activity context. The stat below is sent whether or not
                // the call was started.
                if (context instanceof Activity) {
                    TelephonyUtil.handleCallClick(
                            (Activity) context, cardsViewPage.getCallData(context).getPhone());
                }
                if (!cardsViewPage.getCallData(context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(context,
                            "aftercall_click_calllog");
                }

                break;

            // Feature reminder
            case 720:
                // Unlike most cards, this click is counted even for manual searches.
                StatsReceiver.broadCastAfterCallClickEvent(context,
                        "aftercall_click_feature");
                Intent featureIntent = new Intent(context, SettingsActivity.class);
                featureIntent.putExtra("FromFeature", "FromFeature");
                // NEW_TASK lets a non-Activity context start the settings screen. CLEAR_TOP brings
                // an existing settings instance forward instead of stacking another, and the task
                // stays out of recents.
                featureIntent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                cardsViewPage.startActivity(featureIntent);
                // A saved timer of -1 makes the first remaining entry of the feature timer list
                // pass the elapsed-time test in the next addCards run, because -1 plus any hour
                // count in milliseconds is far below the current time.
                CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setAftercallSavedTimer(-1L);

                break;
            // FAVOURITE
            case 670:
                if (!cardsViewPage.getCallData(context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(context,
                            "aftercall_click_favourite");
                }
                // favouriteNumber was stored by addCards from the repeat-call match when this card
                // was built. Without an Activity context no call is placed.
                if (context instanceof Activity) {
                    TelephonyUtil.handleCallClick(
                            (Activity) context, cardsViewPage.favouriteNumber);
                }
                break;

            // QUOTES
            case 520:
                if (!cardsViewPage.getCallData(context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(context,
                            "aftercall_click_quotes");
                }
                break;

            // Winback card
            case 740:
                // Mode 1 is set by addCards when the EEA terms were not yet accepted. Only then
                // does a tap record acceptance: flags in the aftercall and client configs, both
                // conditions passed to acceptConditions, the opt-in preference, and an analytics
                // event. In mode 2 a tap does nothing here.
                if (cardsViewPage.calldoradoApplication.getConfigs().getAftercallConfig().getMessageAlternativeAC() == 1) {
                    cardsViewPage.calldoradoApplication.getConfigs().getAftercallConfig().setAlternativeACAccepted(true);
                    cardsViewPage.calldoradoApplication.getConfigs().getClientConfig().acceptEula(true);
                    final Map<Calldorado.Condition, Boolean> policies = new HashMap<>();
                    policies.put(Calldorado.Condition.EULA, true);
                    policies.put(Calldorado.Condition.PRIVACY_POLICY, true);
                    // The cast holds because policies was created as a HashMap.
                    Calldorado.acceptConditions(context, (HashMap<Calldorado.Condition, Boolean>) policies);
                    SharedPreferences prefs = context.getSharedPreferences(
                            "optin_prefs", Context.MODE_PRIVATE);
                    // commit writes the preference synchronously, unlike apply, so the flag is
                    // stored before the event call runs.
                    prefs.edit().putBoolean("optin_eula_accepted", true).commit();
                    IntentUtil.sendFirebaseEventIfPossible(context, "WB_User_EULA_Accepted",
                            IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
                }

                break;
            // ALTERNATIVEBUSINESS
            case 350:
                Logger.logDebug(TAG, "ALTERNATIVEBUSINESS");

                if (!cardsViewPage.getCallData(context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(context,
                            "aftercall_click_call_ab");
                }

                // Only the first list entry of type 350 is replaced, by a new item of type 351
                // that carries the tapped card's accessory view. The list is the same instance the
                // adapter was given.
                for (int i = 0; i < cardsViewPage.cardListItems.size(); i++) {
                    if (cardsViewPage.cardListItems.get(i).getType() == 350) {
                        CardListItem alternativeBusinessTopCard = new CardListItem();
                        alternativeBusinessTopCard.setType(351);
                        alternativeBusinessTopCard.setAccessoryView(card.getAccessoryView());
                        cardsViewPage.cardListItems.set(i, alternativeBusinessTopCard);
                        break;
                    }
                }
                break;
        }

        // Runs after every branch, so each tap counts once toward the card type's score in the
        // current session.
        CardScoreStore.getInstance(context).recordInteraction(card.getType());
    }

    /**
     * Share taps ignore the state flag: the card's title and body go to the chooser as subject and
     * text, then the interaction is recorded exactly as onCardSelected does.
     */
    @Override
    public void onCardSelectedWithState(CardListItem card, boolean state) {
        cardsViewPage.handleShare(card.getTitle(), card.getBodyText());

        CardScoreStore.getInstance(cardsViewPage.context).recordInteraction(card.getType());
    }
}
