package app.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of command-server hosts the client rotates over (server item "server-address"), with
 * its id ("said", sent back in every request) and its creation stamp.
 */
public class ServerAddress implements Serializable {
    private String addressId = "0";
    private String created = "0";
    private List<String> addresses = new ArrayList<>();

    public ServerAddress(String addressId, String created, List<String> addresses) {
        this.addressId = addressId;
        this.created = created;
        this.addresses = addresses;
    }

    /**
     * Each key is read on its own; a missing one keeps its default ("0", or an empty list).
     */
    public static ServerAddress fromJson(JSONObject json) {
        ServerAddress serverAddress = new ServerAddress("0", "0", new ArrayList<>());
        try {
            serverAddress.addressId = json.getString("said");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            serverAddress.created = json.getString("created");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray arr = json.getJSONArray("addresses");
            for (int i = 0; i < arr.length(); i++) {
                serverAddress.addresses.add(arr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serverAddress;
    }

    /**
     * Null input gives null output.
     */
    public static JSONObject toJson(ServerAddress serverAddress) {
        if (serverAddress == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("said", serverAddress.addressId);
            json.put("created", serverAddress.created);
            JSONArray arr = new JSONArray();
            if (serverAddress.addresses != null) {
                for (String address : serverAddress.addresses) {
                    arr.put(address);
                }
            }
            json.put("addresses", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getAddressId() {
        return addressId;
    }

    public List<String> getAddressList() {
        return addresses;
    }
}
