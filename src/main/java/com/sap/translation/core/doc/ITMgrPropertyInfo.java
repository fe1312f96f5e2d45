package com.sap.translation.core.doc;

import java.util.Date;
import java.util.Locale;

/**
 * The interface of the document property.
 */
public interface ITMgrPropertyInfo {

    /**
     * Retrieves the ID of this property.
     * 
     * @return the property Id.
     */
    public abstract String getId();

    /**
     * Retrieves the label of this property based on the language-locale.
     * 
     * @param locale language-locale.
     * 
     * @return the label of property.
     */
    public abstract String getLabel(Locale locale);

    /**
     * Retrieves the type of this property. This value is valid for the entity and the language-locale.
     * 
     * @param entity the target entity.
     * 
     * @return the type of property.
     */
    public abstract PropertyType getType(Object entity);

    /**
     * Retrieves the document property value for specified entity and language-locale.
     * <p>
     * If specified locale does not has a value, <code>null</code> or empty string
     * should be returned.
     * 
     * @param entity the target entity.
     * @param locale language-locale.
     * 
     * @return property value.
     */
    public abstract String getValue(Object entity, Locale locale);

    /**
     * Sets the document property value of specified entity and language-locale.
     * 
     * @param entity the target entity.
     * @param locale language-locale.
     * @param value the new property value.
     */
    public abstract void setValue(Object entity, Locale locale, String value);

    /**
     * Retrieves the translation status of specified locale for corresponded entity
     * property.
     * 
     * @param locale the targeted locale.
     * @param entity the targeted entity.
     * 
     * @return the translation status.
     */
    public abstract PropertyStatus getStatus(Object entity, Locale locale);

    /**
     * Sets the translation status of specified locale for corresponded entity property.
     * 
     * @param entity the targeted entity.
     * @param locale the targeted locale.
     * @param status the translation status.
     */
    public abstract void setStatus(Object entity, Locale locale, PropertyStatus status);
    
    /**
     * Get context note for the entity/property
     * 
     * @param entity given entity
     * @return context note
     */
    public String getNote(Object entity);

    /**
     * Get last update date for property and locale of an entity.
     * 
     * @param entity given entity
     * @param locale given locale
     * @return last update
     */
    public abstract Date getLastUpdated(Object entity, Locale locale);

    /**
     * Set last update date for property and locale of an entity.
     * 
     * @param entity given entity
     * @param locale given locale
     * @param date last update date of the property and locale
     */
    public abstract void setLastUpdated(Object entity, Locale locale, Date date);


    /**
     * Checks if the property for specified entity in specified locale can be
     * modify(setValue/setStatus).
     * 
     * @param entity the property's owned entity object.
     * 
     * @return true means the property can be modified, false means it cannot be modified.
     */
    public abstract boolean isModifiable(Object entity);

    /**
     * Checks if this property for specified entity can be translation specific.
     * <p>
     * Such as the developer's note for property.
     * 
     * @param entity the entity object.
     * 
     * @return true means the property is locale-by-locale, otherwise false.
     */
    public abstract boolean isLocalized(Object entity);
}
