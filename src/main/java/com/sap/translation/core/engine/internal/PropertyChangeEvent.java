/*
 * Immutable record of an engine-level property change: the engine that fired it, the event type,
 * the property id, the new value and an opaque propagation id, all set once in the constructor.
 */
package com.sap.translation.core.engine.internal;

import com.sap.translation.core.engine.IPropertyChangeEvent;
import com.sap.translation.core.engine.ITMgrEngine;

/**
 * Implementation of an {@link IPropertyChangeEvent}
 * 
 */
public class PropertyChangeEvent implements IPropertyChangeEvent {

    private ITMgrEngine engine;
    private EventType eventType;
    private String propertyId;
    private Object value;
    private Object propagationId;

    public PropertyChangeEvent(ITMgrEngine engine, EventType eventType, String propertyId, Object value, Object propagationId) {
        this.engine = engine;
        this.eventType = eventType;
        this.propertyId = propertyId;
        this.value = value;
        this.propagationId = propagationId;
    }

    /**
     * The source is the engine, unlike entity events, whose source is the changed entity.
     */
    public ITMgrEngine getSource() {
        return engine;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public Object getValue() {
        return value;
    }

    public Object getPropagationId() {
        return propagationId;
    }
}
