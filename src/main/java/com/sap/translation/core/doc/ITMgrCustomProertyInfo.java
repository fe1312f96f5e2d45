package com.sap.translation.core.doc;

/**
 * The extension to ITMgrPropertyInfo.
 */
public interface ITMgrCustomProertyInfo extends ITMgrPropertyInfo {
    /**
     * Retrieves custom property type name.
     * 
     * @param entity target entity.
     * 
     * @return custom property type name.
     */
    public abstract String getCustomTypeName(Object entity);
}
