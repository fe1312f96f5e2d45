/*
 * Loads a translation document from a zip archive. summary.xml supplies the URI, the source and
 * fallback locales, the data type, the last-update date, the locale list and the feature flags.
 * outline.xml supplies the entity tree and its properties. Each .xlf entry is loaded into an
 * engine bound to the document, and entries under icons/ become a name-to-bytes map. The File path
 * opens the entries by name in a fixed order, while the stream path takes them in archive order.
 * The type id read from the summary is stamped onto every property, so the summary must be parsed
 * before the outline.
 */
package com.sap.translation.core.file.internal;

import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.sap.translation.core.doc.ITMgrDocument;
import com.sap.translation.core.doc.ITMgrPropertyInfo;
import com.sap.translation.core.doc.PropertyType;
import com.sap.translation.core.engine.ITMgrEngine;
import com.sap.translation.core.helpers.LocaleHelpers;
import com.sap.translation.core.xliff.IXliffImporter;
import com.sap.translation.core.xliff.XliffSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reader for FileDoument implementation.
 * 
 * For each public method <code>read<code> a <code>FileDocument</code>
 * is returned which can be associated to different kind of stream.
 * 
 *
 */
public class TMgrFileReader {

	/**
	 * Document being filled. The constructor sets it for the stream path, read(File) replaces it
	 * with a new FileDocument, and getDocumentTypeId reads it while properties are parsed.
	 */
	private FileDocument document;
	
	/**
	 * {@link ResourceCache} instance.
	 */
	private ResourceCache resourceCache = new ResourceCache();

	/**
	 * The document URI read from the summary.
	 */
	private URI uri = null;

	/**
	 * Logger
	 */
	private static ILogger LOG = LoggerManager.getLogger(TMgrFileReader.class);

	public TMgrFileReader() {
	}

	/**
	 * read(InputStream) fills this document rather than creating one, so the stream path needs
	 * this constructor.
	 */
	public TMgrFileReader(FileDocument document) {
		this.document = document;
	}
	
