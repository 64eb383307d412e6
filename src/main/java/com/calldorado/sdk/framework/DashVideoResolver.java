package com.calldorado.sdk.framework;

import android.content.Context;

final class DashVideoResolver extends MediaUrlResolver {

    DashVideoResolver(VideoTestConfig aVideoTestConfig) {
        super(aVideoTestConfig.getVideoTestLink(), aVideoTestConfig);
    }

    /**
     * First tries to take the manifest straight from the fetched page. If nothing is found, it
     * cannot be decoded, or it lacks the XML declaration, it falls back to remote resolution.
     */
    @Override
    final String resolveUrl(Context context, String dashVideoUrl, String aUserAgent) {
        String webPage = fetchPayload();
        String matched = extractMatch(webPage, getPayloadKey());

        if (matched != null) {
            matched = decodeUrl(matched);
            if (matched != null) {
                matched = applyDecoderValues(matched);
                // it the matched contains XML it can be used directly otherwise it needs to be parsed
                if (matched.contains("xml version=\"1.0\"")) {
                    return matched;
                }
            }
        }
        // Otherwise resolve the manifest remotely
        return resolveRemotely(context, dashVideoUrl, "6", "", webPage, aUserAgent);
    }

    /**
     * DASH uses the dash_manifest key unless a test pattern is configured
     *
     * @return String the configured test pattern or {@code dash_manifest.*?(.x3C.*MPD\>)}
     */
    @Override
    final String getPayloadKey() {
        // A configured test pattern replaces the default key completely.
        return testPattern != null ? testPattern : "dash_manifest.*?(.x3C.*MPD\\>)";
    }

    /**
     * Applies URL decoder values from config to the raw matched URL string.
     *
     * @param matched the URL matched against the video page
     * @return Corrected URL ready to connect
     */
    @Override
    final String applyDecoderValues(String matched) {
        // Configured pairs replace the built-in unescaping entirely. Each pair is applied in list
        // order as a literal, non-regex replacement of d[0] by d[1], so every array needs at least
        // two elements.
        if (urlDecoderValues.size() > 0) {
            for (String[] d : urlDecoderValues) {
                matched = matched.replace(d[0], d[1]);
            }
        } else {
            matched = matched.replace("\\u0026", "&");
            matched = matched.replace("\\n", "");
            matched = matched.replace("\\x3C", "<");
            matched = matched.replace("\\\"", "\"");
        }
        return matched;
    }
}
