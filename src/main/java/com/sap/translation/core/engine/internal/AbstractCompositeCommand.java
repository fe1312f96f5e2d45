/*
 * Models an undoable command tree in which execute and undo are each split into a "before
 * sub-commands" and an "after sub-commands" phase, so that an outside driver can walk the children
 * in between. Each node keeps a State: execute goes NOT_YET_EXECUTED or UNDONE, then EXECUTING,
 * then EXECUTED; undo goes EXECUTED or NOT_YET_EXECUTED, then UNDOING, then UNDONE; a throwing
 * hook leaves ERROR. The final phase methods check the state and then call the overridable
 * perform*, initialized, doDispose, createName and handleIsNoOp hooks. Each child records its
 * parent's state at the moment it was attached, and that record later decides whether the child is
 * dropped.
 */
package com.sap.translation.core.engine.internal;

import com.sap.translation.core.engine.undo.ICommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractCompositeCommand implements ICommand {

	private List<AbstractCompositeCommand> commands;
	private List<ICommand> constCommands;
	private AbstractCompositeCommand parentCommand;
	private State state = State.NOT_YET_EXECUTED;
	/**
	 * Parent's state at the time setParent ran; disposeExpiredSubCommand matches it against
	 * UNDOING or EXECUTING.
	 */
	private State parentState = State.NOT_YET_EXECUTED;
	private CommandManager commandManager;
	private boolean isInitialized = false;
	private String name;

	protected AbstractCompositeCommand(CommandManager commandManager) {
		this.commandManager = commandManager;
	}

	public void addCommand(AbstractCompositeCommand command) {

		// A null command is ignored, and a command that already has a parent is rejected, so each
		// node has only one parent.
		if (command == null) {
			return;
		}

		if (command.getParent() != null) {
			throw new IllegalArgumentException(
					"Command already part of an other command");
		}

		if (commands == null) {
			commands = new ArrayList<AbstractCompositeCommand>();
		}
		commands.add(command);
		// Attaching snapshots this command's current state into the child's parentState.
		command.setParent(this);
	}

	public final CommandManager getCommandManager() {
		return commandManager;
	}

	public AbstractCompositeCommand getParent() {
		return parentCommand;
	}

	public String getDescription() {
		return null;
	}

	protected void setParent(AbstractCompositeCommand parent) {
		this.parentCommand = parent;
		parentState = parent.getState();
	}

	public List<AbstractCompositeCommand> getCommands() {
		return commands;
	}

	/**
	 * The read-only view wraps the live list, so it shows later additions; disposeSubCommand
	 * resets it so that a new list gets a new view.
	 */
	public List<ICommand> getSubCommands() {
		if (commands == null) {
			return Collections.emptyList();
		}

		if (constCommands == null) {
			constCommands = Collections.unmodifiableList(commands);
		}
		return constCommands;
	}

	public int getSubCommandsCount() {
		return (commands == null ? 0 : commands.size());
	}

	public final void executeBeforeSubCommand() {

		// initialized runs only before the first successful execution, not again on later redo
		// cycles.
		testState(State.NOT_YET_EXECUTED, State.UNDONE);
		setState(State.EXECUTING);
		boolean bError = true;
		try {
			if (!isInitialized) {
				initialized();
				isInitialized = true;
			}
			performExecuteBeforeSubCommand();
			bError = false;
		} finally {
			if (bError) {
				setState(State.ERROR);
			}
		}

	}

	/**
	 * Returns true only if this command and every child report no-op, and it stops at the first
	 * child that changes something; for example, own true with children [true, false, true] gives
	 * false after the second child.
	 */
	public final boolean isNoOp() {
		boolean isNoOp = handleIsNoOp();
		if (isNoOp && commands!=null) {
			for (AbstractCompositeCommand command : commands) {
				isNoOp = command.isNoOp();
				if (!isNoOp) {
					break;
				}
			}
		}
		return isNoOp;
	}

	protected abstract boolean handleIsNoOp();

	protected void initialized() {
	}

	protected void performExecuteBeforeSubCommand() {
	}

	public final void executeAfterSubCommand() {

		testState(State.EXECUTING);
		boolean bError = true;
		try {
			performExecuteAfterSubCommand();
			bError = false;
		} finally {
			// Expired children are disposed only after a successful phase.
			setState(bError ? State.ERROR : State.EXECUTED);
			if (!bError) {
				disposeExpiredSubCommand();
			}
		}
	}

	protected void performExecuteAfterSubCommand() {
	}

	public final boolean undoBeforeSubCommand() {

		testState(new State[] { State.EXECUTED, State.NOT_YET_EXECUTED });
		setState(State.UNDOING);

		boolean bError = true;
		try {
			performUndoBeforeSubCommand();
			bError = false;
		} finally {
			if (bError) {
				setState(State.ERROR);
			}
		}
		// Always returns true; failures show only as exceptions and the ERROR state.
		return true;
	}

	protected void performUndoBeforeSubCommand() {
	}

	public final boolean undoAfterSubCommand() {
		testState(State.UNDOING);
		boolean bError = true;
		try {
			performUndoAfterSubCommand();
			bError = false;
		} finally {
			setState(bError ? State.ERROR : State.UNDONE);
			if (!bError) {
				disposeExpiredSubCommand();
			}
		}
		return true;
	}

	protected void performUndoAfterSubCommand() {
	}

	/**
	 * Calls only the before hook, with no state check and no child traversal.
	 */
	public boolean redo() {
		performExecuteBeforeSubCommand();
		return true;
	}

	/**
	 * With no children this returns true; otherwise every child must be undoable. Subclasses may
	 * override it to add their own condition.
	 */
	public boolean canUndo() {

		if (commands == null) {
			return true;
		}

		for (ICommand command : commands) {
			if (!command.canUndo()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Children are disposed first, then the subclass hook runs, and only then are the references
	 * cleared, so doDispose can still reach the manager.
	 */
	public final void dispose() {

		disposeSubCommand();
		doDispose();
		parentCommand = null;
		commandManager = null;
	}

	protected void doDispose() {
	}

	public void disposeSubCommand() {
		if (commands == null) {
			return;
		}

		for (AbstractCompositeCommand command : commands) {
			command.dispose();
		}

		commands.clear();
		commands = null;
		constCommands = null;
	}

	/**
	 * After EXECUTED, this removes children attached while this node was UNDOING; after UNDONE, it
	 * removes those attached while EXECUTING; in any other state it does nothing. It walks
	 * backwards so that remove(i) never shifts an index that is still to be visited.
	 */
	protected void disposeExpiredSubCommand() {

		if (commands == null) {
			return;
		}

		State state = State.NOT_YET_EXECUTED;
		if (getState() == State.EXECUTED) {
			state = State.UNDOING;
		} else if (getState() == State.UNDONE) {
			state = State.EXECUTING;
		}

		if (state == State.NOT_YET_EXECUTED) {
			return;
		}

		for (int i = commands.size() - 1; i >= 0; i--) {
			AbstractCompositeCommand command = commands.get(i);
			if (command.parentState == state) {
				command.dispose();
				commands.remove(i);
			}
		}
	}

	/**
	 * The name is built lazily once; a null from createName is retried on every call.
	 */
	public final String getName() {
		if (name == null) {
			name = createName();
		}
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected String createName() {
		return null;
	}

	public String toString() {
		return getName();
	}

	public State getState() {
		return state;
	}

	protected void setState(State state) {
		this.state = state;
	}

	/**
	 * Compares by identity and reports the command's name in the exception.
	 */
	protected void testState(State state) {
		if (getState() != state) {
			throw new IllegalStateException(toString());
		}
	}

	protected void testState(State... states) {
		State currentState = getState();
		for (State state2 : states) {
			if (state2 == currentState) {
				return;
			}
		}
		throw new IllegalStateException(toString());
	}
}
