/*
 * Web link of a search item, made of a type label and an address string, with JSON keys matching
 * the field names. fromJson reads each key separately, so a missing key leaves the default null
 * type or empty address. There are no setters, so fromJson is the only way to give a Url values
 * other than those defaults.
 */
package com.calldorado.search.data_models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Url implements Serializable {
    
    private String type;
    private String address;

    public Url() {
        this.type = null;
        // Because the address defaults to "", toJson always writes "address", while a null type
        // drops the "type" key.
        this.address = "";
    }
    
    public static Url fromJson(JSONObject aJson) {
        Url newUrl = new Url();
        
        try {
        	newUrl.type = aJson.getString("type");
        } catch (JSONException e) {
        	
        }
        try {
        	newUrl.address = aJson.getString("address");
        } catch (JSONException e) {
        	
        }
        
        return newUrl;
    }

    /**
     * aUrl must not be null, or getType throws NullPointerException.
     */
    public static JSONObject toJson(Url aUrl) {
        JSONObject newUrl = new JSONObject();
        
        try {
        	newUrl.put("type", aUrl.getType());
        } catch (JSONException e) {
        	
        }
        try {
        	newUrl.put("address", aUrl.getAddress());
        } catch (JSONException e) {
        	
        }
        
        return newUrl;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Url [type=");
        sb.append(this.type);
        sb.append(", address=");
        sb.append(this.address);
        sb.append("]");
        return sb.toString();
    }
}
