/*
 * Holds a topic as three public strings and converts it to and from a JSONObject with the keys
 * "type", "name" and "topic-id". toJson returns null for a null topic and otherwise writes all
 * three keys, logging any put failure.
 */
package app.core;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Topic implements Serializable {

    public String type;
    public String name;
    public String topicId;

    public Topic(String type, String name, String topicId) {
        super();
        this.type = type;
        this.name = name;
        this.topicId = topicId;
    }

    /**
     * Package-private, so outside app.core topics are built only through the three-argument
     * constructor.
     */
    Topic() {
        this.type = "";
        this.name = "";
        this.topicId = "";
    }

    protected static Topic fromJson(JSONObject response) {

        Topic topic = new Topic();

        // get topic type
        try {
            // A missing key makes getString throw. The empty catch keeps the constructor's value
            // and moves on, so a partial object still yields a Topic.
            topic.setType(response.getString("type"));
        } catch (JSONException e) {
        }

        // get name
        try {
            topic.setName(response.getString("name"));
        } catch (JSONException e) {
        }

        // get topic id
        try {
            topic.setTopicId(response.getString("topic-id"));
        } catch (JSONException e) {
        }

        return topic;
    }

    public static JSONObject toJson(Topic topic) {
        if (topic == null) {
            return null;
        }

        JSONObject response = new JSONObject();

        // set topic type
        try {
            response.put("type", topic.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // set name
        try {
            response.put("name", topic.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // set topic id
        try {
            response.put("topic-id", topic.getTopicId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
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

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
