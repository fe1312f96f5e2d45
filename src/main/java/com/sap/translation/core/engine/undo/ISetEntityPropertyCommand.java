package com.sap.translation.core.engine.undo;

import java.util.Locale;

/**
 * <p>
 * Interface describing a command intended to modify a property of an entity. Instances are created through
 * {@link ICommandManager#createSetPropertyCommand(Object, com.sap.translation.core.engine.IPropertyInfo, String, Locale)}.
 * 
 */
public interface ISetEntityPropertyCommand extends ICommand {

	/**
	 * Get the locale associated with this command.
	 * 
	 * @return the locale.
	 */
	public Locale getLocale();
}
