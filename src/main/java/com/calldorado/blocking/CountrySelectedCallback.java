/*
 * Handles a pick from the flag-mode country selector. It stores the country's prefix in the parent
 * dialog's countryPrefix and relabels countryPrefixView (when it exists) with "+prefix" and
 * countryCodeView with the flag emoji. It then dismisses the selector through countryDialog, which
 * CountrySelectorClickListener set before showing it.
 */
package com.calldorado.blocking;

import app.core.AppLog;

import com.calldorado.data.Country;
import com.calldorado.util.TelephonyUtil;

class CountrySelectedCallback implements CountrySelectorDialog.CountrySelectedListener {

    final CountrySelectorClickListener clickListener;

    CountrySelectedCallback(CountrySelectorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCountrySelected(Country country) {
        final String countryCode = country.getCountryCode().toLowerCase();
        AppLog.logDebug(BlockPrefixDialog.TAG, "countryCode " + countryCode + ",      prefix = " + country.getDialCode());
        // The prefix is looked up from the lower-case code through TelephonyUtil, as
        // buildContentView does; getDialCode is only logged here.
        String prefix = String.valueOf(TelephonyUtil.getPhonePrefix(countryCode));
        AppLog.logDebug(BlockPrefixDialog.TAG, "countryPrefix = " + prefix);
        clickListener.dialog.countryPrefix = prefix;
        String flag = null;
        try {
            flag = clickListener.dialog.countryCodeToFlag(countryCode.toUpperCase());
        } catch (Exception e) {
            AppLog.logDebug(BlockPrefixDialog.TAG, "Failed to find an emoji flag for countryCode: " + countryCode.toUpperCase());
        }
        if(clickListener.dialog.countryPrefixView != null){
            String countryPrefix = "+" + prefix;
            clickListener.dialog.countryPrefixView.setText(countryPrefix);

        }

        if (flag == null || flag.isEmpty())  {
            // Shows the upper-case code instead when countryCodeToFlag threw.
            clickListener.dialog.countryCodeView.setText(countryCode.toUpperCase());
        }
        else {
            clickListener.dialog.countryCodeView.setText(flag.toUpperCase());
        }
        clickListener.dialog.countryDialog.dismiss();
    }
}
