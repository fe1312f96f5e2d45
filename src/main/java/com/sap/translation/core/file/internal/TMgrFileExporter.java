/*
 * Serializes a translation engine into a ZIP archive with these entries: summary.xml for document
 * metadata, locales and feature flags; outline.xml for the entity tree and its localizable
 * properties; one XLIFF entry per exported locale; and one entry per distinct icon under icons/.
 * The public write methods store the engine and the list of locales to export on the instance,
 * then run the entry writers in a fixed order. Writing the outline gives each distinct image key a
 * number and records it in two maps, which writeIcons later reads to copy the image bytes, so the
 * outline must be written before the icons. Every XML entry gets a new pull serializer from a
 * factory that is created on first use.
 */
package com.sap.translation.core.file.internal;

import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.sap.translation.core.doc.ITMgrDocument;
import com.sap.translation.core.doc.PropertyType;
import com.sap.translation.core.engine.IEntityInfo;
import com.sap.translation.core.engine.IPropertyInfo;
import com.sap.translation.core.engine.ITMgrEngine;
import com.sap.translation.core.engine.IValueData;
import com.sap.translation.core.helpers.LocaleHelpers;
import com.sap.translation.core.xliff.IXliffExporter;
import com.sap.translation.core.xliff.XliffSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class allows to export a translation manager on XML format, it used the PULL parsing API.
 */
public class TMgrFileExporter {
	/**
	 * Shared logger, used when the XLIFF export of one locale or the label lookup of one property
	 * fails, so the export goes on after logging.
	 */
	private static ILogger LOG = LoggerManager.getLogger(TMgrFileExporter.class);

	/**
	 * Created on first use by getFactory and then reused for every serializer this instance
	 * builds.
	 */
	private XmlPullParserFactory factory;
	
	/**
	 * XmlPull property names: the line separator is read back after startDocument, and the
	 * indentation is set to a tab on each new serializer.
	 */
	private static final String PROPERTY_SERIALIZER_LINE_SEPARATOR = "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator"; //$NON-NLS-1$
	private static final String PROPERTY_SERIALIZER_INDENTATION = "http://xmlpull.org/v1/doc/properties.html#serializer-indentation"; //$NON-NLS-1$
	/**
	 * Maps an engine image key to a small integer id and is filled in writeEntity, so its size is
	 * always the next free id.
	 */
	private Map<String, Integer> iconsIds = new HashMap<String, Integer>();
	/**
	 * Reverse of iconsIds, from id to image key; writeIcons walks it in id order to write icons/0,
	 * icons/1 and so on.
	 */
	private Map<Integer, String> iconsIdsRev = new HashMap<Integer, String>();
	/**
	 * Set by write and read by the outline, XLIFF and product-locale helpers, which take no engine
	 * argument.
	 */
	private ITMgrEngine engine;
	/**
	 * Locales that get an XLIFF entry; the list may begin with a null placeholder, which
	 * writeXLIFFStream skips.
	 */
	private List<Locale> localeToExport;

	/**
	 * Constructor
	 */
	public TMgrFileExporter() {
	}

	/**
	 * Process to the serialization of the translation manager
	 * 
	 * @param engine
	 * @param outputStream
	 * @throws IOException
	 */
	public void write(ITMgrEngine engine, OutputStream outputStream) throws IOException {
		// Checked only when assertions are enabled; otherwise a null argument fails later with an
		// exception.
		assert engine != null && outputStream != null;

		// Wraps the caller's stream; the caller keeps ownership and closes it, as the File
		// overload does.
		ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
		this.engine = engine;
		// Icon ids start again from 0 for each engine written.
		iconsIds.clear();
		iconsIdsRev.clear();
		try {
			// The summary goes first and reads only the engine argument, while the later steps
			// depend on the fields set here.
			writeSummaryStream(engine, zipOutputStream);
							
			Locale[] availableLocales = engine.getAvailableLocales();
			
			// With a fixed source locale the list gets a leading null: available [de, fr] gives
			// [null, de, fr]. The null produces no entry, so in both cases de.xlf and fr.xlf are
			// written.
			if(engine.isSourceLocaleModifiable()) {
				localeToExport = Arrays.asList(availableLocales);
			} else {
				localeToExport = new ArrayList<Locale>(availableLocales.length + 1);
				localeToExport.add(null);
				localeToExport.addAll(Arrays.asList(availableLocales));
			}
			writeStructureStream(zipOutputStream);
			// Must follow writeStructureStream, since only the outline pass fills the icon maps
			// that this step reads.
			writeIcons(engine, zipOutputStream);
		}
		finally {
			this.engine = null;
		}
		// finish writes the ZIP central directory without closing the underlying stream; it is not
		// reached if an earlier step throws.
		zipOutputStream.finish();
	}
	
