/*
 * Builds a list of ad overlay settings from the JSON array string in the app's ad overlay config,
 * and looks entries up by provider. loadFromPreferences parses the string once, turns each array
 * element into one AdOverlaySettings and returns the list. A missing app instance, configs or
 * overlay string, or a parse failure, gives an empty list rather than null.
 */
package app.core;

import android.content.Context;

import com.calldorado.CalldoradoApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderList extends ArrayList<AdOverlaySettings> {

    private static final String TAG = ProviderList.class.getSimpleName();

    public static ProviderList loadFromPreferences(Context context) {
        ProviderList list = new ProviderList();
        JSONArray jsonArray = null;

        if(CalldoradoApplication.getInstance(context) != null && CalldoradoApplication.getInstance(context).getConfigs() != null
                && CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getAdOverlayConfig() != null){
            try {
                jsonArray = new JSONArray(CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getAdOverlayConfig());
                AppLog.logDebug(TAG, "jsonArray");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonArray != null) {
            // One settings object is added per array element. A missing or mistyped key is printed
            // and leaves that field at its default, but the entry is still added.
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jobj = null;
                try {
                    jobj = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdOverlaySettings settings = new AdOverlaySettings();
                try {
                    // Key mapping: matrix becomes the label, provider the token, and continued the
                    // enabled flag.
                    settings.setLabel(jobj.getString("matrix"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    settings.setToken(jobj.getString("provider"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    settings.setEnabled(jobj.getBoolean("continued"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.add(settings);
            }
        }
        return list;
    }

    public AdOverlaySettings findByProvider(String provider) {
        if (provider != null) {
            // Returns the first match, ignoring case, so with two entries whose tokens are ADX and
            // adx only the earlier is found; a null provider or no match gives null.
            for (AdOverlaySettings item : this) {
                if (provider.equalsIgnoreCase(item.getToken())) {
                    return item;
                }
            }
        }
        return null;
    }
}
