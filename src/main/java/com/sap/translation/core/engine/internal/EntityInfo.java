/*
 * Wraps one document entity for the translation engine. It reads the entity's localized properties
 * and label property from the engine's document and keeps a per-locale cache of their values,
 * statuses and update dates. The constructor fills the cache once. setValue and
 * setPropertyAttribute write through to the document property, update the cache and then notify
 * the command manager. Entities form a tree through the parent reference and the list given to
 * setChildren, and the duplicate-name check walks that tree to compare siblings. A flag set by a
 * rejected setValue also blocks the next status update.
 */
package com.sap.translation.core.engine.internal;

import com.sap.translation.core.doc.ITMgrDocument;
import com.sap.translation.core.doc.ITMgrPropertyInfo;
import com.sap.translation.core.doc.PropertyStatus;
import com.sap.translation.core.doc.PropertyType;
import com.sap.translation.core.engine.IEntityInfo;
import com.sap.translation.core.engine.IPropertyInfo;
import com.sap.translation.core.engine.ITMgrEngine;
import com.sap.translation.core.engine.IValueData;
import com.sap.translation.core.engine.TranslationOptions;
import com.sap.translation.core.exception.TransMgrError;
import com.sap.translation.core.file.internal.LocalizedPropertyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implementation of an {@link IEntityInfo}
 * 
 */
public class EntityInfo implements IEntityInfo {
    /**
     * Property id whose copied values get adaptation statuses instead of translation statuses in
     * ValueData.copy.
     */
    private final static String FORMAT_PROPERTY_ID = "Format"; //$NON-NLS-1$
    /**
     * Shared empty result of getChildren, so callers never get null.
     */
    private final static IEntityInfo[] NO_CHILDREN = new IEntityInfo[] {};

    private EntityInfo parentEntityInfo;
    private Object entity;
    private String entityId;
	/**
	 * Set when setValue rejects a value because a sibling of the same type already has it. It is
	 * reset at the start of every duplicate check and read by setPropertyAttribute to skip the
	 * STATUS update.
	 */
	private boolean m_bNameExists ;

    private List<PropertyInfo> propertiesInfo;
    /**
     * When the label is among the localized properties, this is the matching entry of
     * propertiesInfo. Otherwise it is a separate instance that is not in that list.
     */
    private PropertyInfo labelProperty;
    private List<EntityInfo> children;

    private TMgrEngine engine;

    /**
     * Values per locale, then per property. The null key holds the entity's unlocalized values,
     * and every supported locale gets a map at construction, possibly an empty one.
     */
    private Map<Locale, Map<PropertyInfo, ValueData>> cache = new HashMap<Locale, Map<PropertyInfo, ValueData>>();

    public EntityInfo(TMgrEngine engine, EntityInfo parentEntityInfo, Object entity) {
        this.engine = engine;
        this.parentEntityInfo = parentEntityInfo;
        this.entity = entity;

        ITMgrDocument document = engine.getDocument();
        ITMgrPropertyInfo[] infos = document.getLocalizedProperties(entity);
        ITMgrPropertyInfo label = document.getTextPropertyInfo(entity);

        if(label == null) {
            throw TransMgrError.ERR_INVALID_LABEL_PROPERTY_INFO.create(null, entity);
        }

        int nlocalizedProperties = (infos == null) ? 0 : infos.length;

        // entityId is read only when the entity has localized properties, so otherwise it stays
        // null.
        if (nlocalizedProperties > 0) {
            entityId = document.getEntityId(entity);
            propertiesInfo = new ArrayList<PropertyInfo>(nlocalizedProperties);
            for (ITMgrPropertyInfo info : infos) {
                boolean isLabelProperty = info.equals(label);
                PropertyInfo propertyInfo = new PropertyInfo(engine, info, isLabelProperty);
                propertiesInfo.add(propertyInfo);
                if (isLabelProperty) {
                    labelProperty = propertyInfo;
                }
            }
        } else {
            propertiesInfo = Collections.emptyList();
        }

        // A label property that is not among the localized ones gets its own PropertyInfo, so
        // getText and getPropertyInfo still find it.
        if (labelProperty == null) {
            labelProperty = new PropertyInfo(engine, label, true);
        }

        // Must run last, because filling reads propertiesInfo.
        fillCache();
    }

