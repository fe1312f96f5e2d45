/*
 * Callback through which a command manager reports changes: each registered listener receives
 * eventFiered with the manager and one CMEventType value naming what happened.
 */
package com.sap.translation.core.engine.undo;

/**
 * Notification interface for the events that can happen in a command manager.
 * 
 */
public interface ICommandManagerListener {

	/**
	 * One constant is passed per call as the id argument of eventFiered.
	 */
	public enum CMEventType {
		COMMAND_ADDED, COMMANDS_REMOVED, STACK_POSITION_CHANGE, LAST_EVENT, DISPOSED
	}

	/**
	 * Event fired by the command manager in some conditions.
	 * <ul>
	 * <li>COMMAND_ADDED: a new command is added to the command stack.</li>
	 * <li>COMMANDS_REMOVED: one or many commands have been removed from the command stack.</li>
	 * <li>STACK_POSITION_CHANGE: a command has been undone or re-done.</li>
	 * <li>LAST_EVENT</li>
	 * <li>DISPOSED: the command manager is disposed.</li>
	 * </ul>
	 * 
	 * @param commandManager the command manager raising the event.
	 * @param id the event type; contains one of the values outlined above.
	 */
	public void eventFiered(final ICommandManager commandManager, final CMEventType id);
}
