/*
 * Describes a country by code, display name and dialing code, and can be passed through an Android
 * Parcel and sorted. writeToParcel writes the three strings in the order code, name, dial code,
 * and CREATOR reads them back in that same order through the three-argument constructor, so the
 * two must change together.
 */
package com.calldorado.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class Country implements Parcelable, Comparable<Country> {

    /**
     * Leaves dialCode null, so isComplete returns false for objects built this way.
     */
    public Country(String countryCode, String name) {
        this.countryCode = countryCode;
        this.name = name;
    }

    public Country(String countryCode, String name, String dialCode) {
        this.countryCode = countryCode;
        this.name = name;
        this.dialCode = dialCode;
    }

    private String countryCode;
    private String name;
    private String dialCode;

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(countryCode);
        parcel.writeString(name);
        parcel.writeString(dialCode);
    }

    /**
     * Orders by name alone using String.compareTo, so the order is case-sensitive and both names
     * must be non-null.
     */
    @Override
    public int compareTo(@NonNull Country country) {
        return this.name.compareTo(country.name);
    }

    public boolean isComplete() {
        return this.countryCode != null && this.name != null && this.dialCode != null;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }
}
