/*
 * Runs command trees and keeps a linear undo/redo stack, where pos indexes the last applied
 * command and saveMark the position at the last save. execute, undo and redo walk a tree through
 * executeInternal and undoInternal, setting currentCommand to the node being processed. While that
 * field is set, change events are queued and then sent in one batch followed by LAST_EVENT.
 * startCommand and endCommand record nested composites that run only when the outermost one ends.
 * The engine's modified flag follows whether pos differs from saveMark.
 */
package com.sap.translation.core.engine.internal;

import com.sap.translation.core.engine.IEntityPropertyAttributeChangeEvent;
import com.sap.translation.core.engine.IEntityPropertyChangeEvent;
import com.sap.translation.core.engine.IEvent;
import com.sap.translation.core.engine.IPropertyChangeEvent;
import com.sap.translation.core.engine.IPropertyInfo;
import com.sap.translation.core.engine.TranslationOptions;
import com.sap.translation.core.engine.undo.ICommand;
import com.sap.translation.core.engine.undo.ICommandManager;
import com.sap.translation.core.engine.undo.ICommandManagerListener;
import com.sap.translation.core.engine.undo.ICompositeCommand;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

public class CommandManager implements ICommandManager {

	private List<AbstractCompositeCommand> stack = new ArrayList<AbstractCompositeCommand>();
	private List<ICommand> constStack;
	/**
	 * Index of the last applied command; -1 means there is nothing to undo, and entries above pos
	 * can be redone.
	 */
	private int pos = -1;
	/**
	 * Value of pos at the last save, or -1 when there was none or when that position was
	 * discarded.
	 */
	private int saveMark = -1;
	private AbstractCompositeCommand currentCommand;
	private CompositeCommand currentRecordingCommand;
	private boolean discaredCommand = false;
	private TMgrEngine engine;
	/**
	 * Marks the document as changed even when the history is at -1.
	 */
	private boolean emptyModified = false;
	private List<ICommandManagerListener> listeners;
	/**
	 * Events built in the same batch share this value; it advances at each LAST_EVENT.
	 */
	private Integer propagationId = 0;
	private List<IEvent> events;

	public CommandManager(TMgrEngine engine) {
		this.engine = engine;

	}

	/**
	 * The null stack makes a second call return at once; listeners hear DISPOSED before they are
	 * dropped.
	 */
	public void dispose() {

		if (stack == null) {
			return;
		}

		initStack();
		fireEvent(ICommandManagerListener.CMEventType.DISPOSED);
		listeners = null;
		engine = null;
		stack = null;
	}

	public TMgrEngine getEngine() {
		return engine;
	}

	public void execute(ICommand command) {

		if (!(command instanceof AbstractCompositeCommand)) {
			throw new IllegalArgumentException();
		}

		// While recording, the command is only appended to the open composite and runs when
		// endCommand closes the outermost one.
		if (currentRecordingCommand != null) {
			currentRecordingCommand.addCommand(command);
		} else {
			AbstractCompositeCommand c = (AbstractCompositeCommand) command;

			if (currentCommand != null) {
				throw new IllegalStateException(
						"Undo manager : concurrent commands execution are not supported"); //$NON-NLS-1$
			}

			try {
				currentCommand = c;
				executeInternal(c);

			} finally {
				currentCommand = null;
			}

			// Undoable commands that change something are pushed. A command that cannot be undone
			// wipes the history and marks the document modified, because earlier states can no
			// longer be reached.
			if (c.canUndo()) {
				/* Only keep undoable commands that change something */
				if (!c.isNoOp()) {
					addCommand(c);
				}
			} else {
				/*
				 * Set the modified flag and clear the stack if the command was
				 * not undoable
				 */
				setEmptyModified(true);
				initStack();
			}
			fireEvents();
		}
	}

	/**
	 * A command passed in while another node is being walked is attached as a child of that node
	 * instead of running here.
	 */
	public void executeInternal(AbstractCompositeCommand command) {

		if (currentCommand != command) {
			currentCommand.addCommand(command);
			return;
		}

		command.executeBeforeSubCommand();
		List<AbstractCompositeCommand> commands = command.getCommands();
		if (commands != null) {
			for (AbstractCompositeCommand subCommand : commands) {

				// currentCommand follows each child so that commands started from its hooks attach
				// to it; a child already EXECUTED is undone instead of executed.
				currentCommand = subCommand;
				if (subCommand.getState() == ICommand.State.EXECUTED) {
					undoInternal(subCommand);
					continue;
				}
				executeInternal(subCommand);
			}
		}
		command.executeAfterSubCommand();
	}

