package com.sap.translation.core.engine;

import java.util.Locale;

/**
 * The entity property attribute change event.
 */
public interface IEntityPropertyAttributeChangeEvent extends IEvent {

    /**
     * Retrieves the entity object that caused this change event.
     * 
     * @return IEntityInfo object.
     */
    public abstract Object getSource();

    /**
     * Retrieves the property descriptor that caused this change event.
     * 
     * @return IPropertyInfo object, null when it is refresh.
     */
    public abstract IPropertyInfo getPropertyInfo();

    /**
     * Retreives the attribute id.
     * 
     * @return the attribute.
     */
    public abstract String getAttributeId();

    /**
     * Retrieves the locale.
     * 
     * @return the locale.
     */
    public abstract Locale getLocale();

    /**
     * Retrieves the value of property.
     * 
     * @return the Value, null when property is removed.
     */
    public abstract Object getValue();

}