	/**
	 * Process to the serialization of TMgr
	 * @param engine translation manager
	 * @param file destination
	 * @throws IOException
	 */
	public void write(ITMgrEngine engine, File file) throws IOException {
		OutputStream outputStream = null;
		try {
			// If opening fails the stream stays null, so the finally block attempts no close; once
			// it is open, it is closed even when writing throws.
			outputStream = new FileOutputStream(file);
			this.write(engine, outputStream);
		}
		finally {
			if(outputStream != null) outputStream.close();
		}
		
	}

	/**
	 * Write summary properties like version, uri
	 * @param engine
	 * @param zipOutputStream
	 * @throws IOException
	 */
	private void writeSummaryStream(ITMgrEngine engine, ZipOutputStream zipOutputStream) throws IOException {
		// Fixed entry name that TMgrFileImporter looks up; an archive without it is rejected on
		// import.
		ZipEntry entry = new ZipEntry("summary.xml"); //$NON-NLS-1$
		zipOutputStream.putNextEntry(entry);

		// A new serializer writes straight into the open entry; endDocument flushes it before the
		// entry is closed.
		writeSummaryXML(engine, createSerializer(zipOutputStream));

		zipOutputStream.closeEntry();

	}

	/**
	 * Serialization of the information of the file 
	 * @param engine
	 * @param serializer
	 * @throws IOException
	 */
	private void writeSummaryXML(ITMgrEngine engine, XmlSerializer serializer) throws IOException {
		serializer.startDocument("UTF-8", null); //$NON-NLS-1$

		String nl = (String) serializer.getProperty(PROPERTY_SERIALIZER_LINE_SEPARATOR);
		// Writes the configured separator, if there is one, so the root element starts on its own
		// line after the XML declaration.
		if (nl != null && nl.length() != 0) serializer.text(nl);

		serializer.startTag(FileIOConstants.NAMESPACE, "summary"); //$NON-NLS-1$

		// Single attribute with version id
		serializer.attribute(FileIOConstants.NAMESPACE, "version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$

		// Note: do not create the uri idf no information data on it has been found
		URI uri = (URI) engine.getData("DATA_DOCUMENT_URI"); //$NON-NLS-1$
		if (uri != null) serializer.attribute(FileIOConstants.NAMESPACE, "uri", uri.toString()); //$NON-NLS-1$

		// Optional element source locale
		writeLocaleAttribute(serializer, engine.getSourceLocale(), "sourceLocale"); //$NON-NLS-1$

		// Optional element fallback locale
		writeLocaleAttribute(serializer, engine.getFallbackLocale(), "fallbackLocale"); //$NON-NLS-1$

		// Single attribute, datatype id
		String datatype = (String) engine.getData("DATA_TYPE_ID"); //$NON-NLS-1$
		// Like the uri, the datatype attribute is left out when the engine holds no value for it.
		if (datatype != null) serializer.attribute(FileIOConstants.NAMESPACE, "datatype", datatype); //$NON-NLS-1$

		// Single attribute, last updated date
		Calendar lastUpdate = (Calendar) engine.getData("DATA_LAST_UPDATE"); //$NON-NLS-1$
		if (lastUpdate != null) {
			// Note: date format MUST be iso8601
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); //$NON-NLS-1$
			// The formatter works on a copy of the calendar and is then switched to UTC, so the
			// literal Z is correct: 14:30 in a UTC+2 calendar is written as T12:30:00Z.
			formatter.setCalendar((Calendar) lastUpdate.clone());
			formatter.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
			serializer.attribute(FileIOConstants.NAMESPACE, "date", formatter.format(lastUpdate.getTime())); //$NON-NLS-1$
		}

		// Single attribute, product locale
		String productLocale = (String) engine.getData("PRODUCT_LOCALE"); //$NON-NLS-1$
		// With no stored value the JVM default locale is written, for example en_US, which matches
		// the fallback in getProductLocale.
		if (productLocale == null) productLocale = Locale.getDefault().toString();
		serializer.attribute(FileIOConstants.NAMESPACE, "productLocale", productLocale); //$NON-NLS-1$

		// Single attribute, indicates whether the source is modifiable or not
		serializer.attribute(FileIOConstants.NAMESPACE, "sourceModifiable", Boolean.toString(engine.isSourceLocaleModifiable())); //$NON-NLS-1$

		// Optional element locales
		writeLocaleInfo(serializer, engine);
		// Optional element features
		writeFeatures(engine, serializer);

		serializer.endTag(FileIOConstants.NAMESPACE, "summary"); //$NON-NLS-1$

		serializer.endDocument();
	}
	
