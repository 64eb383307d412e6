/*
 * Holds one postal address as ten nullable strings and converts it to and from the JSON used for
 * search items. Some JSON keys differ in style from the field names, such as street_no and
 * country-iso. fromJson reads each key on its own, so a missing key only leaves that one field
 * null. toJson writes every field. The static helpers accept a null Address, so Item's
 * first-address helpers can pass an empty address list's null result straight through.
 */
package com.calldorado.search.data_models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data model for address data.
 * 
 */
public class Address implements Serializable {

	private String street;
	private String streetNo;
	private String city;
	private String zip;
	private String state;
	private String country;
	private String latitude;
	private String longitude;
	private String postbox;
	private String countryIso;

	/**
	 * Default constructor.
	 */
	public Address() {
		// Every field starts null, so any field that fromJson cannot read stays null.
		this.street = null;
		this.streetNo = null;
		this.city = null;
		this.zip = null;
		this.state = null;
		this.country = null;
		this.latitude = null;
		this.longitude = null;
		this.postbox = null;
		this.countryIso = null;
	}

	/**
	 * A null address yields null instead of throwing.
	 */
	public static String streetOf(Address address) {
		if (address != null && address.getStreet() != null)
			return address.getStreet();
		return null;
	}

	public static String streetNoOf(Address address) {
		if (address != null && address.getStreetNo() != null)
			return address.getStreetNo();
		return null;

	}

	/**
	 * Builds "zip city" and adds a space only when both parts exist. For example, zip "1000" and
	 * city "Springfield" give "1000 Springfield", and a city alone gives "Springfield". A null
	 * address, or both fields null, gives "" and never null.
	 */
	public static String formatAddressLine(Address address) {
		String addr = "";
		if (address != null) {
			if (address.getZip() != null) {
				addr = address.getZip();
			}
			if (address.getCity() != null) {
				// The space is added only after a non-empty zip, so a city alone gets no leading
				// space.
				if (addr != null && addr.length() > 0) {
					addr += " ";
				}
				addr += address.getCity();
			}
		}
		return addr;
	}

	/**
	 * Creates an address object by from the given JSONObject.
	 * 
	 * @param aJson
	 *            the JSONObject with the data.
	 * @return the address with the data from the JSON.
	 */
	public static Address fromJson(JSONObject aJson) {
		Address newAddress = new Address();

		// Each key sits in its own try so that one absent key does not stop the later ones from
		// being read. The caught exception leaves that field null.
		try {
			newAddress.street = aJson.getString("street");
		} catch (JSONException e) {

		}
		try {
			newAddress.streetNo = aJson.getString("street_no");
		} catch (JSONException e) {

		}
		try {
			newAddress.city = aJson.getString("city");
		} catch (JSONException e) {

		}
		try {
			newAddress.zip = aJson.getString("zip");
		} catch (JSONException e) {

		}
		try {
			newAddress.state = aJson.getString("state");
		} catch (JSONException e) {

		}
		try {
			newAddress.country = aJson.getString("country");
		} catch (JSONException e) {

		}
		try {
			newAddress.latitude = aJson.getString("latitude");
		} catch (JSONException e) {

		}
		try {
			newAddress.longitude = aJson.getString("longitude");
		} catch (JSONException e) {

		}
		try {
			newAddress.postbox = aJson.getString("postbox");
		} catch (JSONException e) {

		}
		try {
			// This key uses a hyphen, unlike the underscore in street_no.
			newAddress.countryIso = aJson.getString("country-iso");
		} catch (JSONException e) {

		}
		return newAddress;
	}

	/**
	 * Creates a JSONObject from the given address object.
	 * 
	 * @param aAddress
	 *            the address with the data.
	 * @return the JSONObject created.
	 */
	public static JSONObject toJson(Address aAddress) {
		// aAddress must not be null, or the first getter throws NullPointerException. org.json's
		// put with a null value removes the key, so null fields are left out of the result.
		JSONObject newAddressJson = new JSONObject();

		try {
			newAddressJson.put("street", aAddress.getStreet());
		} catch (JSONException e) {
		}
		try {
			newAddressJson.put("street_no", aAddress.getStreetNo());
		} catch (JSONException e) {
		}
		try {
			newAddressJson.put("city", aAddress.getCity());
		} catch (JSONException e) {
		}
		try {
			newAddressJson.put("zip", aAddress.getZip());
		} catch (JSONException e) {
		}
		try {
			newAddressJson.put("state", aAddress.getState());
		} catch (JSONException e) {
		}
		try {
			newAddressJson.put("country", aAddress.getCountry());
		} catch (JSONException e) {
		}
		try {
			newAddressJson.put("latitude", aAddress.getLatitude());
		} catch (JSONException e) {
		}
		try {
			newAddressJson.put("longitude", aAddress.getLongitude());
		} catch (JSONException e) {
		}
		try {
			newAddressJson.put("postbox", aAddress.getPostbox());
		} catch (JSONException e) {
		}
		try {
			newAddressJson.put("country-iso", aAddress.getCountryIso());
		} catch (JSONException e) {
		}

		return newAddressJson;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNo() {
		return streetNo;
	}

	public void setStreetNo(String streetNo) {
		this.streetNo = streetNo;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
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

	/**
	 * Latitude and longitude have no setters, so only fromJson fills them.
	 */
	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getPostbox() {
		return postbox;
	}

	public void setPostbox(String postbox) {
		this.postbox = postbox;
	}

	public String getCountryIso() {
		return countryIso;
	}

	public void setCountryIso(String countryIso) {
		this.countryIso = countryIso;
	}

	@Override
	public String toString() {
		// Lists every field except countryIso.
		final StringBuilder builder = new StringBuilder();
		builder.append("Address [street=");
		builder.append(this.street);
		builder.append(", street_no=");
		builder.append(this.streetNo);
		builder.append(", city=");
		builder.append(this.city);
		builder.append(", zip=");
		builder.append(this.zip);
		builder.append(", state=");
		builder.append(this.state);
		builder.append(", country=");
		builder.append(this.country);
		builder.append(", latitude=");
		builder.append(this.latitude);
		builder.append(", longitude=");
		builder.append(this.longitude);
		builder.append(", postbox=");
		builder.append(this.postbox);
		builder.append("]");
		return builder.toString();
	}
}
