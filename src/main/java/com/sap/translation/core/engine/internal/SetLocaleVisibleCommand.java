/*
 * Undoable command that switches a locale's visibility in the engine to the requested state.
 */
package com.sap.translation.core.engine.internal;

import java.util.Locale;

public class SetLocaleVisibleCommand extends AbstractCompositeCommand {

    private Locale locale;
    private boolean published;
    private boolean isNoOp = false;

    public SetLocaleVisibleCommand(CommandManager commandManager, Locale locale, boolean published) {
        super(commandManager);
        this.locale = locale;
        this.published = published;
    }

    @Override
    protected void initialized() {
        // True when the requested state equals the current one. For example, published true on an
        // already visible locale gives true XOR true = false, negated to true.
        isNoOp = !(published ^ getCommandManager().getEngine().isLocaleVisible(locale));
    }

    @Override
    protected void performExecuteAfterSubCommand() {
        // Applied after the sub-commands on execute and reverted before them on undo, so in both
        // directions the sub-commands see the locale in its previous state.
        if (!isNoOp()) {
            getCommandManager().getEngine().setLocaleVisibleInternal(locale, published);
        }
    }

    @Override
    protected void performUndoBeforeSubCommand() {
        if (!isNoOp()) {
            // Writes the opposite of published, which is the state found in initialized whenever
            // the command is not a no-op.
            getCommandManager().getEngine().setLocaleVisibleInternal(locale, !published);
        }
    }

    @Override
    protected boolean handleIsNoOp() {
        return isNoOp;
    }

    @Override
    protected String createName() {
        String message;
        if (published) {
            message = Messages.getString("CMD_SET_LOCALE_PUBLISHED");
        } else {
            message = Messages.getString("CMD_SET_LOCALE_NOT_PUBLISHED");
        }
        return String.format(message, locale);
    }

}
