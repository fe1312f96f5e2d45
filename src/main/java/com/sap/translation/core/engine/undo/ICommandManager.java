package com.sap.translation.core.engine.undo;

import com.sap.translation.core.engine.IEvent;
import com.sap.translation.core.engine.IPropertyInfo;
import com.sap.translation.core.engine.ITMgrEngine;

import java.io.PrintStream;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * This interface is used to describe the main element used to perform and manage "undo-able" operations into the engine;
 * engine operations can be encapsulated into {@link ICommand} objects. These commands are then executed by the command
 * manager, which offers the ability to undo / redo them.
 * <p>
 * The usual way to use the command manager is to first retrieve it from the target engine, and then:
 * <ol>
 * <li>either create commands with the create methods of the command manager (e.g.
 * {@link #createSetPropertyCommand(Object, IPropertyInfo, String, Locale)}) and execute them via the
 * {@link #execute(ICommand)} method, possibly grouped in composite commands ({@link #createCompositeCommand(String)});</li>
 * <li>or start a command sequence with the {@link #startCommand()} method and finish it with {@link #endCommand()}.</li>
 * </ol>
 * <p>
 * Undo/redo operations are available through the {@link #undo()} and {@link #redo()} methods; specific methods also
 * allow to find out what is the command that will be un-done or re-done. When the state of the command manager changes,
 * the registered {@link ICommandManagerListener} are notified.
 */
public interface ICommandManager {

	/**
	 * Returns the engine associated with this command manager.
	 * 
	 * @return the engine associated with this command manager.
	 */
	public ITMgrEngine getEngine();

	/**
	 * Executes a command and pushes it onto the command stack.
	 * 
	 * @param command the command to execute.
	 */
	public void execute(ICommand command);

	/**
	 * Undo the last command.
	 */
	public void undo();

	/**
	 * Undo all commands included and above the given command.
	 * 
	 * @param command The command to undo to. The given command is undone as well.
	 */
	public void undo(ICommand command);

	/**
	 * Redo the last command.
	 */
	public void redo();

	/**
	 * Redo all commands included and above the given command.
	 * 
	 * @param command The command to redo to. The given command is redone as well.
	 */
	public void redo(ICommand command);

	/**
	 * Check if at least one command can be un-done.
	 * 
	 * @return true if a command can be undone, false otherwise.
	 */
	public boolean canUndo();

	/**
	 * Check if at least one command can be re-done.
	 * 
	 * @return true if a command can be redone, false otherwise.
	 */
	public boolean canRedo();

	/**
	 * Get the commands stack. Do not modify the returned list.
	 * 
	 * @return the commands stack.
	 */
	public List<ICommand> getStack();

	/**
	 * Provide the size of the stack.
	 * 
	 * @return the size of the stack.
	 */
	public int getStackSize();

	/**
	 * Provide the current position in the stack.
	 * 
	 * @return the current position in the stack.
	 */
	public int getStackPosition();

	/**
	 * Provide a direct access to the next command that will be undone when {@link #undo()} is called.
	 * 
	 * @return the next command that will be undone when {@link #undo()} is called, or null if no command can be undone
	 */
	public ICommand getUndoCommand();

	/**
	 * Provide a direct access to the next command that will be redone when {@link #redo()} is called.
	 * 
	 * @return the next command that will be redone when {@link #redo()} is called, or null if no command can be redone
	 */
	public ICommand getRedoCommand();

	/**
	 * Debug/diagnosis method, which dumps into the provided {@link PrintStream} the current stack of commands.
	 * 
	 * @param out the {@link PrintStream} to use for the dump.
	 */
	public void dumpStack(PrintStream out);

	/**
	 * Create a composite command with the given name.
	 * 
	 * @param name the name of the composite command.
	 * @return the composite command created.
	 */
	public ICompositeCommand createCompositeCommand(String name);

	/**
	 * Create an "undo-able" command that will set the value of a property of a given entity.
	 * 
	 * @param entity the entity which property value will be modified.
	 * @param propertyInfo the information about the property to modify.
	 * @param value the value to set for the property.
	 * @param locale the locale to set for the property.
	 * @return the command object.
	 */
	public ISetEntityPropertyCommand createSetPropertyCommand(Object entity, IPropertyInfo propertyInfo, String value,
			Locale locale);

	/**
	 * Create an "undo-able" command that will add one more locale to the engine.
	 * 
	 * @param locale the locale to add.
	 * @return the command object.
	 */
	public ICommand createAddAvailableLocaleCommand(Locale locale);

	/**
	 * Create a command that will remove the locale from the engine.
	 * 
	 * @param locale the locale to remove.
	 * @return the command object.
	 */
	public ICommand createRemoveAvailableLocaleCommand(Locale locale);

	/**
	 * Create a command that will modify the visibility of a locale.
	 * 
	 * @param locale the locale which visibility will be changed.
	 * @param visible true to set the locale visible, false otherwise.
	 * @return the command object.
	 */
	public ICommand createSetLocaleVisibleCommand(Locale locale, boolean visible);

	/**
	 * Add a new {@link ICommandManagerListener}.
	 * 
	 * @param listener A listener object
	 */
	public void addListener(ICommandManagerListener listener);

	/**
	 * Remove a {@link ICommandManagerListener}.
	 * 
	 * @param listener A listener object
	 */
	public void removeListener(ICommandManagerListener listener);

	/**
	 * Start a command sequence: the commands executed afterwards are grouped until {@link #endCommand()} or
	 * {@link #discaredCommand()} is called.
	 * 
	 * @return the composite command holding the command sequence.
	 */
	public ICompositeCommand startCommand();

	/**
	 * Ends the command sequence started with {@link #startCommand()}.
	 * 
	 * @return the command created for the command sequence.
	 */
	public ICompositeCommand endCommand();

	/**
	 * Discard the command sequence started with {@link #startCommand()}.
	 */
	public void discaredCommand();

	/**
	 * Provide the events available in the engine thread context.
	 * 
	 * @return the list of events available in the engine thread context.
	 */
	public List<IEvent> getEventsThread();
}
