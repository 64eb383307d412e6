package com.calldorado.sdk.framework;

/**
 * Persists QoS test parameters in preference storage under the context from AppConfig; each getter
 * returns the SdkConfig default while its key is unset.
 */
final class QoSTestSettings
{
    static void setNumberOfServerResponseTestPackets(int numberOfPackets)
    {
        // Each key string must stay identical in setter and getter and stay unchanged, or stored
        // values read back as defaults. Setters store values unchecked, so zero or negative
        // counts, sizes, timeouts and delays persist as given.
        PreferenceStorage.setInt(AppConfig.getContext(), "TTQoSSDK.getNumberOfServerResponseTestPackets()", numberOfPackets);
    }

    static int getNumberOfServerResponseTestPackets()
    {
        return PreferenceStorage.getInt(AppConfig.getContext(), "TTQoSSDK.getNumberOfServerResponseTestPackets()", SdkConfig.DEFAULT_SERVER_RESPONSE_PACKET_COUNT.intValue());
    }

    static void setServerResponseTestPacketSize(int packetSize)
    {
        PreferenceStorage.setInt(AppConfig.getContext(), "TTQoSSDK.getServerResponseTestPacketSize()", packetSize);
    }

    static int getServerResponseTestPacketSize()
    {
        return PreferenceStorage.getInt(AppConfig.getContext(), "TTQoSSDK.getServerResponseTestPacketSize()", SdkConfig.DEFAULT_SERVER_RESPONSE_PACKET_SIZE.intValue());
    }

    static void setServerResponseTestTimeOut(int timeoutInMs)
    {
        PreferenceStorage.setInt(AppConfig.getContext(), "TTQoSSDK.getServerResponseTestTimeOut()", timeoutInMs);
    }

    static int getServerResponseTestTimeOut()
    {
        return PreferenceStorage.getInt(AppConfig.getContext(), "TTQoSSDK.getServerResponseTestTimeOut()", SdkConfig.DEFAULT_SERVER_RESPONSE_TIMEOUT.intValue());
    }

    static void setServerResponseTestDelayBetweenPackets(int delayInMs)
    {
        PreferenceStorage.setInt(AppConfig.getContext(), "TTQoSSDK.getServerResponseTestDelayBetweenPackets()", delayInMs);
    }

    static int getServerResponseTestDelayBetweenPackets()
    {
        return PreferenceStorage.getInt(AppConfig.getContext(), "TTQoSSDK.getServerResponseTestDelayBetweenPackets()", SdkConfig.DEFAULT_SERVER_RESPONSE_PACKET_DELAY.intValue());
    }

    static void setThroughputTestDownloadTimeOut(int timeoutInMs)
    {
        PreferenceStorage.setInt(AppConfig.getContext(), "TTQoSSDK.getThroughputTestDownloadTimeOut()", timeoutInMs);
    }

    static int getThroughputTestDownloadTimeOut()
    {
        return PreferenceStorage.getInt(AppConfig.getContext(), "TTQoSSDK.getThroughputTestDownloadTimeOut()", SdkConfig.DEFAULT_DOWNLOAD_TIMEOUT.intValue());
    }

    static void setThroughputTestUploadTimeOut(int timeoutInMs)
    {
        PreferenceStorage.setInt(AppConfig.getContext(), "TTQoSSDK.getThroughputTestUploadTimeOut()", timeoutInMs);
    }

    static int getThroughputTestUploadTimeOut()
    {
        return PreferenceStorage.getInt(AppConfig.getContext(), "TTQoSSDK.getThroughputTestUploadTimeOut()", SdkConfig.DEFAULT_UPLOAD_TIMEOUT.intValue());
    }

    static void setThroughputTestSize(ThroughputTestSize testSize)
    {
        // Stored as the enum's int value and mapped back with fromValue in the getter, so every
        // size must round-trip through its value.
        int value = testSize.getValue();
        PreferenceStorage.setInt(AppConfig.getContext(), "TTQoSSDK.getThroughputTestSize()", value);
    }

    static ThroughputTestSize getThroughputTestSize()
    {
        return ThroughputTestSize.fromValue(PreferenceStorage.getInt(AppConfig.getContext(), "TTQoSSDK.getThroughputTestSize()", SdkConfig.DEFAULT_THROUGHPUT_TEST_SIZE.getValue()));
    }
}
