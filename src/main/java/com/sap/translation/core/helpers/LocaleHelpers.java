/*
 * Static helpers that convert between locale strings, java.util.Locale and BoLocale, and cache two
 * values: the list of available locales, built once at class load, and the product locale,
 * resolved lazily from the JVM default locale. A null BoLocale argument falls back to EN_US.
 */
package com.sap.translation.core.helpers;

import com.businessobjects.i18n.locale.BoCollator;
import com.businessobjects.i18n.locale.BoLocale;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocaleHelpers
{
	public static final BoLocale EN_US = BoLocale.getInstance("en_US");
	/**
	 * Built during class initialization from BoLocale.getAvailable, keeping only language and
	 * country; its order fixes the indexes used by getIndexForLocale.
	 */
	private static List<Locale> available = getAvailableInternal();
	private static Locale productLocale;
	private static BoLocale productBoLocale;

	/**
	 * Splits on the first two underscores: "de_DE_EURO" gives ("de","DE","EURO"), "fr_CA" gives
	 * ("fr","CA",""), "en" gives ("en","",""). Anything after the second underscore, further
	 * underscores included, becomes the variant; null or empty input returns null.
	 */
	public static Locale getLocale(String localeString)
	{
		if (localeString == null || localeString.length() == 0)
		{
			return null;
		}

		String language = null, country = "", variant = "";
		int firstUnderscore = localeString.indexOf('_');

		if (firstUnderscore >= 0)
		{
			language = localeString.substring(0, firstUnderscore);
			int secondUnderscore = localeString.indexOf('_', firstUnderscore + 1);

			if (secondUnderscore >= 0)
			{
				country = localeString.substring(firstUnderscore + 1, secondUnderscore);
				variant = localeString.substring(secondUnderscore + 1);
			}
			else
			{
				country = localeString.substring(firstUnderscore + 1);
			}
		}
		else
		{
			language = localeString;
		}

		return new Locale(language, country, variant);
	}


	public static BoLocale getBoLocale(BoLocale boLocale)
	{
		return (boLocale == null ? EN_US : boLocale);
	}


	private static List<Locale> getAvailableInternal()
	{
		BoLocale[] boLocales = BoLocale.getAvailable();
		List<Locale> result = new ArrayList<Locale>();
		for (int i = 0; i < boLocales.length; i++)
		{
			result.add(new Locale(boLocales[i].getIsoLanguageCode(), boLocales[i].getIsoCountryCode()));
		}
		return result;
	}


	/**
	 * toArray fills a new array on each call, so callers cannot alter the cached list.
	 */
	public static Locale[] getAvailable()
	{
		return available.toArray(new Locale[available.size()]);
	}


	/**
	 * Uses Locale.equals, so a locale with a variant returns -1 because cached entries have none.
	 */
	public static int getIndexForLocale(Locale locale)
	{
		return available.indexOf(locale);
	}


	/**
	 * locale must be non-null because toString is called on it.
	 */
	public static BoCollator getCollator(Locale locale)
	{
		return getCollator(BoLocale.getInstance(locale.toString()));
	}


	public static BoCollator getCollator(BoLocale boLocale)
	{
		boLocale = getBoLocale(boLocale);
		return BoCollator.getInstance(boLocale);
	}


	public static Locale getProductLocale()
	{
		if (productLocale == null)
		{
			getProductBoLocale();
		}
		return productLocale;
	}


	/**
	 * Builds "language_COUNTRY", or just "language" when the default locale has no country, and
	 * looks it up as a BoLanguageCode; if that fails both caches fall back to EN_US and Locale.US.
	 * It fills productLocale as well, which is why getProductLocale calls it.
	 */
	public static BoLocale getProductBoLocale()
	{
		if (productBoLocale == null)
		{
			Locale locale = Locale.getDefault();
			String plName = locale.getLanguage();
			String plCountry = locale.getCountry();
			if (plCountry.length() > 0)
				plName += "_" + plCountry;
			productBoLocale = BoLocale.getInstanceFromBoLanguageCode(plName);
			if (productBoLocale == null)
			{
				productBoLocale = EN_US;
				productLocale = java.util.Locale.US;
			}
			else
			{
				productLocale = new java.util.Locale(productBoLocale.getIsoLanguageCode(), productBoLocale.getIsoCountryCode());
			}
		}
		return productBoLocale;
	}


	/**
	 * Hide constructor
	 */
	private LocaleHelpers()
	{
	}
}
