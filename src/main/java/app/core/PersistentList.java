/*
 * Keeps an ArrayList of strings mirrored as JSON array text under one key in the "cdo_pager"
 * shared preferences. The constructor loads the stored array. The overridden set, both remove
 * methods, both add methods and insertAndSave write the whole list after each change. Other
 * inherited mutators, such as clear or addAll, change only memory until save is called.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A list of strings that is stored in shared preferences under the given key
 * and saved again after every change.
 */
public class PersistentList extends ArrayList<String> {

    private Context context;
    private String key;
    private SharedPreferences prefs;

    public PersistentList(Context context, String key) {
        this.context = context;
        this.key = key;
        // Every instance uses the same preferences file, so different keys keep their lists apart.
        prefs = context.getSharedPreferences("cdo_pager", Context.MODE_PRIVATE);

        loadFromPrefs();
    }

    private void loadFromPrefs() {
        SharedPreferences prefs = context.getSharedPreferences("cdo_pager", Context
                .MODE_PRIVATE);
        String json = prefs.getString(key, null);

        // With nothing stored, the list stays empty.
        if (json == null) return;

        restoreFromJson(json);
    }


    private String toJsonString() {
        JSONArray jsArray = new JSONArray(this);
        return jsArray.toString();
    }

    private void restoreFromJson(String jsonString) {
        // Rebuilds by appending at size() to keep the stored order, since add(String) would insert
        // at the front and reverse it. Each append saves, so n elements mean n writes.
        clear();

        try {
            JSONArray jsArr = new JSONArray(jsonString);

            for (int i = 0; i < jsArr.length(); i++) {
                insertAndSave(size(), (String) jsArr.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A negative count gives null, and a count above size is clamped: with size 3, a count of 5
     * returns all 3. The result is a view backed by this list, and changes made through it are not
     * saved.
     */
    public List<String> takeFirst(int count) {
        if (count < 0) return null;
        if (count >= size()) count = size();

        return subList(0, count);
    }

    /**
     * Serializes the full current list; apply writes to disk asynchronously.
     */
    public void save() {
        String json = toJsonString();
        prefs.edit().putString(key, json).apply();
    }

    @Override
    public String set(int index, String element) {
        String previous = super.set(index, element);
        save();
        return previous;
    }

    @Override
    public boolean remove(@Nullable Object o) {
        boolean removed = super.remove(o);
        save();
        return removed;
    }

    @Override
    public String remove(int index) {
        String ret = super.remove(index);
        save();
        return ret;
    }

    /**
     * An out-of-range index throws in super.add before anything is saved.
     */
    public void insertAndSave(int i, String str) {
        super.add(i, str);
        save();
    }

    /** Inserts at the front of the list. */
    @Override
    public boolean add(String str) {
        insertAndSave(0, str);
        return true;
    }

    @Override
    public void add(int index, String element) {
        insertAndSave(index, element);
    }

}
