/*
 * Parses a JSON array of ad profiles into a list, serialises the list back to JSON, and clears the
 * per-request state kept on each profile. Each profile's config string is unpacked right after it
 * is built, so parsed entries already have adunitId, adsize and valid set. A JSONException from an
 * element that is not an object stops parsing, and the profiles read before it are returned.
 * clearLoadState resets only the request flag and status. resetAll also wipes timing, network and
 * load-source diagnostics.
 */
package com.calldorado.ad.data_models;

import android.content.Context;

import app.core.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdProfileList extends ArrayList<AdProfileModel> {
    private static final String TAG = AdProfileList.class.getSimpleName();
    private static final long serialVersionUID = -6728160497193085652L;

    /**
     * A null array yields an empty list.
     */
    public static AdProfileList parseProfiles(JSONArray profileJsonArray) {
        AdProfileList adProfileList = new AdProfileList();
        if (profileJsonArray != null) {
            try {
                for (int i = 0; i < profileJsonArray.length(); i++) {
                    JSONObject jsonProfile = profileJsonArray.getJSONObject(i);
                    AdProfileModel p = AdProfileModel.fromJson(jsonProfile);
                    // The config must be parsed here because fromJson only stores the raw string.
                    p.parseConfig();

                    adProfileList.add(p);
                }


            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return adProfileList;
    }

    public static JSONArray toJsonArray(Context ctx, AdProfileList profiles) {
        JSONArray profilesArray = new JSONArray();
        for (AdProfileModel p : profiles) {
            profilesArray.put(AdProfileModel.toJson(ctx, p));
        }
        return profilesArray;
    }

    /**
     * Works like parseProfiles but has no null guard, so the caller must pass a non-null array.
     */
    public static AdProfileList parseProfilesChecked(JSONArray profileJsonArray) {
        AdProfileList adProfileList = new AdProfileList();
        try {
            for (int i = 0; i < profileJsonArray.length(); i++) {
                JSONObject jsonProfile = profileJsonArray.getJSONObject(i);
                AdProfileModel p = AdProfileModel.fromJson(jsonProfile);
                p.parseConfig();

                // Put in list
                adProfileList.add(p);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return adProfileList;
    }

    public void clearLoadState() {
        for (AdProfileModel p : this) {
            Logger.logDebug(TAG, "Clearing " + p.getProvider());
            p.setDidSendRequest(false);
            // After this, getRequestStatus reports NOT_REQUESTED on the next read.
            p.setRequestStatus(null);
        }
    }

    /**
     * Returns every diagnostic field to its initial value so the profiles can be requested again
     * from a clean state.
     */
    public void resetAll() {
        for (AdProfileModel m : this) {
            m.setNetworkAllDetails(null);
            m.setNetworkStateDetailed(null);
            m.setNetworkState(null);
            m.setRequestEnded(0L);
            m.setRequestStarted(0L);
            m.setLoadedFrom(null);
            m.setKbpsOnStart(0);
            m.setRequestStatus(null);
            m.setDidSendRequest(false);
        }
    }
}
