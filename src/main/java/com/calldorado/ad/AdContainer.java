/*
 * Keeps the ad zone list and the bpid in memory and mirrors both to the "calldorado.banners"
 * preferences under "adZones" and "bpid". The getters read the preferences only when the cached
 * field is null, so values written by the setters are found again by a new instance. Each value
 * has its own lock, so zone calls and bpid calls never block each other. toJson and
 * reloadAdZoneList work from the stored strings, not from the in-memory list.
 */
package com.calldorado.ad;

import android.content.Context;
import android.content.SharedPreferences;

import core.AppLog;

import app.core.AdZone;
import com.calldorado.ad.data_models.AdZoneList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdContainer {
    private static final String TAG = AdContainer.class.getSimpleName();
    private Context context = null;
    private String bpId = null;
    private final Object bpIdLock = new Object();
    private final Object zoneListLock = new Object();
    private AdZoneList adZoneList = null;

    public AdContainer(Context context) {
        this.context = context;
    }

    /**
     * Conversion to JsonObject
     */
    public JSONObject toJson() {
        JSONObject response = new JSONObject();

        // Both handles open the same preferences file, and profiles and zones are both read from
        // it as strings.
        SharedPreferences profileSp = context.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE);
        SharedPreferences zoneSp = context.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE);

        try {
            response.put("ret", 0);
            // Uses the field, not getBpid, so a null field leaves the key out: org.json's put
            // removes a mapping when given null.
            response.put("bpid", bpId);

            String adProfilesCopy = profileSp.getString("adProfiles", "");
            if (!adProfilesCopy.isEmpty()) {
                // A stored string that is not a JSON array throws, and the catch returns the
                // object built so far, without "zones".
                response.put("profiles", new JSONArray(adProfilesCopy));
            }

            String adZonesCopy = zoneSp.getString("adZones", "");
            if (adZonesCopy != null && !adZonesCopy.isEmpty()) {
                response.put("zones", new JSONArray(adZonesCopy));
            } else {
                AppLog.logError(TAG, "");
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return response;
    }

    public void setAdZoneList(AdZoneList adZoneList) {
        synchronized (zoneListLock) {
            // The old list is cleared before it is replaced, so any caller still holding it sees
            // it emptied.
            if (this.adZoneList != null) {
                this.adZoneList.clear();
            }
            this.adZoneList = adZoneList;
            SharedPreferences sp = context.getSharedPreferences("calldorado.banners",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (adZoneList != null) {
                AppLog.logDebug(TAG, "Ad zone list size = " + adZoneList.size());
                editor.putString("adZones", String.valueOf(AdZoneList.toJsonArray(context, adZoneList)));
            } else {
                AppLog.logError(TAG, "New adZoneList is null");
                // Putting null removes the key, so getAdZoneList finds nothing stored and returns
                // null until a list is set again.
                editor.putString("adZones", null);
            }
            // apply writes in the background, unlike setBpid's commit, which waits for the write.
            editor.apply();
        }
    }


    public AdZoneList getAdZoneList() {
        synchronized (zoneListLock) {
            // Lazy load: a parse failure leaves the field null, so the next call tries the stored
            // string again.
            if (adZoneList == null) {
                SharedPreferences sp = context.getSharedPreferences("calldorado.banners",
                        Context.MODE_PRIVATE);
                try {
                    String adZoneStr = sp.getString("adZones", null);

                    if (adZoneStr != null) {
                        adZoneList = AdZoneList.fromJsonArray(new JSONArray(adZoneStr));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    adZoneList = null;
                }
            }

            if (adZoneList == null) {
                AppLog.logError(TAG, "Zonelist is null");
            }
            return adZoneList;
        }
    }


    public void setBpidFromJson(JSONObject jsonObject) {
        String bpid = null;
        try {
            // getString throws when "bpid" is missing; bpid then stays null, setBpid stores "",
            // and getBpid later returns "0".
            bpid = jsonObject.getString("bpid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setBpid(bpid);
        AppLog.logDebug(TAG, "bpid = " + bpid);
    }

    public void setBpid(String bpId) {
        synchronized (bpIdLock) {
            this.bpId = bpId;
            SharedPreferences sp = context.getSharedPreferences("calldorado.banners",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            if (bpId != null) {
                editor.putString("bpid", bpId);
            } else {
                editor.putString("bpid", "");
            }

            editor.commit();
        }
    }

    public String getBpid() {
        synchronized (bpIdLock) {
            // Example: after setBpid(null) the field is null and "" is stored, so this reads "",
            // turns it into "0" and caches that.
            if (bpId == null) {
                SharedPreferences sp = context.getSharedPreferences("calldorado.banners",
                        Context.MODE_PRIVATE);
                bpId = sp.getString("bpid", "");
                if (bpId.isEmpty()) {
                    bpId = "0";
                }
            }

            return bpId;
        }
    }

    /**
     * Clears the request state of the profiles of every zone (the ad click limit was reached).
     */
    public void resetAll() {
        // getAdZoneList takes the same lock again; Java monitors are reentrant, so this does not
        // deadlock.
        synchronized (zoneListLock) {
            AdZoneList zones = getAdZoneList();
            if (zones != null) {
                for (AdZone zone : zones) {
                    zone.getProfileList().resetAll();
                }
            }
        }
    }

    public void reloadAdZoneList() {
        SharedPreferences sp = context.getSharedPreferences("calldorado.banners",
                Context.MODE_PRIVATE);
        String adZList = sp.getString("adZones", null);
        JSONArray ja = null;
        try {
            // Reads and parses outside the lock and only swaps the field under it. Unlike
            // setAdZoneList, the old list is not cleared, and a missing or bad string leaves the
            // field null for getAdZoneList to retry.
            if (adZList != null) {
                ja = new JSONArray(adZList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        synchronized (zoneListLock) {
            this.adZoneList = ja != null ? AdZoneList.fromJsonArray(ja) : null;
        }

        AppLog.logInfo(TAG, "reloadAdZoneList ");
        System.gc();
    }
}