	public void undo() {

		if (TranslationOptions.TRACE_UNDO) {
			getLogger().info("Undo");
		}

		if (!canUndo()) {
			throw new IllegalStateException();
		}

		AbstractCompositeCommand command = stack.get(pos);
		try {
			currentCommand = command;
			undoInternal(command);
		} finally {
			currentCommand = null;
		}

		// pos moves only after the undo has finished without throwing.
		decrementPos();
		fireEvents();
	}

	/**
	 * Mirrors executeInternal: children are handled last to first, and a child that was never
	 * executed is executed instead of undone.
	 */
	protected void undoInternal(AbstractCompositeCommand command) {

		if (currentCommand != command) {
			currentCommand.addCommand(command);
			return;
		}

		command.undoBeforeSubCommand();
		List<AbstractCompositeCommand> commands = command.getCommands();
		if (commands != null) {
			for (int i = commands.size() - 1; i >= 0; i--) {

				AbstractCompositeCommand subCommand = commands.get(i);
				currentCommand = subCommand;
				if (subCommand.getState() == ICommand.State.NOT_YET_EXECUTED) {
					executeInternal(subCommand);
				} else {
					undoInternal(subCommand);
				}
			}
		}

		command.undoAfterSubCommand();
	}

	public void undo(ICommand command) {

		if (!canUndo()) {
			throw new IllegalStateException();
		}

		int i = stack.indexOf(command);
		if (i < 0 || i > pos) {
			throw new IllegalArgumentException();
		}

		// Undoes down to and including the given command; for example, with pos 4 and the command
		// at index 2, undo runs three times and pos ends at 1.
		while (pos >= i) {
			undo();
		}
	}

	public void redo() {

		if (TranslationOptions.TRACE_UNDO) {
			getLogger().info("Redo");
		}

		if (!canRedo()) {
			throw new IllegalStateException();
		}

		// pos is advanced before executing, so if the command throws, pos already points at it.
		incrementPos();

		AbstractCompositeCommand command = stack.get(pos);
		try {
			currentCommand = command;
			executeInternal(command);
		} finally {
			currentCommand = null;
		}
		fireEvents();
	}

	public void redo(ICommand command) {

		if (!canRedo()) {
			throw new IllegalStateException();
		}

		int i = stack.indexOf(command);
		// An index of -1 also fails here, since pos is never below -1; for example, with pos 1 and
		// the command at 3, redo runs twice.
		if (i <= pos) {
			throw new IllegalArgumentException();
		}
		while (pos < i) {
			redo();
		}
	}

