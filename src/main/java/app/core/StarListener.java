package app.core;

/**
 * Told each time the score of the rating bar built by DialogHandler changes.
 */
public interface StarListener {
    void onStarChanged(float score);
}
