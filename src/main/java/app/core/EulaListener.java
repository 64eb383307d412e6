package app.core;

/**
 * Told when the user accepts the EULA and privacy dialog of DialogHandler.showEulaDialog.
 */
public interface EulaListener {
    void onEulaAccepted();
}
