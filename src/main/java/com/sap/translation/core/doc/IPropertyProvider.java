package com.sap.translation.core.doc;

/**
 * Provides the opened documents' properties.
 */
public interface IPropertyProvider {

    /**
     * Retrieves the data associated with specified id.
     * 
     * @param key the id of retrieving data.
     * 
     * @return the data object.
     */
    public abstract Object getData(String key);
}
