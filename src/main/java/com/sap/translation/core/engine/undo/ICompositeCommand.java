package com.sap.translation.core.engine.undo;

/**
 * <p>
 * This interface is used to describe a command with child commands; it is used to re-group a bunch of sub-commands done
 * at the same time.
 * <p>
 * Instances of this interface can be created using the methods of {@link ICommandManager}
 * 
 */
public interface ICompositeCommand extends ICommand {

	/**
	 * Adds a sub-command to the command.
	 * 
	 * @param command the command to add; this command may be of any type (e.g. another composite)
	 */
	public void addCommand(ICommand command);

	/**
	 * Change the name of the composite command.
	 * 
	 * @param name the new name of the composite command.
	 */
	public void setName(String name);

	/**
	 * Change the description of the composite command.
	 * 
	 * @param description the new description of the composite command.
	 */
	public void setDescription(String description);
}
