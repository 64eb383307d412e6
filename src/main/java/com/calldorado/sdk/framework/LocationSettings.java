/*
 * Persists location tuning values as separate preference entries: each setter writes an int or
 * boolean under a fixed key, and each getter reads it back with a default, either a literal or a
 * SdkConfig value. A setter and getter are linked only by the identical key text, not by their
 * method names. Foreground test deltas fall back to their non-foreground counterparts when unset.
 * The last known location is saved as one JSON string under loc_8 in the multi-SDK preferences
 * file; getLastKnownLocation reads it through PreferenceStorage first and then from a second file.
 */
package com.calldorado.sdk.framework;

import android.content.Context;

import org.json.JSONObject;

class LocationSettings {

    /**
     * The key looks like a method signature but is only a literal; changing it on one side would
     * leave the getter reading its default instead of values already stored.
     */
    static void setLocationUpdateDistance(int locationUpdateDistance) {
        PreferenceStorage.putInt(AppConfig.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationUpdateDistance()", locationUpdateDistance);
    }

    static int getLocationUpdateDistance() {
        // Returns 30 when nothing is stored under the key.
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationUpdateDistance()", 30);
    }

    protected static void setLocationUpdateTime(int locationUpdateTime) {
        PreferenceStorage.putInt(AppConfig.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationUpdateTime()", locationUpdateTime);
    }

    protected static int getLocationUpdateTime() {
        // Returns 20 when unset.
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationUpdateTime()", 20);
    }

    protected static void setLocationPassiveUpdateTime(int locationPassiveUpdateTime) {
        // Unlike the other keys, this one has no trailing parentheses; the getter uses the same
        // text, so the pair still matches.
        PreferenceStorage.putInt(AppConfig.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationPassiveUpdateTime", locationPassiveUpdateTime);
    }

    protected static int getLocationPassiveUpdateTime() {
        // Returns 10 when unset.
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationPassiveUpdateTime", 10);
    }

    protected static void setLocationCacheTime(int locationCacheTime) {
        // Stored under the short key l3, which its getter must also use.
        PreferenceStorage.putInt(AppConfig.getContext(),
                "l3", locationCacheTime);
    }

    protected static int getLocationCacheTime() {
        // Returns 900 when unset.
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "l3", 900);
    }

    static void setLocationType(int newType) {
        PreferenceStorage.putInt(AppConfig.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationType()", newType);
    }

    static LocationPriority getLocationType() {
        // setLocationType stores a raw int, and this getter maps it through
        // LocationPriority.fromValue, or maps SdkConfig.priorityMode.priority when nothing is
        // stored.
        return LocationPriority.fromValue(PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationType()",
                SdkConfig.priorityMode.priority));
    }

    static void setLocationServerResponseTestDelta(int locationServerResponseTestDelta) {
        PreferenceStorage.putInt(AppConfig.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta()", locationServerResponseTestDelta);
    }

    static int getLocationServerResponseTestDelta() {
        // Returns 1 when unset; the foreground variant also falls back to this value.
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta()", 1);
    }

    static void setLocationThroughputTestDelta(int locationThroughputTestDelta) {
        PreferenceStorage.putInt(AppConfig.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta()", locationThroughputTestDelta);
    }

    static int getLocationThroughputTestDelta() {
        // Returns 1 when unset; the foreground throughput getter falls back here too.
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta()", 1);
    }

    static void setMinimumLocationAge(int minimumLocationAge) {
        // Keys loc_0 to loc_7 hold the minimum age and accuracy, the availability flags, the
        // passive-test switch and the test time delta; loc_8 holds the saved location string.
        PreferenceStorage.putInt(AppConfig.getContext(),
                "loc_0", minimumLocationAge);
    }

    static int getMinimumLocationAge() {
        // The SdkConfig default is read on each call, so it only applies while loc_0 has never
        // been written.
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "loc_0", SdkConfig.locationMinimumAge);
    }

    static void setMinimumLocationAccuracy(int minimumLocationAccuracy) {
        PreferenceStorage.putInt(AppConfig.getContext(),
                "loc_1", minimumLocationAccuracy);
    }

    static int getMinimumLocationAccuracy() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "loc_1", SdkConfig.locationMinimumAccuracy);
    }

    static void setMinimumHAILLocationAge(int minimumHAILLocationAge) {
        // The HAIL variants use their own keys and SdkConfig defaults, so setting the plain
        // minimum age does not affect them.
        PreferenceStorage.putInt(AppConfig.getContext(),
                "loc_2", minimumHAILLocationAge);
    }

    static int getMinimumHAILLocationAge() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "loc_2", SdkConfig.hailLocationMinimumAge);
    }

    static void setMinimumHAILLocationAccuracy(int minimumHAILLocationAccuracy) {
        PreferenceStorage.putInt(AppConfig.getContext(),
                "loc_3", minimumHAILLocationAccuracy);
    }

    static int getMinimumHAILLocationAccuracy() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "loc_3", SdkConfig.hailLocationMinimumAccuracy);
    }

    static void setUseLocationAvailabilityFlag(boolean useLocationAvailabilityFlag) {
        PreferenceStorage.putBoolean(AppConfig.getContext(),
                "loc_4", useLocationAvailabilityFlag);
    }

    static boolean getUseLocationAvailabilityFlag() {
        // The boolean falls back to SdkConfig.locationAvailabilityFlagUsed when loc_4 is absent.
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(),
                "loc_4", SdkConfig.locationAvailabilityFlagUsed);
    }

    static void setUseLocationAvailabilityFlagHAIL(boolean useLocationAvailabilityFlagHAIL) {
        PreferenceStorage.putBoolean(AppConfig.getContext(),
                "loc_5", useLocationAvailabilityFlagHAIL);
    }

    static boolean getUseLocationAvailabilityFlagHAIL() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(),
                "loc_5", SdkConfig.hailLocationAvailabilityFlagUsed);
    }

    static void setRunTestsOnPassiveLocationUpdate(boolean runTestsOnPassiveLocationUpdate) {
        PreferenceStorage.putBoolean(AppConfig.getContext(),
                "loc_6", runTestsOnPassiveLocationUpdate);
    }

    static boolean getRunTestsOnPassiveLocationUpdate() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(),
                "loc_6", SdkConfig.passiveLocationTestsEnabled);
    }

    static void setLocationTestTimeDelta(int locationTestTimeDelta) {
        PreferenceStorage.putInt(AppConfig.getContext(),
                "loc_7", locationTestTimeDelta);

    }

    static int getLocationTestTimeDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "loc_7", SdkConfig.locationTestTimeDelta);
    }

    static void setForegroundLocationServerResponseTestDelta(int locationServerResponseTestDelta) {
        // The foreground setters write only their override key and leave the non-foreground value
        // under its own key unchanged.
        PreferenceStorage.putInt(AppConfig.getContext(),
                "f_test3", locationServerResponseTestDelta);
    }

    static void setForegroundLocationThroughputTestDelta(int locationThroughputTestDelta) {
        PreferenceStorage.putInt(AppConfig.getContext(),
                "f_test4", locationThroughputTestDelta);
    }

    static void setForegroundLocationTestTimeDelta(int locationTestTimeDelta) {
        PreferenceStorage.putInt(AppConfig.getContext(),
                "f_test5", locationTestTimeDelta);
    }

    static int getForegroundLocationServerResponseTestDelta() {
        // The fallback is evaluated eagerly, so getLocationServerResponseTestDelta() is read even
        // when f_test3 is set. With nothing stored, the result is 1; after only
        // setLocationServerResponseTestDelta(5), it is 5.
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "f_test3", getLocationServerResponseTestDelta());
    }

    static int getForegroundLocationThroughputTestDelta() {
        // Same two-level fallback: f_test4, then the non-foreground throughput key, then 1.
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "f_test4", getLocationThroughputTestDelta());
    }

    /**
     * Chain with nothing stored: f_test5, then loc_7, then SdkConfig.locationTestTimeDelta.
     */
    static int getForegroundLocationTestTimeDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "f_test5", getLocationTestTimeDelta());
    }

    static String getLocationFromPrefs(Context context) {
        // Reads loc_8 from the multi-SDK preferences file that storeLocation writes, with no
        // second source.
        return PreferenceStore2.getStringFrom(context, PreferenceStore2.getMultiSdkPrefsName(AppConfig.getContext()), "loc_8");
    }

    static void saveLastKnownLocation(double lastKnownLat, double lastKnownLng, double lastKnownAltitude, double lastKnownSpeed, double lastKnownBearing, double lastKnownHorizontalAccuracy, double lastKnownVerticalAccuracy, long lastLocationChange, long lastLocationChangeInDeviceTime) {
        try {
            // All nine fields go into one JSONObject, so the whole fix is saved and read back as a
            // single string.
            JSONObject vars = new JSONObject();
            vars.put("lastKnownLat", lastKnownLat);
            vars.put("lastKnownLng", lastKnownLng);
            vars.put("lastKnownAltitude", lastKnownAltitude);
            vars.put("lastKnownSpeed", lastKnownSpeed);
            vars.put("lastKnownBearing", lastKnownBearing);
            vars.put("lastKnownHorizontalAccuracy", lastKnownHorizontalAccuracy);
            vars.put("lastKnownVerticalAccuracy", lastKnownVerticalAccuracy);
            vars.put("lastLocationChange", lastLocationChange);
            vars.put("lastLocationChangeInDeviceTime", lastLocationChangeInDeviceTime);

            // Always writes through AppConfig's context; no caller-supplied context is used.
            storeLocation(AppConfig.getContext(), vars.toString());
        } catch (Exception e) {
            // A JSON failure, such as JSONObject.put rejecting a NaN or infinite double, is logged
            // and nothing is stored.
            Logger.error(LocationSettings.class.getName(), "Error while storing location " + e.getMessage());
        }
    }

    static String getLastKnownLocation(Context context) {
        // PreferenceStorage is tried first, and only a null result moves on to the second file.
        String location = PreferenceStorage.getString(context, "loc_8", null);
        if (location == null) {
            // Falls back to loc_8 in a preferences file whose name comes from passing the constant
            // through StringUtils.decode.
            location = PreferenceStore2.getStringFrom(context, StringUtils.decode("Y29tLlR1dGVsYS5OQVQuU0RL"), "loc_8");
        }
        return location;
    }

    static void storeLocation(Context context, String location) {
        // Overwrites any earlier value under loc_8 in the multi-SDK file, which is the file
        // getLocationFromPrefs reads.
        PreferenceStore2.putStringIn(context, PreferenceStore2.getMultiSdkPrefsName(context), "loc_8", location);
    }
}
