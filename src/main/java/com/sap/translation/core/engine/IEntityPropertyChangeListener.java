package com.sap.translation.core.engine;

/**
 * The entity property value change event listener.
 */
public interface IEntityPropertyChangeListener {
    
    /**
     * Enables notification of an entity property processing.
     * 
     * @param event The supplied propertyChange event.
     */
    public abstract void propertyChange(IEntityPropertyChangeEvent event);

}