    /**
     * Stores the given list itself, not a copy. dispose later clears this same list, and
     * isValidName on each child reads it.
     */
    public void setChildren(List<EntityInfo> children) {
        this.children = children;
    }

    public ITMgrEngine getEngine() {
        return engine;
    }

    public PropertyInfo getTextPropertyInfo() {
        return this.labelProperty;
    }

    public Object getEntity() {
        return this.entity;
    }

    public String getEntityId() {
        return entityId;
    }

    public EntityInfo getParent() {
        return parentEntityInfo;
    }

    public Object getParentEntity() {
        return parentEntityInfo == null ? null : parentEntityInfo.getEntity();
    }

    public IEntityInfo[] getChildren() {
        if (children == null || children.size() == 0) {
            return NO_CHILDREN;
        } else {
            // Builds a new array on each call, so callers can change it without touching the
            // children list.
            return children.toArray(new IEntityInfo[children.size()]);
        }
    }

    public Object[] getChildrenEntity() {
        int size = (children != null) ? children.size() : 0;
        Object[] childrenEntity = new Object[size];
        for (int i = 0; i < size; ++i) {
            childrenEntity[i] = children.get(i).getEntity();
        }
        return childrenEntity;
    }

    public String getText() {
        return labelProperty.getValue(this, null);
    }

    /**
     * Drops the entity and parent links and empties the children and property lists; the value
     * cache and labelProperty stay.
     */
    public void dispose() {
        entity = null;
        parentEntityInfo = null;
        if (children != null) {
            children.clear();
        }
        propertiesInfo.clear();
    }

    /**
     * Localized properties are searched first, then the label property, so a label that is not
     * localized can still be found by id. Returns null when neither matches.
     */
    public IPropertyInfo getPropertyInfo(String propertyId) {
        for (IPropertyInfo propertyInfo : propertiesInfo) {
            String id = propertyInfo.getId();
            if (id != null && id.equals(propertyId)) {
                return propertyInfo;
            }
        }

        String id = this.labelProperty.getId();
        if (id != null && id.equals(propertyId)) {
            return this.labelProperty;
        }
        return null;
    }

    public IPropertyInfo[] getLocalizedProperties() {
        return propertiesInfo.toArray(new IPropertyInfo[propertiesInfo.size()]);
    }

    public IValueData getValueData(IPropertyInfo propertyInfo, Locale locale) {
        return getValueData((PropertyInfo)propertyInfo, locale, false);
    }

    /**
     * Returns null, not an empty array, when the locale has no map or the map is empty.
     */
    public IValueData[] getValueDatas(Locale locale) {
        IValueData[] valueDatas = null;
        Map<PropertyInfo, ValueData> values = getValues(locale, false);
        if (values != null && values.size() > 0) {
            valueDatas = values.values().toArray(new IValueData[values.size()]);
        }
        return valueDatas;
    }

    /**
     * With create false this only reads the cache and may return null. With create true, a missing
     * locale map and a missing entry are both created and stored, so the returned object is live
     * cache state.
     */
    public ValueData getValueData(PropertyInfo propertyInfo, Locale locale, boolean create) {
        Map<PropertyInfo, ValueData> values = getValues(locale, create);

        ValueData valueData = (values == null) ? null : values.get(propertyInfo);
        if (create && valueData == null) {

            PropertyType propertyType = propertyInfo.getType(entity);
            PropertyStatus status;

            // New entries start with a null value. Plain text types start as NEW and every other
            // type starts as NEEDS_ADAPTATION.
            switch (propertyType) {
            case STRING:
            case MULTI_LINE:
                status = PropertyStatus.NEW;
                break;
            default:
                status = PropertyStatus.NEEDS_ADAPTATION;
            }
            valueData = new ValueData(null, status, null, propertyInfo.getId());
            values.put(propertyInfo, valueData);
        }
        return valueData;
    }

