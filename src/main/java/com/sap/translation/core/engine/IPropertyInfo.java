package com.sap.translation.core.engine;

import com.sap.translation.core.doc.ITMgrPropertyInfo;

/**
 * The interface of internal document property.
 */
public interface IPropertyInfo extends ITMgrPropertyInfo {
    
    // property IDs
    // translation status of property
    public static final String STATUS = "STATUS"; //$NON-NLS-1$
    // translation last update date of property
    public static final String LAST_UPDATE = "LAST_UPDATE"; //$NON-NLS-1$

    /**
     * Retrieves the owner engine.
     * 
     * @return engine instance.
     */
    public abstract ITMgrEngine getEngine();

    /**
     * checks if it is a label basic property.
     * 
     * @return true if it is a label basic property.
     */
    public abstract boolean isLabelProperty();

    /**
     * Retrieves custom property type name.
     * 
     * @param entity target entity.
     * 
     * @return custom property type name.
     */
    public abstract String getCustomTypeName(Object entity);
}
