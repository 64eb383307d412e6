/*
 * Parses the no-show numbers from JSON into an in-memory list that callers iterate. fromJson is
 * the only code that adds entries, so a list's contents are fixed once it is built.
 */
package core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Numbers for which no after-call screen is shown (AfterCallPreferences key "noShowList"), read
 * from {"numbers": ["...", ...]}.
 */
public class NoShowList {
    private final ArrayList<String> numbers = new ArrayList<>();

    public static NoShowList fromJson(JSONObject json) {
        NoShowList noShowList = new NoShowList();
        JSONArray array = json.optJSONArray("numbers");
        // A missing or non-array "numbers" key gives an empty list instead of an error.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    noShowList.numbers.add(array.getString(i));
                } catch (JSONException e) {
                    // An element that can't be read as a string is skipped, and the loop goes on
                    // with the rest.
                    e.printStackTrace();
                }
            }
        }
        return noShowList;
    }

    public Iterable<String> getNumbers() {
        return numbers;
    }
}
