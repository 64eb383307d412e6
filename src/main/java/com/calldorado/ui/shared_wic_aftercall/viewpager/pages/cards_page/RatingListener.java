/*
 * Receives the rating dialog's result for a RATE card tap and keeps the shared Review.
 * onWriteReview stores the stars and, for an Activity context, opens the feedback dialog with a
 * ReviewListener that sends the text later. onRatingSubmitted stores the stars, sends the review
 * at once with empty text, shows the feedback toast and, for non-manual calls, broadcasts a submit
 * stat. Both cut the float rating with an int cast, so 3.5 becomes 3. Because the page's
 * sendReview sends only once, a second path does nothing.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.app.Activity;
import android.widget.Toast;

import app.core.LocalizedStrings;
import app.core.RatingCallback;
import app.core.Review;

import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.dialogs.DialogHandler;

class RatingListener implements RatingCallback {
    final Review review;
    final CardClickHandler cardClickHandler;

    RatingListener(CardClickHandler cardClickHandler, Review review) {
        this.cardClickHandler = cardClickHandler;
        this.review = review;
    }

    @Override
    public void onWriteReview(float rating) {
        review.setNumberOfStars((int) rating);

        if (cardClickHandler.cardsViewPage.context instanceof Activity) {
            DialogHandler.showFeedbackDialog(
                    (Activity) cardClickHandler.cardsViewPage.context,
                    cardClickHandler.cardsViewPage.getCallData(cardClickHandler.cardsViewPage.context).isManualSearch(),
                    new ReviewListener(this));
        }
    }

    @Override
    public void onRatingSubmitted(float rating) {
        review.setNumberOfStars((int) rating);
        cardClickHandler.cardsViewPage.sendReview(review.getNumberOfStars(), "");
        Toast.makeText(cardClickHandler.cardsViewPage.context,
                LocalizedStrings.getInstance(
                        cardClickHandler.cardsViewPage.context).feedbackSentText, Toast.LENGTH_SHORT).show();

        if (!cardClickHandler.cardsViewPage.getCallData(cardClickHandler.cardsViewPage.context).isManualSearch()) {
            StatsReceiver.broadCastAfterCallClickEvent(cardClickHandler.cardsViewPage.context,
                    "aftercall_click_rate_submit");
        }
    }
}
