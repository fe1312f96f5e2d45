/*
 * Command that groups other commands under a non-null name and an optional free-text description,
 * building on AbstractCompositeCommand and the CommandManager given at construction. Children may
 * be added only before the command has run, and it always reports itself as a no-op.
 */
package com.sap.translation.core.engine.internal;

import com.sap.translation.core.engine.undo.ICommand;
import com.sap.translation.core.engine.undo.ICompositeCommand;

import java.text.MessageFormat;

/**
 * Implementation of an {@link ICompositeCommand}
 * 
 */
public class CompositeCommand extends AbstractCompositeCommand implements ICompositeCommand {

    private String description;
    /**
     * Create a new command
     * 
     * @param name command name
     */
    public CompositeCommand(CommandManager commandManager, String name) {
        super(commandManager);
        // Goes through the overriding setName below, so a null name makes the constructor throw
        // IllegalArgumentException.
        setName(name);
    }

    
    /**
     * Add the specified command to this composite command
     * 
     * @param command the command to be added to this {@link CompositeCommand}
     */
    public void addCommand(ICommand command) {
    	
    	// Children can be added only while the state is still NOT_YET_EXECUTED; in any other state
    	// this throws IllegalStateException with the localized message.
    	if (getState() != ICommand.State.NOT_YET_EXECUTED) {
            throw new IllegalStateException(MessageFormat.format(Messages.getString("ERROR_ILLEGUAL_COMMAND_STATE") + getState().name(), getName(), getState().name())); //$NON-NLS-1$
        }

        // Because of the cast, the given command must be an AbstractCompositeCommand, otherwise a
        // ClassCastException is thrown.
        addCommand((AbstractCompositeCommand)command);
    }

    /**
     * Set the name.
     * 
     * @param name command name
     * 
     * @throws IllegalArgumentException invalid name
     */
    @Override
    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException();
        }

        super.setName(name);
    }
    
    /**
     * A composite command always reports itself as a no-op.
     */
    @Override
    protected boolean handleIsNoOp() {
        return true;
    }


	/**
	 * Get the description
	 */
	public String getDescription() {
		return description;
	}


	/**
	 * Set the description
	 * @param description (String), description of the command
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}