	/**
	 * Reads document from the specified <code>InputStream</code>.
	 * 
	 * @param inputStream the <code>InputStream</code> to read from.
	 * @return the <code>ITMgrDocument</code> instance.
	 */
	public ITMgrDocument read(InputStream inputStream) throws IOException {

		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		
		// The engine needs the root, so it is created once outline.xml has been read; the .xlf
		// entries come after the outline, as TMgrFileExporter writes them.
		ITMgrEngine engine = null;
		
		Map<String, byte[]> icons = new HashMap<String, byte[]>();
		try {
			// Zip read
			ZipEntry zipEntry;
			while (zipInputStream.available() >= 0
					&& (zipEntry = zipInputStream.getNextEntry()) != null) {

				// Entry names are matched exactly. Any name that is not the summary, the outline,
				// an .xlf file or a path under icons/ aborts the read.
				if (zipEntry.getName().equals("summary.xml")) {
					readSummary(zipInputStream, document);
					
				} else if (zipEntry.getName().equals("outline.xml")) {
					readStructure(zipInputStream, document);
					engine = ITMgrEngine.Factory.createInstance(document);
					// These values are set by readSummary, so the engine gets the summary's values
					// only if summary.xml came earlier in the archive.
					engine.setData("DATA_TYPE_ID", document.getData("DATA_TYPE_ID"));
					engine.setData("DATA_DOCUMENT_URI", document.getData("DATA_DOCUMENT_URI"));
					engine.setData("DATA_LAST_UPDATE", document.getData("DATA_LAST_UPDATE"));	
					
				} else if (zipEntry.getName().endsWith(".xlf")) {
					IXliffImporter xliffImporter = XliffSerializer.createXliffImporter();
					// The importer reads straight from the zip stream, which is positioned at the
					// current entry's data.
					xliffImporter.load(engine, zipInputStream);

				} else if (zipEntry.getName().startsWith("icons/")) {
					// The key is the path below icons/, so icons/a/b.png is stored under a/b.png.
					String key = zipEntry.getName().substring("icons/".length());
					// A streamed entry may report size -1, and readEntryData then skips its size
					// check.
					byte[] data = readEntryData(zipInputStream, zipEntry.getSize());
					icons.put(key, data);

				} else {
					// Throwing here still runs the finally block, so icons read so far are stored
					// and both streams are closed.
					throw new IllegalArgumentException("Invalid InputStream: " + inputStream);
				}
			}
		} finally {
			// Icons are stored even when reading fails. Unlike readIcons, this map is empty rather
			// than null when the archive has no icons.
			document.setIcons(icons);
			zipInputStream.close();
			inputStream.close();
		}

		return this.document;
	}

	
	/**
	 * Reads the specified file and the corresponding {@link ITMgrDocument} instance.
	 * 
	 * @param file the file to parse.
	 * @return the <code>ITMgrDocument</code> instance.
	 */
	public ITMgrDocument read(File file) throws IOException {

		ZipFile zipFile = new ZipFile(file);
		
		try {

			// A fresh FileDocument replaces any document given to the constructor.
			document = new FileDocument(file);
			// Summary

			ZipEntry summaryEntry = zipFile.getEntry("summary.xml");
			// summary.xml and outline.xml are both required, and a missing one raises
			// IllegalArgumentException.
			if (summaryEntry == null) {
				throw new IllegalArgumentException("Invalid file: " + file);
			}
			readSummary(zipFile.getInputStream(summaryEntry), document);

			// Structure

			ZipEntry entry = zipFile.getEntry("outline.xml");
			if (entry == null) {
				throw new IllegalArgumentException("Invalid file: " + file);
			}
			// The outline is parsed after the summary so that readProperty can pick up the
			// document type id.
			readStructure(zipFile.getInputStream(entry), document);

			// Resources
			
			IXliffImporter xliffImporter = XliffSerializer.createXliffImporter();
			ITMgrEngine engine = ITMgrEngine.Factory.createInstance(this.document);
			// One XLIFF entry is read for each locale listed in the summary that has one, named by
			// Locale.toString, for example de_DE.xlf.
			for (Locale locale : this.document.getAvailableLocales()) {
				ZipEntry entryXLIFF = zipFile.getEntry(locale.toString() + ".xlf");
				if (entryXLIFF != null) {
					xliffImporter.load(engine, zipFile.getInputStream(entryXLIFF));
				}
			}

			//Load images into document
			document.setIcons(readIcons(zipFile));

		} finally {
			// The cache is disposed after every file read, whether it succeeds or fails. The
			// stream path never disposes it.
			resourceCache.dispose();
			zipFile.close();
		}
		
		return document;
	}

