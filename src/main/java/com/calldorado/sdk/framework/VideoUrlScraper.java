package com.calldorado.sdk.framework;

import android.content.Context;

import java.util.Locale;

final class VideoUrlScraper extends MediaUrlResolver {

    private final String quality;
    private final int variant;

    VideoUrlScraper(VideoTestConfig videoTestConfig) {
        super(videoTestConfig.getVideoTestLink(), videoTestConfig);
        this.quality = videoTestConfig.getVideoTestIdentifier();
        this.variant = videoTestConfig.getVideoTestType();
    }

    @Override
    final String resolveUrl(Context context, String baseUrl, String fullId) {
        // first obtain the content of the video page
        String pageContent = fetchPayload();

        // find the media url in the page and apply needed transformations
        String encodedUrl = extractMatch(pageContent, getPayloadKey());
        // A missing match, a failed decode or an invalid result all fall through to the remote
        // resolver, which also receives the fetched page.
        if (encodedUrl != null) {
            String decodedUrl = decodeUrl(encodedUrl);
            if (decodedUrl != null) {
                String finalUrl = applyDecoderValues(decodedUrl);

                if (isValidUrl(finalUrl)) {
                    return finalUrl;
                }
            }
        }

        // if the scraping went wrong, fall back to the resolver
        return resolveRemotely(context, baseUrl, "2", quality, pageContent, fullId);

    }

    // mapping of quality identifiers to html content markup
    @Override
    final String getPayloadKey() {
        // A set testPattern overrides the quality mapping.
        if (testPattern != null) {
            return testPattern;
        }

        if (quality.equals("0")) {
            return String.format(Locale.ENGLISH, "%s%s", "sd_src",
                    variant == 2 ?
                            ":\"(https:\\/\\/.*?.mp4.*?)\"," :
                            ":\"(https:.*?)\"");
        }

        if (quality.equals("1")) {
            return String.format(Locale.ENGLISH, "%s%s", "hd_src",
                    variant == 2 ?
                            ":\"(https:\\/\\/.*?.mp4.*?)\"," :
                            ":\"(https:.*?)\"");
        }

        return "<meta\\sproperty=\"og:video\"\\scontent=\"(https:\\/\\/.*?.mp4.*?)\"\\s/>";
    }

    // apply necessary transformations to encoded media URLs and return normalized output
    @Override
    final String applyDecoderValues(String decodedUrl) {
        // Configured pairs replace the default substitutions entirely. They run in list order, so
        // later pairs see earlier output, and each one replaces every occurrence.
        if (urlDecoderValues.size() > 0) {
            for (String[] element : urlDecoderValues) {
                decodedUrl = decodedUrl.replace(element[0], element[1]);
            }
        } else {
            // without configured replacements, HTML entities and escape sequences in the URL get replaced
            decodedUrl = decodedUrl
                    .replace("&amp;", "&")
                    .replace("\\x3C", "\"")
                    .replace("\\u0026", "&");
        }
        return decodedUrl;
    }
}
