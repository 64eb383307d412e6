/*
 * A process-wide singleton that holds feature flags and the xlid of the configuration payload. The
 * payload is kept as JSON in the "calldorado.xml" SharedPreferences file under the key "xml".
 * Construction loads it through getXml and passes it to parseXML. setXml and resetXml write or
 * clear it, and lockXml makes these preference reads and writes take turns. parseXML and setXml
 * both update xlid, but setXml does not run the parser again.
 */
package com.calldorado.util.xml;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class XMLAttributes {
    private static XMLAttributes xmlAttributes = null;

    /**
     * Nothing in this class assigns these flags after they are first set, so each getter returns
     * true.
     */
    private boolean useLogo = true;
    private boolean wicEnabled = true;
    private boolean wicInContactsEnabled = true;
    private boolean redialEnabled = true;
    private boolean redialInContactsEnabled = true;
    private boolean missedCallEnabled = true;
    private boolean missedCallInContactsEnabled = true;
    private boolean completedCallEnabled = true;
    private boolean completedCallInContactsEnabled = true;
    private boolean showUnknownCallerEnabled = true;
    private boolean locationEnabled = true;
    private boolean tutorialsEnabled = true;

    /**
     * Stays "0" until parseXML or setXml replaces it; either one may set it to null when the
     * payload has no xlid.
     */
    private String xlid = "0";


    private Object lockXml = new Object();
    private final String sharedPrefDomain = "calldorado.xml";

    private XMLAttributes(Context context) {
        parseXML(getXml(context));
    }

    /**
     * The context is used only by the first call, which reads preferences to build the instance.
     * Later calls return that same object whatever context they pass.
     */
    public static synchronized XMLAttributes getInstance(Context context) {
        if (xmlAttributes == null) {
            synchronized (XMLAttributes.class) {
                if (xmlAttributes == null) {
                    xmlAttributes = new XMLAttributes(context);
                }
            }
        }
        return xmlAttributes;
    }

    public boolean isWicEnabled() {
        return wicEnabled;
    }

    public boolean isWicInContactsEnabled() {
        return wicInContactsEnabled;
    }

    public boolean isRedialEnabled() {
        return redialEnabled;
    }

    public boolean isRedialInContactsEnabled() {
        return redialInContactsEnabled;
    }

    public boolean isMissedCallEnabled() {
        return missedCallEnabled;
    }

    public boolean isMissedCallInContactsEnabled() {
        return missedCallInContactsEnabled;
    }

    public boolean isCompletedCallEnabled() {
        return completedCallEnabled;
    }

    public boolean isCompletedCallInContactsEnabled() {
        return completedCallInContactsEnabled;
    }

    public boolean isShowUnknownCallerEnabled() {
        return showUnknownCallerEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isTutorialsEnabled() {
        return tutorialsEnabled;
    }

    public String getXlid() {
        return xlid;
    }

    public boolean isUseLogo() {
        return useLogo;
    }

    /**
     * Does nothing for a null payload or null data. xlid is taken from the payload only after
     * parsing returns without an IOException.
     */
    public void parseXML(CalldoradoXML xml) {
        if(xml != null && xml.getData() != null) {
            try {
                CalldoradoXMLParser parser = new CalldoradoXMLParser(this);
                String str = xml.getData();
                parser.parse(new ByteArrayInputStream(str.getBytes(Charset.forName("UTF-8"))));
                xlid = xml.getXlid();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setXml(Context context, CalldoradoXML xml) {
        synchronized (lockXml) {
            // xml must be non-null. The payload is stored through CalldoradoXML.toJson, which
            // drops ret, and commit() writes synchronously before the lock is released.
            xlid = xml.getXlid();
            SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPrefDomain, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("xml", String.valueOf(CalldoradoXML.toJson(xml)));
            editor.commit();
        }
    }

    public void resetXml(Context context) {
        synchronized (lockXml) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPrefDomain, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Putting null removes the key, so a later getXml sees the empty default and returns
            // null.
            editor.putString("xml", null);
            editor.commit();
        }
    }

    public CalldoradoXML getXml(Context context) {
        synchronized (lockXml) {
            CalldoradoXML calldoradoXML = null;
            SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPrefDomain, Context.MODE_PRIVATE);
            try {
                // Returns null when nothing is stored, when the stored string is empty, or when it
                // is not valid JSON; the JSON exception is printed, not thrown.
                String s = sharedPreferences.getString("xml", "");
                if (s != null && !s.isEmpty()) {
                    JSONObject json = new JSONObject(s);
                    calldoradoXML = CalldoradoXML.processCalldoradoXML(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return calldoradoXML;
        }
    }
}
