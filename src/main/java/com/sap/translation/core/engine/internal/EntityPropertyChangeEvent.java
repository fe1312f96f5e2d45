/*
 * Immutable record of one property value change on an entity: the entity, the property, the new
 * string value, the locale and an opaque propagation id. All are set once by the constructor and
 * returned unchanged by the getters.
 */
package com.sap.translation.core.engine.internal;

import com.sap.translation.core.engine.IEntityPropertyChangeEvent;
import com.sap.translation.core.engine.IPropertyInfo;

import java.util.Locale;

/**
 * Implementation of an {@link IEntityPropertyChangeEvent}
 * 
 */
public class EntityPropertyChangeEvent implements IEntityPropertyChangeEvent {
    private Object entity;
    private IPropertyInfo propertyInfo;
    private String value;
    private Locale locale;
    private Object propagationId;

    public EntityPropertyChangeEvent(Object entity, IPropertyInfo propertyInfo, String value, Locale locale, Object propagationId) {
        this.entity = entity;
        this.propertyInfo = propertyInfo;
        this.value = value;
        this.locale = locale;
        this.propagationId = propagationId;
    }

    /**
     * Returns the changed entity, which the event reports as its source.
     */
    public Object getSource() {
        return entity;
    }

    public Locale getLocale() {
        return locale;
    }

    public IPropertyInfo getPropertyInfo() {
        return propertyInfo;
    }

    public String getValue() {
        return value;
    }

    public Object getPropagationId() {
        return propagationId;
    }
}
