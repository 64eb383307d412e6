package app.core;

/**
 * Answer of DialogHandler.showRatingDialog with the chosen stars: "later" asks for a written
 * review, "submit" sends the stars alone.
 */
public interface RatingCallback {
    void onWriteReview(float rating);

    void onRatingSubmitted(float rating);
}
