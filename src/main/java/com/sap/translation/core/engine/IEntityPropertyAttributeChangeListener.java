package com.sap.translation.core.engine;

/**
 * The entity attribute property change event listener.
 */
public interface IEntityPropertyAttributeChangeListener {
    /**
     * Enables notification of an entity property attribute processing.
     * 
     * @param event The supplied propertyChange event.
     */
    public abstract void propertyChange(IEntityPropertyAttributeChangeEvent event);
}
