/*
 * Builds Google Mobile Ads request builders and parses ad size lists. createAdRequest selects a
 * builder by type. For type 0 it combines a non-personalized-ads flag with key/value targeting
 * from buildTargetingBundle, which reads a flat list from the application's targeting store
 * through getCustomTargeting and URL-encodes each value. Both builder types add comma-separated
 * interest keywords. parseAdSizes separately turns a comma list of "width:height" pairs or size
 * names into AdSize values. Encoding and pairing failures are reported through EventLogger and
 * skipped rather than thrown.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.stats.StatsReceiver;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class DfpAdLoader {

    private static final String TAG = "JCy";

    public static Bundle buildTargetingBundle(Context context){
        // Each value is URL-encoded as UTF-8 before it is stored, so "a b" becomes "a+b". Keys are
        // stored as they are. A failing key is reported and left out, and the other keys still go
        // in.
        Bundle bundle = new Bundle();
        Hashtable<String, String> targeting = getCustomTargeting(context);
        for (String key : targeting.keySet()) {
            try {
                String encoded = URLEncoder.encode(targeting.get(key), "UTF-8");
                bundle.putString(key, encoded);
                AppLog.logDebug(TAG, key + "=" + encoded);
            } catch (UnsupportedEncodingException e) {
                EventLogger.broadcastWaterfallException(context,
                        "DFPLoader", "setTargetingInfo()", e.toString());
                e.printStackTrace();
            }
        }
        return bundle;
    }

    // Consecutive list entries form key/value pairs.
    private static Hashtable<String, String> getCustomTargeting(Context context) {
        // Each loop pass consumes two entries. With ["age","30","city"], the first pass stores
        // age=30. The second pass reads "city", then next() throws NoSuchElementException, which
        // is caught and broadcast, and hasNext() ends the loop. A null key or value makes
        // Hashtable.put throw, so that pair is skipped. A repeated key keeps the later value. A
        // null list yields an empty table.
        Hashtable<String, String> targeting = new Hashtable<>();
        List<String> keyValues = CalldoradoApplication.getInstance(context).getTargetingStore().buildTargetingParams();
        if (keyValues != null) {
            Iterator<String> it = keyValues.iterator();
            while (it.hasNext()) {
                try {
                    targeting.put(it.next(), it.next());
                } catch (Exception e) {
                    EventLogger.broadcastWaterfallException(context,
                            "DFPLoader", "getCustomTargeting()", e.toString());
                    e.printStackTrace();
                }
            }
        }
        return targeting;
    }

    private static AdSize parseAdSize(String str) {
        // Expects "width:height", so "300:250" gives a 300x250 size. A non-numeric part throws
        // NumberFormatException and a missing height such as "300:" throws
        // ArrayIndexOutOfBoundsException. Neither exception is caught here.
        String[] split = str.split(":");
        return new AdSize(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
    }

    public static AdSize[] parseAdSizes(String str) {
        // Returns one AdSize for each comma-separated entry, in input order: "SMART_BANNER,320:50"
        // gives SMART_BANNER, then 320x50. Entries are not trimmed, so " MEDIUM_RECTANGLE" falls
        // through to BANNER, and an empty string yields a single BANNER.
        String[] split = str.split(",");
        AdSize[] adSizeArr = new AdSize[split.length];
        int i = 0;
        for (String sizeText : split) {

            AppLog.logDebug(TAG, sizeText);
            adSizeArr[i] = toAdSize(sizeText);
            i++;
        }
        return adSizeArr;
    }

    private static AdSize toAdSize(String str) {
        // Any entry containing ":" is parsed as explicit dimensions. Otherwise it is matched by
        // name.
        if (str.contains(":")) {
            return parseAdSize(str);
        }
        return getStandardAdSize(str);
    }

    private static AdSize getStandardAdSize(String str) {
        if (str.equals("SMART_BANNER")) {
            return AdSize.SMART_BANNER;
        }
        if (str.equals("MEDIUM_RECTANGLE")) {
            return AdSize.MEDIUM_RECTANGLE;
        }
        // Unrecognised names, including lowercase forms of the two constants, fall back to BANNER.
        return AdSize.BANNER;
    }

    /**
     * builderType 0 returns an AdManagerAdRequest.Builder with targeting extras, 1
     * returns a plain AdRequest.Builder with keywords only, and any other value returns null.
     * Callers must cast the result according to builderType and call build() themselves.
     */
    public static Object createAdRequest(Context context, AdProfileModel adProfileModel, int builderType) {
        if (builderType == 0) {
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
            if (!CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isPersonalizedAds()) {
                // The stats event fires whenever ads are not personalized, even when the further
                // conditions below keep the npa flag out of the request.
                StatsReceiver.broadCastWaterfallEventProvider(context, adProfileModel, "ad_dfp_npa_requested", adProfileModel.getZone());
            }
            Bundle bundle = new Bundle();
            // npa=1 is set only when ads are not personalized, advertising is on and the test ad
            // server is not forced. All three conditions must hold.
            if (!CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isPersonalizedAds() && CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdvertisingOn() && !CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().isTestAdServerForced()) {
                bundle.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            }
            TargetingHelper.getLastLocation(context);
            // The interest text is split on commas without trimming. Empty or null text adds no
            // keywords.
            String interests = TargetingHelper.getAllInOneText(context);
            if (!TextUtils.isEmpty(interests)) {
                for (String keyword : interests.split(",")) {
                    builder.addKeyword(keyword);
                }
            }
            Bundle buildTargetingBundle = buildTargetingBundle(context);
            // Merging the npa bundle into the targeting bundle means the extras bundle added last
            // carries both. Because putAll runs after targeting, an "npa" key coming from
            // targeting is overwritten by "1".
            buildTargetingBundle.putAll(bundle);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, buildTargetingBundle);
            for (String key : buildTargetingBundle.keySet()) {

                AppLog.logDebug(TAG, "Request extras bundle key: " + key + ", val: " + buildTargetingBundle.getString(key));
            }
            return builder;
        } else if (builderType != 1) {
            AppLog.logError(TAG, "No requester found!");
            return null;
        } else {
            // Type 1 gets keywords only, with no npa flag and no targeting extras.
            AdRequest.Builder builder = new AdRequest.Builder();
            TargetingHelper.getLastLocation(context);
            String interests = TargetingHelper.getAllInOneText(context);
            if (!TextUtils.isEmpty(interests)) {
                for (String keyword : interests.split(",")) {
                    builder.addKeyword(keyword);
                }
            }
            return builder;
        }
    }
}