	public boolean canUndo() {

		if (pos >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean canRedo() {

		if (stack.size() > pos + 1) {
			return true;
		} else {
			return false;
		}
	}

	public List<ICommand> getStack() {
		if (constStack == null) {
			constStack = Collections.unmodifiableList(stack);
		}
		return constStack;
	}

	public int getStackSize() {
		return stack.size();
	}

	public int getStackPosition() {
		return pos;
	}

	public ICommand getUndoCommand() {
		if (pos < 0) {
			return null;
		}
		return stack.get(pos);
	}

	public ICommand getRedoCommand() {
		int redoPos = pos + 1;
		return redoPos < stack.size() ? stack.get(redoPos) : null;
	}

	public void setEmptyModified(boolean emptyModified) {
		this.emptyModified = emptyModified;
		updateSaveMark();
	}

	/**
	 * emptyModified is set when saving at a real position. For example, save at 2, undo to -1, and
	 * execute a new command: saveMark drops to -1 and pos becomes 0. Undoing that command back to
	 * -1 still reports modified.
	 */
	public void markSaveLocation() {
		saveMark = pos;
		emptyModified = saveMark >= 0;
		updateSaveMark();
	}

	public void dumpStack(PrintStream out) {

		out.println("ComamndManager dump stack"); //$NON-NLS-1$

		for (int i = 0; i < stack.size(); i++) {
			ICommand c = stack.get(i);
			out.print(i == pos ? "* " : "  "); //$NON-NLS-1$ //$NON-NLS-2$
			out.println(c.getName());
			dumpCommand(out, c, 0);
		}
	}

	private void updateSaveMark() {

		// The document is modified when pos differs from saveMark, or when both are -1 and
		// emptyModified is set. For example, with a save at 2, undoing to 1 gives modified and
		// redoing to 2 clears it.
		boolean isModified = (saveMark < 0 && pos < 0 && emptyModified) || saveMark != pos;
		getEngine().setModified(isModified);
	}

	public boolean isExecutingCommand() {
		if (currentCommand != null) {
			return true;
		}
		return false;
	}

	protected void incrementPos() {
		pos++;
		updateSaveMark();
		fireEvent(ICommandManagerListener.CMEventType.STACK_POSITION_CHANGE);
	}

	protected void decrementPos() {
		pos--;
		updateSaveMark();
		fireEvent(ICommandManagerListener.CMEventType.STACK_POSITION_CHANGE);
	}

	private static void dumpCommand(PrintStream out, ICommand command, int deep) {

		// For this manager's commands getSubCommands gives an empty list rather than null, so
		// recursion stops at leaves through the loop.
		List<ICommand> commands = command.getSubCommands();
		if (commands == null) {
			return;
		}

		deep++;

		for (int i = 0; i < commands.size(); i++) {
			ICommand c = commands.get(i);
			printIdent(out, deep);
			out.println(c.getName());
			dumpCommand(out, c, deep);
		}
	}

	private static void printIdent(PrintStream out, int deep) {
		for (int i = deep; i > 0; i--) {
			out.print("    "); //$NON-NLS-1$
		}
	}

	private void registerEvent(IEvent event) {
		if (events == null) {
			events = new ArrayList<IEvent>();
		}
		events.add(event);
	}

	/**
	 * Queued events go to the engine in order, by type. Any exception is wrapped, and the queue is
	 * then left uncleared and LAST_EVENT is not sent.
	 */
	private void fireEvents() {
		if (events == null) {
			return;
		}

		try {
			for (int i = 0; i < events.size(); i++) {
				IEvent object = events.get(i);

				if (object instanceof IEntityPropertyChangeEvent) {
					IEntityPropertyChangeEvent event = (IEntityPropertyChangeEvent) object;
					engine.fireEntityPropertyChange(event);
				} else if (object instanceof IEntityPropertyAttributeChangeEvent) {
					IEntityPropertyAttributeChangeEvent event = (IEntityPropertyAttributeChangeEvent) object;
					engine.fireEntityPropertyAttributeChange(event);
				} else if (object instanceof IPropertyChangeEvent) {
					IPropertyChangeEvent event = (IPropertyChangeEvent) object;
					engine.firePropertyChange(event);
				} else {
					throw new IllegalArgumentException(object.getClass()
							.getName());
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(
					Messages.getString("ERROR_CALLBACK_CLIENT_EXCEPTION"), e); //$NON-NLS-1$
		}

		fireEvent(ICommandManagerListener.CMEventType.LAST_EVENT);

		events.clear();
		events = null;
	}

	private void addCommand(AbstractCompositeCommand command) {

		// Redo entries above pos are disposed and discarded before the push; for example, with
		// size 5 and pos 2, indices 4 and 3 go and the new command lands at 3.
		if (stack.size() - 1 > pos) {
			for (int i = stack.size() - 1; i > pos; i--) {
				stack.remove(i).dispose();
			}
			fireEvent(ICommandManagerListener.CMEventType.COMMANDS_REMOVED);
		}

		stack.add(command);
		// A save position among the discarded entries can no longer be reached, so it is reset.
		if (saveMark > pos) {
			saveMark = -1;
		}
		incrementPos();
		fireEvent(ICommandManagerListener.CMEventType.COMMAND_ADDED);
	}

	/**
	 * Disposes from the top down, then resets pos and saveMark and recomputes the modified flag.
	 */
	private void initStack() {

		if (stack.size() == 0) {
			return;
		}

		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).dispose();
		}

		stack.clear();
		pos = -1;

		saveMark = -1;
		updateSaveMark();
	}

	public CompositeCommand createCompositeCommand(String name) {
		return new CompositeCommand(this, name);
	}

	public SetEntityPropertyCommand createSetPropertyCommand(Object entity,
			IPropertyInfo propertyInfo, String newValue, Locale locale) {

		return new SetEntityPropertyCommand(this, entity, propertyInfo,
				newValue, locale);
	}

	public SetEntityPropertyAttributeCommand createSetEntityPropertyAttributeCommand(
			Object entity, IPropertyInfo propertyInfo, String attributeId,
			Locale locale, Object newValue) {

		return new SetEntityPropertyAttributeCommand(this,
				entity, (PropertyInfo) propertyInfo, attributeId, locale,
				newValue);
	}

	public AddAvailableLocaleCommand createAddAvailableLocaleCommand(
			Locale locale) {

		return new AddAvailableLocaleCommand(this, locale);
	}

	public RemoveAvailableLocaleCommand createRemoveAvailableLocaleCommand(
			Locale locale) {

		return new RemoveAvailableLocaleCommand(this, locale);
	}

	public SetLocaleVisibleCommand createSetLocaleVisibleCommand(Locale locale,
			boolean published) {

		return new SetLocaleVisibleCommand(this, locale, published);
	}

	public void addListener(ICommandManagerListener l) {

		if (l == null) {
			return;
		}

		if (listeners == null) {
			listeners = new ArrayList<ICommandManagerListener>();
		}
		listeners.add(l);
	}

	public void removeListener(ICommandManagerListener l) {

		if (l == null || listeners == null) {
			return;
		}
		listeners.remove(l);
	}

	private void fireEvent(ICommandManagerListener.CMEventType eventType) {

		if (eventType == ICommandManagerListener.CMEventType.LAST_EVENT) {
			// Wraps from MAX_VALUE back to 1 instead of overflowing to a negative value.
			if (propagationId == Integer.MAX_VALUE) {
				propagationId = 1;
			} else {
				propagationId++;
			}
		}

		if (listeners == null) {
			return;
		}

		int nListeners = listeners.size();
		// Iterates a copy so that listeners can add or remove listeners during notification.
		ICommandManagerListener[] listenersArray = listeners.toArray(new ICommandManagerListener[nListeners]);
		for (int i = 0; i < nListeners; i++) {
			listenersArray[i].eventFiered(this, eventType);
		}
	}

	public void fireEntityPropertyChange(Object entity,
			PropertyInfo propertyInfo, String value, Locale locale) {

		IEntityPropertyChangeEvent event = new EntityPropertyChangeEvent(
				entity, propertyInfo, value, locale, getPropagationId());

		// During a command the event is queued for fireEvents; otherwise it is delivered at once,
		// followed by LAST_EVENT.
		if (isExecutingCommand()) {
			registerEvent(event);
		} else {
			engine.fireEntityPropertyChange(event);
			fireEvent(ICommandManagerListener.CMEventType.LAST_EVENT);
		}
	}

	public void fireEntityPropertyAttributeChange(Object entity,
			PropertyInfo propertyInfo, String attributeId, Locale locale,
			Object value) {

		IEntityPropertyAttributeChangeEvent event = new EntityPropertyAttributeChangeEvent(
				entity, propertyInfo, attributeId, locale, value,
				getPropagationId());

		if (isExecutingCommand()) {
			registerEvent(event);
		} else {
			engine.fireEntityPropertyAttributeChange(event);
			fireEvent(ICommandManagerListener.CMEventType.LAST_EVENT);
		}
	}

	public void firePropertyChange(IPropertyChangeEvent.EventType eventType, String propertyId,
			Object value) {

		IPropertyChangeEvent event = new PropertyChangeEvent(engine, eventType,
				propertyId, value, getPropagationId());

		if (isExecutingCommand()) {
			registerEvent(event);
		} else {
			engine.firePropertyChange(event);
			fireEvent(ICommandManagerListener.CMEventType.LAST_EVENT);
		}
	}

	/**
	 * Nested calls attach the new composite to the one already recording, building a tree.
	 */
	public ICompositeCommand startCommand() {

		CompositeCommand command = createCompositeCommand("");
		if (currentRecordingCommand != null) {
			currentRecordingCommand.addCommand(command);
		}
		currentRecordingCommand = command;
		return command;
	}

	public ICompositeCommand endCommand() {

		CompositeCommand command = currentRecordingCommand;
		// Pops back to the parent composite; only when the outermost one closes is it executed, or
		// dropped if discaredCommand was called at any depth.
		currentRecordingCommand = (CompositeCommand) currentRecordingCommand.getParent();
		if (currentRecordingCommand == null) {
			if (discaredCommand) {
				discaredCommand = false;
			} else {
				execute(command);
			}
		}

		return command;
	}

	/**
	 * Has an effect only while recording, and it discards the whole outermost composite.
	 */
	public void discaredCommand() {
		if (currentRecordingCommand != null) {
			discaredCommand = true;
		}
	}

	private Integer getPropagationId() {
		return propagationId;
	}

	public List<IEvent> getEventsThread() {
		if (events == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(events);
	}

	private static Logger getLogger() {
		return TMgrEngine.getLogger();
	}

}
