/*
 * Resolves a direct video URL for the configured video id. It searches the fetched payload with
 * the test pattern or an https-to-.mp4 regex, then decodes the match, adjusts it and validates it.
 * If any step fails, it falls back to resolveRemotely with "3".
 */
package com.calldorado.sdk.framework;

import android.content.Context;

import java.util.Locale;

final class VideoUrlResolver extends MediaUrlResolver
{

	private final String videoId;

	VideoUrlResolver(VideoTestConfig videoConfig)
	{
		super(videoConfig.getVideoTestLink(), videoConfig);
		this.videoId = videoConfig.getVideoTestIdentifier();
	}

	@Override
	String resolveUrl(Context context, String videoResolverUrl, String dk)
	{
		String payload = fetchPayload();
		String pattern = testPattern != null
				? testPattern
				: String.format(Locale.ENGLISH, "(https:\\/\\/[^:]*?%s.mp4)", videoId);

		String matched = extractMatch(payload, pattern);
		if (matched != null)
		{
			String decoded = decodeUrl(matched);
			if (decoded != null)
			{
				String result = applyDecoderValues(decoded);
				if (isValidUrl(result))
				{
					return result;
				}
			}
		}

		return resolveRemotely(context, videoResolverUrl, "3", videoId, payload, dk);
	}

	@Override
	String getPayloadKey()
	{
		return null;
	}
}
