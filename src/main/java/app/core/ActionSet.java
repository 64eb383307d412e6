/*
 * Holds a named list of CardItem actions and converts it to and from a JSON object with the keys
 * "name" and "actions". The static fromJson and toJson methods mirror each other, and each action
 * passes through CardItem.fromJson or CardItem.toJson. The JSON array order matches the list order
 * in both directions.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionSet implements Serializable {
    /**
     * Defaults to "search", and fromJson keeps this value when the JSON has no readable "name".
     */
    private String name = "search";
    private ArrayList<CardItem> actions = new ArrayList<CardItem>();


    /**
     * Each key is read in its own try block, so a missing or malformed "name" keeps the default
     * name and still lets "actions" load, and the other way round.
     */
    protected static ActionSet fromJson(JSONObject object) {
        ActionSet actionSet = new ActionSet();
        try {
            actionSet.setName(object.getString("name"));
        } catch (JSONException e) {
        }

        try {
            JSONArray actionArray = object.getJSONArray("actions");
            ArrayList<CardItem> items = new ArrayList<>();
            for (int i = 0; i < actionArray.length(); i++) {
                items.add(CardItem.fromJson(actionArray.getJSONObject(i)));
            }
            // The list is replaced only after every element has parsed. One bad element throws out
            // of the loop, which leaves the default empty list in place.
            actionSet.setActions(items);
        } catch (JSONException e) {
        }
        return actionSet;
    }

    /**
     * Returns null for null input rather than an empty JSON object.
     */
    public static JSONObject toJson(ActionSet actionSet) {
        if (actionSet == null) {
            return null;
        }
        JSONObject json = new JSONObject();

        try {
            json.put("name", actionSet.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray array = new JSONArray();
        for (CardItem action : actionSet.getActions()) {
            array.put(CardItem.toJson(action));
        }

        try {
            json.put("actions", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return json;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CardItem> getActions() {
        return actions;
    }

    public void setActions(ArrayList<CardItem> actions) {
        this.actions = actions;
    }
}
