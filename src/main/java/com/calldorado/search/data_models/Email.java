/*
 * Email entry of a search item, made of a type label and an address. In JSON the address travels
 * under the key "email" rather than "address". fromJson reads each key on its own, so a missing
 * key keeps the constructor default: a null type or an empty address.
 */
package com.calldorado.search.data_models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Email implements Serializable {
    
    private String type;
    private String address;

    public Email() {
        this.type = null;
        // The address defaults to "" rather than null, so toString and toJson still see a string
        // when the JSON lacked one.
        this.address = "";
    }
    
    public static Email fromJson(JSONObject aJson) {
        Email newEmail = new Email();
        
        try {
            newEmail.type = aJson.getString("type");
        } catch (JSONException e) {
        	
        }
        try {
            newEmail.address = aJson.getString("email");
        } catch (JSONException e) {
        	
        }
                
        return newEmail;
    }

    /**
     * aEmail must not be null. A null type removes the "type" key, while the default empty address
     * is still written as "email": "".
     */
    public static JSONObject toJson(Email aEmail) {
        JSONObject newEmail = new JSONObject();
        
        try {
        	newEmail.put("type", aEmail.getType());
        } catch (JSONException e) {
        	
        }
        try {
        	newEmail.put("email", aEmail.getAddress());
        } catch (JSONException e) {
        	
        }

        return newEmail;
    }
    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Email [type=");
        sb.append(this.type);
        sb.append(", address=");
        sb.append(this.address);
        sb.append("]");
        return sb.toString();
    }
}
