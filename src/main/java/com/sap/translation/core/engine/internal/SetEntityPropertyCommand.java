/*
 * Undoable command that sets the string value of one property on one entity for one locale. It
 * resolves the EntityInfo at construction and reads the current value in initialized as the undo
 * value. Execute writes the new value, and undo writes the recorded one, through
 * EntityInfo.setValue before any sub-commands run.
 */
package com.sap.translation.core.engine.internal;

import com.sap.translation.core.doc.ITMgrPropertyInfo;
import com.sap.translation.core.engine.IPropertyInfo;
import com.sap.translation.core.engine.undo.ISetEntityPropertyCommand;

import java.text.MessageFormat;
import java.util.Locale;

public class SetEntityPropertyCommand extends AbstractCompositeCommand
        implements ISetEntityPropertyCommand {

    private EntityInfo entityInfo;
    private PropertyInfo propertyInfo;
    private String oldValue;
    private String newValue;
    private Locale locale;

    public SetEntityPropertyCommand(CommandManager commandManager, Object entity,
            IPropertyInfo _propertyInfo, String newValue, Locale locale) {
        super(commandManager);
        entityInfo = commandManager.getEngine().getEntityInfo(entity);
        // The cast requires a PropertyInfo; any other IPropertyInfo implementation throws
        // ClassCastException here.
        this.propertyInfo = (PropertyInfo) _propertyInfo;
        this.newValue = newValue;
        this.locale = locale;
    }

    public ITMgrPropertyInfo getPropertyInfo() {
        return this.propertyInfo;
    }

    public Locale getLocale() {
        return this.locale;
    }

    @Override
    protected void initialized() {
        // The value read here is exactly what undo writes back and what handleIsNoOp compares
        // against.
        this.oldValue = entityInfo.getValue(propertyInfo, locale);
    }

    @Override
    protected void performExecuteBeforeSubCommand() {
        setValue(newValue);
    }

    @Override
    protected void performUndoBeforeSubCommand() {
        setValue(oldValue);
    }

    private void setValue(String value) {
        entityInfo.setValue(value, propertyInfo, locale);
    }

    @Override
    protected String createName() {
        // Fills the localized pattern with the label in the default locale and the new value.
        return MessageFormat.format(
                Messages.getString("SetEntityPropertyCommand.CMD_SET_PROPERTY"),
                propertyInfo.getLabel(), newValue);
    }

    @Override
    protected boolean handleIsNoOp() {
        // Setting the value the property already holds makes the command a no-op.
        return TMgrEngine.equal(newValue, oldValue);
    }
}