    public String getValue(PropertyInfo propertyInfo, Locale locale) {
        ValueData valueData = getValueData(propertyInfo, locale, false);
        return (valueData == null) ? null : valueData.value;
    }

    /**
     * HashMap permits the null locale key, which reaches the unlocalized values.
     */
    public Map<PropertyInfo, ValueData> getValues(Locale locale, boolean create) {
        Map<PropertyInfo, ValueData> values = cache.get(locale);
        if (create && values == null) {
            values = new HashMap<PropertyInfo, ValueData>();
            cache.put(locale, values);
        }

        return values;
    }
    
    /**
     * Returns false when a sibling under the same parent and of the same type already holds
     * newValue for this property and locale. The type is the entity id up to the first colon, so
     * "Field:12" and "Field:7" are compared but "Label:3" is not, and an id without a colon is its
     * own type. With no parent the loop runs zero times and the value is accepted.
     */
    private boolean isValidName(String newValue, PropertyInfo propertyInfo, Locale locale)
    {
    	PropertyInfo pInfo = null;
    	IPropertyInfo iPInfo = null;
    	EntityInfo entityInfo = null;
    	String sEntityId = null;
    	String val = null;
    	String sObjType = this.getEntityId().contains(":")? this.getEntityId().substring(0, this.getEntityId().indexOf(':')): this.getEntityId();
    	String sSiblingType = null;
    	int nChildren = -1;
    	// Cleared on every check, so a flag left from an earlier rejection never outlives the next
    	// check.
    	m_bNameExists = false;
    	if(this.parentEntityInfo != null)
    		nChildren = this.parentEntityInfo.children.size();
		for(int i = 0; i < nChildren; i++)
		{
			entityInfo = this.parentEntityInfo.children.get(i);
					
			// Avoid Comparison against itself
			sEntityId = entityInfo.getEntityId();
			iPInfo = entityInfo.getPropertyInfo(propertyInfo.getId());
			// A sibling is skipped when it returns the very same PropertyInfo instance, which is
			// how the entity itself is left out. Siblings lacking the property return null and
			// fail the instanceof test.
			if(iPInfo != propertyInfo && iPInfo instanceof PropertyInfo)
			{
				pInfo = (PropertyInfo) iPInfo;
				sSiblingType = sEntityId != null && sEntityId.contains(":")? sEntityId.substring(0, sEntityId.indexOf(':')): sEntityId;
				if( sObjType.equals(sSiblingType) )
				{
					// The sibling's value is read from the document property, not from its cache.
					val = pInfo.getPropertyInfo().getValue(entityInfo.getEntity(), locale);
					if(newValue.equals(val))
					{
						return false;
					}
				}	
				
			}
		}
		return true;
    }

    public void setValue(String value, PropertyInfo propertyInfo, Locale locale) {
    	
    	// Only values of LocalizedPropertyInfo properties are checked for duplicates. On a
    	// duplicate nothing is written and no event is fired; only the flag is set.
    	if(propertyInfo.getPropertyInfo() instanceof LocalizedPropertyInfo)
    	{
			if(!isValidName(value, propertyInfo, locale))
			{
				m_bNameExists = true;
				return;
			}
    	}
    	
        // The document is updated first, then the cache, then the event is fired, so listeners see
        // both already updated.
        propertyInfo.getPropertyInfo().setValue(this.entity, locale, value);
        ValueData valueData = getValueData(propertyInfo, locale, true);
        valueData.value = value;
        fireEntityPropertyChange(this.entity, propertyInfo, value, locale);
    }

    /**
     * Writes each value and status to the document, then stores the given map itself as the cache
     * for the locale. No events are fired and last-update dates are not written back. Afterwards
     * the caller's map and the cache are the same object.
     */
    public void setValues(Map<PropertyInfo, ValueData> values, Locale locale) {
        for (Map.Entry<PropertyInfo, ValueData> entry : values.entrySet()) {
            ValueData valueData = entry.getValue();
            ITMgrPropertyInfo propertyInfo = entry.getKey().getPropertyInfo();
            propertyInfo.setValue(this.entity, locale, valueData.value);
            propertyInfo.setStatus(this.entity, locale, valueData.propertyStatus);
        }

        cache.put(locale, values);
    }

    
    /**
     * Returns the removed map, or null when the locale had none; the document is not changed.
     */
    public Map<PropertyInfo, ValueData> removeValues(Locale locale) {
        
    	return cache.remove(locale);        
    }

