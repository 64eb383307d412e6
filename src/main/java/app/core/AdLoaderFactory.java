/*
 * Builds the loader that fetches an ad for one ad profile, choosing it by the profile's provider
 * string. The instance path, createAdLoader, first confirms that the provider's SDK class can be
 * loaded and compares the SDK's version with a pinned one, then constructs a banner, native or
 * bidding loader; a version mismatch is only logged and never stops construction. The two static
 * factories skip both checks and map only dfp and facebook. Reflection and a classpath properties
 * resource supply the version strings. Every path returns null when nothing matches.
 */
package app.core;

import android.content.Context;

import com.calldorado.ad.ProviderAdLoader;
import com.calldorado.ad.BaseAdLoader;
import com.calldorado.ad.data_models.AdProfileModel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

public class AdLoaderFactory
{

	private static final String TAG = "dgH";
	private AdProfileModel adProfileModel;
	private Context context;

	public AdLoaderFactory(Context context, AdProfileModel adProfileModel)
	{
		this.context = context;
		this.adProfileModel = adProfileModel;
	}

	/**
	 * Provider code 0 reads the Google version from a properties resource and code 1 reads the
	 * Facebook BuildConfig version; any other code returns false. A null version also yields
	 * false, so a missing resource counts as a mismatch.
	 */
	private boolean isProviderVersionValid(int provider)
	{
		boolean isValid = false;
		switch (provider)
		{
			case 0:
				String version;

				// When the resource gives no version, the comparison is skipped and isValid stays
				// false.
				if ((version = readPlayServicesVersion()) != null)
				{
					isValid = "22.1.0".equalsIgnoreCase(version);
					if (!isValid)
					{
						Logger.logError(TAG,
								"DFP google version for Calldorado does not match. Used version is:" + version + " Calldorado needs:"
										+ "22.1.0");
					}

				}
				break;
			case 1:
				// equalsIgnoreCase on a null version returns false without throwing, and the log
				// then prints "null".
				version = readVersionField("com.facebook.ads.BuildConfig");
				isValid = "6.12.0".equalsIgnoreCase(version);
				if (!isValid)
				{
					Logger.logError(TAG,
							"Facebook version for Calldorado does not match. Used version is:" + version + " Calldorado needs:"
									+ "6.12.0");
				}
				Logger.logInfo(TAG, "Current facebook version detected is=" + version);
				break;
			default:
				break;
		}
		// Logs once more, whichever provider failed, on top of the provider-specific message
		// above.
		if (!isValid)
		{
			Logger.logError(TAG, "The ad providers(" + provider
					+ ") version does not match the version used in CDO, this can lead to unexpected behaviour");
		}
		return isValid;
	}

	/**
	 * Unlike createAdLoader, this does no class or version check. The listener is attached only
	 * when a loader was built, so an unknown provider returns null with no listener set.
	 */
	public static ProviderAdLoader createProviderAdLoader(Context context, AdProfileModel model, BaseAdLoader.AdLoadListener listener)
	{
		ProviderAdLoader loader = null;
		String provider = model.getProvider();
		if ("dfp".equalsIgnoreCase(provider))
		{
			loader = new DfpBannerLoader(context, model);
		} else if ("facebook".equalsIgnoreCase(provider))
		{
			loader = new FacebookAdLoader(context, model);
		}
		if (loader != null)
		{
			loader.setAdListener(listener);
		}
		return loader;
	}

	/**
	 * The interstitial provider for a profile: dfp (matched ignoring case) gives an Ad Manager
	 * interstitial, facebook an Audience Network one, any other provider null. The callback hears
	 * whether the load filled.
	 */
	public static BaseAdProvider createAdProvider(Context context, AdProfileModel model, AdCallback adCallback)
	{
		BaseAdProvider provider = null;
		if ("dfp".equalsIgnoreCase(model.getProvider()))
		{
			provider = new DfpInterstitialLoader(context, model, adCallback);
		} else if ("facebook".equalsIgnoreCase(model.getProvider()))
		{
			provider = new FacebookInterstitial(context, model, adCallback);
		}
		return provider;
	}

	/**
	 * Class.forName also initializes the class, so success means the SDK is present and loadable.
	 */
	private boolean isClassAvailable(String className)
	{
		try
		{
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			Logger.logError(TAG, e.getCause().toString());
			return false;
		}
	}

