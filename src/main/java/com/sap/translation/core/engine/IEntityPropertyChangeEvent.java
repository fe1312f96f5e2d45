package com.sap.translation.core.engine;

import java.util.Locale;

/**
 * The entity property change event.
 */
public interface IEntityPropertyChangeEvent extends IEvent {

    /**
     * Retrieves the entity object that caused this change event.
     * 
     * @return IEntityInfo object.
     */
    public abstract Object getSource();

    /**
     * Retrieves the property descriptor that caused this change event.
     * 
     * @return IPropertyInfo object.
     */
    public abstract IPropertyInfo getPropertyInfo();

    /**
     * Retrieves the new value of property.
     * 
     * @return the new value.
     */
    public abstract String getValue();

    /**
     * Retrieves the language-locale.
     * 
     * @return the locale.
     */
    public abstract Locale getLocale();
}
