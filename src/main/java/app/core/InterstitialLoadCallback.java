/*
 * Declares the two callbacks, onEvent with a BaseAdProvider and onDismiss with no argument, that
 * an interstitial listener must implement.
 */
package app.core;

public interface InterstitialLoadCallback{

    void onEvent(BaseAdProvider adProvider);

    void onDismiss();
}
