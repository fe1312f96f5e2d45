/*
 * Per-document engine that wraps an ITMgrDocument and gives user interfaces one model for any
 * document type. It covers the entity tree with IEntityInfo and IPropertyInfo wrappers, lookups by
 * entity id, the available, visible, fallback and source locales, modification tracking, and
 * saving. It also provides undo through ICommandManager and three listener kinds for engine
 * properties, entity values and entity property attributes. Engine-wide settings sit in a
 * key-value store read with getData and written with setData under the string keys declared here,
 * and other services come through IServiceProvider.getService. Instances come from
 * Factory.createInstance, one per opened document, and dispose releases the engine together with
 * its document resources.
 */
package com.sap.translation.core.engine;

import com.sap.translation.core.doc.IServiceProvider;
import com.sap.translation.core.doc.ITMgrDocument;
import com.sap.translation.core.engine.internal.TMgrEngine;
import com.sap.translation.core.engine.undo.ICommandManager;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * This interface represents a translation entity for a document.<br>
 * You can use the factory method {@link Factory#createInstance(ITMgrDocument)} to create an
 * instance for each opened document.
 * <p>
 * This engine object will do all translation job for the opened document. The engine also provides an
 * unified data model that easy to create an translation user interface based on the engine without
 * considering the source document type.
 */
public interface ITMgrEngine extends IServiceProvider {

    // engine data keys
    /** StringArray: all locales that available in this TMgrEngine. */
    public static final String AVAILABLE_LOCALE = "AVAILABLE_LOCALE";
    /** StringArray: all locales that visible in this TMgrEngine. */
    public static final String VISIBLE_LOCALE = "VISIBLE_LOCALE";
    /** Locale: the fallback locale. */
    public static final String FALLBACK_LOCALE = "FALLBACK_LOCALE";
    /** Boolean: data has been modified in this TMgrEngine. */
    public static final String MODIFIED = "MODIFIED";
    /** String: The filename URI of document. */
    public static final String DATA_DOCUMENT_URI = "DATA_DOCUMENT_URI";
    /** String: The lastest updated time of the data. */
    public static final String DATA_LAST_UPDATE = "DATA_LAST_UPDATE";
    /**
     * String: The internal file type. For example XML, XLIFF, INI, MSGBUNDLE, DICT All engine
     * provider implementations should check this "type id" of the document provider extension to
     * determine which kind of file the document provider is dealing with.
     */
    public static final String DATA_TYPE_ID = "DATA_TYPE_ID";
    /**
     * String: The orginal file type. for example DOC, XLS, JAVA. All engine provider
     * implementations should not check this "type id" of the document provider extension to
     * determine which kind of file the document provider is dealing with, because the
     * "original type" id will not be always the same. To determine which kind of file a document
     * provider is dealing with, use "DATA_TYPE_ID" instead.
     */
    public static final String DATA_TYPE_ID_ORI = "DATA_TYPE_ID_ORI";
    /**
     * Data key used with getData and setData. As with every key here, its string equals the
     * constant name, so the literal "PRODUCT_LOCALE" and the constant address the same entry.
     * Check the code that stores this entry before casting what getData returns.
     */
    public static final String PRODUCT_LOCALE = "PRODUCT_LOCALE";
    /**
     * LinkedHashSet: the locales in the initial order 
     */
    public static final String INIT_LOCALES = "INIT_LOCALES";

    /**
     * Checks whether the document supports the given feature.
     * 
     * @param feature The feature to test
     * @return true if the feature is supported
     */
    public boolean isFeatureEnabled(ITMgrDocument.Feature feature);
    
    /**
     * Retrieves the root element.
     * 
     * @return root element.
     */
    public abstract Object getRoot();

    /**
     * Retrieves the root entity information.
     * 
     * @return the entity information.
     */
    public abstract IEntityInfo getRootInfo();

    /**
     * Check if the object is an entity.
     * 
     * @param entity
     * @return true if entity, false otherwise
     */
    public boolean isEntity(Object entity);

    /**
     * Retrieves the id of the entity.
     * 
     * @param entity
     * @return the entity id.
     */
    public String getEntityId(Object entity);
    
    /**
     * Retrieves the value of the data identified by the key.
     * 
     * @param key the key of the data value.
     * @return value
     */
    public abstract Object getData(String key);

    /**
     * Returns the data type name of current engine.
     * 
     * @return the data type name.
     */
    public abstract String getDataTypeName();

    /**
     * Returns the product name of current engine.
     * 
     * @return the product name.
     */
    public abstract String getProductName();

    /**
     * Stores data with the given key.
     * 
     * @param key the key to store
     * @param value the value to store
     */
    public abstract void setData(String key, Object value);

    /**
     * @param id the entity id
     * @return the EntityBase instance for the given entityId
     * @see {@link #getEntityId(Object)}
     */
    public abstract IEntityInfo getEntityInfo(String id);

    /**
     * @param id the entity id
     * @return the entity object for the given entityId
     * @see {@link #getEntityId(Object)}
     */
    public abstract Object getEntity(String id);

    /**
     * Retrieves all entities in tree mode.
     * 
     * @return array of entity objects.
     */
    public abstract List<Object> getEntities();

    /**
     * Retrieves all entities in tree mode.
     * 
     * @return array of entity infos.
     */
    public abstract List<IEntityInfo> getEntityInfos();

    /**
     * Retrieves text presentation of the specified entity.
     * 
     * @param entity entity object.
     * 
     * @return text.
     */
    public abstract String getText(Object entity);

    /**
     * Retrieves core property descriptor of specified entity.
     * 
     * @param entity entity object.
     * 
     * @return property descriptor.
     */
    public abstract IPropertyInfo getTextPropertyInfo(Object entity);

    /**
     * Retrieves image key of specified entity.
     * 
     * @param entity entity object.
     * 
     * @return image key.
     */
    public abstract String getImageKey(Object entity);

    /**
     * Retrieves image stream of specified image.
     * 
     * @param key the key of image.
     * 
     * @return image stream.
     */
    public abstract InputStream getImageStream(String key);

    /**
     * Retrieves the engine instance of specified entity.
     * 
     * @param entity entity object.
     * 
     * @return the engine instance.
     */
    public abstract IEntityInfo getEntityInfo(Object entity);

    /**
     * Retrieves parent entity of specified entity.
     * 
     * @param entity entity object.
     * 
     * @return entity object.
     */
    public abstract Object getParent(Object entity);

    /**
     * Retrieves children entities of specified entity.
     * 
     * @param entity entity object.
     * 
     * @return array of entity object.
     */
    public abstract Object[] getChilden(Object entity);

    /**
     * Retrieves property descriptor of specified entity.
     * 
     * @param entity entity object.
     * 
     * @param propertyId property ID.
     * 
     * @return property descriptor.
     */
    public abstract IPropertyInfo getPropertyInfo(Object entity, String propertyId);

    /**
     * Retrieves all localized property descriptors of specified entity.
     * 
     * @param entity entity object.
     * 
     * @return array of property descriptor.
     */

    public abstract IPropertyInfo[] getLocalizedProperties(Object entity);

    /**
     * checks whether engined data is modified.
     * 
     * @return true if data is changed, false means data is no changed.
     */
    public abstract boolean isModified();

    /**
     * Saves engine internal data to disk file.
     */
    public abstract void save();

    /**
     * Saves engine internal data to new disk file.
     * 
     * @param file the new disk file.
     */
    public abstract void saveAs(File file);

    /**
     * Retrieves the TransMgr engine command manager.
     * 
     * @return the command manager.
     */
    public abstract ICommandManager getCommandManager();

    /**
     * Adds the listener to this TransMgr engine.
     * 
     * @param listener the listener to this component.
     */
    public abstract void addPropertyChangeListener(IPropertyChangeListener listener);

    /**
     * Removes the listener to this TransMgr engine.
     * 
     * @param listener the listener to this component.
     */
    public abstract void removePropertyChangeListener(IPropertyChangeListener listener);

    /**
     * Adds an entity property change listener to this model.
     * <p>
     * The listener will be triggered when a property change event on one of model entities.
     * 
     * @param listener the listener to this component.
     */
    public abstract void addEntityPropertyChangeListener(IEntityPropertyChangeListener listener);

    /**
     * Removes an entity property change listener from this model.
     * 
     * @param listener a listener to this component.
     */
    public abstract void removeEntityPropertyChangeListener(IEntityPropertyChangeListener listener);

    /**
     * Adds an entity property attribute change listener to this model.
     * <p>
     * The listener will be triggered when a property attribute changes in one of the model entities.
     * 
     * @param listener a listener to this component.
     */
    public abstract void addEntityPropertyAttributeChangeListener(
            IEntityPropertyAttributeChangeListener listener);

    /**
     * Removes an entity property attribute change listener from this model.
     * 
     * @param listener a listener to this component.
     */
    public abstract void removeEntityPropertyAttributeChangeListener(
            IEntityPropertyAttributeChangeListener listener);

    /**
     * Retrieves all available locales.
     * 
     * @return array of locales.
     */
    public abstract Locale[] getAvailableLocales();

    /**
     * Adds a new locale.
     * 
     * @param locale
     */
    public abstract void addAvailableLocale(Locale locale);

    /**
     * Removes the locale from engine.
     * 
     * @param locale
     */
    public abstract void removeAvailableLocale(Locale locale);

    /**
     * Checks whether the specified locale exists in all available locales.
     * 
     * @param locale the locale.
     * @return true if available.
     */
    public abstract boolean isLocaleAvailable(Locale locale);

    /**
     * Retrieves the number of all available locales.
     * 
     * @return size of available locales.
     */
    public abstract int getAvailableLocalesSize();
    
    /**
     * Retrieves all visible locales.
     * 
     * @return array of visible locales.
     */
    public abstract Locale[] getVisibleLocales();

    /**
     * Retrieves the number of all visible locales.
     * 
     * @return size of visible locales.
     */
    public abstract int getVisibleLocalesSize();

    /**
     * Sets the specified locale as visible locale.
     * 
     * @param locale the locale.
     * @param visible the toggle status.
     */
    public abstract void setLocaleVisible(Locale locale, boolean visible);

    /**
     * Checks whether the specified locale is visible in all visible locales.
     * 
     * @param locale the locale.
     * @return true if it is visible.
     */
    public abstract boolean isLocaleVisible(Locale locale);

    /**
     * Retrieves the fallback locale.
     * 
     * @return the fallback locale.
     */
    public abstract Locale getFallbackLocale();

    /**
     * Sets a locale as the fallback locale.
     * 
     * @param locale a locale.
     */
    public abstract void setFallbackLocale(Locale locale);

    /**
     * checks whether the specified locale can be used as fallback locale.
     * 
     * @param locale
     * @return true if it can be.
     */
    public abstract boolean isFallbackLocale(Locale locale);

    /**
     * checks whether the specified locale has been modified.
     * 
     * @param locale the locale.
     * @return true if it is modified.
     */
    public abstract boolean isModifiedLocale(Locale locale);

    /**
     * Retrieves the source locale.
     * 
     * @return the source locale.
     */
    public abstract Locale getSourceLocale();

    /**
     * Checks whether the source locale is modifiable.
     * 
     * @return true if it is modifiable.
     */
    public abstract boolean isSourceLocaleModifiable();

    /**
     * Sets the specified locale as a locale that should be automatically filled with data.
     * This can be for example used for detecting a missing Name attribute and use the text
     * as name. The decision for the fill is not done in this handler, 
     * this hanndler will be informed if a related value was filled.
     * The document/engine should filter the events (e.g. only listens to
     * name properties with autoFill values if Name is not already set).
     * 
     * @param locale the locale.
     */
    public abstract void setAutoFillLocale(Locale locale);
    
    /**
     * Dispose the engine and relevant doc resources.
     */
    public abstract void dispose();
    
    /**
     * Set the locale to modified. This should update for example the modification date of a given locale independent from the modification of the translations.
     * 
     * @param locale
     */
    public abstract void setModifiedLocale(Locale locale);
    

    /**
     * Factory class for creating the TransMgrEngine instance.
     */
    public static class Factory {

        /**
         * Creates a new instance of TransMgr engine.
         * 
         * @param doc the document.
         * 
         * @return the engine instance.
         */
        public static ITMgrEngine createInstance(ITMgrDocument doc) {
            // Builds a new TMgrEngine for the document on every call and caches nothing, so two
            // calls for one document give two distinct engine objects. Callers that want one
            // engine per document must keep the returned instance themselves.
            return new TMgrEngine(doc);
        }
    }

}
