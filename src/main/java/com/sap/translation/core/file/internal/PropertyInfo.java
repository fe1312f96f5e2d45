/*
 * Read-only property that returns the value given at construction for every entity and locale. It
 * reports itself as neither localized nor modifiable, and any attempt to set a value or read its
 * date or status throws IllegalStateException.
 */
package com.sap.translation.core.file.internal;

import com.sap.translation.core.doc.ITMgrPropertyInfo;
import com.sap.translation.core.doc.PropertyStatus;
import com.sap.translation.core.doc.PropertyType;

import java.util.Date;
import java.util.Locale;

public class PropertyInfo implements ITMgrPropertyInfo {

	private String value;

	public PropertyInfo(String value) {
		this.value = value;

	}
	
	/**
	 * Has no id, so callers must not rely on one to look it up.
	 */
	public String getId() {
		return null;
	}

	public String getLabel(Locale fileLocale) {
		return "TODO Label"; //$NON-NLS-1$
	}

	public boolean isLocalized(Object context) {
		return false;
	}

	public boolean isModifiable(Object context) {
		return false;
	}

	public PropertyType getType(Object context) {
		return PropertyType.STRING;
	}

	public String getValue(Object entity, Locale locale) {
		return value;
	}

	/**
	 * Throws for every call, matching isModifiable returning false.
	 */
	public void setValue(Object entity, Locale locale, String newValue) {
		throw new IllegalStateException();
	}

	public Date getLastUpdated(Object entity, Locale locale) {
		throw new IllegalStateException();
	}

	public void setLastUpdated(Object entity, Locale locale, Date lastUpdated) {
		throw new IllegalStateException();
	}

	public PropertyStatus getStatus(Object entity, Locale locale) {
		throw new IllegalStateException();
	}

	public void setStatus(Object entity, Locale locale, PropertyStatus state) {
		throw new IllegalStateException();
	}

	public String getNote(Object context) {
		return null;
	}

}
