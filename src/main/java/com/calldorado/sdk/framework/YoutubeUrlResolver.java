/*
 * Turns a configured video page link into a direct stream URL. The payload from fetchPayload is
 * searched with a regular expression chosen by test type. If the raw text gives no match, it is
 * searched again after URL decoding, and the match is then decoded, passed through
 * applyDecoderValues and validated. When any of those steps fails, resolveUrl hands the type,
 * quality, raw response and file size to resolveRemotely.
 */
package com.calldorado.sdk.framework;

import android.content.Context;

import java.util.Locale;

/**
 * Youtube URL resolver class.
 */
final class YoutubeUrlResolver extends MediaUrlResolver {

    /**
     * Selects the extraction pattern in getPayloadKey and is passed as text to resolveRemotely.
     */
    private final int resolverType;

    /**
     * The Video quality key.
     */
    private final String quality;

    /**
     * Instantiates a new Youtube URL resolver.
     *
     * @param testArgs the test args
     */
    YoutubeUrlResolver(VideoTestConfig testArgs) {
        super(testArgs.getVideoTestLink(), testArgs);
        this.resolverType = testArgs.getVideoTestType();
        this.quality = testArgs.getVideoTestIdentifier();
    }

    @Override
    final String resolveUrl(Context context, String videoResolverUrl, String fileSize) {
        // A null payload skips local parsing entirely and goes straight to resolveRemotely.
        String response = fetchPayload();

        if (response != null) {
            try {
                String key = getPayloadKey();

                String idResponse = MediaUrlResolver.extractMatch(response, key);


                // Some payloads hold the target only in URL-encoded form, so the pattern is
                // retried on the decoded text.
                if (idResponse == null) {
                    String secondAttempt = MediaUrlResolver.decodeUrl(response);
                    idResponse = MediaUrlResolver.extractMatch(secondAttempt, key);
                }

                if (idResponse != null) {
                    try {
                        String idConfirmation = MediaUrlResolver.decodeUrl(idResponse);

                        if (idConfirmation != null) {
                            idConfirmation = applyDecoderValues(idConfirmation);

                            // Only a URL that passes isValidUrl is returned; every other path,
                            // including exceptions, falls through to remote resolution.
                            if (MediaUrlResolver.isValidUrl(idConfirmation)) {
                                return idConfirmation;
                            }
                        }
                    } catch (Exception e) {
                        SdkRegistry.log(LogLevel.WARNING.lowCode, "TUYoutubeURLResolver",
                                "Ex during network call.", e);
                    }
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.ERROR.lowCode, "TUYoutubeURLResolver",
                        "Error parsing Youtube link.", e);
            }
        }

        return resolveRemotely(context, videoResolverUrl, String.valueOf(resolverType), quality, response, fileSize);
    }

    @Override
    final String getPayloadKey() {
        // A configured testPattern always takes precedence over the patterns built from the test
        // type.
        String key = testPattern;

        if (key != null) {
            return key;
        }

        if (resolverType == 1) {
            // Type 1 captures the url value that follows the given itag, e.g. quality 18 matches
            // "itag":18,"url":"...". Type 5 captures a DASH manifest link, and every other type
            // captures an HLS manifest link.
            return String.format(Locale.ENGLISH, "\"itag\":%s,\"url\":\"([^\"]+)\"", quality);

        } else if (resolverType == 5) {
            return "dashManifestUrl.*?(https:\\/\\/.*?)\"";
        }

        return "hlsManifestUrl.*?(https:\\/\\/.*?)\"";
    }
}
