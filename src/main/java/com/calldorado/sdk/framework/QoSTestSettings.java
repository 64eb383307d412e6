/*
 * Static accessors that save QoS and throughput test settings as integers in PreferenceStorage,
 * using the app context from AppConfig. Each setter and its getter share one fixed key string. A
 * getter returns the stored value, or a default read from SdkConfig when nothing has been saved.
 * Nothing is cached, so every get reads storage again, and no setter checks the range of its
 * value. The throughput test size is stored as its integer value and turned back into the enum
 * when read.
 */
package com.calldorado.sdk.framework;

final class QoSTestSettings
{
    static void setNumberOfServerResponseTestPackets(int numberOfPackets)
    {
        // The key must stay identical to the one used in the getter below; changing either one
        // makes values saved under the old key unreadable.
        PreferenceStorage.putInt(AppConfig.getContext(), "TTQoSSDK.getNumberOfServerResponseTestPackets()", numberOfPackets);
    }

    static int getNumberOfServerResponseTestPackets()
    {
        // The fallback is read from SdkConfig on each call, so it applies only while no value has
        // been stored.
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "TTQoSSDK.getNumberOfServerResponseTestPackets()", SdkConfig.maxRetries.intValue());
    }

    static void setServerResponseTestPacketSize(int packetSize)
    {
        PreferenceStorage.putInt(AppConfig.getContext(), "TTQoSSDK.getServerResponseTestPacketSize()", packetSize);
    }

    static int getServerResponseTestPacketSize()
    {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "TTQoSSDK.getServerResponseTestPacketSize()", SdkConfig.minRetries.intValue());
    }

    static void setServerResponseTestTimeOut(int timeoutInMs)
    {
        PreferenceStorage.putInt(AppConfig.getContext(), "TTQoSSDK.getServerResponseTestTimeOut()", timeoutInMs);
    }

    static int getServerResponseTestTimeOut()
    {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "TTQoSSDK.getServerResponseTestTimeOut()", SdkConfig.bufferSizeSmall.intValue());
    }

    static void setServerResponseTestDelayBetweenPackets(int delayInMs)
    {
        PreferenceStorage.putInt(AppConfig.getContext(), "TTQoSSDK.getServerResponseTestDelayBetweenPackets()", delayInMs);
    }

    static int getServerResponseTestDelayBetweenPackets()
    {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "TTQoSSDK.getServerResponseTestDelayBetweenPackets()", SdkConfig.bufferSizeLarge.intValue());
    }

    static void setThroughputTestDownloadTimeOut(int timeoutInMs)
    {
        PreferenceStorage.putInt(AppConfig.getContext(), "TTQoSSDK.getThroughputTestDownloadTimeOut()", timeoutInMs);
    }

    static int getThroughputTestDownloadTimeOut()
    {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "TTQoSSDK.getThroughputTestDownloadTimeOut()", SdkConfig.warmupCount.intValue());
    }

    static void setThroughputTestUploadTimeOut(int timeoutInMs)
    {
        PreferenceStorage.putInt(AppConfig.getContext(), "TTQoSSDK.getThroughputTestUploadTimeOut()", timeoutInMs);
    }

    static int getThroughputTestUploadTimeOut()
    {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "TTQoSSDK.getThroughputTestUploadTimeOut()", SdkConfig.cooldownSeconds.intValue());
    }

    static void setThroughputTestSize(ThroughputTestSize testSize)
    {
        // Only the enum's integer code is persisted, not its name, so the codes must stay stable
        // for saved values to keep mapping back.
        int value = testSize.getValue();
        PreferenceStorage.putInt(AppConfig.getContext(), "TTQoSSDK.getThroughputTestSize()", value);
    }

    static ThroughputTestSize getThroughputTestSize()
    {
        // The default goes through the same code path: the default size is turned into its int,
        // then converted back by fromValue.
        return ThroughputTestSize.fromValue(PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "TTQoSSDK.getThroughputTestSize()", SdkConfig.getDefaultTestSize().getValue()));
    }
}
