/*
 * Collects the element, attribute and entry names used when the document is read from or written
 * to its XML streams and folders, along with the XML encoding.
 */
package com.sap.translation.core.file.internal;

public interface FileIOConstants  {
	/**
	 * Reading and writing must both use this encoding for non-ASCII translations to round-trip.
	 */
	String XML_ENCODING = "UTF-8"; //$NON-NLS-1$
	String NAMESPACE = null;
	String VERSION = "version"; //$NON-NLS-1$

	//TMgr Files folder names
	String ICONS_FOLDER = "icons/"; //$NON-NLS-1$
	String LOCALE = "locale"; //$NON-NLS-1$

	//Xml File names in .tmgr folder
	String SUMMARY_STREAM = "summary.xml"; //$NON-NLS-1$
	String OUTLINE_STREAM = "outline.xml"; //$NON-NLS-1$

	//SUMMARY File
	//References for Locales features
	String SOURCE_LOCALE = "sourceLocale"; //$NON-NLS-1$
	String FALLBACK_LOCALE = "fallbackLocale"; //$NON-NLS-1$
	String AVAILABLE_LOCALES = "availableLocales"; //$NON-NLS-1$
	String SUMMARY_ROOT_NODE = "summary"; //$NON-NLS-1$
	
	/**
	 * Several names repeat across sections, such as id for locales, entities and properties, so a
	 * name's meaning depends on the element it is read under.
	 */
	String LOCALE_ID = "id"; //$NON-NLS-1$
	String VISIBLE_LOCALE = "visible"; //$NON-NLS-1$
	String MODIFIED_LOCALE = "modified"; //$NON-NLS-1$
	
	//References for Document features
	String DATA_TYPE = "datatype"; //$NON-NLS-1$
	String LAST_UPDATE = "date"; //$NON-NLS-1$
	String URI = "uri"; //$NON-NLS-1$
	String SOURCE_MODIFIABLE = "sourceModifiable"; //$NON-NLS-1$

	//References for Documents features
	String FEATURES = "features"; //$NON-NLS-1$
	/**
	 * Shares the value property with PROPERTY, and ENTITY_PROPERTIES shares properties with
	 * PROPERTY_ROOT_NODE.
	 */
	String FEATURE = "property"; //$NON-NLS-1$
	String NAME = "name"; //$NON-NLS-1$
	String VALUE = "value"; //$NON-NLS-1$
	String PRODUCT_LOCALE = "productLocale"; //$NON-NLS-1$
	String INIT_LOCALES = "initLocales"; //$NON-NLS-1$

	//Structure File
	String STRUCTURE_ROOT_NODE = "structure"; //$NON-NLS-1$
	String OUTLINE = "outline"; //$NON-NLS-1$
	
	//References for Structures Entity
	String ENTITY = "entity"; //$NON-NLS-1$
	String ENTITY_ID = "id"; //$NON-NLS-1$
	String ENTITY_NAME = "name"; //$NON-NLS-1$
	String ENTITY_PROPERTY_NAME = "nameId"; //$NON-NLS-1$
	String ENTITY_ICON = "icon"; //$NON-NLS-1$
	String ENTITY_CHILDREN = "children"; //$NON-NLS-1$
	String ENTITY_PROPERTIES = "properties"; //$NON-NLS-1$

	//Property File
	String PROPERTY_ROOT_NODE = "properties"; //$NON-NLS-1$
	String PROPERTY = "property"; //$NON-NLS-1$
	String PROPERTY_ID = "id"; //$NON-NLS-1$
	/**
	 * The written name is file, not values, so the constant name and the name in the stream
	 * differ.
	 */
	String VALUES = "file"; //$NON-NLS-1$
	String LABEL = "label"; //$NON-NLS-1$
	String PROPERTY_STATUS = "status"; //$NON-NLS-1$
	String PROPERTY_TYPE = "type"; //$NON-NLS-1$
	String PROPERTY_NOTE = "note"; //$NON-NLS-1$
	String LOCALIZABLE = "localizable"; //$NON-NLS-1$
	String MODIFIABLE = "modifiable"; //$NON-NLS-1$

	//References for Locale's Property
	String PROPERTY_LAST_UPADATE = "lastupdate"; //$NON-NLS-1$
}
