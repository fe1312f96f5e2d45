/*
 * Keeps one translation document in memory: the entity tree, icon bytes, locale settings, feature
 * flags and loose data entries, and writes it to its file through TMgrFileSaver. The tree
 * accessors take untyped entities and cast them to Entity, so only Entity nodes may be passed.
 * Locales are held twice, in a map for lookup and a list that keeps insertion order, and adds and
 * removes update both. dispose must come last, since it nulls the maps and list that most methods
 * use.
 */
package com.sap.translation.core.file.internal;

import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.sap.translation.core.doc.IPropertyProvider;
import com.sap.translation.core.doc.IServiceProvider;
import com.sap.translation.core.doc.ITMgrDocument;
import com.sap.translation.core.doc.ITMgrPropertyInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class is the in-memory representation of a document. It correspond to one file that is store on disk when the save variant is used.
 */
public class FileDocument implements ITMgrDocument,  IServiceProvider, IPropertyProvider {

	public static class LocaleInfo {
		private Locale locale;
		private boolean visible;

		public LocaleInfo(Locale locale, boolean published) {
			this.locale = locale;
			this.visible = published;
		}

		public Locale getLocale() {
			return locale;
		}

		public void setLocale(Locale locale) {
			this.locale = locale;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}
	}

	private File tmgrFile;
	private Map<String, byte[]> icons; //icon key : image content
	private Entity root;

	private  Map<Locale, LocaleInfo> localeInfos = new HashMap<Locale, LocaleInfo>();
	private URI originalDocument;
	private boolean sourceLocaleModifiable;
	
	private Map<Feature, Boolean> features = new HashMap<Feature, Boolean>();
	
	private Locale defaultLocale;
	private Locale sourceLocale;
	
	private List<LocaleInfo> localeInfosList = new ArrayList<LocaleInfo>();
	private Map<String, Object> datas = new HashMap<String, Object>();
	private List<Locale> modifiedLocales = new ArrayList<Locale>();

	private static ILogger LOG = LoggerManager.getLogger(FileDocument.class);

	public FileDocument(File tmgrFile) {
		this.tmgrFile = tmgrFile;
	}

	/**
	 * Only IPropertyProvider is served, by this document itself; every other type yields null.
	 */
	public <T> T getService(Class<T> serviceType) {
		if ((IPropertyProvider.class).equals(serviceType)) {
			return serviceType.cast(this);
		} else {
			return null;
		}
	}

	/**
	 * Keys other than the URI come straight from the map, so an unknown key gives null.
	 */
	public Object getData(String dataKey) {
		Object data = datas.get(dataKey);
		// The document URI is kept in its own field
		if ("DATA_DOCUMENT_URI".equals(dataKey)) {
			data = originalDocument;
		}
		return data;
	}

	public void setData(String dataKey, Object data) {
		// A non-null URI is also cast into its own field and a non-null type id is passed to
		// TMgrFileHelper; in every case the value then goes into the map, null included.
		if ("DATA_DOCUMENT_URI".equals(dataKey) && data != null) {
			originalDocument = (URI) data;
		} else if ("DATA_TYPE_ID".equals(dataKey) && data != null) {
			TMgrFileHelper.createDocumentFactory((String) data);
		}
		datas.put(dataKey, data);
	}

	/**
	 * Returns null, not false, for a feature that was never set.
	 */
	public Boolean isFeatureEnabled(Feature feature) {
		return features.get(feature);
	}

	public void setFeatureEnabled(Feature feature, boolean enabled) {
		features.put(feature, enabled);
	}

	public Entity getRoot() {
		return root;
	}
	
	public void setRoot(Entity root) {
		this.root = root;
	}

	public Object[] getChildren(Object entity) {
		return ((Entity) entity).getChilden();
	}
	
	public String getEntityId(Object entity) {
		return ((Entity) entity).getEntityId();
	}
		
	public ITMgrPropertyInfo getTextPropertyInfo(Object entity) {
		return ((Entity) entity).getTextPropertyInfo();
	}

	public ITMgrPropertyInfo[] getLocalizedProperties(Object entity) {
		return ((Entity) entity).getLocalizedProperties();
	}

	public String getImageKey(Object entity) {
		return ((Entity) entity).getIconKey();
	}

	/**
	 * The key must be present in the icon map set earlier through setIcons.
	 */
	public InputStream getImageStream(String key) {
		return new ByteArrayInputStream(icons.get(key));
	}

	public Locale getFallbackLocale() {
		return defaultLocale;
	}
	
