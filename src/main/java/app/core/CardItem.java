/*
 * Describes one card by type, name and topic id, converts it to and from a JSONObject with the
 * keys type, name and topic-id, and maps its name to a fixed height. fromJson reads each key on
 * its own, so a missing key leaves that field at its empty-string default while the other keys are
 * still read. getHeight switches on name only; type plays no part in the value chosen.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public class CardItem {
    public String type = "";
    public String name = "";
    public String topicId = "";

    public CardItem(String type, String name, String topicId) {
        this.type = type;
        this.name = name;
        this.topicId = topicId;
    }

    /**
     * Package-private; fromJson uses it and then fills the fields through setters.
     */
    CardItem() {
    }

    /**
     * A JSONObject with none of the three keys still yields a CardItem whose fields are all empty
     * strings.
     */
    protected static CardItem fromJson(JSONObject jsonObject) {
        CardItem item = new CardItem();

        try {
            item.setType(jsonObject.getString("type"));
        } catch (JSONException e) {
        }
        try {
            item.setName(jsonObject.getString("name"));
        } catch (JSONException e) {
        }
        try {
            item.setTopicId(jsonObject.getString("topic-id"));
        } catch (JSONException e) {
        }
        return item;
    }

    /**
     * Returns null for a null item; each put has its own try block, so a failure on one key does
     * not drop the others.
     */
    public static JSONObject toJson(CardItem cardItem) {
        if (cardItem == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", cardItem.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("name", cardItem.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("topic-id", cardItem.getTopicId());
        } catch (JSONException e) {
        }
        return json;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * Names not listed, including the empty default, return 0. A null name, possible through
     * setName or the public field, makes the String switch throw NullPointerException. Example:
     * name "maps" gives 320 whatever type holds.
     */
    public int getHeight() {
        // Logs on every call, so repeated height queries produce many debug lines when low-level
        // logging is on.
        AppLog.logDebug("CardListAction", "name = " + name + ", " +
                "     type = " + type);
        switch (name) {

            case "car_block":
                return 650;
            case "car_callback":
                return 600;
            case "car_settings":
                return 640;
            case "car_fastreply":
                return 610;
            case "car_sendsms":
                return 630;
            case "car_addcontact":
                return 620;
            case "car_native":
                return 660;

            case "nativead":
                return 500;
            case "ads":
                return 360;
            case "rate":
                return 450;
            case "searchgoogle":
                return 460;
            case "maps":
                return 320;

            case "helpus":
                return 390;

            case "facts":
                return 510;
            case "abentry":
                return 350;
            case "no_answer":
                return 680;
            case "bannerfree":
                return 380;
            case "contactinfo":
                return 420;
            case "quotes":
                return 520;
            case "email":
                return 340;
            case "nativeaction":
                return 400;
            case "warn":
                return 370;
            case "alternative_card":
                return 740;
            case "greetings":
                return 430;
            case "reminder":
                return 440;
            case "corona":
                return 321;
            case "callinfo":
                return 300;
            case "calllog":
                return 480;
            case "carousel":
                return 410;
            case "favourite":
                return 670;
            case "search":
                return 690;
            case "feature":
                return 720;

            default:
                return 0;
        }
    }
}
