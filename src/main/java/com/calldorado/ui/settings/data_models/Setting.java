/*
 * Holds the user's call-screen preferences as boolean flags and converts them to and from a JSON
 * array of name and active entries. Seven call flags cover no-answer, missed, completed and
 * unknown callers, and the first three also have in-contacts variants. The full constructor
 * derives the summary flags wic and wicInContacts, but the JSON methods read and write them
 * directly. The location, tutorials and notifications flags are set only by the full constructor
 * and never pass through JSON.
 */
package com.calldorado.ui.settings.data_models;

import app.core.Logger;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting implements Serializable {
    private boolean noAnswer = false;
    private boolean noAnswerInContacts = false;
    private boolean missedCall = false;
    private boolean missedCallInContacts = false;
    private boolean completedCall = false;
    private boolean completedCallInContacts = false;
    private boolean unknownCaller = false;
    private boolean locationEnabled = false;
    private boolean tutorialsEnabled = false;
    private boolean notificationsEnabled = false;
    private boolean wic = false;
    private boolean wicInContacts = false;

    public Setting() {
    }

    public Setting(boolean noAnswer, boolean noAnswerInContacts, boolean missedCall, boolean missedCallInContacts, boolean completedCall, boolean completedCallInContacts, boolean unknownCaller, boolean locationEnabled, boolean tutorialsEnabled, boolean notificationsEnabled) {
        this.noAnswer = noAnswer;
        this.noAnswerInContacts = noAnswerInContacts;
        this.missedCall = missedCall;
        this.missedCallInContacts = missedCallInContacts;
        this.completedCall = completedCall;
        this.completedCallInContacts = completedCallInContacts;
        this.unknownCaller = unknownCaller;
        this.locationEnabled = locationEnabled;
        this.tutorialsEnabled = tutorialsEnabled;
        this.notificationsEnabled = notificationsEnabled;
        // wic starts false, so this line makes it true when any of missedCall, completedCall,
        // noAnswer or unknownCaller is true. For example, missedCall=true with all the others
        // false gives wic=true.
        wic |= missedCall | completedCall | noAnswer | unknownCaller;
        // wicInContacts also needs at least one in-contacts flag. For example, missedCall and
        // missedCallInContacts both true give true for both summary flags, while
        // noAnswerInContacts alone leaves wic false, so wicInContacts stays false.
        if(wic && isContactEnabled()){
            wicInContacts = true;
        }

    }
    
    /**
     * Builds a Setting from entries matched by name, ignoring case. Unknown names are skipped, and
     * an empty array yields all flags false. A later entry with the same name overwrites an
     * earlier one.
     */
    public static Setting createSetting(JSONArray dropdownJsonArray)
    {
    	Setting setting = new Setting();
    	for(int i = 0; i < dropdownJsonArray.length(); i++)
    		try
    		{
    			// An entry without a string name or a boolean active stops parsing. The flags read
    			// so far are kept and all later entries are ignored.
    			JSONObject jsonobject = dropdownJsonArray.getJSONObject(i);
    			if(jsonobject.getString("name").equalsIgnoreCase("wic"))
    			{
    				setting.wic = jsonobject.getBoolean("active");
    			} else
    			if(jsonobject.getString("name").equalsIgnoreCase("wic-in-contact"))
    			{
    				setting.wicInContacts = jsonobject.getBoolean("active");
    			} else
    			if(jsonobject.getString("name").equalsIgnoreCase("redial"))
    			{
    				setting.noAnswer = jsonobject.getBoolean("active");
    			} else
    			if(jsonobject.getString("name").equalsIgnoreCase("redial-in-contact"))
    			{
    				setting.noAnswerInContacts = jsonobject.getBoolean("active");
    			} else
    			if(jsonobject.getString("name").equalsIgnoreCase("missed-call"))
    			{
    				setting.missedCall = jsonobject.getBoolean("active");
    			} else
    			if(jsonobject.getString("name").equalsIgnoreCase("missed-call-in-contact"))
    			{
    				setting.missedCallInContacts = jsonobject.getBoolean("active");
    			} else
    			if(jsonobject.getString("name").equalsIgnoreCase("completed-call"))
    			{
    				setting.completedCall = jsonobject.getBoolean("active");
    			} else
    			if(jsonobject.getString("name").equalsIgnoreCase("completed-call-in-contact"))
    			{
    				setting.completedCallInContacts = jsonobject.getBoolean("active");
    			} else
    			if(jsonobject.getString("name").equalsIgnoreCase("unknown-caller"))
    			{
    				setting.unknownCaller = jsonobject.getBoolean("active");
    			}
    		}
    		catch(JSONException e) { return setting; }

        return setting;
    }

    /**
     * Writes nine entries in a fixed order, from wic to unknown-caller, using the same names that
     * createSetting reads, so these nine flags survive a round trip. If any put fails, it returns
     * null rather than a partial array.
     */
    public static JSONArray toJson(Setting setting) {
        JSONArray dropdownJsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "wic");
            jsonObject.put("active", setting.wic);
            dropdownJsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "wic-in-contact");
            jsonObject.put("active", setting.wicInContacts);
            dropdownJsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "completed-call");
            jsonObject.put("active", setting.isCompletedCall());
            dropdownJsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "completed-call-in-contact");
            jsonObject.put("active", setting.isCompletedCallInContacts());
            dropdownJsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "missed-call");
            jsonObject.put("active", setting.isMissedCall());
            dropdownJsonArray.put(jsonObject);


            jsonObject = new JSONObject();
            jsonObject.put("name", "missed-call-in-contact");
            jsonObject.put("active", setting.isMissedCallInContacts());
            dropdownJsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "redial");
            jsonObject.put("active", setting.isNoAnswer());
            dropdownJsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "redial-in-contact");
            jsonObject.put("active", setting.isNoAnswerInContacts());
            dropdownJsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("name", "unknown-caller");
            jsonObject.put("active", setting.isUnknownCaller());
            dropdownJsonArray.put(jsonObject);

        } catch (JSONException e) {
            return null;
        }

        return dropdownJsonArray;
    }

    public boolean isNoAnswer() {
        return noAnswer;
    }

    public boolean isNoAnswerInContacts() {
        return noAnswerInContacts;
    }

    public boolean isMissedCall() {
        return missedCall;
    }

    public boolean isMissedCallInContacts() {
        return missedCallInContacts;
    }

    public boolean isCompletedCall() {
        return completedCall;
    }

    public boolean isCompletedCallInContacts() {
        // Logs on every call, and toJson calls it on each serialization.
        Logger.logDebug("test", "completedCallInContacts = " + completedCallInContacts);
        return completedCallInContacts;
    }

    public boolean isUnknownCaller() {
        return unknownCaller;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isTutorialsEnabled() {
        return tutorialsEnabled;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    /**
     * Looks only at the seven call flags; wic, wicInContacts and the location, tutorials and
     * notifications flags play no part. For example, a Setting with only wic true still counts as
     * all disabled.
     */
    public boolean isAllDisabled() {
        if (!noAnswer
                && !noAnswerInContacts
                && !missedCall
                && !missedCallInContacts
                && !completedCall
                && !completedCallInContacts
                && !unknownCaller) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when all seven call flags are set, so a Setting whose summary flags are
     * true can still return false here.
     */
    public boolean isAllEnabled() {
        if (noAnswer
                && noAnswerInContacts
                && missedCall
                && missedCallInContacts
                && completedCall
                && completedCallInContacts
                && unknownCaller) {
            return true;
        }
        return false;
    }

    @Override
    @NotNull
    public String toString() {
        // The summary flags wic and wicInContacts are left out of this text.
        return "Setting{" +
                "noAnswer=" + noAnswer +
                ", noAnswerInContacts=" + noAnswerInContacts +
                ", missedCall=" + missedCall +
                ", missedCallInContacts=" + missedCallInContacts +
                ", completedCall=" + completedCall +
                ", completedCallInContacts=" + completedCallInContacts +
                ", unknownCaller=" + unknownCaller +
                ", locationEnabled=" + locationEnabled +
                ", tutorialsEnabled=" + tutorialsEnabled +
                ", notificationsEnabled=" + notificationsEnabled +
                '}';
    }

    /**
     * unknownCaller has no in-contacts counterpart, so it does not count here.
     */
    public boolean isContactEnabled() {
        return completedCallInContacts || noAnswerInContacts || missedCallInContacts;
    }
}