	public void setFallbackLocale(Locale locale) {
		defaultLocale = locale;
	}

	/**
	 * Follows insertion order: adding FRENCH then GERMAN yields [fr, de].
	 */
	public Locale[] getAvailableLocales() {
		Locale[] locales = new Locale[localeInfosList.size()];
		for (int i = 0; i < locales.length; i++) {
			locales[i] = localeInfosList.get(i).getLocale();
		}
		return locales;
	}

	public boolean isAvailableLocale(Locale locale) {
		for (int i = 0; i < localeInfosList.size(); i++) {
			if (localeInfosList.get(i).getLocale().equals(locale)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Known locales are left untouched; a new one starts out not visible.
	 */
	public void addAvailableLocale(Locale locale) {
		LocaleInfo localeInfo = localeInfos.get(locale);
		if (localeInfo == null) {
			 localeInfo = new LocaleInfo(locale, false);
			 addLocaleInfo(localeInfo);
		}
	}

	/**
	 * Removes from both collections, so lookup and ordered listing stay in step.
	 */
	public void removeAvailableLocale(Locale locale) {
		LocaleInfo localeInfo = localeInfos.remove(locale);
		if (localeInfo != null) {
			localeInfosList.remove(localeInfo);
		}
	}

	public void addModifiedLocale(Locale locale) {
		if (!modifiedLocales.contains(locale)) {
			modifiedLocales.add(locale);
		}
	}

	/**
	 * Unknown locales count as not visible.
	 */
	public boolean isLocaleVisible(Locale locale) {
		LocaleInfo localeInfo = localeInfos.get(locale);
		return localeInfo == null ? false : localeInfo.isVisible();
	}

	/**
	 * The locale must already be registered, as localeInfo is used without a null check.
	 */
	public void setLocaleVisible(Locale locale, boolean visible) {
		LocaleInfo localeInfo = localeInfos.get(locale);
		localeInfo.setVisible(visible);
	}

	public Locale getSourceLocale() {
		return sourceLocale;
	}

	public void setSourceLocale(Locale locale) {
		this.sourceLocale = locale;
	}

	public boolean isSourceLocaleModifiable() {
		return sourceLocaleModifiable;
	}
	
	public void setSourceLocaleModifiable(boolean canBeModified) {
		this.sourceLocaleModifiable = canBeModified;
	}

	/**
	 * TMgrFileSaver reports a failed write as a RuntimeException, which reaches the caller.
	 */
	public void save() {
		try {
			new TMgrFileSaver().save(this, tmgrFile);
		} catch (IOException e) {
			LOG.error("Error in reading input stream ", e);
		} 
	}

	/**
	 * The new file replaces the stored one, so later save calls also write there.
	 */
	public void saveAs(File file) {
		this.tmgrFile = file;
		save();
	}

	/**
	 * Free all resources allocated by this document
	 */
	public void dispose() {
		if (icons != null) {
			icons.clear();
			icons = null;
		}
		
		if (root != null) {
			root.dispose();
			root = null;
		}
		
		// The locale map and list are cleared together; afterwards locale methods would meet null
		// collections, so the document cannot be reused.
		if (localeInfos != null) {
			localeInfos.clear();
			localeInfos = null;
			localeInfosList.clear();
			localeInfosList = null;
		}
	}

	public Map<String, byte[]> getIcons() {
		return icons;
	}

	public void setIcons(Map<String, byte[]> icons) {
		this.icons = icons;
	}

	/**
	 * Adds without checking for an existing entry, so the same locale must not be registered
	 * twice: the map would keep the newer info while the list held both.
	 */
	public void addLocaleInfo(LocaleInfo localeInfo) {
		localeInfos.put(localeInfo.getLocale(), localeInfo);
		localeInfosList.add(localeInfo);
	}

	/**
	 * Ignores null and duplicates, so each locale appears at most once.
	 */
	public void setModifiedLocale(Locale locale) {
		if (locale != null && !modifiedLocales.contains(locale)) {
			modifiedLocales.add(locale);
		}
	}

	public boolean isModifiedLocale(Locale locale) {
		boolean isModifiedLocale = false;
		if (locale != null && modifiedLocales.contains(locale)) {
			isModifiedLocale = true;
		}
		
		return isModifiedLocale;
	}

	/**
	 * Returns the live list rather than a copy, so changes by the caller alter the document's
	 * modified locales.
	 */
	public List<Locale> getModifiedLocales() {
		return modifiedLocales;
	}
}
