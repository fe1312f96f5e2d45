/*
 * Immutable record of one attribute change on one entity property in one locale, such as a status
 * or a last-update date. It holds the entity, the property, the attribute id, the locale, the new
 * value and an opaque propagation id, all fixed at construction and returned unchanged by the
 * getters.
 */
package com.sap.translation.core.engine.internal;

import com.sap.translation.core.engine.IEntityPropertyAttributeChangeEvent;
import com.sap.translation.core.engine.IPropertyInfo;

import java.util.Locale;

/**
 * Implementation of {@link IEntityPropertyAttributeChangeEvent} interface
 * 
 */
public class EntityPropertyAttributeChangeEvent implements IEntityPropertyAttributeChangeEvent {

    private Object entity;
    private IPropertyInfo propertyInfo;
    private String attributeId;
    private Locale locale;
    private Object value;
    private Object propagationId;

    public EntityPropertyAttributeChangeEvent(Object entity, IPropertyInfo propertyInfo, String attributeId, Locale locale, Object value,
            Object propagationId) {
        this.entity = entity;
        this.propertyInfo = propertyInfo;
        this.attributeId = attributeId;
        this.locale = locale;
        this.value = value;
        this.propagationId = propagationId;
    }

    /**
     * The source is the changed entity itself, not the engine or the EntityInfo.
     */
    public Object getSource() {
        return entity;
    }

    public IPropertyInfo getPropertyInfo() {
        return propertyInfo;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public Locale getLocale() {
        return locale;
    }

    public Object getValue() {
        return value;
    }

    public Object getPropagationId() {
        return propagationId;
    }
}
