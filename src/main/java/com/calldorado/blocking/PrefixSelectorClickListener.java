/*
 * Opens a new CountrySelectorDialog for the text-mode selector, wired to
 * PrefixCountrySelectedCallback and kept in the parent's countryDialog for later dismissal; a
 * NullPointerException while creating or showing it is printed and the tap has no effect.
 */
package com.calldorado.blocking;

import android.view.View;

import app.core.AppLog;

class PrefixSelectorClickListener implements View.OnClickListener {

    final BlockPrefixDialog dialog;

    PrefixSelectorClickListener(BlockPrefixDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AppLog.logDebug(BlockPrefixDialog.TAG, "Clicked country selector");
        try {
            dialog.countryDialog = new CountrySelectorDialog(dialog.context, new PrefixCountrySelectedCallback(this));
            dialog.countryDialog.setCanceledOnTouchOutside(false);
            dialog.countryDialog.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
