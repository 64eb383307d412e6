/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.12.0), which no
 * registry here serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.facebook.ads;

import android.content.Context;

import stubs.ads.AdStubConfig;

/**
 * A native ad. loadAd answers on the main looper through the config's listener: a no-fill
 * placement (AdStubConfig) gets onError with AdError.NO_FILL; otherwise the ad loads, with the
 * word "Ad" as advertiser and body, "Open" as call to action and a 1200x628 cover image, and the
 * listener hears onMediaDownloaded (when media is cached) and onAdLoaded.
 */
public abstract class NativeAdBase implements Ad {
    private final String placementId;
    NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    /**
     * The context is ignored in this stub, unlike the real SDK, which uses it to request the ad.
     */
    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdInvalidated() {
        return !loaded || destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new ConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        final Config loadConfig = (Config) config;
        AdStubConfig.post(() -> {
            if (destroyed) {
                return;
            }
            listener = loadConfig.listener;
            if (AdStubConfig.isNoFill(placementId)) {
                if (listener != null) {
                    listener.onError(this, AdError.NO_FILL);
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                if (loadConfig.mediaCacheFlag == MediaCacheFlag.ALL) {
                    listener.onMediaDownloaded(this);
                }
                listener.onAdLoaded(this);
            }
        });
    }

    /**
     * These getters return fixed text and a fixed cover image size in this stub, unlike the real
     * SDK, where they come from the ad the server returned.
     */
    public String getAdvertiserName() {
        return loaded ? "Ad" : null;
    }

    public String getAdBodyText() {
        return loaded ? "Ad" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(1200, 628) : null;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    public enum MediaCacheFlag {
        NONE, ALL
    }

    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public interface NativeLoadAdConfig {
    }

    public interface NativeAdLoadConfigBuilder {
        NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag mediaCacheFlag);

        NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener);

        NativeLoadAdConfig build();
    }

    private static final class Config implements NativeLoadAdConfig {
        private final NativeAdListener listener;
        private final MediaCacheFlag mediaCacheFlag;

        Config(NativeAdListener listener, MediaCacheFlag mediaCacheFlag) {
            this.listener = listener;
            this.mediaCacheFlag = mediaCacheFlag;
        }
    }

    private static final class ConfigBuilder implements NativeAdLoadConfigBuilder {
        private NativeAdListener listener;
        private MediaCacheFlag mediaCacheFlag = MediaCacheFlag.NONE;

        @Override
        public NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag mediaCacheFlag) {
            this.mediaCacheFlag = mediaCacheFlag;
            return this;
        }

        @Override
        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public NativeLoadAdConfig build() {
            return new Config(listener, mediaCacheFlag);
        }
    }
}
