/*
 * Maps a type and a name to and from a two-key JSON object.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public class TypedName {
    private String type;
    private String name;

    TypedName(){

    }

    /**
     * Each key is read on its own, so a missing key leaves only that field null; the result itself
     * is never null.
     */
    protected static TypedName fromJson(JSONObject json) {
        TypedName typedName = new TypedName();
        try {
            typedName.setType(json.getString("type"));
        } catch (JSONException e) { }
        try{
            typedName.setName(json.getString("name"));
        }catch (JSONException e ){}
        return typedName;
    }

    /**
     * A null field is not written, since put with a null value removes the key, so fromJson on the
     * output restores that field as null.
     */
    public static JSONObject toJson(TypedName typedName){
        if(typedName == null){
            return null;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("type", typedName.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put("name", typedName.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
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


}
