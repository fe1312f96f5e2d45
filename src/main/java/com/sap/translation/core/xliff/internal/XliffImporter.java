/*
 * Reads an XLIFF document with an XmlPullParser and writes each translation it holds into the
 * engine's entities for the file's target locale, or reads only header attributes into an
 * XliffHeader. The public load overloads open a stream, build a namespace-aware parser and pass it
 * to the private load. That method wraps the whole import in one composite undo command, registers
 * the target locale from the file element and hands each trans-unit to loadTransUnit.
 * loadTransUnit splits the unit id into entity and property ids and sets the value, status and
 * date. The engine, string cache, date formatter and conflict flag are instance state shared by
 * these methods, so one instance runs one load at a time.
 */
package com.sap.translation.core.xliff.internal;

import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.sap.translation.core.doc.PropertyStatus;
import com.sap.translation.core.engine.IEntityInfo;
import com.sap.translation.core.engine.IPropertyInfo;
import com.sap.translation.core.engine.ITMgrEngine;
import com.sap.translation.core.engine.undo.ICommandManager;
import com.sap.translation.core.engine.undo.ICompositeCommand;
import com.sap.translation.core.exception.TransMgrError;
import com.sap.translation.core.exception.TransMgrException;
import com.sap.translation.core.file.internal.TMgrFileExporter;
import com.sap.translation.core.xliff.IXliffImporter;
import com.sap.translation.core.xliff.XliffHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Imports a localization file.
 */
