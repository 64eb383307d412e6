package com.calldorado.search.contact.data_models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A contact the user named by hand on the after-call screen ("contact-manual" command and reply
 * item): the name and the phone number it belongs to.
 */
public class ContactManual implements Serializable {

    private String name;
    private String phone;

    public ContactManual() {
    }

    /**
     * Missing fields stay null.
     */
    public static ContactManual createContactManual(JSONObject jso) {
        ContactManual contactManual = new ContactManual();
        contactManual.name = jso.optString("name", null);
        contactManual.phone = jso.optString("phone", null);
        return contactManual;
    }

    public static JSONObject toJson(ContactManual contactManual) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("name", contactManual.getName());
            jso.put("phone", contactManual.getPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
