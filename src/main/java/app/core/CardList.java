/*
 * Holds a caller id and an ordered list of ActionSet screens, and converts them to and from JSON
 * under the keys caid and screens. Parsing is lenient: a missing or malformed field leaves the
 * default in place instead of failing.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardList implements Serializable {

    private String callerId = "";
    private ArrayList<ActionSet> screens = new ArrayList<>();

    public CardList() {
        screens = new ArrayList<>();
    }

    public static CardList fromJson(JSONObject object) {
        CardList cardList = new CardList();
        try {
            // If caid is missing or not a string, callerId keeps its initial value.
            cardList.callerId = object.getString("caid");
        } catch (JSONException e) {
        }
        try {
            JSONArray jsonArray = object.getJSONArray("screens");


            // An error on any element ends the loop but keeps the screens parsed before it, so a
            // bad third entry leaves two screens.
            for (int i = 0; i < jsonArray.length(); i++) {
                AppLog.logDebug("CardList", jsonArray.getJSONObject(i).toString());
                cardList.getScreens().add(ActionSet.fromJson(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }
        return cardList;
    }

    /**
     * Returns null for a null card list; each screen is written through ActionSet.toJson in list
     * order.
     */
    public static JSONObject toJson(CardList item) {
        if (item == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("caid", item.getCallerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray array = new JSONArray();
        for (ActionSet screen : item.getScreens()) {
            array.put(ActionSet.toJson(screen));
        }
        try {
            object.put("screens", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getCallerId() {
        return callerId;
    }

    public ArrayList<ActionSet> getScreens() {
        return screens;
    }
}
