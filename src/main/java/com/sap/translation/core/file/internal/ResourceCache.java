/*
 * Canonicalizes strings, integers and locales so equal values share one instance: the first value
 * seen for a key becomes the one returned for all later equal keys. A bit mask chosen at
 * construction decides which maps exist.
 */
package com.sap.translation.core.file.internal;

import com.sap.translation.core.TranslationCore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

public class ResourceCache {
	public static final int ALL = 0xFFFF;
	public static final int STRING = 0x0001;
	public static final int INTEGER = 0x0002;
	public static final int LOCALE = 0x0004;

	private Map<String, String> strings;
	private Map<Integer, Integer> integers;
	private Map<Locale, Locale> locales;
	
	public ResourceCache() {
		this(ALL);
	}
	
	/**
	 * Only maps for set bits are made; for example kind 5 (STRING | LOCALE) leaves integers null,
	 * so get(Integer) must not be called on that cache.
	 */
	public ResourceCache(int kind) {
		if ((kind & STRING) != 0) {
			strings = new HashMap<String, String>();
		}
		
		if ((kind & INTEGER) != 0) {
			integers = new HashMap<Integer, Integer>();
		}
		
		if ((kind & LOCALE) != 0) {
			locales = createLocales();
		}
	}
		
	/**
	 * Null and the empty string are answered without touching the map; other strings are stored on
	 * first sight.
	 */
	public String get(String str) {
		String resource;
		if (str == null) {
			resource = null;
		} else if (str.length() == 0) {
			resource = ""; //$NON-NLS-1$
		} else {
			resource = strings.get(str);
			if (resource == null) {
				resource = str;
				strings.put(resource, resource);
			}
		}
		return resource;
	}
	
	public Integer get(int integer) {
		return get(Integer.valueOf(integer));
	}

	/**
	 * A null argument is stored under the null key and comes back as null.
	 */
	public Integer get(Integer integer) {
		Integer resource;
		resource = integers.get(integer);
		if (resource == null) {
			resource = integer;
			integers.put(resource, resource);
		}
		
		return resource;
	}

	public Locale get(Locale locale) {
		Locale resource;
		resource = locales.get(locale);
		if (resource == null) {
			resource = locale;
			locales.put(resource, resource);
		}
		return resource;
	}

	/**
	 * After dispose every get that reaches a map fails, so the cache must not be used again.
	 */
	public void dispose() {
		if (strings != null) {
			strings.clear();
			strings = null;
		}

		if (integers != null) {
			integers.clear();
			integers = null;
		}

		if (locales != null) {
			locales.clear();
			locales = null;
		}
	}
	
	// Pre-fills the cache with the public Locale constants declared by Locale
	private static Map<Locale, Locale> createLocales() {
		// Reflection picks the public static final fields of type Locale, read with a null target
		// since they are static; access errors are logged and whatever was collected so far is
		// returned.
		Map<Locale, Locale> locales = new HashMap<Locale, Locale>(40);
		Field[] fieldArray = Locale.class.getDeclaredFields();
		int len = fieldArray.length;
		try {
			for (int i = 0; i < len; i++) {
				Field field = fieldArray[i];
				int modifier = field.getModifiers();
				if (Modifier.isPublic(modifier) && Modifier.isStatic(modifier) && Modifier.isFinal(modifier) && field.getType() == Locale.class) {
					Locale locale = (Locale) field.get(null);
					locales.put(locale, locale);
				}
			}
		}
		catch (IllegalArgumentException e) {
			TranslationCore.getLogger().log(Level.SEVERE, null, e );
		}
		catch (IllegalAccessException e) {
			TranslationCore.getLogger().log(Level.SEVERE, null, e );
		}
		return locales;
	}
}
