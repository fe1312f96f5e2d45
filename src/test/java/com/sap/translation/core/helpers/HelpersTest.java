/*
 * Job 14 and the build's resources: helpers, message bundles and options.
 */
package com.sap.translation.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.translation.core.doc.FileUtil;
import com.sap.translation.core.doc.PropertyStatus;
import com.sap.translation.core.engine.TranslationOptions;
import com.sap.translation.core.exception.TransMgrError;
import com.sap.translation.core.exception.TransMgrException;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/**
 * Checks the core helpers against the build's resources: status names and error messages must come
 * from the message bundles, option fields are set from system properties, locale codes turn into
 * Locale objects, and query maps and file names are encoded. The tests that change global state, a
 * system property or a static option field, put it back in finally blocks so that later tests see
 * the defaults.
 */
public class HelpersTest {

	@Test
	public void namesAndMessagesComeFromTheBundles() {
		// Every status is checked, so a key missing from the bundle for any of them fails here.
		for (PropertyStatus status : PropertyStatus.values()) {
			String name = status.getNameForUI();
			// An empty name, or one starting with "!", is treated as a message the bundle did not
			// supply.
			assertFalse(name, name.length() == 0 || name.startsWith("!"));
		}
		assertEquals("Needs review of translation", PropertyStatus.NEEDS_REVIEW_TRANSLATION.getNameForUI());
		try {
			// create is expected to throw, so fail() is reached only if it returns normally.
			TransMgrError.ERR_INVALID_LOCALE.create(null);
			fail();
		} catch (TransMgrException e) {
			assertEquals("The locale is not valid.", e.getMessage());
		}
		try {
			// The second argument fills the placeholder of the message, giving the entity name
			// inside the sentence.
			TransMgrError.ERR_INVALID_LABEL_PROPERTY_INFO.create(null, "Class:1");
			fail();
		} catch (TransMgrException e) {
			assertEquals("The entity Class:1 has no label property.", e.getMessage());
		}
	}

	@Test
	public void optionsAreReadFromSystemProperties() {
		// The property name is the prefix passed to initialize, a dot, and the field name.
		System.setProperty("com.sap.translation.core.XLIFF_GROUP", "false");
		try {
			OptionsHelper.initialize("com.sap.translation.core", TranslationOptions.class);
			assertFalse(TranslationOptions.XLIFF_GROUP);
			// A field with no matching property keeps its default, which is true here.
			assertTrue(TranslationOptions.COPY_DESIGN_LOCALE);
		} finally {
			System.clearProperty("com.sap.translation.core.XLIFF_GROUP");
			// Clearing the property does not reset the static field that initialize already set,
			// so it is restored by hand.
			TranslationOptions.XLIFF_GROUP = true;
		}
	}

	@Test
	public void locales() {
		// Three parts give language, country and variant.
		assertEquals(new Locale("de", "DE", "EURO"), LocaleHelpers.getLocale("de_DE_EURO"));
		assertEquals(Locale.CANADA_FRENCH, LocaleHelpers.getLocale("fr_CA"));
		assertEquals(Locale.ENGLISH, LocaleHelpers.getLocale("en"));
		assertNull(LocaleHelpers.getLocale(""));
		assertTrue(LocaleHelpers.getAvailable().length > 0);
		assertTrue(LocaleHelpers.getIndexForLocale(Locale.US) >= 0);
		assertTrue(LocaleHelpers.getProductLocale().getCountry().length() > 0);
		// The collator orders by letter before case, so "apple" sorts before "Banana" although 'B'
		// comes before 'a' in plain string order.
		assertTrue(LocaleHelpers.getCollator(Locale.US).compare("apple", "Banana") < 0);
	}

	@Test
	public void queriesAndFileNames() {
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("key 1", "value 1");
		values.put("k&2", "a=b&c");
		String query = URIUtil.encodeQuery(values);
		// Spaces become %20, '&' becomes %26 and '=' becomes %3D, so only the separators stay
		// literal; the pairs follow the map's insertion order, which the LinkedHashMap keeps.
		assertEquals("key%201=value%201&k%262=a%3Db%26c", query);
		assertEquals(values, URIUtil.decodeQuery(query));
		// An empty map gives null, not an empty string.
		assertNull(URIUtil.encodeQuery(new LinkedHashMap<String, String>()));
		// The characters ':', '/' and '?' are dropped from the name while the extension is kept.
		assertEquals("abc.tmgr", FileUtil.removeInvalidChar("a:b/c?.tmgr"));
	}
}
