/*
 * Holds the element names, attribute names and fixed values shared by the XLIFF reading code, plus
 * static helpers. The helpers convert between locales and hyphen-separated language tags, map
 * PropertyType to and from datatype strings, and compare objects with null allowed. XliffImporter
 * extends this class to reach the protected names directly.
 */
package com.sap.translation.core.xliff.internal;

import com.sap.translation.core.doc.PropertyType;

import java.util.Locale;

public class XliffSerializationTools {

	/**
	 * <p>
	 * Namespaces
	 * </p>
	 */
	public static final String XLIFF_NAMESPACE = null;
	
	public static final String TMGR_NAMESPACE = "tmgr";

	/**
	 * Encoding to use
	 */
	public static final String XML_ENCODING = "UTF-8";

	/**
	 * <p>
	 * properties
	 * </p>
	 */

	/**
	 * A flag property to set indentation.
	 */
	public static final String PROPERTY_SERIALIZER_INDENTATION = "http://xmlpull.org/v1/doc/properties.html#serializer-indentation";

	/**
	 * A property to use a particular line separator (useful on Windows to have
	 * a \n line separator and not a \r\n one).
	 */
	public static final String PROPERTY_SERIALIZER_LINE_SEPARATOR = "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator";

	/**
	 * <p>
	 * Elements
	 * </p>
	 */

	/**
	 * Document root element
	 */
	public static final String DOC_ROOT_ELT = "xliff";

	/**
	 * <br>
	 * 
	 * <pre>
	 * &lt;xliff version=&quot;1.1&quot; xmlns:=&quot;urn:oasis:names:tc:xliff:document:1.1&quot; /&gt;
	 * </pre>
	 * <br>
	 */
	public static final String VERSION_ATTR = "version";

	/**
	 * Default namespace.
	 */
	public static final String XMLNS_ATTR = "xmlns";

	/**
	 * Built by concatenation to give "xmlns:sap"; the next two constants give "xmlns:xhtml" and
	 * "xmlns:w" the same way.
	 */
	public static final String XMLNS_SAP_ATTR = XMLNS_ATTR + ":sap";

	public static final String XMLNS_XHTML_ATTR = XMLNS_ATTR + ":xhtml";

	public static final String XMLNS_W_ATTR = XMLNS_ATTR + ":w";

	/**
	 * XLIFF Header
	 */
	public static final String XLIFF_HEADER = "header";

	/**
	 * XLIFF Phase group
	 */
	public static final String XLIFF_PHASE_GROUP = "phase-group";

	/**
	 * XLIFF Phase
	 */
	public static final String XLIFF_PHASE = "phase";

	/**
	 * XLIFF Phase process-name attribute
	 */
	public static final String XLIFF_PHASE_PROCESS_NAME_ATTR = "process-name";

	/**
	 * XLIFF Phase phase-name attribute
	 */
	public static final String XLIFF_PHASE_NAME_ATTR = "phase-name";

	/**
	 * XLIFF Phase tool-id attribute
	 */
	public static final String XLIFF_PHASE_TOOL_ID_ATTR = "tool-id";

	/**
	 * XLIFF Tool
	 */
	public static final String XLIFF_TOOL = "tool";

	/**
	 * XLIFF Tool tool-name attribute
	 */
	public static final String TOOL_NAME_ATTR = "tool-name";

	/**
	 * XLIFF Tool tool-id attribute
	 */
	public static final String TOOL_ID_ATTR = "tool-id";

	/**
	 * XLIFF Tool tool-version attribute
	 */
	public static final String TOOL_VERSION_ATTR = "tool-version";

	/**
	 * XLIFF Tool tool-company attribute
	 */
	public static final String TOOL_COMPANY_ATTR = "tool-company";

	/**
	 * XLIFF Localization properties
	 */
	public static final String XLIFF_L10N_PROPERTIES = "sap:localization-properties";

	/**
	 * XLIFF Localization properties formats
	 */
	public static final String XLIFF_L10N_PROPERTIES_FORMATS = "formats";

	/**
	 * XLIFF Localization properties formats (with namespace)
	 */
	public static final String XLIFF_SAP_L10N_PROPERTIES_FORMATS = "sap:formats";

	/**
	 * XLIFF Localization format
	 */
	public static final String XLIFF_FORMAT = "sap:format";

	/**
	 * XLIFF Locale format format-id attribute
	 */
	public static final String XLIFF_FORMAT_ID_ATTR = "format-id";

	/**
	 * XLIFF Locale format notation attribute
	 */
	public static final String XLIFF_FORMAT_NOTATION_ATTR = "notation";

	/**
	 * XLIFF Locale
	 */
	public static final String XLIFF_SAP_LOCALE = "sap:locale-attribute";

	/**
	 * XLIFF Locale visible attribute
	 */
	public static final String XLIFF_SAP_LOCALE_VISIBLE_ATTR = "visible";

	/**
	 * XLIFF Locale fallback attribute
	 */
	public static final String XLIFF_SAP_LOCALE_FALLBACK_ATTR = "fallback";

	/**
	 * XLIFF Locale modified attribute
	 */
	public static final String XLIFF_SAP_LOCALE_MODIFIED_ATTR = "modified";

	/**
	 * Translation File
	 */
	public static final String XLIFF_FILE = "file";

	/**
	 * XliffImporter splits this attribute's value at the last '?' into entity and property ids.
	 */
	public static final String ID = "id";

	public static final String TRANSLATE = "translate";

	/**
	 * DataType attribute
	 */
	public static final String DATATYPE = "datatype";

