/*
 * Fixes the shared locale command to its adding direction.
 */
package com.sap.translation.core.engine.internal;

import java.util.Locale;

public class AddAvailableLocaleCommand extends AddRemoveSupportedLocaleCommand {

	public AddAvailableLocaleCommand(CommandManager commandManager, Locale locale) {
		super(commandManager, locale, true);
	}

}
