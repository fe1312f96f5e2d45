/*
 * Specializes AddRemoveSupportedLocaleCommand by always passing false as its flag for the given
 * locale.
 */
package com.sap.translation.core.engine.internal;

import java.util.Locale;

public class RemoveAvailableLocaleCommand extends AddRemoveSupportedLocaleCommand {

    public RemoveAvailableLocaleCommand(CommandManager manager, Locale locale) {
        super(manager, locale, false);
    }
}
