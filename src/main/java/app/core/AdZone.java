/*
 * Holds a named ad zone with its list of ad profiles, and converts it to and from JSON.
 * fromJsonWithProfiles reads only profile names from the zone object and resolves them against a
 * separate array of profile definitions. fromJson instead parses profile objects nested under the
 * zone's own "profiles" key, and toJson writes the name and profiles back under those same two
 * keys. Each JSONException is printed and skipped, so every factory still returns a zone even when
 * keys are missing, leaving the name null or the profile list empty.
 */
package app.core;

import android.content.Context;

import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdZone implements Serializable
{
    private String name = null;
    private AdProfileList profileList = new AdProfileList();

    public AdZone(String name)
    {
        this.name = name;
    }

    public AdZone()
    {
    }

    /**
     * Resolution is a nested loop, so the result follows the order of names in the zone, and each
     * name adds every definition that carries it. For example, names ["a","a"] with one definition
     * "a" add that model twice.
     */
    public static AdZone fromJsonWithProfiles(JSONObject data, JSONArray profilesJson)
    {
        AdZone adZone = new AdZone();

        try
        {
            // The name must be set before the matching loop below, because each matched model
            // copies it through setZone.
            adZone.setName(data.getString("name"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        ArrayList<String> profileList = new ArrayList<>();

        try
        {
            // If "profiles" is missing, or an entry is not a string, the catch keeps whatever
            // names were read before the failure.
            JSONArray jArray = data.getJSONArray("profiles");

            for (int i = 0; i < jArray.length(); i++)
            {
                profileList.add(jArray.getString(i));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        ArrayList<AdProfileModel> adProfileModelArrayList = AdProfileList.parseProfiles(profilesJson);

        // With no names or no parsed definitions, matching is skipped and the zone keeps the empty
        // list created by the field initializer.
        if (!profileList.isEmpty() && adProfileModelArrayList != null && !adProfileModelArrayList.isEmpty())
        {
            for (String profileName : profileList)
            {
                for (AdProfileModel modelItem : adProfileModelArrayList)
                {
                    if (profileName.equals(modelItem.getName()))
                    {
                        modelItem.setZone(adZone.getName());
                        adZone.profileList.add(modelItem);
                    }
                }
            }
        }
        return adZone;
    }

    public static AdZone fromJson(JSONObject jzone)
    {
        AdZone adZone = new AdZone();
        try
        {
            adZone.name = jzone.getString("name");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            // The assignment runs only after getJSONArray succeeds, so a missing "profiles" key
            // leaves the initial empty list in place.
            adZone.profileList = AdProfileList.parseProfilesChecked((jzone.getJSONArray("profiles")));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return adZone;
    }

    public static JSONObject toJson(Context context, AdZone adZone)
    {
        // A null zone yields null rather than an empty object; a failed put just leaves that key
        // out of the returned object.
        if (adZone == null)
        {
            return null;
        }
        JSONObject jzone = new JSONObject();
        try
        {
            jzone.put("name", adZone.getName());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        try
        {
            jzone.put("profiles", AdProfileList.toJsonArray(context, adZone.getProfileList()));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jzone;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public AdProfileList getProfileList()
    {
        return this.profileList;
    }

    public void setProfileList(AdProfileList profileList)
    {
        this.profileList = profileList;
    }

    @Override
    public String toString()
    {
        return "AdZone{" +
            "name='" + name + '\'' +
            ", adProfileList=" + profileList.toString() +
            '}';
    }
}