	/**
	 * Reads the public static VERSION_NAME of the named class; get(null) works because the field
	 * is static. String.valueOf turns a null field value into the text "null". Any of the four
	 * caught exceptions leaves the result null.
	 */
	private String readVersionField(String className)
	{
		String version = null;
		ClassLoader loader = AdLoaderFactory.class.getClassLoader();
		try
		{
			Class<?> versionClass = loader.loadClass(className);
			Field field = versionClass.getField("VERSION_NAME");
			Object out = field.get(null);
			version = String.valueOf(out);

		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			Logger.logError(TAG, e.toString());
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			Logger.logError(TAG, e.toString());
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			Logger.logError(TAG, e.toString());
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
			Logger.logError(TAG, e.toString());
		}
		return version;
	}

	/**
	 * Looks up the version key in a classpath properties resource. A missing resource gives a null
	 * stream, which load rejects with the NullPointerException caught below; try-with-resources
	 * skips closing a null stream.
	 */
	private String readPlayServicesVersion()
	{
		Properties prop = new Properties();
		ClassLoader classLoader = AdLoaderFactory.class.getClassLoader();
		String version = null;
		try (InputStream inputStream = classLoader.getResourceAsStream("play-services-ads-lite.properties"))
		{
			prop.load(inputStream);
			version = prop.get("version").toString();

			Logger.logDebug(TAG, "Reading properties file. Version is: " + version);
		} catch (IOException e)
		{
			Logger.logDebug(TAG, "Property file read exception: ");
			e.printStackTrace();
		} catch (NullPointerException e)
		{
			// thrown when the properties resource or its version entry is missing
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Returns null for a null profile. dfp and facebook match ignoring case; the other three
	 * providers need an exact match, so "DfpNative" matches nothing and gives null. The bidding
	 * providers choose by adsize: MEDIUM_RECTANGLE gives a banner, NATIVE gives a native loader,
	 * and any other size gives null.
	 */
	public ProviderAdLoader createAdLoader()
	{

		ProviderAdLoader adLoader = null;

		if (adProfileModel != null)
		{
			String provider = adProfileModel.getProvider();

			Logger.logDebug(TAG, "adProfileModel = " + adProfileModel.toString() + ",     provider = " + provider);
			if ("dfp".equalsIgnoreCase(provider))
			{

				Logger.logDebug(TAG, "AdProfileModel=" + adProfileModel.toString());
				Logger.logDebug(TAG, "adSize=" + adProfileModel.getAdsize());
				Logger.logDebug(TAG, "config=" + adProfileModel.getConfig());

				// If the SDK class can't be loaded, no loader is built and the result stays null.
				if (isClassAvailable("com.google.android.gms.ads.admanager.AdManagerAdView"))
				{
					// A mismatch only adds a log line; the loader below is still created.
					if (!isProviderVersionValid(0))
					{
						Logger.logError("Calldorado", "Different version of google ads detected, unexpected behavior might occur on ad loading");
					}
					Logger.logInfo(TAG, "Using normal DFP");
					adLoader = new DfpBannerLoader(context, adProfileModel);
				}
			} else if ("facebook".equalsIgnoreCase(provider))
			{
				if (isClassAvailable("com.facebook.ads.Ad"))
				{
					if (!isProviderVersionValid(1))
					{
						Logger.logError("Calldorado",
								"Different version of facebook ads detected, unexpected behavior might occur on ad loading");
					}
					adLoader = new FacebookAdLoader(context, adProfileModel);
				}
			} else if ("dfpnative".equals(provider))
			{
				adLoader = new DfpNativeAdLoader(context, adProfileModel);
			} else if ("dfp_open_bidding".equals(provider))
			{
				if (adProfileModel.getAdsize().equals("MEDIUM_RECTANGLE"))
				{
					adLoader = new BiddingBannerAdLoader(context, adProfileModel);
				} else if (adProfileModel.getAdsize().equals("NATIVE"))
				{
					adLoader = new BiddingNativeAdLoader(context, adProfileModel);
				}
			} else if ("applovin_open_bidding".equals(provider))
			{
				if (adProfileModel.getAdsize().equals("MEDIUM_RECTANGLE"))
				{
					adLoader = new ApplovinBannerLoader(context, adProfileModel);
				} else if (adProfileModel.getAdsize().equals("NATIVE"))
				{
					adLoader = new ApplovinNativeAd(context, adProfileModel);
				}
			}
		}
		if (adLoader != null)
		{
			Logger.logDebug(TAG, "Current adloader instanciated=" + adLoader.toString());
		}
		return adLoader;
	}

}
