/*
 * A flat set of demographic strings that can be read from JSON, written back to JSON, and merged.
 * Every field is optional in both directions: a missing or unreadable key leaves its field null,
 * and a null field is left out of the output. merge folds a newly fetched profile into a stored
 * one, so a partial update keeps earlier values.
 */
package app.core;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DemographicProfile
{
	public String age;
	public String ageGroup;
	public String gender;
	public String birthDate;
	public String education;
	public String maritalStatus;
	public String maritalProbability;
	public String parentalStatus;
	public String parentalProbability;
	public String householdIncome;
	public String employementStatus;
	public String employementProbability;
	public String city;
	public String state;
	public String country;
	public String postalCode;
	public String areaCode;
	public String region;
	public String os;
	public String interests;

	public DemographicProfile(){}

	/**
	 * Never throws: each key is read in its own try, so a missing key only leaves that one field
	 * null. Android's getString also turns numbers and booleans into their string form, so an
	 * "age" of 34 comes back as "34".
	 */
	public static DemographicProfile fromJson(final JSONObject o)
	{
		DemographicProfile p = new DemographicProfile();
		try { p.age = o.getString("age"); } catch (JSONException e) { }
		try { p.ageGroup = o.getString("ageGroup"); } catch (JSONException e) { }
		try { p.birthDate = o.getString("birthDate"); } catch (JSONException e) { }
		try { p.gender = o.getString("gender"); } catch (JSONException e) { }
		try { p.education = o.getString("education"); } catch (JSONException e) { }
		try { p.maritalStatus = o.getString("maritalStatus"); } catch (JSONException e) { }
		try { p.maritalProbability = o.getString("maritalProbability"); } catch (JSONException e) { }
		try { p.householdIncome = o.getString("householdIncome"); } catch (JSONException e) { }
		try { p.parentalStatus = o.getString("parentalStatus"); } catch (JSONException e) { }
		try { p.parentalProbability = o.getString("parentalProbability"); } catch (JSONException e) { }
		try { p.employementStatus = o.getString("employementStatus"); } catch (JSONException e) { }
		try { p.employementProbability = o.getString("employementProbability"); } catch (JSONException e) { }
		try { p.city = o.getString("city"); } catch (JSONException e) { }
		try { p.state = o.getString("state"); } catch (JSONException e) { }
		try { p.country = o.getString("country"); } catch (JSONException e) { }
		try { p.postalCode = o.getString("postalCode"); } catch (JSONException e) { }
		try { p.areaCode = o.getString("areaCode"); } catch (JSONException e) { }
		try { p.region = o.getString("region"); } catch (JSONException e) { }
		try { p.os = o.getString("os"); } catch (JSONException e) { }
		// Keys are read in a different order than the fields are declared; order does not matter
		// because each read is independent.
		try { p.interests = o.getString("interests"); } catch (JSONException e) { }
		return p;
	}

	/**
	 * Writes the same twenty keys fromJson reads, so toJson(fromJson(o)) keeps every
	 * string-convertible key. Because put with a null value removes the key, an empty profile
	 * becomes "{}".
	 */
	public static JSONObject toJson(DemographicProfile p)
	{
		if(p == null) {
			return null;
		}
		JSONObject out = new JSONObject();

		// Failures are silently ignored here, unlike ClientRecord, which prints the stack trace.
		try { out.put("age", p.age); } catch (JSONException e) { }
		try { out.put("ageGroup", p.ageGroup); } catch (JSONException e) { }
		try { out.put("birthDate", p.birthDate); } catch (JSONException e) { }
		try { out.put("gender", p.gender); } catch (JSONException e) { }
		try { out.put("education", p.education); } catch (JSONException e) { }
		try { out.put("maritalStatus", p.maritalStatus); } catch (JSONException e) { }
		try { out.put("maritalProbability", p.maritalProbability); } catch (JSONException e) { }
		try { out.put("householdIncome", p.householdIncome); } catch (JSONException e) { }
		try { out.put("parentalStatus", p.parentalStatus); } catch (JSONException e) { }
		try { out.put("parentalProbability", p.parentalProbability); } catch (JSONException e) { }
		try { out.put("employementStatus", p.employementStatus); } catch (JSONException e) { }
		try { out.put("employementProbability", p.employementProbability); } catch (JSONException e) { }
		try { out.put("city", p.city); } catch (JSONException e) { }
		try { out.put("state", p.state); } catch (JSONException e) { }
		try { out.put("country", p.country); } catch (JSONException e) { }
		try { out.put("postalCode", p.postalCode); } catch (JSONException e) { }
		try { out.put("areaCode", p.areaCode); } catch (JSONException e) { }
		try { out.put("region", p.region); } catch (JSONException e) { }
		try { out.put("os", p.os); } catch (JSONException e) { }
		try { out.put("interests", p.interests); } catch (JSONException e) { }

		return out;
	}

	// Copies every non-empty value of fresh onto store (os is not copied)
	public static DemographicProfile merge(final DemographicProfile fresh, final DemographicProfile store)
	{
		// When store is given it is changed in place and returned, so the caller's stored object
		// and the result are the same instance. fresh must not be null, because every field is
		// read from it.
		DemographicProfile p = store != null ? store : new DemographicProfile();
		// TextUtils.isEmpty treats both null and "" as empty, so neither kind of blank clears a
		// stored value. For example, if fresh.age is "" and store.age is "30", the result keeps
		// "30".
		if ( ! TextUtils.isEmpty(fresh.age)) { p.age = fresh.age; }
		if ( ! TextUtils.isEmpty(fresh.ageGroup)) { p.ageGroup = fresh.ageGroup; }
		if ( ! TextUtils.isEmpty(fresh.birthDate)) { p.birthDate = fresh.birthDate; }
		if ( ! TextUtils.isEmpty(fresh.gender)) { p.gender = fresh.gender; }
		if ( ! TextUtils.isEmpty(fresh.education)) { p.education = fresh.education; }
		if ( ! TextUtils.isEmpty(fresh.maritalStatus)) { p.maritalStatus = fresh.maritalStatus; }
		if ( ! TextUtils.isEmpty(fresh.maritalProbability)) { p.maritalProbability = fresh.maritalProbability; }
		if ( ! TextUtils.isEmpty(fresh.parentalStatus)) { p.parentalStatus = fresh.parentalStatus; }
		if ( ! TextUtils.isEmpty(fresh.parentalProbability)) { p.parentalProbability = fresh.parentalProbability; }
		if ( ! TextUtils.isEmpty(fresh.householdIncome)) { p.householdIncome = fresh.householdIncome; }
		if ( ! TextUtils.isEmpty(fresh.employementStatus)) { p.employementStatus = fresh.employementStatus; }
		if ( ! TextUtils.isEmpty(fresh.employementProbability)) { p.employementProbability = fresh.employementProbability; }
		if ( ! TextUtils.isEmpty(fresh.city)) { p.city = fresh.city; }
		if ( ! TextUtils.isEmpty(fresh.state)) { p.state = fresh.state; }
		if ( ! TextUtils.isEmpty(fresh.country)) { p.country = fresh.country; }
		if ( ! TextUtils.isEmpty(fresh.postalCode)) { p.postalCode = fresh.postalCode; }
		if ( ! TextUtils.isEmpty(fresh.areaCode)) { p.areaCode = fresh.areaCode; }
		if ( ! TextUtils.isEmpty(fresh.region)) { p.region = fresh.region; }
		// Because os is skipped, the result keeps store's os, or null when store was null.
		if ( ! TextUtils.isEmpty(fresh.interests)) { p.interests = fresh.interests; }
		return p;
	}
}
