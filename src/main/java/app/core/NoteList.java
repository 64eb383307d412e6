/*
 * A raw ArrayList of NoteItem that mirrors itself into the private "cdo_pager" SharedPreferences
 * file as a JSON array, stored under the key given to the constructor. The constructor loads any
 * stored array. Each mutating override here changes the list first and then rewrites the whole
 * list through save, so the stored copy follows every single edit. Items are written in list
 * order, and add puts new items at the front.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteList extends ArrayList {

    private static final String TAG = NoteList.class.getSimpleName();

    private Context context;
    private SharedPreferences prefs;

    private String key;

    public NoteList(Context context, String key) {
        this.context = context;
        this.key = key;
        prefs = context.getSharedPreferences("cdo_pager", Context.MODE_PRIVATE);
        loadFromPrefs();
    }

    private void loadFromPrefs() {
        String jsonString = context.getSharedPreferences("cdo_pager", Context.MODE_PRIVATE).getString(key, null);
        // No stored value leaves the list empty and writes nothing back.
        if (jsonString == null) {
            return;
        }
        parseJson(jsonString);
    }

    private String toJson() {
        JSONArray jsonArray = new JSONArray();

        for (Object obj : this) {
            NoteItem item = (NoteItem) obj;
            JSONObject itemJson = new JSONObject();
            try {
                itemJson.put("color", item.getColor());
                itemJson.put("title", item.getTitle());
                itemJson.put("date", item.getDate());
                // The priority is written under "id", the same key parseJson reads back into the
                // priority argument.
                itemJson.put("id", item.getPriority());
                itemJson.put("pinned", item.isPinned());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(itemJson);
        }

        Logger.logDebug(TAG, "toJsonString: " + jsonArray.toString());
        return jsonArray.toString();
    }

    /**
     * Replaces the contents. An unparsable string leaves the list empty, and entries missing a
     * field other than "pinned" are skipped. The "id" field feeds the item's priority.
     */
    private void parseJson(String jsonString) {
        clear();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item;
            try {
                item = jsonArray.getJSONObject(i);
                // insertAt saves after each entry, so loading n entries rewrites the stored string
                // n times; entries skipped here are left out of every later save.
                insertAt(size(), new NoteItem(item.getString("title"), item.getLong("date"), item.getInt("color"), item.getInt("id"), item.optBoolean("pinned")));
            } catch (JSONException e) {
                continue;
            }
        }
    }

    public void save() {
        String jsonString = toJson();
        // apply writes asynchronously, but the list in memory already holds the change.
        prefs.edit().putString(key, jsonString).apply();
    }

    public NoteItem set(int index, NoteItem note) {
        NoteItem previous = (NoteItem) super.set(index, note);
        save();
        return previous;
    }

    @Override
    public boolean remove(@Nullable Object o) {
        // save runs even when nothing matched and nothing was removed.
        boolean success = super.remove(o);
        save();
        return success;
    }

    @Override
    public NoteItem remove(int index) {
        // An index at or past the end returns null instead of throwing; a negative index still
        // reaches super.remove and throws IndexOutOfBoundsException.
        if (index >= size()) {
            return null;
        }
        NoteItem item = (NoteItem) super.remove(index);
        save();
        return item;
    }

    public void insertAt(int index, NoteItem note) {
        super.add(index, note);
        save();
    }

    public boolean add(NoteItem note) {
        // Unlike ArrayList.add, this prepends: adding A and then B gives [B, A].
        insertAt(0, note);
        return true;
    }

    /**
     * These Object overloads cast and forward, so raw-typed callers also trigger a save; an
     * argument that is not a NoteItem fails with ClassCastException.
     */
    @Override
    public void add(int index, Object o) {
        insertAt(index, (NoteItem) o);
    }

    @Override
    public boolean add(Object o) {
        return add((NoteItem) o);
    }

    @Override
    public Object set(int index, Object o) {
        return set(index, (NoteItem) o);
    }
}
