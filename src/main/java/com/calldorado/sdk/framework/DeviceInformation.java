package com.calldorado.sdk.framework;

import org.json.JSONObject;

/**
 * This class represents a JSON object, holding relevant device information.
 */
final class DeviceInformation {


    /**
     * A unique identifier for this device
     */
    private final String deviceId;

    /**
     * The manufacturer of this device
     */
    private final String deviceManufacturer;

    /**
     * The model of this device
     */
    private final String deviceModel;


    /**
     * The android version on this device
     */
    private final String deviceOsVersion;


    /**
     * The build number of this device
     */
    private final String deviceBuildNumber;

    /**
     * The deployment key used by the SDK.
     */
    private final String deploymentKey;

    /**
     * The current SDK version.
     */
    private final String sdkVersion;

    /**
     * The current Database version.
     */
    private final String dbVersion;

    /**
     * The gps version taken from the configuration.
     */
    private final String gpsVersion;

    /**
     * Creates an object with all fields set to null.
     */
    private DeviceInformation() {
        deviceId = null;
        deviceManufacturer = null;
        deviceModel = null;
        deviceOsVersion = null;
        deviceBuildNumber = null;
        deploymentKey = null;
        sdkVersion = null;
        dbVersion = null;
        gpsVersion = null;
    }

    DeviceInformation(LogConfig configuration) {
        // The stored device ID wins. DeviceInfo is asked only when the store returns null.
        String deviceIdProvisional = DeviceIdentity.getDeviceId(configuration.getContext());
        if (deviceIdProvisional == null) {
            deviceIdProvisional = DeviceInfo.getDeviceId(configuration.getContext());
        }
        this.deviceId = deviceIdProvisional;
        this.deviceManufacturer = DeviceInfo.getManufacturer();
        this.deviceModel = DeviceInfo.getModel();
        this.deviceOsVersion = DeviceInfo.getAndroidVersion();
        this.deviceBuildNumber = DeviceInfo.getBuildDisplay();
        this.deploymentKey = configuration.getDeploymentKey();
        this.sdkVersion = configuration.getSdkVer();
        this.dbVersion = configuration.getDbVer();
        this.gpsVersion = configuration.getGpsVersion();
    }

    /**
     * Generates a JSONObject holding relevant device information
     *
     * @return the device information in the form of a JSON string
     */
    final String toJson() {
        // JSONObject.put with a null value removes the key, so null fields are left out of the
        // output rather than written as null.
        JSONObject deviceJson = new JSONObject();

        try {
            // If put throws, the fields added so far remain and that partial JSON is still
            // returned.
            deviceJson.put("deviceId", this.deviceId);
            deviceJson.put("deviceManufacturer", this.deviceManufacturer);
            deviceJson.put("deviceModel", this.deviceModel);
            deviceJson.put("deviceOperatingSystem", this.deviceOsVersion);
            deviceJson.put("deviceBuildNumber", this.deviceBuildNumber);
            deviceJson.put("deploymentKey", this.deploymentKey);
            deviceJson.put("sdkVersion", this.sdkVersion);
            deviceJson.put("dbVersion", this.dbVersion);
            deviceJson.put("gpsVersion", this.gpsVersion);
            deviceJson.put("platform", "Android");
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.lowCode, "TUDeviceInformation","Error during converting JSON to Strings:" + e.getMessage(), e);
        }
        return deviceJson.toString();
    }

    /**
     * {@inheritDoc}<br>
     * The string is the JSON from toJson() wrapped as <code>DI: [...]</code>
     */
    @Override
    public String toString() {
        return "DI: [" + toJson() + "]";
    }

    /**
     * {@inheritDoc}<br>
     * The hash is equivalent to the hash of the toString() method for this object
     */
    @Override
    public int hashCode() {
        // Uses the same string as equals, so equal objects always have equal hashes.
        return toString().hashCode();
    }

    /**
     * {@inheritDoc}<br><ul>
     * <li>Returns false if other object is null</li>
     * <li>Returns false if other object is not instance of DeviceInformation</li>
     * <li>Otherwise returns whether the toString() results of both objects are equal</li>
     * </ul>
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof DeviceInformation)) {
            return false;
        }

        DeviceInformation other = (DeviceInformation) obj;
        // Compares the serialized JSON. Both sides are built by the same put sequence, so equal
        // field values give equal strings.
        return this.toString().equals(other.toString());
    }
}
