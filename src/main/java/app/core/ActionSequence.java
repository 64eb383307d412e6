/*
 * Holds a named list of TypedName actions and converts it to and from JSON under the keys name and
 * actions. fromJson reads each key separately and ignores a missing or malformed one, so the
 * defaults (the name below and an empty list) stay. toJson returns null for a null input and
 * otherwise writes both keys.
 */
package app.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named list of actions, read from and written to JSON.
 *
 * Sample:
 * {
 *       "name": "vp-wic-mute",
 *       "actions": [
 *        ...
 *        ...
 *        ...
 *       ]
 *     }
 */
public class ActionSequence {

    /**
     * Default that stays when the JSON has no readable name.
     */
    private String name = "vp-wic-mute";



    private ArrayList<TypedName> actions = new ArrayList<>();

    protected static ActionSequence fromJson(JSONObject jsonObject) {
        ActionSequence actionSequence = new ActionSequence();

        try {
            actionSequence.setName(jsonObject.getString("name"));
        } catch (JSONException e) {

        }

        // The list is assigned only after every element parses, so one bad element leaves the
        // actions empty rather than partly filled.
        try {
            JSONArray jsonActions = jsonObject.getJSONArray("actions");
            ArrayList<TypedName> typedNames = new ArrayList<>();

            for (int i = 0; i < jsonActions.length(); i++) {
                typedNames.add(TypedName.fromJson(jsonActions.getJSONObject(i)));
            }
            actionSequence.setActions(typedNames);
        } catch (JSONException e) {

        }


        return actionSequence;
    }

    public static JSONObject toJson(ActionSequence actionSequence) {
        if (actionSequence == null) {
            return null;
        }
        JSONObject json = new JSONObject();

        try {

            json.put("name", actionSequence.getName());

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        JSONArray jsonActions = new JSONArray();

        for (TypedName name : actionSequence.getActions()) {
            jsonActions.put(TypedName.toJson(name));
        }

        try {
            json.put("actions", jsonActions);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so any change a caller makes to it changes this object.
     */
    public ArrayList<TypedName> getActions() {
        return actions;
    }

    public void setActions(ArrayList<TypedName> actions) {
        this.actions = actions;
    }
}
