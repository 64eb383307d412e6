/*
 * Builds, serialises and searches a list of ad zones, matching zones by their name. Zones are
 * parsed either from an object that carries a zones array and a shared profiles array, or from a
 * bare array of zones. JSON errors are caught, and the zones read before the failure are returned.
 * Lookup, removal and membership checks treat a null or empty id as matching nothing.
 */
package com.calldorado.ad.data_models;

import android.content.Context;
import android.text.TextUtils;

import app.core.AdZone;
import app.core.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdZoneList extends ArrayList<AdZone> {
    private static final String TAG = AdZoneList.class.getSimpleName();

    public static AdZoneList fromJsonObject(JSONObject jsonObject) {
        AdZoneList zoneList = new AdZoneList();
        try {
            // Both keys are required. If either is missing, getJSONArray throws and an empty list
            // is returned. Every zone receives the same profile array to resolve its profiles
            // from.
            JSONArray zoneJsonArray = jsonObject.getJSONArray("zones");
            JSONArray profileJsonArray = jsonObject.getJSONArray("profiles");
            if (zoneJsonArray != null) {
                Logger.logDebug(TAG, "Parsing " + zoneJsonArray.length() + " ad zones");
                for (int i = 0; i < zoneJsonArray.length(); i++) {
                    JSONObject zoneJson = zoneJsonArray.getJSONObject(i);
                    AdZone zone = AdZone.fromJsonWithProfiles(zoneJson, profileJsonArray);
                    zoneList.add(zone);
                }
            } else {
                Logger.logError(TAG, "No zonearray to parse here");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zoneList;
    }

    /**
     * A null array throws NullPointerException on length(), which is caught here, so the result is
     * an empty list.
     */
    public static AdZoneList fromJsonArray(JSONArray adZones) {
        AdZoneList adZoneList = new AdZoneList();
        try {
            Logger.logDebug(TAG, "Parsing " + adZones.length() + " ad zones");
            for (int i = 0; i < adZones.length(); i++) {
                JSONObject zoneJson = adZones.getJSONObject(i);
                // Unlike fromJsonObject, no profile array is passed, so each zone is built from
                // its own JSON alone.
                AdZone zone = AdZone.fromJson(zoneJson);
                adZoneList.add(zone);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return adZoneList;
    }

    /**
     * A null list returns null, while an empty list returns an empty array.
     */
    public static JSONArray toJsonArray(Context ctx, AdZoneList adZones) {
        if (adZones == null)
            return null;

        JSONArray zonesArray = new JSONArray();
        for (AdZone profile : adZones) {
            zonesArray.put(AdZone.toJson(ctx, profile));
        }

        return zonesArray;
    }

    /**
     * The loop has no break, so with duplicate names the last match is returned. Returns null when
     * nothing matches.
     */
    public AdZone getById(String id) {
        AdZone adZone = null;
        if ((id != null) && (!TextUtils.isEmpty(id))) {
            for (AdZone az : this) {
                if (id.equals(az.getName())) {
                    adZone = az;
                }
            }
        }
        return adZone;
    }

    /**
     * Matches are gathered first and removed afterwards, because removing inside the for-each
     * would throw ConcurrentModificationException. Every zone with the id is removed.
     */
    public void removeById(String id) {
        AdZoneList removeList = new AdZoneList();
        if ((id != null) && (!TextUtils.isEmpty(id))) {
            for (AdZone az : this) {
                if (id.equals(az.getName())) {
                    removeList.add(az);
                }
            }
        }
        this.removeAll(removeList);
    }

    /**
     * Stops at the first match, so duplicates do not change the result.
     */
    public boolean containsId(String id) {
        boolean contains = false;
        if ((id != null) && (!TextUtils.isEmpty(id))) {
            for (AdZone az : this) {
                if (id.equals(az.getName())) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }
}
