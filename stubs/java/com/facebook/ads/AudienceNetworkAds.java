/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.12.0), which no
 * registry here serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.facebook.ads;

import android.content.Context;

import stubs.ads.AdStubConfig;

/** initialize marks the SDK initialized and tells the init listener, on the main looper, that it succeeded. */
public final class AudienceNetworkAds {
    private static volatile boolean initialized;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    /** The outcome handed to InitListener; the project only prints it. */
    public interface InitResult {
    }

    public static final class InitSettingsBuilder {
        private InitListener initListener;

        InitSettingsBuilder() {
        }

        public InitSettingsBuilder withInitListener(InitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        public void initialize() {
            initialized = true;
            final InitListener listener = initListener;
            if (listener != null) {
                AdStubConfig.post(() -> listener.onInitialized(new InitResult() {
                    @Override
                    public String toString() {
                        return "Initialized";
                    }
                }));
            }
        }
    }
}