	protected static final String XLIFF_BODY = "body";

	protected static final String XLIFF_FILE_ORIGINAL = "original";

	protected static final String XLIFF_FILE_SOURCE = "source-language";

	/**
	 * Read on the file element. The import fails when it is absent, while the header reader leaves
	 * the target language null.
	 */
	protected static final String XLIFF_FILE_TARGET = "target-language";

	protected static final String XLIFF_FILE_PRODUCT_NAME = "product-name";

	protected static final String XLIFF_DATATYPE_ATTR = "datatype";

	protected static final String XLIFF_FILE_TRANSUNIT = "trans-unit";

	protected static final String XLIFF_GROUP = "group";

	protected static final String XLIFF_SOURCE_ELEMENT = "source";

	/**
	 * Within a trans-unit, only the first target that precedes any alt-trans is imported.
	 */
	protected static final String XLIFF_TARGET_ELEMENT = "target";

	protected static final String XLIFF_TRANSUNIT_STATE = "state";

	/**
	 * Expected in the yyyy-MM-dd'T'HH:mm:ss'Z' pattern and read as UTC by the importer.
	 */
	protected static final String XLIFF_TRANSUNIT_DATE_ATTR = "date";

	protected static final String XLIFF_LOCALE_ATTR = "xml:lang";

	// An altertive translation is a potential translation resource
	protected static final String XLIFF_ALT_TRANS_ELEMENT = "alt-trans";

	protected static final String XLIFF_NOTE_ELEMENT = "note";

	// Data types formatting

	protected static final String DATATYPE_TXT = "plaintext";

	protected static final String DATATYPE_MULTI_LINE_TXT = "plaintext";

	protected static final String DATATYPE_FORMAT = "x-sap-bobj-format";

	/**
	 * Parses the string version of this locale. Missing argument will be set to
	 * the empty string.
	 * 
	 * @return <code>null</code> if localeString is <code>null</code>
	 */
	public static Locale parseLocale(String localeString) {
		if ( localeString == null) {
			return null;
		}
		
		String language = null;
		String country = "";
		String variant = "";

		// Splits on the first two hyphens: "fr" gives (fr, "", ""), "de-CH" gives (de, CH, ""),
		// and "zh-TW-x-y" gives (zh, TW, "x-y"), because everything after the second hyphen
		// becomes the variant. Underscores are not separators, so "de_CH" becomes a language
		// alone.
		int p1 = localeString.indexOf('-');
		if (p1 >= 0) {
			language = localeString.substring(0, p1);
			int p2 = localeString.indexOf('-', p1 + 1);
			if (p2 >= 0) {
				country = localeString.substring(p1 + 1, p2);
				variant = localeString.substring(p2 + 1);
			} else {
				country = localeString.substring(p1 + 1);
			}
		} else {
			language = localeString;
		}

		// The Locale constructor normalizes case, lowering the language and raising the country,
		// so "DE-ch" yields de_CH.
		return new Locale(language, country, variant);
	}

	/**
	 * Convert a locale to string with '-' as separator.
	 * @param locale
	 * @return
	 * todo Is this compliant with isoCode from I18NMgrService?
	 */
	public static String toString(Locale locale) {
		
		// A null locale throws NullPointerException here.
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String variant = locale.getVariant();
		
		String value;

		// The variant takes precedence: Locale("en","US","x") gives "en-US-x", Locale("en","US")
		// gives "en-US" and Locale("en") gives "en". With a variant but no country the country
		// slot is left empty, as in "en--x", which parseLocale reads back as country "" and
		// variant "x".
		if (variant.length() != 0) {
			value = new StringBuilder(language).append('-').append(country).append('-').append(variant).toString();
		} else if (country.length() != 0) {
			value = new StringBuilder(language).append('-').append(country).toString();
		} else {
			value = language;
		}

		return value;
	}

	/**
	 * Provides the datatype corresponding to a {@link PropertyType}
	 * unknwown type are treated as strings.
	 * 
	 * @param type
	 *            property type
	 * @return
	 */
	public static String getDataType(PropertyType type) {
		// Switching on a null type throws NullPointerException. Any enum value other than
		// MULTI_LINE and CUSTOM falls through to the plain text datatype.
		switch (type) {
		case MULTI_LINE:
			return DATATYPE_MULTI_LINE_TXT;
		case CUSTOM:
			return DATATYPE_FORMAT;
		case STRING:
		default:
			return DATATYPE_TXT;
		}

	}

	/**
	 * Provides {@link PropertyType} for a xliff datatype. Unknwon datatypes are
	 * treated as strings.
	 * 
	 * @param type
	 * @return
	 */
	public static PropertyType getPropertyType(String type) {

		// Null and unrecognised strings both map to STRING, so the result is never null.
		if (type == null) {
			return PropertyType.STRING;
		}

		// The constants are compared in this order, and the first one equal to the input decides
		// the type.
		if (type.equals(DATATYPE_TXT)) {
			return PropertyType.STRING;
		}

		if (type.equals(DATATYPE_MULTI_LINE_TXT)) {
			return PropertyType.MULTI_LINE;
		}

		if (type.equals(DATATYPE_FORMAT)) {
			return PropertyType.CUSTOM;
		}

		return PropertyType.STRING;

	}

	/**
	 * Null-safe equality: both null gives true and one null gives false. Otherwise identity is
	 * checked before equals is called.
	 */
	public static boolean equal(Object object1, Object object2) {

		return object1 == null ? object2 == null
				: (object1 == object2 || object1.equals(object2));

	}

}
