package app.core;

/**
 * Gets the text submitted in DialogHandler.showFeedbackDialog.
 */
public interface TextSubmitListener {
    void onTextSubmitted(String text);
}
