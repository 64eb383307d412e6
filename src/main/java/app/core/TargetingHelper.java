/*
 * Builds ad-targeting data from demographic profiles in the application's targeting store.
 * mergeConfigSections takes the comma-separated priority list from the ad config, fetches each
 * named profile through findConfigSection, fills empty fields of the first profile from later ones
 * in order, and saves the result under allInOne, the group getAllInOneText reads its interests
 * from. getLastLocation copies the last ad location into a new Location when the location setting
 * is on, and parseDate turns a yyyy-MM-dd string into a Calendar.
 */
package app.core;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdStats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TargetingHelper {

    /**
     * Holds no state; every other member is static, so callers never need an instance.
     */
    public TargetingHelper() {
    }

    public static void prepareSettings(Context context) {
    }

    /**
     * Never returns null. When getTargetingStore() is absent or holds no profile for the section, a new empty
     * DemographicProfile comes back, so callers such as mergeConfigSections can read its fields
     * without null checks.
     */
    public static DemographicProfile findConfigSection(Context context, String section) {
        DemographicProfile profile = null;
        if (CalldoradoApplication.getInstance(context).getTargetingStore() != null) {
            profile = CalldoradoApplication.getInstance(context).getTargetingStore().getTargetingGroup(section);
            if (profile != null) {
                return profile;

            }
        }
        return new DemographicProfile();
    }

    /**
     * Returns null when the location setting is off or AdStats.getLastLocation() has no point. The AdStats.refreshLocation call
     * with the application context runs before any AdStats.getLastLocation() read.
     */
    @Nullable
    public static Location getLastLocation(Context context) {
        Location result = null;
        if (SettingsHandler.getInstance(context).isYourLocationEnabled()) {
            // The refresh runs on each call before the read, using the application context rather
            // than the one passed in.
            AdStats.refreshLocation(context.getApplicationContext());

            if (AdStats.getLastLocation() != null) {
                // Only latitude and longitude are copied into the new Location; time, altitude and
                // other fields keep Location's defaults, and accuracy is fixed at 100 metres
                // whatever the source reported.
                result = new Location("");

                result.setLatitude(AdStats.getLastLocation().getLatitude());
                result.setLongitude(AdStats.getLastLocation().getLongitude());
                result.setAccuracy(100);
            }
        }

        return result;
    }

    @Nullable
    public static String getAllInOneText(Context context) {
        DemographicProfile allInOne = CalldoradoApplication.getInstance(context).getTargetingStore().getTargetingGroup("allInOne");
        // Returns null when no allInOne group is stored, else the interests field as stored, which
        // may itself be null or empty.
        String result = null;
        if (allInOne != null) {
            result = allInOne.interests;
        }

        return result;
    }

    // Merges the comma-separated config sections into one "allInOne" profile; earlier sections win
    public static void mergeConfigSections(Context context) {
        String sections = CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getTargetingPriority();
        // A null or empty priority string takes the else branch and saves null under allInOne.
        if (sections != null && sections.split(",") != null && !TextUtils.isEmpty(sections)) {
            int i = 0;
            // Names are used exactly as split, so spaces stay part of them: "a, b" looks up "a"
            // and " b". A single name skips the loop and saves that profile unchanged; trailing
            // empty segments, as in "a,", are dropped by split.
            DemographicProfile currentSection = findConfigSection(context, sections.split(",")[0]);
            // Later sections only fill fields still empty, so the first non-empty value in
            // priority order wins. With "a,b" where a has age "" and gender "m" and b has age "30"
            // and gender "f", the result holds age "30" and gender "m".
            for (i = 1; i < sections.split(",").length; i++) {
                DemographicProfile nextConfig = findConfigSection(context, sections.split(",")[i]);
                // TextUtils.isEmpty treats null and "" alike, so either is replaced, while a
                // single space counts as a set value and is kept.
                if (TextUtils.isEmpty(currentSection.age)) {
                    currentSection.age = nextConfig.age;
                }
                if (TextUtils.isEmpty(currentSection.ageGroup)) {
                    currentSection.ageGroup = nextConfig.ageGroup;
                }
                if (TextUtils.isEmpty(currentSection.birthDate)) {
                    currentSection.birthDate = nextConfig.birthDate;
                }
                if (TextUtils.isEmpty(currentSection.gender)) {
                    currentSection.gender = nextConfig.gender;
                }
                if (TextUtils.isEmpty(currentSection.education)) {
                    currentSection.education = nextConfig.education;
                }
                if (TextUtils.isEmpty(currentSection.maritalStatus)) {
                    currentSection.maritalStatus = nextConfig.maritalStatus;
                }
                if (TextUtils.isEmpty(currentSection.maritalProbability)) {
                    currentSection.maritalProbability = nextConfig.maritalProbability;
                }
                if (TextUtils.isEmpty(currentSection.parentalStatus)) {
                    currentSection.parentalStatus = nextConfig.parentalStatus;
                }
                if (TextUtils.isEmpty(currentSection.parentalProbability)) {
                    currentSection.parentalProbability = nextConfig.parentalProbability;
                }
                if (TextUtils.isEmpty(currentSection.householdIncome)) {
                    currentSection.householdIncome = nextConfig.householdIncome;
                }
                if (TextUtils.isEmpty(currentSection.employementStatus)) {
                    currentSection.employementStatus = nextConfig.employementStatus;
                }
                if (TextUtils.isEmpty(currentSection.employementProbability)) {
                    currentSection.employementProbability = nextConfig.employementProbability;
                }
                if (TextUtils.isEmpty(currentSection.city)) {
                    currentSection.city = nextConfig.city;
                }
                if (TextUtils.isEmpty(currentSection.state)) {
                    currentSection.state = nextConfig.state;
                }
                if (TextUtils.isEmpty(currentSection.country)) {
                    currentSection.country = nextConfig.country;
                }
                if (TextUtils.isEmpty(currentSection.postalCode)) {
                    currentSection.postalCode = nextConfig.postalCode;
                }
                if (TextUtils.isEmpty(currentSection.areaCode)) {
                    currentSection.areaCode = nextConfig.areaCode;
                }
                if (TextUtils.isEmpty(currentSection.region)) {
                    currentSection.region = nextConfig.region;
                }
                if (TextUtils.isEmpty(currentSection.interests)) {
                    currentSection.interests = nextConfig.interests;
                }
            }
            // The merged profile is saved even if every field stayed empty, as when none of the
            // named sections exists.
            CalldoradoApplication.getInstance(context).getTargetingStore().saveTargetingGroup(currentSection, "allInOne");

        } else {
            CalldoradoApplication.getInstance(context).getTargetingStore().saveTargetingGroup(null, "allInOne");
        }
    }


    /**
     * Returns null for null input or when the text cannot be parsed, after printing the
     * ParseException; the pattern expects year, month and day joined by hyphens, read with US
     * locale digits.
     */
    public static Calendar parseDate(String birthDate) {
        if (birthDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = null;
            try {
                // SimpleDateFormat is lenient by default, so "1990-02-30" parses as 2 March 1990,
                // and parse reads only the leading text, so "1990-05-17x" still succeeds.
                date = dateFormat.parse(birthDate);
                Calendar calendar = Calendar.getInstance();
                // The Calendar uses the default time zone, so "1990-05-17" gives local midnight at
                // the start of that day.
                calendar.setTime(date);
                return calendar;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