    /**
     * Handles only the STATUS and LAST_UPDATE attributes and ignores any other id. The value must
     * be a PropertyStatus or a Date to match, otherwise the cast throws ClassCastException.
     */
    public void setPropertyAttribute(PropertyInfo propertyInfo, String attributeId, Locale locale, Object value) {
        if (attributeId.equals("STATUS")) { //$NON-NLS-1$
            PropertyStatus status = (PropertyStatus)value;
            // A status change that follows a rejected duplicate value is dropped, so the document
            // also keeps its old status.
            if(m_bNameExists)
            	return;
            propertyInfo.getPropertyInfo().setStatus(this.entity, locale, status);
            ValueData valueData = getValueData(propertyInfo, locale, true);
            valueData.propertyStatus =  status;
            fireEntityPropertyAttributeChange(this.entity, propertyInfo, attributeId, locale, status);
        } else if (attributeId.equals("LAST_UPDATE")) { //$NON-NLS-1$
            Date lastUpdated = (Date)value;
            propertyInfo.getPropertyInfo().setLastUpdated(this.entity, locale, lastUpdated);
            ValueData valueData = getValueData(propertyInfo, locale, true);
            valueData.lastUpdated = lastUpdated;
            fireEntityPropertyAttributeChange(this.entity, propertyInfo, attributeId, locale, lastUpdated);
        }
    }

    /**
     * Fills the unlocalized (null) locale first, then each supported locale.
     */
    private void fillCache() {
        List<Locale> locales = engine.getSupportedLocalesList();
        fillProperties(null);
        for (Locale locale : locales) {
            fillProperties(locale);
        }
    }

    private void fillProperties(Locale locale) {
        Map<PropertyInfo, ValueData> values = new HashMap<PropertyInfo, ValueData>();
        // The map is stored before filling, so every locale has an entry even when no property is
        // cached.
        cache.put(locale, values);

        for (PropertyInfo propertyInfo : propertiesInfo) {
            if (propertyInfo.isCached(entity)) {
                String value = propertyInfo.getPropertyInfo().getValue(entity, locale);
                if (value != null) {
                    // Unlocalized values are always treated as FINAL, while localized ones take
                    // their status from the document.
                    PropertyStatus status = (locale == null) ? PropertyStatus.FINAL : propertyInfo.getPropertyInfo().getStatus(entity,
                            locale);
                    Date lastUpdated = propertyInfo.getPropertyInfo().getLastUpdated(entity, locale);
                    String propertyLabel = propertyInfo.getPropertyInfo().getId();
                    ValueData valueData = new ValueData(value, status, lastUpdated, propertyLabel);
                    values.put(propertyInfo, valueData);
                    continue;
                } else if (locale != null) {
                    value = propertyInfo.getPropertyInfo().getValue(entity, null);
                    if (value != null && (value.length() != 0)) {
                        ValueData valueData = new ValueData(value, PropertyStatus.NEEDS_TRANSLATION, null, propertyInfo
                                .getPropertyInfo().getId());
                        values.put(propertyInfo, valueData);
                    }
                }
            }
        }
    }

    private void fireEntityPropertyChange(final Object entity, final PropertyInfo propertyInfo, final String value, final Locale locale) {
        // Used only for trace logging; the entity name is read in the engine's fallback locale.
        if (TranslationOptions.TRACE_EVENT) {
            PropertyInfo textProperty = this.engine.getTextPropertyInfo(entity);
            String name = textProperty.getValue(entity, this.engine.getFallbackLocale());
            TMgrEngine.getLogger().info(
                    String.format("Entity \"%1$s\" fire event, propertyId: %2$s, value %3$s, locale %4$s", //$NON-NLS-1$
                            name, propertyInfo.getId(), value, locale));
        }
        engine.getCommandManager().fireEntityPropertyChange(entity, propertyInfo, value, locale);
    }

