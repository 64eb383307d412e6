/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 22.1.0), which no registry here
 * serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.Map;
import java.util.Set;

public final class AdManagerAdRequest extends AdRequest {
    AdManagerAdRequest(Set<String> keywords, Map<Class<?>, Bundle> networkExtras) {
        super(keywords, networkExtras);
    }

    public static final class Builder extends AdRequest.Builder {
        @Override
        public Builder addKeyword(String keyword) {
            super.addKeyword(keyword);
            return this;
        }

        @Override
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            super.addNetworkExtrasBundle(adapterClass, networkExtras);
            return this;
        }

        @Override
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(keywords, networkExtras);
        }
    }
}
