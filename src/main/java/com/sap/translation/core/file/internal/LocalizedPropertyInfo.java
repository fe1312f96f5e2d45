/*
 * Describes one translatable property and stores its value, last update date and status separately
 * for each locale. Getters look up the per-locale record without creating it and return null when
 * none exists, while setters create it on first use, so writing any one field makes the locale
 * present. The entity argument of the value methods is ignored, so all values are keyed by locale
 * alone.
 */
package com.sap.translation.core.file.internal;

import com.sap.translation.core.doc.ITMgrPropertyInfo;
import com.sap.translation.core.doc.PropertyStatus;
import com.sap.translation.core.doc.PropertyType;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class is a basic implementation of ITMgrPropertyInfo containing all the information about a localized property in a FileDocument.
 * It is used by FileDocument to contain Property's information.
 * 
 */
public class LocalizedPropertyInfo implements ITMgrPropertyInfo {

	/**
	 * Per-locale record; a record made by a setter starts with status NEW and no value or date.
	 */
	static class ValueData {
		private String value;
		private Date lastUpdate;
		private PropertyStatus propertyStatus = PropertyStatus.NEW;
		
		public String getValue() {
			return value;
		}
		
		public void setValue(String value) {
			this.value = value;
		}
		
		public PropertyStatus getPropertyStatus() {
			return propertyStatus;
		}
		
		public void setPropertyStatus(PropertyStatus propertyStatus) {
			this.propertyStatus = propertyStatus;
		}
		public Date getLastUpdate() {
			return lastUpdate;
		}
		public void setLastUpdate(Date lastUpdate) {
			this.lastUpdate = lastUpdate;
		}
	}

	private String id;
	private String label = null;
	private String documentTypeId;
	/**
	 * These defaults apply until setters run: a plain string type, localizable and modifiable.
	 */
	private PropertyType propertyType = PropertyType.STRING;
	private String propertyNote;
	private String customTypeName;
	private boolean isLocalizable = true;
	private boolean isModifiable = true;
	private Map<Locale, ValueData> valueDatas = new HashMap<Locale, ValueData>();
	
	public LocalizedPropertyInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * An explicit label wins; otherwise the label is looked up by type id, property id and locale,
	 * so setTypeId should be called first when no label is set.
	 */
	public String getLabel(Locale locale) {
		if (label != null) {
			return label;
		}
		
		return TMgrFileHelper.getPropertyLabel(documentTypeId, id, locale);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * The context argument is not consulted; the same flag is returned for every context.
	 */
	public boolean isLocalized(Object context) {
		return isLocalizable;
	}
	
	public boolean isModifiable(Object context) {
		return isModifiable;
	}
	
	public void setModifiable(boolean isModifiable) {
		this.isModifiable = isModifiable;
	}

	public void setLocalized(boolean isLocalized) {
		this.isLocalizable = isLocalized;
	}

	public void setPropertyType(PropertyType propertyType) {
		this.propertyType = propertyType;
	}
	
	public PropertyType getType(Object context) {
		return propertyType;
	}
	
	public String getCustomTypeName(Object context) {
		return customTypeName;
	}
	
	public void setCustomTypeName(String customTypeName) {
		this.customTypeName = customTypeName;
	}

	public String getValue(Object entity, Locale locale) {
		ValueData valueData = getValueData(locale, false);
		return valueData == null ? null : valueData.getValue();
	}

	/**
	 * Example: setValue for FRENCH on an empty instance creates a record holding the value with
	 * status NEW, so getStatus for FRENCH then returns NEW, while for GERMAN it still returns
	 * null.
	 */
	public void setValue(Object entity, Locale locale, String newValue) {
		ValueData valueData = getValueData(locale, true);
		valueData.setValue(newValue);
	}

	public Date getLastUpdated(Object entity, Locale locale) {
		ValueData valueData = getValueData(locale, false);
		return valueData == null ? null : valueData.getLastUpdate();
	}

	public void setLastUpdated(Object entity, Locale locale, Date lastUpdated) {
		ValueData valueData = getValueData(locale, true);
		valueData.setLastUpdate(lastUpdated);
	}

	public PropertyStatus getStatus(Object entity, Locale locale) {
		ValueData valueData = getValueData(locale, false);
		return valueData == null ? null : valueData.getPropertyStatus();
	}

	public void setStatus(Object entity, Locale locale, PropertyStatus status) {
		ValueData valueData = getValueData(locale, true);
		valueData.setPropertyStatus(status);
	}

	public void setNote(String note) {
		this.propertyNote = note;
	}

	public String getNote(Object context) {
		return propertyNote;
	}

	public void setTypeId(String documentTypeId) {
		this.documentTypeId = documentTypeId;
	}
	
	/**
	 * The create flag separates the read path, which never adds entries, from the write path.
	 */
	private ValueData getValueData(Locale locale, boolean create) {
		ValueData valueData = valueDatas.get(locale);
		if (valueData == null && create) {
			valueData = new ValueData();
			valueDatas.put(locale, valueData);
		}
		return valueData;
	}

	/**
	 * Replaces any record already held for the locale.
	 */
	void addValueData(Locale locale, ValueData valueData) {
		valueDatas.put(locale, valueData);
	}
}
