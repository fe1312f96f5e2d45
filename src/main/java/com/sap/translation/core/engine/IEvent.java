package com.sap.translation.core.engine;

/**
 * The TransMgr engine event.
 */
public interface IEvent {

    /**
     * Retrieves the source of this event.
     * 
     * @return source object.
     */
    public abstract Object getSource();

    /**
     * Retrieves the propagation Id of this event. Propagation Id is used to
     * avoid event override.
     * For example, an update event triggered an engine update, then the engine
     * update triggered another update event. This propagation Id helps us to 
     * check the two events are really same one. 
     * 
     * @return the propagation Id.
     */
    public abstract Object getPropagationId();

}
