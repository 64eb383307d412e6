/*
 * Completes RatingListener's write-review path. The submitted text is stored in the shared Review,
 * then sent with the stars stored earlier through the page's sendReview, which ignores repeats,
 * and a feedback toast is shown.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.widget.Toast;

import app.core.LocalizedStrings;
import app.core.TextSubmitListener;

class ReviewListener implements TextSubmitListener {
    final RatingListener ratingListener;

    ReviewListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    @Override
    public void onTextSubmitted(String reviewText) {
        ratingListener.review.setReview(reviewText);
        ratingListener.cardClickHandler.cardsViewPage.sendReview(ratingListener.review.getNumberOfStars(), ratingListener.review.getReview());
        Toast.makeText(ratingListener.cardClickHandler.cardsViewPage.context,
                LocalizedStrings.getInstance(
                        ratingListener.cardClickHandler.cardsViewPage.context).feedbackSentText, Toast.LENGTH_SHORT).show();
    }
}
