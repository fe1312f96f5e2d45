/*
 * Wraps an ITMgrPropertyInfo for the engine and chooses, per entity, where property data is read
 * from. For localized properties, values, status and last-update dates come from the engine's
 * EntityInfo for that entity; for other properties, values come straight from the wrapped info.
 * Writes are never applied here: each setter builds a command and hands it to the engine's
 * CommandManager to execute. Every setter rejects a null locale before any command is built.
 */
package com.sap.translation.core.engine.internal;

import com.sap.translation.core.doc.ITMgrCustomProertyInfo;
import com.sap.translation.core.doc.ITMgrPropertyInfo;
import com.sap.translation.core.doc.PropertyStatus;
import com.sap.translation.core.doc.PropertyType;
import com.sap.translation.core.engine.IPropertyInfo;
import com.sap.translation.core.engine.undo.ICommand;
import com.sap.translation.core.exception.TransMgrError;
import com.sap.translation.core.file.internal.LocalizedPropertyInfo;

import java.util.Date;
import java.util.Locale;

public class PropertyInfo implements IPropertyInfo {

    private TMgrEngine engine;
    private ITMgrPropertyInfo propertyInfo;
    /**
     * Fixed at construction and only reported back by isLabelProperty; no logic in this class
     * depends on it.
     */
    private boolean isLabelProperty;

    public PropertyInfo(TMgrEngine engine, ITMgrPropertyInfo info, boolean isLabelProperty) {
        super();
        this.engine = engine;
        this.propertyInfo = info;
        this.isLabelProperty = isLabelProperty;
    }

    public String getId() {
        return propertyInfo.getId();
    }

    public String getLabel() {
        return getLabel(Locale.getDefault());
    }

    public String getLabel(Locale locale) {
        return propertyInfo.getLabel(locale);
    }

    /**
     * Localized properties are read from the engine's EntityInfo, which is looked up on every
     * call; other properties are read from the wrapped info.
     */
    public String getValue(Object entity, Locale locale) {
        String value;
        if (isCached(entity)) {
            EntityInfo entityInfo = engine.getEntityInfo(entity);
            value = entityInfo.getValue(this, locale);
        } else {
            value = propertyInfo.getValue(entity, locale);
        }
        return value;
    }

    /**
     * Makes the same split as the Object overload, but uses the given EntityInfo instead of asking
     * the engine; it unwraps to the raw entity only for the localized check and the direct read.
     */
    public String getValue(EntityInfo entityInfo, Locale locale) {
        Object entity = entityInfo.getEntity();
        String value;
        if (isCached(entity)) {
            value = entityInfo.getValue(this, locale);
        } else {
            value = propertyInfo.getValue(entity, locale);
        }
        return value;
    }

    /**
     * The value is not written here: a set-property command is created and executed by the command
     * manager.
     */
    public void setValue(Object entity, Locale locale, String newValue) {
        testLocale(locale);
        CommandManager commandManager = engine.getCommandManager();
        ICommand command = commandManager.createSetPropertyCommand(entity, this, newValue,
                locale);
        commandManager.execute(command);
    }

    /**
     * Returns null for non-localized properties; for localized ones the result is never null
     * because of the default below.
     */
    public PropertyStatus getStatus(Object entity, Locale locale) {
        PropertyStatus status = null;
        if (isCached(entity)) {
            EntityInfo entityInfo = engine.getEntityInfo(entity);
            // A null result means no value data is stored for this locale, and control falls
            // through to the default.
            EntityInfo.ValueData data = entityInfo.getValueData(this, locale, false);
            if (data != null) {
                status = data.getPropertyStatus();
            }

            // If the status is null, we default text properties to PropertyStatus.NEEDS_TRANSLATION
            // and format properties to PropertyStatus.NEEDS_ADAPTATION
            if (status == null) {
                // Only the exact, case-sensitive id Format gets NEEDS_ADAPTATION; ids such as Text
                // or format get NEEDS_TRANSLATION.
                if (propertyInfo.getId().equals("Format")) {
                    status = PropertyStatus.NEEDS_ADAPTATION;
                } else {
                    status = PropertyStatus.NEEDS_TRANSLATION;
                }
            }
        }
        return status;
    }

    public void setStatus(Object entity, Locale locale, PropertyStatus status) {
        testLocale(locale);
        CommandManager commandManager = engine.getCommandManager();
        // The status is stored as the STATUS attribute of the entity's value data for this locale,
        // through an attribute command that records the old value for undo.
        ICommand command = commandManager.createSetEntityPropertyAttributeCommand(entity, this,
                "STATUS", locale, status);
        commandManager.execute(command);
    }

    public String getNote(Object entity) {
        return propertyInfo.getNote(entity);
    }

    /**
     * Stays null when the property isn't localized or when no value data exists for the locale.
     */
    public Date getLastUpdated(Object entity, Locale locale) {
        Date date = null;
        if (isCached(entity)) {
            EntityInfo entityInfo = engine.getEntityInfo(entity);
            EntityInfo.ValueData data = entityInfo.getValueData(this, locale, false);
            if (data != null) {
                date = data.getLastUpdated();
            }
        }
        return date;
    }

    public void setLastUpdated(Object entity, Locale locale, Date lastUpdated) {
        testLocale(locale);
        CommandManager commandManager = engine.getCommandManager();
        // Follows the same command path as setStatus, under the LAST_UPDATE attribute key.
        ICommand command = commandManager.createSetEntityPropertyAttributeCommand(entity, this,
                "LAST_UPDATE", locale, lastUpdated);
        commandManager.execute(command);
    }

    public boolean isModifiable(Object entity) {
        // Accepts either an entity or its EntityInfo wrapper, and unwraps the wrapper so the
        // wrapped info receives the raw entity.
        if (entity instanceof EntityInfo) {
            entity = ((EntityInfo) entity).getEntity();
        }
        return propertyInfo.isModifiable(entity);
    }

    public boolean isLocalized(Object entity) {
        return propertyInfo.isLocalized(entity);
    }

    /**
     * Returns exactly isLocalized; getValue, getStatus and getLastUpdated use it to choose
     * EntityInfo over the wrapped info.
     */
    public boolean isCached(Object entity) {
        return isLocalized(entity);
    }

    public TMgrEngine getEngine() {
        return engine;
    }

    public boolean isLabelProperty() {
        return isLabelProperty;
    }

    public ITMgrPropertyInfo getPropertyInfo() {
        return propertyInfo;
    }

    public PropertyType getType(Object entity) {
        PropertyType propertyType = propertyInfo.getType(entity);
        // A missing type is reported as STRING.
        if (propertyType == null){
            propertyType = PropertyType.STRING;
        }      
        return propertyType;
    }

    public String getCustomTypeName(Object entity) {
        // Reads the raw type, so a null type yields null here even though getType would report
        // STRING.
        PropertyType propertyType = propertyInfo.getType(entity);
        if (PropertyType.CUSTOM.equals(propertyType)) {
            // Only these two kinds of info can supply a custom name; any other CUSTOM info yields
            // null.
            if (propertyInfo instanceof ITMgrCustomProertyInfo) {
                return ((ITMgrCustomProertyInfo) propertyInfo).getCustomTypeName(entity);
            } else if (propertyInfo instanceof LocalizedPropertyInfo) {
                return ((LocalizedPropertyInfo) propertyInfo).getCustomTypeName(entity);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Shared guard for all three setters, so no command is ever created for a null locale.
     */
    private void testLocale(Locale locale) {
        if (locale == null) {
            throw TransMgrError.ERR_INVALID_LOCALE.create(null);
        }
    }
}
