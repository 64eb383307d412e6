/*
 * Each tap on the flag-mode selector opens a new CountrySelectorDialog that a tap outside can't
 * cancel, storing it in the parent's countryDialog so CountrySelectedCallback can dismiss it.
 */
package com.calldorado.blocking;

import android.view.View;

import app.core.AppLog;

class CountrySelectorClickListener implements View.OnClickListener {

    final BlockPrefixDialog dialog;

    CountrySelectorClickListener(BlockPrefixDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AppLog.logDebug(BlockPrefixDialog.TAG, "Clicked country selector");

        dialog.countryDialog = new CountrySelectorDialog(dialog.context, new CountrySelectedCallback(this));
        dialog.countryDialog.setCanceledOnTouchOutside(false);
        dialog.countryDialog.show();
    }
}
