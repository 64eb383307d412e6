package app.core;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemList implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 2374141780621076330L;
    private ArrayList<TargetingNameList> items = new ArrayList<>();

    /**
     * Creates a new instance of {@link ItemList} and fills its list of items with the items in the {@link
     * JSONObject} with the key "namelist"
     *
     * @param json JSONObject containing the entries of the new ItemList
     *
     * @return {@link ItemList}
     */
    public static ItemList fromJson(JSONObject json) {
        ItemList list = new ItemList();

        try {
            // A missing "namelist" or a bad element ends parsing silently. Entries read before it
            // are kept, so the result may be partial or empty but is never null.
            JSONArray array = json.getJSONArray("namelist");
            for (int i = 0; i < array.length(); i++) {
                list.items.add(TargetingNameList.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException ignored) {
        }


        return list;
    }

    /**
     * @param lib ItemList to convert to a JSONObject
     *
     * @return a new {@link JSONObject} representing the given ItemList
     */
    public static JSONObject toJson(ItemList lib) {
        // Null in gives null out, unlike fromJson, which always returns a list.
        if (lib == null)
            return null;

        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        for (TargetingNameList item : lib.getItems()) {
            array.put(TargetingNameList.toJson(item));
        }

        try {
            json.put("namelist", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns the live list rather than a copy, so changes show up in this instance.
     */
    public ArrayList<TargetingNameList> getItems() {
        return items;
    }
}
