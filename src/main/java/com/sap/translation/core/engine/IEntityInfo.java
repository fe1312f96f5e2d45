package com.sap.translation.core.engine;

import java.util.Locale;

/**
 * The interface of document entity. <i>This interface is just a adapter between TransMgrEngine
 * and document.</i>
 */
public interface IEntityInfo {

    /**
     * Retrieves the owner engine.
     * 
     * @return the owner engine.
     */
    public abstract ITMgrEngine getEngine();

    /**
     * Retrieves the entity object.
     * 
     * @return the entity object.
     */
    public abstract Object getEntity();

    /**
     * Retrieves the ID of this entity. the ID is related with document source type.
     * 
     * @return entity's ID.
     */
    public abstract String getEntityId();

    /**
     * Retrieves property descriptor specified by propertyId.
     * 
     * @param propertyId property ID.
     * 
     * @return property descriptor.
     */
    public abstract IPropertyInfo getPropertyInfo(String propertyId);

    /**
     * Retrieves text property descriptor. text property is often a text presentation of
     * data.
     * 
     * @return text property descriptor.
     */
    public abstract IPropertyInfo getTextPropertyInfo();

    /**
     * Retrieves the text presentation of entity.
     * 
     * @return text presentation.
     */
    public abstract String getText();

    /**
     * Retrieves parent entity info.
     * 
     * @return parent entity info.
     */
    public abstract IEntityInfo getParent();

    /**
     * Retrieves children entity infos.
     * 
     * @return array of children entity infos.
     */
    public abstract IEntityInfo[] getChildren();

    /**
     * Retrieves all localized properties.
     * 
     * @return array of property descriptors.
     */
    public abstract IPropertyInfo[] getLocalizedProperties();

    /**
     * Retrieves value data of specified locale and specified property descriptor.
     * 
     * @param pInfo property descriptor.
     * @param locale target locale.
     * 
     * @return entity value data.
     */
    public abstract IValueData getValueData(IPropertyInfo pInfo, Locale locale);

    /**
     * Retrieves an array of value data for specified locale.
     * <p>
     * the array size is same as the size of localized properties, but the array may contain
     * <code>null</code> element to represent no valid value.
     * 
     * @param locale target locale.
     * 
     * @return array of entity value data.
     */
    public abstract IValueData[] getValueDatas(Locale locale);

    /**
     * Whether a property with "Name" exists.
     * 
     * @return true if a "Name" property exists.
     */
    public abstract boolean isNameExists();

    /**
     * Sets whether a property with "Name" exists.
     * 
     * @param nameExists true if a "Name" property exists.
     */
    public abstract void setNameExists(boolean nameExists);
}