    private void fireEntityPropertyAttributeChange(final Object entity, final PropertyInfo propertyInfo, final String attributeId, final Locale locale,
            final Object value) {
        if (TranslationOptions.TRACE_EVENT) {
            PropertyInfo textProperty = this.engine.getTextPropertyInfo(entity);
            String name = textProperty.getValue(entity, this.engine.getFallbackLocale());
            TMgrEngine.getLogger().info(
                    String.format("Entity \"%1$s\" fire event, propertyId: %2$s, value %3$s, locale %4$s", //$NON-NLS-1$
                            name, propertyInfo.getId(), value, locale));
        }
        engine.getCommandManager().fireEntityPropertyAttributeChange(entity, propertyInfo, attributeId, locale, value);
    }

    /**
     * Returns null when the locale has no map.
     */
    public Map<PropertyInfo, ValueData> copyValues(Locale locale) {
        Map<PropertyInfo, ValueData> values = getValues(locale, false);
        return copyValues(values);
    }

    /**
     * The outer map is a new HashMap and every entry is replaced with ValueData.copy, so changing
     * the result leaves the source map alone. Null input returns null.
     */
    public static Map<PropertyInfo, ValueData> copyValues(Map<PropertyInfo, ValueData> values) {
        if (values != null) {
            values = new HashMap<PropertyInfo, ValueData>(values);
            for (Map.Entry<PropertyInfo, ValueData> entry : values.entrySet()) {
                entry.setValue(entry.getValue().copy());
            }
        }
        return values;
    }
    
    public boolean isNameExists() {
		return m_bNameExists;
	}

	public void setNameExists(boolean bExits) { 
		this.m_bNameExists = bExits;
	}

    /**
     * Cached value, status, last-update date and property id for one property in one locale. The
     * enclosing EntityInfo changes its fields in place.
     */
    public static class ValueData implements IValueData {
        private String value;
        private PropertyStatus propertyStatus;
        private Date lastUpdated;
        private String propertyLabel;

        private ValueData(String value, PropertyStatus status, Date lastUpdated, String propertyLabel) {
            this.value = value;
            // A null status becomes NEW.
            this.propertyStatus = (status == null) ? PropertyStatus.NEW : status;
            this.lastUpdated = lastUpdated;
            this.propertyLabel = propertyLabel;
        }

        /**
         * Only "STATUS" and "LAST_UPDATE" are known; any other id, including null, throws
         * IllegalArgumentException.
         */
        public Object get(String attributeId) {
            if ("STATUS".equals(attributeId)) { //$NON-NLS-1$
                return propertyStatus;
            } else if ("LAST_UPDATE".equals(attributeId)) { //$NON-NLS-1$
                return lastUpdated;
            } else {
                throw new IllegalArgumentException();
            }
        }

        public String getValue() {
            return value;
        }

        public PropertyStatus getPropertyStatus() {
            return propertyStatus;
        }

        public Date getLastUpdated() {
            return lastUpdated;
        }

        /**
         * A copy keeps the value and property id, drops the date and marks the status for rework.
         * For the Format property, an empty value gives NEEDS_ADAPTATION and a non-empty one gives
         * NEEDS_REVIEW_ADAPTATION. For any other property, "" gives NEEDS_TRANSLATION and "Hello"
         * gives NEEDS_REVIEW_TRANSLATION. The value must not be null, since its length is read.
         */
        public ValueData copy() {

            boolean isEmptyValue = (value.length() == 0);
            PropertyStatus propertyStatus;
            if (FORMAT_PROPERTY_ID.equals(this.propertyLabel)) {
                propertyStatus = isEmptyValue ? PropertyStatus.NEEDS_ADAPTATION : PropertyStatus.NEEDS_REVIEW_ADAPTATION;
            } else {
                propertyStatus = isEmptyValue ? PropertyStatus.NEEDS_TRANSLATION : PropertyStatus.NEEDS_REVIEW_TRANSLATION;
            }

            return new ValueData(this.value, propertyStatus, null, propertyLabel);
        }
    }
}