	/**
	 * Write the enabled state of every document feature
	 * @param engine
	 * @param serializer
	 * @throws IOException
	 */
	private void writeFeatures(ITMgrEngine engine, XmlSerializer serializer) throws IOException {
		
		serializer.startTag(FileIOConstants.NAMESPACE, "features"); //$NON-NLS-1$
		// Writes one property element per enum constant, in declaration order, so the file records
		// every feature, enabled or not.
		for(ITMgrDocument.Feature feature : ITMgrDocument.Feature.values()) {
			serializer.startTag(FileIOConstants.NAMESPACE, "property"); //$NON-NLS-1$
			
			serializer.attribute(FileIOConstants.NAMESPACE, "name", feature.name()); //$NON-NLS-1$
			serializer.attribute(FileIOConstants.NAMESPACE, "value", Boolean.toString(engine.isFeatureEnabled(feature))); //$NON-NLS-1$
			
			serializer.endTag(FileIOConstants.NAMESPACE, "property"); //$NON-NLS-1$
		}
		
		serializer.endTag(FileIOConstants.NAMESPACE, "features"); //$NON-NLS-1$
	}

	/**
	 * Write structure of contents
	 * @param zipOutputStream
	 * @throws IOException
	 */
	private void writeStructureStream(ZipOutputStream zipOutputStream) throws IOException {
		// Outline before XLIFF: writeOutlineStream is where the icon ids are assigned.
		writeOutlineStream(zipOutputStream);
		writeXLIFFStream(zipOutputStream);
	}

	/**
	 * Write stream outline (main part)
	 * @param zipOutputStream
	 * @throws IOException
	 */
	private void writeOutlineStream(ZipOutputStream zipOutputStream) throws IOException {
		ZipEntry entry = new ZipEntry("outline.xml"); //$NON-NLS-1$
		zipOutputStream.putNextEntry(entry);

		writeOutlineXML(createSerializer(zipOutputStream));

		zipOutputStream.closeEntry();
	}

	/**
	 * Create and export translations in format xliff
	 * @param zipOutputStream main part
	 * @throws IOException
	 */
	private void writeXLIFFStream(ZipOutputStream zipOutputStream) throws IOException {
		// One exporter is reused for all locales; only the target locale changes between entries.
		IXliffExporter xliffExporter = XliffSerializer.createXliffExporter();
		xliffExporter.setSourceLocale(engine.getSourceLocale(), true);
		
		int nLocales = localeToExport.size();
		
		for(int i = 0; i < nLocales; ++i) {
			Locale locale = localeToExport.get(i);
			// Skips the placeholder that write adds when the source locale is not modifiable.
			if(locale == null) continue;
			// The entry name is Locale.toString plus .xlf, for example fr_FR.xlf, the same name
			// the importer builds.
			String entryName = locale.toString() + ".xlf"; //$NON-NLS-1$
			ZipEntry entry = new ZipEntry(entryName);
			zipOutputStream.putNextEntry(entry);
			try{
				xliffExporter.setTargetLocale(locale);
				xliffExporter.write(engine.getRootInfo(), zipOutputStream);
			}catch (Exception e){	
				LOG.error("Error in write", e);
			}
			zipOutputStream.closeEntry();			
		}
	}

