/*
 * Holds one stored configuration payload (a return code, an xlid and a data string) and converts
 * it to and from JSON. processCalldoradoXML reads each key on its own, so a missing or mistyped
 * key leaves that field at its default (ret -1, the others null) and the rest still load. toJson
 * writes only xlid and data, so ret comes back as -1 after a round trip.
 */
package com.calldorado.util.xml;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CalldoradoXML implements Serializable {
    private Integer ret = -1;
    private String xlid = null;
    private String data = null;

    private CalldoradoXML() {}

    public CalldoradoXML(String xlid, String data) {
        this.xlid = xlid;
        this.data = data;
    }

    /**
     * Creates the xml directory under the app's files directory if it is absent, and returns the
     * full path of calldorado.xml inside it; the file itself is not created.
     */
    public static String getXmlPath(Context context) {
        File file = new File(context.getFilesDir(), "xml");
        if (!file.exists()){
            file.mkdirs();
        }
        return context.getFilesDir() + File.separator + "xml" + File.separator + "calldorado.xml";
    }

    public static CalldoradoXML processCalldoradoXML(JSONObject json) {
        CalldoradoXML cxml = new CalldoradoXML();
        try {
            cxml.setRet(json.getInt("ret"));
        } catch (JSONException e) {

        }
        try {
            cxml.setXlid(json.getString("xlid"));
        } catch (JSONException e) {

        }
        try {
            cxml.setData(URLDecoder.decode(json.getString("data"), "UTF-8"));
        } catch (JSONException e) {

        } catch (UnsupportedEncodingException e) {

        }
        return cxml;
    }

    public static JSONObject toJson(CalldoradoXML calldoradoXML) {
        if (calldoradoXML == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("xlid", calldoradoXML.getXlid());
        } catch (JSONException e) {

        }
        try {
            // Data is URL-encoded on write and decoded on read, so "a b" is stored as "a+b" and
            // restored as "a b". A null data puts null, which org.json treats as removing the key.
            json.put("data", calldoradoXML.getData() == null ? null : URLEncoder.encode(calldoradoXML.getData(), "UTF-8"));
        } catch (JSONException g) {

        } catch (UnsupportedEncodingException e) {

        }
        return json;
    }

    public Integer getRet() {
        return ret;
    }

    public String getXlid() {
        return xlid;
    }

    public String getData() {
        return data;
    }

    public void setRet(Integer ret) {
        this.ret = ret;
    }

    public void setXlid(String xlid) {
        this.xlid = xlid;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CalldoradoXML{" +
                "xlid='" + xlid + '\'' +
                ", data='" + data + '\'' +
                '}';
    }

}
