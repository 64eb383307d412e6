/*
 * Holds a vpid string and a list of ActionSequence screens, and converts it to and from org.json
 * objects with the keys "vpid" and "screens".
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSet implements Serializable {

    private String vpid;
    private ArrayList<ActionSequence> screens;

    public ScreenSet() {
        this.vpid = "";
        screens = new ArrayList<>();
    }

    /**
     * A missing "vpid" keeps the empty default. Screens are added straight to the list, so if one
     * element fails, those parsed before it are kept and the rest are skipped.
     */
    public static ScreenSet fromJson(JSONObject jso) {
        ScreenSet ss = new ScreenSet();
        try {
            ss.vpid = jso.getString("vpid");
        } catch (JSONException ignored) {
        }
        try {
            JSONArray jsonArrayScreens = jso.getJSONArray("screens");
            for (int i = 0; i < jsonArrayScreens.length(); i++) {
                ss.getScreens().add(ActionSequence.fromJson(jsonArrayScreens.getJSONObject(i)));
            }
        } catch (JSONException ignored) {
        }
        return ss;
    }

    /**
     * Returns null for a null set; each screen is written through ActionSequence.toJson.
     */
    public static JSONObject toJson(ScreenSet ss) {
        if (ss == null) {
            return null;
        }
        JSONObject jso = new JSONObject();
        try {
            jso.put("vpid", ss.getVpid());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        JSONArray jsonArrayScreens = new JSONArray();
        for (ActionSequence actionSequence : ss.getScreens()) {
            jsonArrayScreens.put(ActionSequence.toJson(actionSequence));
        }
        try {
            jso.put("screens", jsonArrayScreens);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jso;
    }

    public String getVpid() {
        return vpid;
    }

    /**
     * Returns the live list, so a caller's changes alter this set.
     */
    public ArrayList<ActionSequence> getScreens() {
        return screens;
    }
}
