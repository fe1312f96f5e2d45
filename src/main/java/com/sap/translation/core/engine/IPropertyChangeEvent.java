/*
 * Event an ITMgrEngine sends to IPropertyChangeListener when an engine-level property changes. It
 * narrows getSource to the engine and names the property and the kind of change.
 */
package com.sap.translation.core.engine;

/**
 * The property change event.
 */
public interface IPropertyChangeEvent extends IEvent {

    /**
     * The change event type.
     */
    public enum EventType {
        /**
         * Listeners that switch on this type must handle all four constants; REMOVE and REORDER
         * events carry no meaningful getValue.
         */
        CHANGE, ADD, REMOVE, REORDER;
    }

    /**
     * Retrieves the TransMgr engine that caused this change event.
     * 
     * @return ITMgrEngine object.
     */
    public abstract ITMgrEngine getSource();

    /**
     * Retrieves the type of event.
     * 
     * @return event type.
     */
    public abstract EventType getEventType();

    /**
     * Retrieves property ID of the ITMgrEngine that caused this change event.
     * 
     * @return property ID.
     */
    public abstract String getPropertyId();

    /**
     * Retrieves the new value of property.
     * <p>
     * This value is valid for a <code>CHANGE</code> or <code>ADD</code> event type.
     * @return the new value.
     */
    public abstract Object getValue();
}
