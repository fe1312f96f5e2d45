/*
 * Undoable command that sets one named attribute, such as the STATUS or LAST_UPDATE keys
 * PropertyInfo passes, of an entity's property data for one locale. It resolves the EntityInfo
 * when it is constructed, records the attribute's current value in initialized, writes the new
 * value on execute and the recorded value on undo, and counts as a no-op when the two are equal.
 */
package com.sap.translation.core.engine.internal;

import com.sap.translation.core.doc.ITMgrPropertyInfo;
import com.sap.translation.core.engine.undo.ISetEntityPropertyCommand;

import java.util.Locale;

public class SetEntityPropertyAttributeCommand extends AbstractCompositeCommand
        implements ISetEntityPropertyCommand {

    private EntityInfo entityInfo;
    private PropertyInfo propertyInfo;
    private Object oldValue;
    private Object newValue;
    private Locale locale;
    private String attributeId;

    public SetEntityPropertyAttributeCommand(CommandManager commandManager, Object entity,
            PropertyInfo propertyInfo, String attributeId, Locale locale, Object newValue) {
        super(commandManager);
        // Resolved once, so execute and undo both act on this same EntityInfo.
        entityInfo = commandManager.getEngine().getEntityInfo(entity);
        this.propertyInfo = propertyInfo;
        this.attributeId = attributeId;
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
        EntityInfo.ValueData oldData = entityInfo.getValueData(propertyInfo, locale, false);

        // Missing value data is recorded as null, so undoing then writes null back.
        oldValue = (oldData == null) ? null : oldData.get(this.attributeId);
    }

    @Override
    protected void performExecuteBeforeSubCommand() {
        setValue(newValue);
    }

    @Override
    protected void performUndoBeforeSubCommand() {
        setValue(oldValue);
    }

    private void setValue(Object value) {
        entityInfo.setPropertyAttribute(propertyInfo, this.attributeId, locale, value);
    }

    @Override
    public String createName() {
        return String.format("Change %s of %s to %s", this.attributeId, propertyInfo.getLabel(),
                newValue);
    }

    @Override
    protected boolean handleIsNoOp() {
        // Setting an attribute to the value it already holds makes the command a no-op.
        return TMgrEngine.equal(newValue, oldValue);
    }
}
