/*
 * Notified when something opens and again when it closes.
 */
package app.core;

public interface StateListener {
    public void onOpen();

    public void onClose();
}
