package com.calldorado.sdk.framework;

import android.content.Context;

/**
 * Resolver of the web video tests (types 10 to 12): the configured pattern is tried on the fetched
 * page first, and the resolver server is asked when it gives no valid URL.
 */
final class WebVideoTester extends MediaUrlResolver {

    private final String videoId;
    private final int videoType;

    WebVideoTester(VideoTestConfig videoConfig) {
        super(videoConfig.getVideoTestLink(), videoConfig);
        this.videoId = videoConfig.getVideoTestIdentifier();
        this.videoType = videoConfig.getVideoTestType();
    }

    @Override
    String resolveUrl(Context context, String videoResolverUrl, String dk) {
        String payload = fetchPayload();
        if (testPattern != null) {
            String matched = extractMatch(payload, testPattern);
            if (matched != null) {
                String decoded = decodeUrl(matched);
                if (decoded != null) {
                    String result = applyDecoderValues(decoded);
                    if (isValidUrl(result)) {
                        return result;
                    }
                }
            }
        }
        return resolveRemotely(context, videoResolverUrl, String.valueOf(videoType), videoId, payload, dk);
    }

    @Override
    String getPayloadKey() {
        return null;
    }
}
