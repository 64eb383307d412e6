/*
 * Holds a cclid number and a list of package names, and maps them to and from JSON where each name
 * sits in its own object under "packet" inside the "package" array. fromJson and toJson use the
 * same key layout. For example, cclid 0 with names a and b becomes
 * {"cclid":0,"package":[{"packet":"a"},{"packet":"b"}]}.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientPackages implements Serializable {
    ArrayList<String> packages = new ArrayList<String>();
    /**
     * Stays 0 when the JSON has no readable integer "cclid".
     */
    int cclid = 0;

    /**
     * Each field is read in its own try block, so a missing key leaves that field at its default
     * and the method still returns a model.
     */
    public static ClientPackages fromJson(JSONObject object) throws JSONException {
        ClientPackages clientPackage = new ClientPackages();
        try {
            clientPackage.setCclid(object.getInt("cclid"));
        } catch (JSONException e) {
        }

        try {

            JSONArray a = object.getJSONArray("package");
            for (int i = 0; i < a.length(); i++) {

                JSONObject o = a.getJSONObject(i);

                String packetName = o.getString("packet");
                // Names are appended one at a time to the live list. If a later element lacks
                // "packet", the names read before it are kept and the ones after it are dropped.
                clientPackage.getPackages().add(packetName);

            }
        } catch (JSONException e) {
        }
        return clientPackage;
    }

    public static JSONObject toJson(ClientPackages clientPackages) {
        if (clientPackages == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("cclid", clientPackages.getCclid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One try block covers the whole array, so a failed put leaves the "package" key out
        // entirely while "cclid" stays.
        try {

            JSONArray array = new JSONArray();
            for (String packetName : clientPackages.getPackages()) {
                JSONObject packetObject = new JSONObject();
                packetObject.put("packet", packetName);
                array.put(packetObject);
            }
            json.put("package", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public ArrayList<String> getPackages() {
        return packages;
    }


    public void setPackages(ArrayList<String> packages) {
        this.packages = packages;
    }

    public int getCclid() {
        return cclid;
    }

    public void setCclid(int cclid) {
        this.cclid = cclid;
    }


}
