/*
 * Handles a pick from the text-mode selector. Unlike CountrySelectedCallback, it takes the prefix
 * straight from getDialCode and rewrites only countryCodeView, leaving countryPrefixView
 * untouched. It then dismisses the selector stored in the parent's countryDialog.
 */
package com.calldorado.blocking;

import app.core.AppLog;

import com.calldorado.data.Country;

class PrefixCountrySelectedCallback implements CountrySelectorDialog.CountrySelectedListener {

    final PrefixSelectorClickListener clickListener;

    PrefixCountrySelectedCallback(PrefixSelectorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCountrySelected(Country country) {
        // The picked country's dial code becomes the countryPrefix that save stores, as shown in
        // countryCodeView.
        final String countryCode = country.getCountryCode().toLowerCase();
        AppLog.logDebug(BlockPrefixDialog.TAG, "countryCode " + countryCode + ",     country.getCountryZipCode() = " + country.getDialCode());
        clickListener.dialog.countryPrefix = country.getDialCode();

        // For example, code "se" with dial code "46" gives "SE  +46".
        String countryCodePrefix = countryCode.toUpperCase() + "  +" + country.getDialCode();
        clickListener.dialog.countryCodeView.setText(countryCodePrefix);

        clickListener.dialog.countryDialog.dismiss();

    }
}