	/**
	 * Builds a namespace-aware pull parser over UTF-8 input and wraps XML errors in
	 * RuntimeException. The parser implementation comes from the XmlPullParserFactory system
	 * property when that property is set.
	 */
	public void readSummary(InputStream inputStream, FileDocument document)	throws IOException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
			factory.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inputStream, "UTF-8");
			readSummary(xpp, document);
		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);
		}
	}
	 
	/**
	 * Visits every start tag and handles only summary, availableLocales and features, so the order
	 * of those elements does not matter.
	 */
	private void readSummary(XmlPullParser xpp, FileDocument document) throws IOException, XmlPullParserException {
		
		for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
			switch(eventType) {
			case XmlPullParser.START_TAG :
				String name = xpp.getName();
				if("summary".equals(name)) {

					this.uri = getURI(xpp, "uri");
					document.setData("DATA_DOCUMENT_URI", this.uri);

					Locale sourceLocale = getLocale(xpp, "sourceLocale");
					document.setSourceLocale(sourceLocale);

					document.setData("DATA_TYPE_ID", xpp.getAttributeValue(FileIOConstants.NAMESPACE, "datatype"));

					// Defaults to the current time when the date attribute is missing or cannot be
					// parsed; a parse error is only logged.
					Calendar lastUpdate = Calendar.getInstance();
					try {
						String s = xpp.getAttributeValue(FileIOConstants.NAMESPACE, "date");
						if (s != null) {
							// The pattern treats Z as a literal letter, so the text is read in UTC,
							// as TMgrFileExporter writes it.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
							sdf.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
							Date date = sdf.parse(s);
							lastUpdate.setTime(date);
						}
					} catch (ParseException e) {
						LOG.error("Error in parsing", e);
					}

					document.setData("DATA_LAST_UPDATE", lastUpdate);

					Locale fallbackLocale = getLocale(xpp, "fallbackLocale");
					document.setFallbackLocale(fallbackLocale);

					document.setData("PRODUCT_LOCALE", xpp.getAttributeValue(FileIOConstants.NAMESPACE, "productLocale"));

					// A missing sourceModifiable attribute means the source locale is not
					// modifiable.
					boolean sourceModifiable = getBoolean(xpp, "sourceModifiable", false);
					document.setSourceLocaleModifiable(sourceModifiable);
				} else if ("availableLocales".equals(name)) {
					// initLocales is stored as raw text before the child locale elements are read.
					document.setData("INIT_LOCALES", xpp.getAttributeValue(FileIOConstants.NAMESPACE, "initLocales"));
					// Supported Locales list reading
					readSupportedLocales(xpp, document);
				} else if ("features".equals(name)) {
					// Features reading
					readFeatures(xpp, document);
				}
				break;
			default:
				break;
			}
		}		
	}

	public void readStructure(InputStream inputStream, FileDocument document) throws IOException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
			factory.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inputStream, "UTF-8");
			readStructure(xpp, document);
		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);
		}
	}
	 
	/**
	 * Ignores everything until an outline start tag, then reads only the first entity after it as
	 * the root and returns. A document without one leaves the root unset.
	 */
	private void readStructure(XmlPullParser xpp, FileDocument document) throws IOException, XmlPullParserException {
		boolean process = false;
		
		for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
			switch(eventType) {
			case XmlPullParser.START_TAG :
				String name = xpp.getName();
				if(process) {
					if("entity".equals(name)) {
						document.setRoot(readOutline(xpp));
						return;
					}
				}
				else if("outline".equals(name)) {
					process = true;
				}
				break;
			default:
				break;
			}
		}		
	}

	
	/**
	 * Consumes locale children up to the closing availableLocales tag, so the caller's loop
	 * resumes after it. Each locale becomes a LocaleInfo with visible as its published flag,
	 * defaulting to false. modified=true also records the locale as modified.
	 */
	private void readSupportedLocales(XmlPullParser xpp, FileDocument document) throws XmlPullParserException, IOException {

		for (int eventType = xpp.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				if ("locale".equals(name)) {
					Locale locale = getLocale(xpp, "id");
					boolean published = getBoolean(xpp, "visible", false);
					boolean modified = getBoolean(xpp, "modified", false);
					
					if (modified) {
						document.addModifiedLocale(locale);
					}
					
					document.addLocaleInfo(new FileDocument.LocaleInfo(locale, published));
				}
				break;

			case XmlPullParser.END_TAG:
				name = xpp.getName();

				if ("availableLocales".equals(name)) {
					return;
				}
				break;
				
			default:
				break;
			}
		}
	}

	
	/**
	 * Consumes property children up to the closing features tag. Names that match no Feature
	 * constant are logged and skipped. Boolean.valueOf yields true only for the text true ignoring
	 * case, so a missing value disables the feature.
	 */
	private void readFeatures(XmlPullParser xpp, FileDocument document) throws XmlPullParserException, IOException {

		for (int eventType = xpp.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
			String name;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = xpp.getName();
				if ("property".equals(name)) {
					String featureString = xpp.getAttributeValue(FileIOConstants.NAMESPACE, "name");
					ITMgrDocument.Feature feature = null;
					try {
						feature = ITMgrDocument.Feature.valueOf(featureString);
					} catch (Exception e) {
						LOG.error("Error in reading", e);
					}
					if (feature != null) {
						String value = xpp.getAttributeValue(FileIOConstants.NAMESPACE, "value");
						document.setFeatureEnabled(feature, Boolean.valueOf(value));
					}
				}
				break;

			case XmlPullParser.END_TAG:
				name = xpp.getName();

				if ("features".equals(name)) {
					return;
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Builds one entity recursively, starting with the parser on its start tag and returning once
	 * its own end tag is consumed. Nested entities are handled by recursive calls, so each call
	 * consumes exactly its own subtree.
	 */
	private Entity readOutline(XmlPullParser xpp) throws IOException, XmlPullParserException {
		String entityId = xpp.getAttributeValue(FileIOConstants.NAMESPACE, "id");
		String icon = getString(xpp, "icon");
		String nameId = xpp.getAttributeValue(FileIOConstants.NAMESPACE, "nameId");		
		// The label is a plain name only when nameId is absent. Otherwise it is the property whose
		// id equals nameId.
		String name = (nameId == null ? xpp.getAttributeValue(FileIOConstants.NAMESPACE, "name") : null);
		
		/*
		 * The children list is created when the "children" tag is met.
		 */
		List<Entity> childList = null;

		/*
		 * The properties list is created when the "properties" tag is met.
		 */
		List<ITMgrPropertyInfo> propertyList = null;
		
		// The label lets the end of this entity break out of the for loop from inside the switch.
		loop:
		for(int eventType = xpp.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
			switch(eventType) {
			case XmlPullParser.START_TAG :
				String tag = xpp.getName();
				if("entity".equals(tag)) {
					// Children are added to the list opened by the preceding children tag.
					childList.add(readOutline(xpp));
				}

				if("property".equals(tag)) {
					propertyList.add(readProperty(xpp));
				}
				else if("children".equals(tag)) {
					childList = new ArrayList<Entity>();
				}
				else if("properties".equals(tag)) {
					propertyList = new ArrayList<ITMgrPropertyInfo>();
				}
				break;

			case XmlPullParser.END_TAG :
				tag = xpp.getName();
				// End tags of nested entities are consumed by the recursive calls, so the first
				// entity end tag seen here closes this entity.
				if("entity".equals(tag)) {
					break loop;
				}
				break;
			default:
				break;
			}
		}

		// Absent or empty lists become null arrays; a children tag with no entities gives null
		// children.
		int nChildren = (childList == null ? 0 : childList.size());
		Entity[] children = (nChildren == 0 ? null : childList.toArray(new Entity[nChildren]));					
		int nProperties = (propertyList == null ? 0 : propertyList.size());
		ITMgrPropertyInfo[] properties = (nProperties == 0 ? null : propertyList.toArray(new ITMgrPropertyInfo[nProperties]));
		
		ITMgrPropertyInfo labelProperty;
		if(nameId == null) {
			labelProperty = new PropertyInfo(name);
		}
		else {
			// getProperty returns null when no property has the nameId id.
			labelProperty = getProperty(nameId, properties);						
		}

		return new Entity(entityId, icon, children, labelProperty, properties);
	}

	/**
	 * Builds one property from its attributes and the event right after its start tag. A missing
	 * localizable or modifiable attribute means true, and any text other than exactly true means
	 * false. An empty note or label becomes null.
	 */
	private ITMgrPropertyInfo readProperty(XmlPullParser xpp) throws IOException, XmlPullParserException {

		String id = getString(xpp, "id");

		LocalizedPropertyInfo info = new LocalizedPropertyInfo(resourceCache.get(id));

        info.setTypeId(getDocumentTypeId());

		String note = xpp.getAttributeValue(FileIOConstants.NAMESPACE, "note");
		info.setNote(("".equals(note) ? null : note));

		String label = xpp.getAttributeValue(FileIOConstants.NAMESPACE, "label");
		info.setLabel(("".equals(label) ? null : label));

		String localizableString = xpp.getAttributeValue(FileIOConstants.NAMESPACE, "localizable");
		if(localizableString != null) {
			info.setLocalized(localizableString.equals("true"));
		}
		else {
			info.setLocalized(true);
		}

		String modifiableString = xpp.getAttributeValue(FileIOConstants.NAMESPACE, "modifiable");
		if(modifiableString != null) {
			info.setModifiable(modifiableString.equals("true"));
		}
		else {
			info.setModifiable(true);
		}

		String propertyTypeString = xpp.getAttributeValue(FileIOConstants.NAMESPACE, "type");
		// Unknown type names map to CUSTOM and keep the raw text as the custom type name, so
		// type=foo gives CUSTOM with name foo; a missing type gives STRING.
		PropertyType p_type = getPropertyType(propertyTypeString);
		info.setPropertyType(p_type);
		if(p_type.equals(PropertyType.CUSTOM)) {
			info.setCustomTypeName(propertyTypeString);
		}
		// property values

		int eventType = xpp.next();

		LocalizedPropertyInfo.ValueData data = new LocalizedPropertyInfo.ValueData();
		// The value comes only from a TEXT event directly after the start tag. An empty element,
		// or one whose first event is a child tag, stores null data.
		if(eventType == XmlPullParser.TEXT) {
			data.setValue(resourceCache.get(xpp.getText()));
		}
		else {
			data = null;
		}
		
		info.addValueData(null, data);
		
		return info;
	}

    /**
	 * Returns the icons stored in the zip file 
	 * as a map <name: icon, bytes>, or null if there is none.
	 * 
	 * @param zipFile the zip file.
	 * @return Map of <name: icon, bytes>
	 */
	private Map<String, byte[]> readIcons(ZipFile zipFile) throws IOException {
		Map<String, byte[]> icons = new HashMap<String, byte[]>(); 
		for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
			ZipEntry zipEntry = entries.nextElement();
			String entryName = zipEntry.getName();
			if(entryName.startsWith("icons/")) {
				String key = entryName.substring("icons/".length());
				
				// Each entry stream is closed right after reading, even when the size check
				// throws.
				InputStream inputStream = zipFile.getInputStream(zipEntry);
				byte[] data;
				try {
					data = readEntryData(inputStream, zipEntry.getSize());
				} finally {
					inputStream.close();
				}

				icons.put(key, data);
			}
		}
		
		return (icons.size() == 0 ? null : icons);
	}

	/**
	 * Reads to end of stream into memory, then compares the byte count with the declared entry
	 * size. A negative size skips the check; a mismatch throws even though all bytes were read.
	 */
	private static byte[] readEntryData(InputStream inputStream, long entryByteSize) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int readSize;
		while ((readSize = inputStream.read(buf)) > 0) {
			out.write(buf, 0, readSize);
		}
		byte[] data = out.toByteArray();
		if (entryByteSize >= 0 && entryByteSize != data.length) {
			throw new RuntimeException("Invalid icon size: " +
					"entry " + entryByteSize + ", read size" + data.length);
		}
		return data;
	}

	private String getString(XmlPullParser xpp, String attribute) {
		String value = xpp.getAttributeValue(FileIOConstants.NAMESPACE, attribute);
		return resourceCache.get(value);
	}
	
	private Locale getLocale(XmlPullParser xpp, String attribute) {
		String s = xpp.getAttributeValue(FileIOConstants.NAMESPACE, attribute);
		// A missing or empty attribute yields a null locale.
		if(s != null && s.length() != 0) {
			return resourceCache.get(LocaleHelpers.getLocale(s));
		}
		return null;
	}

	private boolean getBoolean(XmlPullParser xpp, String attribute, boolean defaultValue) {
		String s = xpp.getAttributeValue(FileIOConstants.NAMESPACE, attribute);
		// Only a missing attribute uses the default; any present text other than true ignoring
		// case gives false.
		return (s == null ? defaultValue : Boolean.parseBoolean(s));
	}

	private URI getURI(XmlPullParser xpp, String attribute) {
		String s = xpp.getAttributeValue(FileIOConstants.NAMESPACE, attribute);
		URI uri = null; 
		// Empty or missing text gives null, and malformed text throws a RuntimeException wrapping
		// the URISyntaxException.
		if(s != null && s.length() > 0) {
			try {
				uri = new URI(s);
			} catch (URISyntaxException e) {
				throw new RuntimeException(e);
			}
		}
		return uri;
	}

	private String getDocumentTypeId() {
		// Returns the value readSummary stored, so it is null until the summary has been parsed.
		return (String) document.getData("DATA_TYPE_ID");
	}

	private PropertyType getPropertyType(String type) {
        PropertyType retValue;
        try {
        	retValue = type == null ? PropertyType.STRING : PropertyType.valueOf(type);
        } catch ( IllegalArgumentException e ) {
        	retValue = PropertyType.CUSTOM;
        }
        return retValue;
	}

	/**
	 * Linear search by id that returns the first match, or null when none matches.
	 */
	private ITMgrPropertyInfo getProperty(String id, ITMgrPropertyInfo[] properties) {
		int size = properties == null ? 0 : properties.length;
		
		for(int i = 0 ; i < size ; ++i) {
			ITMgrPropertyInfo property = properties[i];
			if(property.getId().equals(id)) {
				return property;
			}
		}
		
		return null;
	}
}
