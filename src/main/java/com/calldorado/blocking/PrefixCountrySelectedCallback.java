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
        // This callback only relabels countryCodeView. countryPrefix, which save stores, keeps its
        // earlier value.
        final String countryCode = country.getCountryCode().toLowerCase();
        AppLog.logDebug(BlockPrefixDialog.TAG, "countryCode " + countryCode + ",     country.getCountryZipCode() = " + country.getDialCode());

        String countryCodePrefix = countryCode.toUpperCase() + "  +" + country.getDialCode();
        clickListener.dialog.countryCodeView.setText(countryCodePrefix);

        // The selector dialog does not close itself, so it is dismissed here.
        clickListener.dialog.countryDialog.dismiss();

    }
}
