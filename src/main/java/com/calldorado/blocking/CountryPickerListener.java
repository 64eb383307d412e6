/*
 * Callback through which CountryAdapter reports the country whose row was tapped.
 */
package com.calldorado.blocking;

import com.calldorado.data.Country;

public interface CountryPickerListener {

    void onCountryPicked(Country country);
}