	/**
	 * Write XML of outline
	 * @param serializer
	 * @throws IOException
	 */
	private void writeOutlineXML(XmlSerializer serializer) throws IOException {
		serializer.startDocument("UTF-8", null); //$NON-NLS-1$

		String nl = (String)serializer.getProperty(PROPERTY_SERIALIZER_LINE_SEPARATOR);
		if(nl != null && nl.length() != 0) {
			serializer.text(nl);
		}

		serializer.startTag(FileIOConstants.NAMESPACE, "structure"); //$NON-NLS-1$
		serializer.attribute(FileIOConstants.NAMESPACE, "version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$

		writeOutlineTag(serializer);

		serializer.endTag(null, "structure"); //$NON-NLS-1$

		serializer.endDocument();
	}

	/** 
	* @throws IOException 
	*/
	private static void writeLocaleAttribute(XmlSerializer serializer, Locale locale, String attribute) throws IOException {
		// A null locale leaves the attribute out instead of writing an empty value.
		if(locale != null) {
			serializer.attribute(FileIOConstants.NAMESPACE, attribute, locale.toString());
		}
	}

	/** 
	* @throws IOException 
	*/
	private static void writeLocaleInfo(XmlSerializer serializer, ITMgrEngine engine) throws IOException {
		serializer.startTag(FileIOConstants.NAMESPACE, "availableLocales"); //$NON-NLS-1$
		String initLocales = (String)engine.getData("INIT_LOCALES"); //$NON-NLS-1$
		// initLocales is always present; it is empty when the engine holds no such data.
		serializer.attribute(FileIOConstants.NAMESPACE, "initLocales", initLocales == null ? "" : initLocales); //$NON-NLS-1$ //$NON-NLS-2$
	      
		// Lists every available locale with its visible and modified flags; the importer uses the
		// modified flag to decide which XLIFF entries to load.
		for(Locale locale : engine.getAvailableLocales()) {
			serializer.startTag(FileIOConstants.NAMESPACE, "locale"); //$NON-NLS-1$
			serializer.attribute(FileIOConstants.NAMESPACE, "id", locale.toString()); //$NON-NLS-1$
			serializer.attribute(FileIOConstants.NAMESPACE, "visible", Boolean.toString(engine.isLocaleVisible(locale))); //$NON-NLS-1$
			serializer.attribute(FileIOConstants.NAMESPACE, "modified", Boolean.toString(engine.isModifiedLocale(locale))); //$NON-NLS-1$
			serializer.endTag(FileIOConstants.NAMESPACE, "locale"); //$NON-NLS-1$
		}

		serializer.endTag(FileIOConstants.NAMESPACE, "availableLocales"); //$NON-NLS-1$
	}

	private void writeOutlineTag(XmlSerializer serializer) throws IOException {
		serializer.startTag(FileIOConstants.NAMESPACE, "outline"); //$NON-NLS-1$

		// Recurses from the root entity, so the whole tree becomes nested entity elements.
		writeEntity(serializer, engine.getRootInfo());

		serializer.endTag(FileIOConstants.NAMESPACE, "outline"); //$NON-NLS-1$
	}

	private void writeEntity(XmlSerializer serializer, IEntityInfo entityInfo) throws IOException {
		serializer.startTag(FileIOConstants.NAMESPACE, "entity"); //$NON-NLS-1$
		 
		Object entity = entityInfo.getEntity();
		String entityId = entityInfo.getEntityId();

		if(entityId != null) {
			serializer.attribute(FileIOConstants.NAMESPACE, "id", entityId); //$NON-NLS-1$
		}

		IPropertyInfo namePropertyInfo =entityInfo.getTextPropertyInfo();
		// The name is stored as a property id only when the entity has an id and a localized name.
		// Otherwise the name value read with a null locale is written inline, and an empty string
		// is written when there is none.
		if(entityId != null && namePropertyInfo.isLocalized(entity)) {
			serializer.attribute(FileIOConstants.NAMESPACE, "nameId", namePropertyInfo.getId()); //$NON-NLS-1$
		} else {
			String entityName = namePropertyInfo.getValue(entity, null);
			if (entityName != null) {
				serializer.attribute(FileIOConstants.NAMESPACE, "name", entityName); //$NON-NLS-1$
			} else {
				serializer.attribute(FileIOConstants.NAMESPACE, "name", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// icons are numbered in order of first appearance
		String iconId = engine.getImageKey(entity);
		// A key seen for the first time takes the current map size as its id, so keys A, B, A get
		// ids 0, 1, 0.
		Integer iconIntId = iconsIds.get(iconId);

		if(iconIntId == null) {
			iconIntId = iconsIds.size();
			iconsIds.put(iconId, iconIntId);
			iconsIdsRev.put(iconIntId, iconId);
		}
		serializer.attribute(FileIOConstants.NAMESPACE, "icon", iconIntId.toString()); //$NON-NLS-1$

		IEntityInfo[] children = entityInfo.getChildren();
		// The children and properties wrapper elements are left out when they would be empty.
		if(children.length > 0) {
			serializer.startTag(FileIOConstants.NAMESPACE, "children"); //$NON-NLS-1$
			for(IEntityInfo childEntityInfo : children) {
				writeEntity(serializer, childEntityInfo);
			}
			serializer.endTag(FileIOConstants.NAMESPACE, "children"); //$NON-NLS-1$
		}

		IPropertyInfo[] propertyInfos = entityInfo.getLocalizedProperties();
		if(propertyInfos.length > 0) {
			serializer.startTag(FileIOConstants.NAMESPACE, "properties"); //$NON-NLS-1$

			for(IPropertyInfo propertyInfo : propertyInfos) {
				writeProperty(serializer, entityInfo, propertyInfo);
			}

			serializer.endTag(FileIOConstants.NAMESPACE, "properties"); //$NON-NLS-1$
		}

		serializer.endTag(FileIOConstants.NAMESPACE, "entity"); //$NON-NLS-1$
	}

	private void writeProperty(XmlSerializer serializer, IEntityInfo entityInfo, IPropertyInfo propertyInfo) throws IOException {
		serializer.startTag(FileIOConstants.NAMESPACE, "property"); //$NON-NLS-1$
		serializer.attribute(FileIOConstants.NAMESPACE, "id", propertyInfo.getId()); //$NON-NLS-1$
		
		try{
			// The label is asked for in the product locale; when the property does not support
			// labels, the error is logged and the attribute is left out.
			String label = propertyInfo.getLabel(getProductLocale());		
			if(label !=null && !label.equals("")){  //$NON-NLS-1$
				serializer.attribute(FileIOConstants.NAMESPACE, "label", label); //$NON-NLS-1$
			}
		}catch(UnsupportedOperationException e){
			LOG.error("Error in write property", e); //$NON-NLS-1$
		}
		
		// The type attribute is written only when a base type exists, and the custom type name
		// takes precedence when one is set.
		PropertyType propertyType = propertyInfo.getType(entityInfo.getEntity());
		String customTypeName = propertyInfo.getCustomTypeName(entityInfo.getEntity());
		if(propertyType != null){
			if(customTypeName != null){
				serializer.attribute(FileIOConstants.NAMESPACE, "type", customTypeName); //$NON-NLS-1$
			}else{
				serializer.attribute(FileIOConstants.NAMESPACE, "type", propertyType != null ? propertyType.name() : ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		}
		
		String propertyNote = propertyInfo.getNote(entityInfo.getEntity());
		// note, localizable and modifiable are always written, so a reader can rely on them being
		// present.
		serializer.attribute(FileIOConstants.NAMESPACE, "note", propertyNote != null ? propertyNote : ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		boolean isLocalizable = propertyInfo.isLocalized(entityInfo.getEntity());
		serializer.attribute(FileIOConstants.NAMESPACE, "localizable", isLocalizable ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		boolean isModifiable = propertyInfo.isModifiable(entityInfo.getEntity());
		serializer.attribute(FileIOConstants.NAMESPACE, "modifiable", isModifiable ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// The element text is the value read with a null locale; a missing value data or a missing
		// value both give empty text.
		IValueData valueData = entityInfo.getValueData(propertyInfo, null);
		if (valueData != null) {
			String value = valueData.getValue();
			if (value == null || value.length() == 0) {
				serializer.text(""); //$NON-NLS-1$
			} else {
				serializer.text(value);
			}
		} else {
			serializer.text(""); //$NON-NLS-1$
		}

		serializer.endTag(FileIOConstants.NAMESPACE, "property"); //$NON-NLS-1$
	}
	
	/**
	 * Returns the default locale of the product
	 * @return
	 */
	private Locale getProductLocale(){
		// Missing or empty data falls back to the JVM default locale; otherwise LocaleHelpers
		// converts the string.
		String strProductLocale = (String)engine.getData("PRODUCT_LOCALE"); //$NON-NLS-1$
		Locale loc = null;
	    if(strProductLocale !=null && !strProductLocale.equals(""))   //$NON-NLS-1$
	    {
	        loc = LocaleHelpers.getLocale(strProductLocale);
	               
	    }else{
	        loc = Locale.getDefault();
	    }
	    return loc;
	}

	/**
	 * Write the icons in the zip stream
	 */
	private void writeIcons(ITMgrEngine engine, ZipOutputStream zipOutputStream) throws IOException {

		int size = iconsIdsRev.size();
		// Nothing is recorded when the outline had no entities, and then no icon entries are
		// added.
		if(size == 0)
			return;

		Integer[] ids = iconsIdsRev.keySet().toArray(new Integer[size]);
		// Sorting writes the entries in id order, icons/0 first, since HashMap keys come in no
		// defined order.
		Arrays.sort(ids);

		byte[] buffer = new byte[8192];

		for (int i = 0; i < size ; i++) {
			Integer iconIntId = ids[i];

			// put new entry in the zip stream

			ZipEntry entry = new ZipEntry("icons/" + ids[i]); //$NON-NLS-1$
			zipOutputStream.putNextEntry(entry);

			// read entry form the engine

			String iconId = iconsIdsRev.get(iconIntId);
			InputStream inputStream = engine.getImageStream(iconId);

			// write content to the stream
			int nBytes = 0;
			// Copies the image in 8 KiB chunks until read returns no more bytes.
			while((nBytes = inputStream.read(buffer)) > 0) {
				zipOutputStream.write(buffer, 0, nBytes);
			}
			inputStream.close();
			zipOutputStream.closeEntry();

		}

	}

	/**
	* Gets an XML pull parser factory which is lazy-initialized
	* @return
	* @throws XmlPullParserException
	*/
	public XmlPullParserFactory getFactory() throws XmlPullParserException {
		if(factory == null) {
			// Passes the system property value so that a configured implementation can be picked;
			// the factory is then kept for this exporter.
			factory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
		}
		return factory;
	}

	private XmlSerializer createSerializer(OutputStream outputStream) throws IOException {
		try {
			XmlSerializer serializer = getFactory().newSerializer();
			// Every entry is indented with tabs, and the UTF-8 output encoding matches the
			// encoding declared in startDocument.
			serializer.setProperty(PROPERTY_SERIALIZER_INDENTATION, "\t"); //$NON-NLS-1$
			serializer.setOutput(outputStream, "UTF-8"); //$NON-NLS-1$
			return serializer;
		}
		catch(XmlPullParserException e) {
			// Configuration failures surface as unchecked exceptions, not as IOException.
			throw new RuntimeException(e);
		}
	}

}
