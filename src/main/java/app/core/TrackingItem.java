/*
 * Holds a PackageSet and an ApiPackage and converts the pair to and from a JSONObject under the
 * keys jsonSpmItem and jsonPiItem. Each half is converted in its own try block, so a JSONException
 * on one half leaves the other half intact.
 */
package app.core;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingItem implements Serializable
{
    private PackageSet spmItem = null;
    private ApiPackage piItem = null;



    /**
     * Returns null for a null item. Otherwise each half goes through its own type's toJson, and a
     * failed put only leaves that key out.
     */
    public static JSONObject toJson(TrackingItem trackingItem)
    {
        if(trackingItem == null)
        {
            return null;
        }
        JSONObject jsonTrackingItem = new JSONObject();
        JSONObject jsonSpmItem = PackageSet.toJson(trackingItem.getSpmItem());
        try {
            jsonTrackingItem.put("jsonSpmItem", jsonSpmItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonPiItem = ApiPackage.toJson(trackingItem.getPiItem());
        try {
            jsonTrackingItem.put("jsonPiItem", jsonPiItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonTrackingItem;
    }

    /**
     * A missing or non-object key makes getJSONObject throw; the exception is caught, so that
     * field keeps its null default. A null jsonObject throws NullPointerException, which these
     * catches do not handle.
     */
    public static TrackingItem fromJson(JSONObject jsonObject) {
        TrackingItem trackingItem = new TrackingItem();

        try {
            PackageSet spmItem = PackageSet.fromJson(jsonObject.getJSONObject("jsonSpmItem"));
            trackingItem.setSpmItem(spmItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            ApiPackage piItem = ApiPackage.fromJson(jsonObject.getJSONObject("jsonPiItem"));
            trackingItem.setPiItem(piItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return trackingItem;
    }

    public PackageSet getSpmItem() {
        return spmItem;
    }

    public ApiPackage getPiItem() {
        return piItem;
    }

    public void setSpmItem(PackageSet spmItem) {
        this.spmItem = spmItem;
    }

    public void setPiItem(ApiPackage piItem) {
        this.piItem = piItem;
    }
}
