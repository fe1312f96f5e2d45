package com.sap.translation.core.doc;

/**
 * services provider.
 * <p>
 * A service provider can be a document or an engine.
 */
public interface IServiceProvider {

    /**
     * Retrieves service of specified type from service provider.
     * 
     * @param <T> the service type
     * @param serviceClass the class of retrieving service.
     * 
     * @return instance of retrieving service type, or <code>null</code> if it does not exist.
     */
    public abstract <T> T getService(Class<T> serviceClass);

}
