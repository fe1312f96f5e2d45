package com.sap.translation.core.engine;

/**
 * The engine property change event listener.
 */
public interface IPropertyChangeListener {

    /**
     * Enables notification of an engine processing.
     * 
     * @param event The supplied propertyChange event.
     */
    public abstract void propertyChange(IPropertyChangeEvent event);

}
