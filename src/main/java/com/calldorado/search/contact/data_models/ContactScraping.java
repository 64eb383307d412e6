/*
 * Holder for scraped caller data with a getter and a setter per field and no checks; both lists
 * begin empty and the address fields begin null.
 */
package com.calldorado.search.contact.data_models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Caller data scraped from a web page: the complete names and phone numbers found there and one
 * postal address. Search.fromScraping turns it into a search result.
 */
public class ContactScraping implements Serializable {
    /**
     * Starts as an empty list rather than null, so a reader can iterate it before any setter runs;
     * the getter returns this same list, so items added through it change this object.
     */
    private List<String> completeNames = new ArrayList<>();
    private List<String> phonenumbers = new ArrayList<>();
    /**
     * Address parts start null and stay null unless set.
     */
    private String street;
    private String street_no;
    private String zip;
    private String city;
    private String state;
    private String country;

    public List<String> getCompleteNames() {
        return completeNames;
    }

    /**
     * Stores the caller's list as is; passing null makes the getter return null, and the list must
     * itself be serializable for this object to serialize.
     */
    public void setCompleteNames(List<String> completeNames) {
        this.completeNames = completeNames;
    }

    public List<String> getPhonenumbers() {
        return phonenumbers;
    }

    public void setPhonenumbers(List<String> phonenumbers) {
        this.phonenumbers = phonenumbers;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet_no() {
        return street_no;
    }

    public void setStreet_no(String street_no) {
        this.street_no = street_no;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
