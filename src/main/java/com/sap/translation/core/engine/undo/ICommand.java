/*
 * Defines the contract of an undoable command: each belongs to one command manager, may sit under
 * a composite parent, reports its sub-commands (none for a simple command), a name and
 * description, whether it can be undone, and its current State. State gives every execution phase
 * a small integer whose bits carry separate flags, so isExecuted, isExecuting and isOnError each
 * test one bit instead of listing constants.
 */
package com.sap.translation.core.engine.undo;

import java.util.List;

/**
 * <p>
 * Interface used to represent a command. A command is an atomic operation that can be undone, like setting a property
 * value or inserting a locale; the ability to undo/redo commands from within the command manager makes it a tool for
 * implementing user commands executed from the GUI.
 * <p>
 * The execution state of a command is described by the {@link State} enum.
 * 
 */
public interface ICommand {

	/**
	 * Get the command manager to which the command belongs.
	 * 
	 * @return the command manager.
	 */
	public ICommandManager getCommandManager();

	/**
	 * Get the parent command; this method will return the parent command if the command was added to a composite command,
	 * null otherwise.
	 * 
	 * @return the parent command or null.
	 */
	public ICommand getParent();

	/**
	 * Get the sub-commands count; only valid for composite commands.
	 * 
	 * @return the count of sub-commands, 0 for non-composite commands.
	 */
	public int getSubCommandsCount();

	/**
	 * Get the sub commands; only valid for composite commands.
	 * 
	 * @return the list of sub-commands, empty collection for non-composite commands.
	 */
	public List<ICommand> getSubCommands();

	/**
	 * Check if the command can be undone or not.
	 * 
	 * @return true if the command can be undone, false otherwise.
	 */
	public boolean canUndo();

	/**
	 * Provide the name of the command; it can be used for display to the user or for some client logic.
	 * 
	 * @return the name of the command.
	 */
	public String getName();

	/**
	 * Provide the description of the command; it can be used for display to the user or for some client logic.
	 * 
	 * @return the description of the command.
	 */
	public String getDescription();

	/**
	 * Provide the current execution state of the command.
	 * 
	 * @return the state of the command.
	 */
	public State getState();

	/**
	 * The internal state used to tell the different execution states of the command.
	 * 
	 */
	public static enum State {

		/**
		 * The initial state of a command.
		 */
		NOT_YET_EXECUTED(0),

		/**
		 * Indicates that the execution of a command terminated and was successful.
		 */
		EXECUTED(1),

		/**
		 * Indicates that the command was undone.
		 */
		UNDONE(2),

		/**
		 * Indicates that the command was redone.
		 */
		REDONE(3),

		/**
		 * Indicates that the command is under 1st-time execution.
		 */
		EXECUTING(5),

		/**
		 * Indicates that the command is under un-do execution.
		 */
		UNDOING(6),

		/**
		 * Indicates that the command is under re-do execution.
		 */
		REDOING(7),

		/**
		 * Indicates that the command was aborted because an error was raised during its execution.
		 */
		ERROR(8);

		/**
		 * The mask associated with the command state:
		 * <ul>
		 * <li>bit 0: 1 -> executed, 0 -> not executed</li>
		 * <li>bit 1: set for the undo/redo states</li>
		 * <li>bit 2: 1 -> executing, 0 -> not executing</li>
		 * <li>bit 3: 1 -> error, 0 -> no error</li>
		 * </ul>
		 */
		private int state;

		/**
		 * Private constructor.
		 * 
		 * @param state the state of the command
		 */
		private State(int state) {
			// The number is fixed per constant and read only by the bit tests below, so
			// renumbering a constant changes what those three methods report for it.
			this.state = state;
		}

		/**
		 * Check if command has been already executed before.
		 * 
		 * @return true if the command is already executed, false otherwise.
		 */
		public boolean isExecuted() {
			// Bit 0 is set in 1, 3, 5 and 7: REDONE (3, binary 011) reads as executed, while
			// UNDONE (2, binary 010) and UNDOING (6) do not, so an undone command reads as not
			// executed.
			if ((state & 1) != 0) {
				return true;
			}
			return false;
		}

		/**
		 * Check if command is currently being executed, undone or redone.
		 * 
		 * @return true if the command is under execution, false otherwise.
		 */
		public boolean isExecuting() {
			// Bit 2 (value 4) is set only in 5, 6 and 7, so EXECUTING, UNDOING and REDOING return
			// true and every settled state returns false.
			if ((state & 4) != 0) {
				return true;
			}
			return false;
		}

		/**
		 * Check if command execution is on error or not.
		 * 
		 * @return true if the command is on error, false otherwise.
		 */
		public boolean isOnError() {
			// Bit 3 (value 8) is set only by ERROR, since every other constant is below 8.
			if ((state & 8) != 0) {
				return true;
			}
			return false;
		}
	}
}
