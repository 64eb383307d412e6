/*
 * Phone number of a search item, with a type label, a raw number and a formatted number. JSON
 * carries one "number" key. fromJson stores it only as the formatted number and leaves rawNumber
 * as "". toJson writes the formatted number under "number" when one exists and otherwise falls
 * back to the raw one, then also writes "formattedNumber" separately. A phone read from JSON
 * therefore has an empty raw number unless setRawNumber is called, and ContactApi.find matches on
 * that raw number.
 */
package com.calldorado.search.data_models;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Phone implements Serializable {
    
    private String type;
    private String rawNumber;
    private String formattedNumber;

    public Phone() {
        this.type = null;
        // Both numbers default to "" rather than null, so toJson treats an unset formatted number
        // as empty.
        this.rawNumber = "";
        this.formattedNumber = "";
    }
    
    public static Phone fromJson(JSONObject aJson) {
        Phone newPhone = new Phone();
        
        try {
        	newPhone.type = aJson.getString("type");
        } catch (JSONException e) {
        	
        }
        try {
            // "number" fills only formattedNumber. The "formattedNumber" key that toJson writes is
            // never read back here.
            newPhone.formattedNumber = aJson.getString("number");
        } catch (JSONException e) {
        	
        }
          
        return newPhone;
    }
    
    public static JSONObject toJson(Phone aPhone) {
        JSONObject newPhone = new JSONObject();
        
        try {
            newPhone.put("type", aPhone.getType());
        } catch (JSONException e) {
            
        }
        try { 
            // For example, raw "5551234" with formatted "" writes "5551234", while formatted
            // "555-1234" writes "555-1234". TextUtils.isEmpty counts null as empty too.
            if (TextUtils.isEmpty(aPhone.getFormattedNumber())) {
                newPhone.put("number", aPhone.getRawNumber());
            } else {
                newPhone.put("number", aPhone.getFormattedNumber());
            }
        } catch (JSONException e) {
        	
        }

        try {
            newPhone.put("formattedNumber", aPhone.getFormattedNumber());
        } catch (JSONException e) {

        }

        return newPhone;
    }
    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRawNumber() {
        return rawNumber;
    }

    public void setRawNumber(String rawNumber) {
        this.rawNumber = rawNumber;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Phone [type=");
        sb.append(this.type);
        sb.append(", rawNumber=");
        sb.append(this.rawNumber);
        sb.append(", formattedNumber=");
        sb.append(this.formattedNumber);
        sb.append("]");
        return sb.toString();
    }
}