public class XliffImporter extends XliffSerializationTools implements
		IXliffImporter {

	/**
	 * Engine used during a load. It is set at the start of load(ITMgrEngine, InputStream) and
	 * reset to null in its finally block, so it is non-null only while an import runs.
	 */
	private ITMgrEngine engine;

	private ITMgrEngine getEngine() {
		return engine;
	}

	/**
	 * The Logger.
	 */
	private static ILogger LOG = LoggerManager
			.getLogger(TMgrFileExporter.class);

	/**
	 * Map where we store strings to avoid creating many identical instances. 
	 */
	private Map<String, String> stringsCache = new HashMap<String, String>();

	/**
	 * Parses the target date attribute. The quoted Z is matched as literal text, so the zone comes
	 * from the UTC time zone set before each parse, not from the input.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	private TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

	/**
	 * The stream is closed in finally even when parsing or the engine throws; a missing file
	 * surfaces as the IOException from FileInputStream.
	 */
	public void load(ITMgrEngine engine, File path) throws IOException {
		InputStream inputStream = null;
		try {
			 inputStream = new FileInputStream(path);
			 load(engine,inputStream);
		} finally {
			if ( inputStream != null) {
				inputStream.close();
			}
		}
	}


	/**
	 * Any XmlPullParserException is rethrown wrapped in a RuntimeException. The finally block
	 * drops the engine and empties the string cache so neither outlives this import, even on
	 * failure.
	 */
	public void load(ITMgrEngine engine, InputStream inputStream) throws IOException {
		try {
			this.engine = engine;

			// The factory class comes from the system property named by
			// XmlPullParserFactory.PROPERTY_NAME. Namespace processing is on, so attribute lookups
			// with the null XLIFF_NAMESPACE match by name alone.
			XmlPullParserFactory factory = XmlPullParserFactory
			.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME),
					null);
			factory.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inputStream, XML_ENCODING);

			load(xpp);

		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);
		} finally {
			this.engine = null;
			stringsCache.clear();
		}
	}


	public XliffHeader loadXliffHeader(File file) throws IOException {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			return loadXliffHeader(inputStream);
		} finally {
			if ( inputStream != null) {
				inputStream.close();
			}
		}
	}


	/**
	 * Builds a parser like load's, but without namespace processing, so the header's sap: element
	 * names are matched as written. It touches no engine, cache or undo state; only the header
	 * scan runs.
	 */
	public XliffHeader loadXliffHeader(InputStream inputStream) throws IOException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory
			.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME),
					null);
			factory.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inputStream, XML_ENCODING);

			return loadXliffHeader(xpp);

		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);
		}
	}

	// if ignoring conflicts and the entity id or property id is not found, hide the error 
	private boolean ignoreConflicts = false;


	/**
	 * The flag is stored before delegating and reset afterwards, so later two-argument loads on
	 * this instance report conflicts again.
	 */
	public void load(ITMgrEngine engine, InputStream inputStream, boolean ignoreConflicts) throws IOException {
		this.ignoreConflicts = ignoreConflicts;
		try {
			load(engine, inputStream);
		} finally {
			this.ignoreConflicts = false;
		}
	}


	/**
	 * Walks start tags and uses the in... flags to track whether the parser has reached xliff,
	 * header, localization properties and formats. When a wanted element appears inside its
	 * expected parent, its attributes are copied and the scan goes on to the next event; it ends
	 * at the body. A start tag that is neither a wanted element nor an expected container throws.
	 */
	private XliffHeader loadXliffHeader(XmlPullParser xpp) throws IOException, XmlPullParserException {
		boolean inXliffTag = false;
		boolean inHeader = false;
		boolean inPhaseGroup = false;
		boolean inL10NProperties = false;
		boolean inFormats = false;

		XliffHeader xliffHeader = new XliffHeader();

		int eventType = xpp.getEventType();

		do {
			if ( eventType == XmlPullParser.START_TAG) {
				// parse all the wanted tags
				String name = xpp.getName();

				// Attributes missing from the element come back as null; parseLocale passes null
				// through, so a missing language stays null in the header.
				if ( inXliffTag && XLIFF_FILE.equals(name)) {
					xliffHeader.setOriginal(xpp.getAttributeValue(XLIFF_NAMESPACE, XLIFF_FILE_ORIGINAL));
					xliffHeader.setDataType(xpp.getAttributeValue(XLIFF_NAMESPACE, XLIFF_DATATYPE_ATTR));
					xliffHeader.setProductName(xpp.getAttributeValue(XLIFF_NAMESPACE, XLIFF_FILE_PRODUCT_NAME));
					xliffHeader.setSourceLanguage(parseLocale(xpp.getAttributeValue(XLIFF_NAMESPACE, XLIFF_FILE_SOURCE)));
					xliffHeader.setTargetLanguage(parseLocale(xpp.getAttributeValue(XLIFF_NAMESPACE, XLIFF_FILE_TARGET)));
					continue;
				}

				if ( inHeader && XLIFF_TOOL.equals(name) ) {
					xliffHeader.setToolName(xpp.getAttributeValue(XLIFF_NAMESPACE, TOOL_NAME_ATTR));
					xliffHeader.setToolVersion(xpp.getAttributeValue(XLIFF_NAMESPACE, TOOL_VERSION_ATTR));
					xliffHeader.setToolCompany(xpp.getAttributeValue(XLIFF_NAMESPACE, TOOL_COMPANY_ATTR));
					//todo fill in the tool id
					continue;
				}

				if ( inPhaseGroup && XLIFF_PHASE.equals(name) ) {
					//todo fill process name and the phase name
					continue;
				}

				if ( inL10NProperties && XLIFF_SAP_LOCALE.equals(name) ) {
					xliffHeader.setVisibleLocale(xpp.getAttributeValue(XLIFF_NAMESPACE, XLIFF_SAP_LOCALE_VISIBLE_ATTR));
					xliffHeader.setFallbackLocale(xpp.getAttributeValue(XLIFF_NAMESPACE, XLIFF_SAP_LOCALE_FALLBACK_ATTR));
					xliffHeader.setModified(xpp.getAttributeValue(XLIFF_NAMESPACE, XLIFF_SAP_LOCALE_MODIFIED_ATTR));
					continue;
				}

				if ( inFormats && XLIFF_FORMAT.equals(name) ) {
					//todo formats information
					continue;
				}

				// These flags are only set and are never cleared on end tags, so once the parser
				// has entered an element, later siblings still see its flag as true.
				if ( DOC_ROOT_ELT.equals(name) ) {
					inXliffTag = true;
				} else if ( inXliffTag && XLIFF_HEADER.equals(name) ) {
					inHeader = true;
				} else if ( inHeader && XLIFF_PHASE_GROUP.equals(name) ) {
					inPhaseGroup = true;
				} else if ( inHeader && XLIFF_L10N_PROPERTIES.equals(name) ) {
					inL10NProperties = true;
				} else if ( inL10NProperties && (XLIFF_L10N_PROPERTIES_FORMATS.equals(name) || XLIFF_SAP_L10N_PROPERTIES_FORMATS.equals(name)) ) {
					inFormats = true;
				} else if ( XLIFF_BODY.equals(name) ) {
					break;
				} else {
					throw new RuntimeException("Invalide xliff document");
				}
			}

			// continue also comes here, so every pass reads the next event.
		} while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT);


		return xliffHeader;
	}

	/**
	 * Extracts the entity uri from a resource id string.
	 * @param in
	 * @return
	 */
	private String getEntityId(String in) {
		// The entity id is everything before the last '?': "a/b?c?title" gives "a/b?c". Without a
		// '?' the result is null.
		String entityId = null;
		int p = in.lastIndexOf('?');
		if ( p >= 0 ) {
			entityId = in.substring(0, p);
		}
		return entityId;
	}


	/**
	 * The property id is the text after the last '?': "a/b?c?title" gives "title". With no '?' p
	 * is -1, and substring(0) returns the whole id.
	 */
	private String getPropertyId(String in) {
		int p = in.lastIndexOf('?');
		return in.substring(p+1);
	}



	/**
	 * Runs the import inside one composite command from the engine's command manager, so the whole
	 * import is undone as a unit.
	 */
	private void load(XmlPullParser xpp) throws IOException, XmlPullParserException {
		ICommandManager commandManager = getEngine().getCommandManager();
		ICompositeCommand command = commandManager.startCommand();

		boolean ok = false;
		// Stays null until a file element is read, so trans-units that come before it are loaded
		// with a null locale.
		Locale targetLocale = null;

		try {
			int eventType = xpp.getEventType();

			do {
				// Read before the event type is checked; for text events it is null, which the
				// constant-first equals calls tolerate.
				String elementName = xpp.getName();
				if ( eventType == XmlPullParser.START_TAG ) {
					if ( XLIFF_FILE_TRANSUNIT.equals(elementName) ) {
						loadTransUnit(xpp, targetLocale);

					} else if ( XLIFF_FILE.equals(elementName) ) {
						String targetLocaleString = xpp.getAttributeValue(XLIFF_NAMESPACE,
								XLIFF_FILE_TARGET); //$NON-NLS-1$

						if ( targetLocaleString == null) {
							//todo use externalized strings
							throw new RuntimeException("Target locale undefined");
						}

						targetLocale = parseLocale(targetLocaleString);

						command.setName("Importe translations for locale "
								+ targetLocale); //$NON-NLS-1$

						// The locale is registered before any of this file's trans-units are
						// applied.
						getEngine().addAvailableLocale(targetLocale);

					}
				} else if (eventType == XmlPullParser.END_TAG
						&& XLIFF_FILE.equals(elementName)) {
					// Stops at the end of the first file element, so later file elements in the
					// document are not imported.
					break;
				}

				eventType = xpp.next();

			} while (eventType != XmlPullParser.END_DOCUMENT);

			ok = true;
		} finally {

			if (ok) {
				commandManager.endCommand();
			} else {
				// On failure the command is discarded and then still ended, which keeps the
				// manager's start and end calls paired.
				commandManager.discaredCommand();
				commandManager.endCommand();
			}

		}

	}

	/**
	 * Consumes events up to the trans-unit end tag, so the caller's next() resumes after the unit.
	 * Only the first target that comes before any alt-trans is read. After it, or after an
	 * alt-trans, doReadTarget stays false and any further target is skipped.
	 */
	private int loadTransUnit(XmlPullParser xpp, Locale targetLocale) throws IOException, XmlPullParserException {
		String id = xpp.getAttributeValue(XLIFF_NAMESPACE, ID);

		PropertyStatus propertyStatus = null;
		String propertyValue = null;
		Date lastUpdate = null;

		boolean readTarget = false;
		boolean doReadTarget = true;

		int eventType;


		// read until end of trans-unit

		while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {

			if (doReadTarget && eventType == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if (XLIFF_TARGET_ELEMENT.equals(name)) {
					String state = xpp.getAttributeValue(XLIFF_NAMESPACE, XLIFF_TRANSUNIT_STATE);

					propertyStatus = PropertyStatus.getXliffState(state);

					String date = xpp.getAttributeValue(XLIFF_NAMESPACE, XLIFF_TRANSUNIT_DATE_ATTR);

					// An unparsable date is logged, lastUpdate stays null and the import
					// continues.
					try {
						if(date != null) {
							formatter.setTimeZone(utcTimeZone);
							lastUpdate = formatter.parse(date);
						}
					} catch (ParseException e) {
						// TODO Add error message in messages.properties
						LOG.error("Error in reading", e);
					}

					readTarget = true;
					doReadTarget = false;

				} else if (XLIFF_ALT_TRANS_ELEMENT.equals(name)) {
					/*
					 * we have an "alt-trans" let's stop reading <target> elt
					 */
					doReadTarget = false;
				}
			} else if( eventType == XmlPullParser.END_TAG) {
				String name = xpp.getName();

				if ( readTarget && XLIFF_TARGET_ELEMENT.equals(name)) {
					readTarget = false;

				} else if (XLIFF_FILE_TRANSUNIT.equals(name)) {
					break;
				}
			} else if ( readTarget && eventType == XmlPullParser.TEXT) {
				// Text events inside the target, those split by inline elements included, are
				// joined in order.
				propertyValue = propertyValue == null ? xpp.getText() : propertyValue + xpp.getText();
			}


		}

		// A unit without an id or without target text changes nothing.
		if (id != null && (propertyValue != null) ) {

			String entityId = getEntityId(id);
			String propertyId = getPropertyId(id);

			try {
				// A TransMgrException from these engine calls is rethrown unless ignoreConflicts
				// is set, in which case the unit is skipped. If the exception comes after
				// setValue, the value stays set while the status or date are not.
				IEntityInfo entityInfo = getEngine().getEntityInfo(entityId);
				Object entity = entityInfo.getEntity();

				IPropertyInfo propertyInfo = entityInfo.getPropertyInfo(propertyId);
				if (propertyInfo == null) {
					throw TransMgrError.ERR_INVALID_ENTITY_INFO.create(null);
				}
				
				// The value goes through getString, so equal texts share one String instance
				// within this import.
				propertyInfo.setValue(entity, targetLocale, getString(propertyValue));

				propertyInfo.setStatus(entity, targetLocale,
						propertyStatus);
				propertyInfo.setLastUpdated(entity, targetLocale, lastUpdate);
			} catch (TransMgrException ex) {
				if ( !ignoreConflicts) {
					throw ex;
				}
			}

		}

		// Returns the last event read: normally the trans-unit END_TAG, or END_DOCUMENT if the
		// document ended first.
		return eventType;
	}


	/**
	 * Returns the first instance seen for each distinct text during a load; null and empty strings
	 * pass through without touching the map. The map grows with every distinct value until load
	 * clears it.
	 */
	private String getString(String string) {

		if (string == null) {
			return null;
		}

		if (string.length() == 0) {
			return "";
		}

		String cachedString = stringsCache.get(string);

		if (cachedString != null) {
			return cachedString;
		}

		stringsCache.put(string, string);


		return string;
	}

}
