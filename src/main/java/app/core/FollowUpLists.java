package app.core;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "follow-up" reply item: the after-call action lists, one per call type (named by
 * ActionList.typeName), stored by AfterCallPreferences.
 */
public class FollowUpLists implements Serializable {

    private String fuid;
    private ArrayList<ActionList> lists = new ArrayList<>();

    public FollowUpLists() {
    }

    /**
     * A missing "fuid" leaves it null. A missing "lists" gives an empty set. A malformed list stops parsing but keeps the lists
     * already added.
     */
    public static FollowUpLists fromJson(JSONObject jso) {
        FollowUpLists screenSet = new FollowUpLists();
        try {
            screenSet.fuid = jso.getString("fuid");
        } catch (JSONException ignored) {
        }
        try {
            JSONArray array = jso.getJSONArray("lists");
            for (int i = 0; i < array.length(); i++) {
                screenSet.lists.add(ActionList.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException ignored) {
        }
        return screenSet;
    }

    /**
     * Null in gives null out.
     */
    public static JSONObject toJson(FollowUpLists screenSet) {
        if (screenSet == null) {
            return null;
        }
        JSONObject jso = new JSONObject();
        try {
            jso.put("fuid", screenSet.getFuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        for (ActionList actionList : screenSet.getLists()) {
            array.put(ActionList.toJson(actionList));
        }
        try {
            jso.put("lists", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso;
    }

    /**
     * The id of this set of lists, sent back with the next config request; null until the server
     * sent one.
     */
    public String getFuid() {
        return fuid;
    }

    public ArrayList<ActionList> getLists() {
        return lists;
    }

    /**
     * The list for a call type, or the default list of that type when the server sent none.
     */
    public ActionList getActionList(int type) {
        String name = ActionList.typeName(type);
        for (ActionList actionList : lists) {
            if (name.equals(actionList.getName())) {
                return actionList;
            }
        }
        return ActionList.createDefault(name);
    }
}
