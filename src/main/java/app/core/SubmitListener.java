package app.core;

import android.app.Dialog;

/**
 * Gets the name typed into DialogHandler.showIdentifyContactDialog together with the dialog, which
 * the listener dismisses itself.
 */
public interface SubmitListener {
    void onSubmit(Dialog dialog, String text);
}
