package com.sap.translation.core.engine;

import com.sap.translation.core.doc.PropertyStatus;

import java.util.Date;

/**
 * The property value data.
 */
public interface IValueData {

    /**
     * Retrieves the value of property.
     * 
     * @return the value.
     */
    public abstract String getValue();

    /**
     * Retrieves the property status.
     * 
     * @return the status.
     */
    public abstract PropertyStatus getPropertyStatus();

    /**
     * Retrieves the last updated time of the Property.
     * 
     * @return the lastUpdated.
     */
    public abstract Date getLastUpdated();
}
