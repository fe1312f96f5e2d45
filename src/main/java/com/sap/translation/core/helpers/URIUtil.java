/*
 * Converts between URL query strings and ordered string maps using UTF-8 form encoding;
 * decodeQuery splits the string and decodes each pair through addValue, and encodeQuery does the
 * reverse.
 */
package com.sap.translation.core.helpers;

import com.sap.translation.core.TranslationCore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Utility class for URIs
 */
public final class URIUtil
{
	private static final String ENCODING = "UTF-8";


	/**
	 * Decode a query to name/value pairs, with decoding the values. Ex.
	 * key1=value%201&key2=value%202 --> (key1,value 1), (key2,value 2).
	 * 
	 * @param query
	 * @return a map containing the pairs
	 */
	public static Map<String, String> decodeQuery(String query)
	{
		// LinkedHashMap keeps keys in first-seen order; a repeated key keeps its first position
		// but ends with the last value.
		Map<String, String> values = new LinkedHashMap<String, String>();

		if (query != null && query.length() > 0)
		{
			int start = 0, pos;
			// Each '&' ends a token; "&&" produces an empty token that addValue drops.
			while ((pos = query.indexOf('&', start)) >= 0)
			{
				String valueToken = query.substring(start, pos);
				addValue(valueToken, values);
				start = pos + 1;
			}

			// Skips the empty tail left by a trailing '&'.
			if (start < query.length())
			{
				String valueToken = query.substring(start);
				addValue(valueToken, values);
			}
		}

		return values;
	}


	/**
	 * Add a value (token) to a map
	 * 
	 * @param valueToken
	 * @param values
	 */
	private static void addValue(String valueToken, Map<String, String> values)
	{
		// pos > 0 requires a non-empty key, so "=x" and a bare "flag" are dropped; only the first
		// '=' splits, so "a=b=c" gives key "a" and value "b=c".
		int pos = valueToken.indexOf('=');
		if (pos > 0)
		{
			String keyEncoded = valueToken.substring(0, pos);
			String valueEncoded = valueToken.substring(pos + 1);

			try
			{
				String key = URLDecoder.decode(keyEncoded, ENCODING);
				String value = URLDecoder.decode(valueEncoded, ENCODING);

				values.put(key, value);
			}
			catch (UnsupportedEncodingException ex)
			{
				// Every Java platform must support UTF-8, so this branch only logs and skips the
				// pair.
				TranslationCore.getLogger().log(Level.SEVERE, null, ex);
			}
		}
	}


	/**
	 * Encode a query from name/value pairs, with encoded values. Ex. (key1,value
	 * 1), (key2,value 2) --> key1=value%201&key2=value%202.
	 * 
	 * @param values
	 * @return the query
	 */
	public static String encodeQuery(Map<String, String> values)
	{
		// Stays null for an empty map rather than becoming an empty string.
		String query = null;

		if (values.size() > 0)
		{
			try
			{
				StringBuilder builder = new StringBuilder();

				for (String key : values.keySet())
				{
					String value = values.get(key);
					String keyEncoded = URLEncoder.encode(key, ENCODING);
					String valueEncoded = URLEncoder.encode(value, ENCODING);

					if (builder.length() != 0)
						builder.append('&');

					builder.append(keyEncoded);
					builder.append('=');
					builder.append(valueEncoded);
				}
				query = builder.toString();
				// URLEncoder writes a space as '+' and a literal '+' as "%2B", so every remaining
				// '+' is a space; replacing it gives "value%201" as in the example above.
				if (query.indexOf('+') >= 0)
					query = query.replace("+", "%20");
			}
			catch (UnsupportedEncodingException ex)
			{
				TranslationCore.getLogger().log(Level.SEVERE, null, ex);
			}
		}

		return query;
	}


	/**
	 * Hide constructor
	 */
	private URIUtil()
	{
	}
}
