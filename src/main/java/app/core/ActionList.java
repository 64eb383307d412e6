/*
 * Holds a named list of Topic actions and converts it to and from org.json objects of the form
 * {"name": ..., "actions": [...]}, handing each element to Topic.fromJson or Topic.toJson.
 * typeName maps numeric list types to names, and createDefault recognises one of those names.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionList implements Serializable {
    // The type name of this list
    private String name = "search";

    // The actions of this list
    private ArrayList<Topic> actions = new ArrayList<>();

    /**
     * Each key is read in its own try, so a missing or wrong-typed "name" keeps the default
     * "search" and the actions are still read. If any element of "actions" fails, the loop ends
     * before setActions, so every topic parsed so far is dropped and the list stays empty.
     */
    protected static ActionList fromJson(JSONObject jso) {
        ActionList al = new ActionList();
        try {
            al.setName(jso.getString("name"));
        } catch (JSONException ignored) {
        }
        try {
            JSONArray actions = jso.getJSONArray("actions");
            ArrayList<Topic> alTopics = new ArrayList<>();
            for (int i = 0; i < actions.length(); i++) {
                alTopics.add(Topic.fromJson(actions.getJSONObject(i)));
            }
            al.setActions(alTopics);
        } catch (JSONException ignored) {
        }
        return al;
    }

    /**
     * Returns null for a null list; an error on put is printed and the partly filled object is
     * still returned.
     */
    public static JSONObject toJson(ActionList al) {
        if (al == null) {
            return null;
        }
        JSONObject jso = new JSONObject();

        try {
            jso.put("name", al.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonActions = new JSONArray();
        for (Topic topic : al.getActions()) {
            JSONObject topicObject = Topic.toJson(topic);
            jsonActions.put(topicObject);
        }
        try {
            jso.put("actions", jsonActions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso;
    }

    /**
     * Converts the type identifier into human readable text
     *
     * @param type: Type of action list
     * @return the human readable text
     */
    public static String typeName(int type) {
        // Codes 1 to 8 map to fixed names; any other value, such as 0 or 9, gives "default". For
        // example typeName(7) returns "alternatives", the one name createDefault fills with
        // topics.
        switch (type) {
            case 1:
                return "search";
            case 2:
                return "completed";
            case 3:
                return "missed";
            case 4:
                return "redial";
            case 5:
                return "autosuggest";
            case 6:
                return "unknown";
            case 7:
                return "alternatives";
            case 8:
                return "spam";
            default:
                return "default";
        }
    }

    /**
     * Creates and returns a default list of actions
     *
     * @param type: Type of action list
     * @return the default list of actions
     */
    public static ActionList createDefault(String type) {
        Logger.logDebug(ActionList.class.getSimpleName(), "Default List AND type = " + type);
        ActionList al = new ActionList();
        al.setName(type);

        // Only "alternatives" gets default topics, three identical ones; every other type returns
        // an empty list. A null type throws NullPointerException at this check.
        if (type.equals("alternatives")) {
            //Default topics for the alternatives list
            al.getActions().add(new Topic("action", "abentry", ""));
            al.getActions().add(new Topic("action", "abentry", ""));
            al.getActions().add(new Topic("action", "abentry", ""));
        }

        return al;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so a caller's changes alter this object; setActions likewise keeps
     * the given list without copying it.
     */
    public ArrayList<Topic> getActions() {
        return actions;
    }

    public void setActions(ArrayList<Topic> actions) {
        this.actions = actions;
    }

}
