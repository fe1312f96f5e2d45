/*
 * Wraps an ITMgrDocument as an editing engine. The constructor copies the document's locales and
 * selected data, then walks the document's entity tree recursively to build one EntityInfo per
 * entity, indexed both by entity object and by entity id. The public locale mutators only build
 * and execute CommandManager commands, while the *Internal methods change both the document and
 * the engine's own lists and then fire events. Engine-level events are handed to the command
 * manager; entity-level events go straight to listeners and record the touched locale. Any engine
 * event other than MODIFIED sets the modified flag, and save and saveAs mark the command manager's
 * save location.
 */
package com.sap.translation.core.engine.internal;

import com.sap.translation.core.TranslationCore;
import com.sap.translation.core.doc.IServiceProvider;
import com.sap.translation.core.doc.ITMgrDocument;
import com.sap.translation.core.engine.IEntityInfo;
import com.sap.translation.core.engine.IEntityPropertyAttributeChangeEvent;
import com.sap.translation.core.engine.IEntityPropertyAttributeChangeListener;
import com.sap.translation.core.engine.IEntityPropertyChangeEvent;
import com.sap.translation.core.engine.IEntityPropertyChangeListener;
import com.sap.translation.core.engine.IPropertyChangeEvent;
import com.sap.translation.core.engine.IPropertyChangeListener;
import com.sap.translation.core.engine.IPropertyInfo;
import com.sap.translation.core.engine.ITMgrEngine;
import com.sap.translation.core.engine.TranslationOptions;
import com.sap.translation.core.engine.undo.ICommand;
import com.sap.translation.core.exception.TransMgrError;
import com.sap.translation.core.file.internal.FileDocument;
import com.sap.translation.core.helpers.LocaleHelpers;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class TMgrEngine implements ITMgrEngine {
    /**
     * Every locale change below is written to this document as well as to the engine's own lists,
     * so both must stay in step.
     */
    private ITMgrDocument document;

    /**
     * Built with a reference to this engine; it creates and executes the locale commands and
     * carries engine events out through the private firePropertyChange.
     */
    private CommandManager commandManager = new CommandManager(this);

    /**
     * Registration order is notification order; the add method skips a listener that is already
     * present.
     */
    private List<IPropertyChangeListener> engineListeners = new ArrayList<IPropertyChangeListener>();

    private List<IEntityPropertyChangeListener> entityListeners = new ArrayList<IEntityPropertyChangeListener>();

    private List<IEntityPropertyAttributeChangeListener> entityPropertyAttributeListeners = new ArrayList<IEntityPropertyAttributeChangeListener>();

    /**
     * Becomes true whenever firePropertyChange(IPropertyChangeEvent) handles an event other than
     * MODIFIED; only setModified(false) clears it.
     */
    private boolean modified = false;

    public boolean isModified() {
        return modified;
    }

    /**
     * Fires MODIFIED only on an actual change, so calling setModified(true) twice fires once; this
     * also stops the MODIFIED event from looping back through firePropertyChange.
     */
    public void setModified(boolean modified) {
        if (this.modified != modified) {
            this.modified = modified;
            firePropertyChange("MODIFIED", modified);
        }
    }

    /**
     * Filled in document order by the constructor; getSupportedLocalesList hands out this live
     * list, so edits by callers change engine state.
     */
    private List<Locale> supportedLocales; // all supported locales.
    /**
     * Always a subset of supportedLocales built in the constructor, in the same order.
     */
    private List<Locale> publishedLocales = new ArrayList<Locale>(); // visible locales

    /**
     * Holds each locale at most once and only ever grows; nothing here removes entries.
     */
    private List<Locale> modifiedLocales = new ArrayList<Locale>(); // locales modified since loading
    /**
     * Keyed by the entity object itself, so lookups depend on the entity's equals and hashCode.
     */
    private Map<Object, EntityInfo> entityInfos = new HashMap<Object, EntityInfo>();
    /**
     * Holds only entities whose id is non-null; a later entity with the same id replaces the
     * earlier one.
     */
    private Map<String, EntityInfo> idInfos = new HashMap<String, EntityInfo>();

    private IEntityInfo root;
    
    private Locale fallbackLocale;
    private Locale sourceLocale;
    /**
     * Null unless setAutoFillLocale was given a supported locale; it is the copy source in
     * addSupportedLocaleInternal.
     */
    private Locale autoFillLocale;
    /**
     * Free key-value store; setData gives two keys side effects on the document.
     */
    private Map<String, Object> datas = new HashMap<String, Object>();
    private static Logger logger = Logger.getLogger("com.sap.translation.core");
    /**
     * Constructor for engine
     *
     * @param document The engine's document
     */
    public TMgrEngine(ITMgrDocument document) {
        // Both the document and its root are checked before any state is built, so a failed
        // construction leaves no partial tree.
        if (document == null)
            throw TransMgrError.ERR_INVALID_DOCUMENT.create(null);
        this.document = document;
        Object rootEntity = document.getRoot();
        if (rootEntity == null) {
        	throw TransMgrError.ERR_INVALID_ROOT.create(null);
        }
            
        // Every available locale becomes supported, and those the document reports as visible are
        // also published, keeping the document's order.
        Locale[] availableLocales = document.getAvailableLocales();
        supportedLocales = new ArrayList<Locale>(availableLocales.length);
        for (Locale locale : availableLocales) {
        	supportedLocales.add(locale);
        	if (document.isLocaleVisible(locale)) {
        		publishedLocales.add(locale);
        	}
        }
        
        // Only a FileDocument supplies these keys; other documents start with an empty data map.
        if(document instanceof FileDocument) {
			//default datatype
        	this.setData("DATA_TYPE_ID", ((FileDocument)document).getData("DATA_TYPE_ID"));
        	//default documenturi
        	this.setData("DATA_DOCUMENT_URI", ((FileDocument)document).getData("DATA_DOCUMENT_URI"));

        	this.setData("DATA_LAST_UPDATE", ((FileDocument)document).getData("DATA_LAST_UPDATE"));
        	
        	this.setData("PRODUCT_LOCALE", ((FileDocument)document).getData("PRODUCT_LOCALE"));
        	// Going through setData writes INIT_LOCALES back into the same FileDocument.
        	this.setData("INIT_LOCALES", ((FileDocument)document).getData("INIT_LOCALES"));
        }
        
        fallbackLocale = document.getFallbackLocale();
        // A document without a source locale gets the product locale from LocaleHelpers instead of
        // null.
        if( document.getSourceLocale() == null){
        	sourceLocale = LocaleHelpers.getProductLocale(); // make sourceLocale default to product locale if it is null
        }else{
        	sourceLocale = document.getSourceLocale();
        }
        // Builds the whole tree recursively from the root with no parent; root keeps the top
        // EntityInfo for getRoot and getRootInfo.
        root = createEntityInfo(null, rootEntity);
    }

    @Override
    public boolean isFeatureEnabled(ITMgrDocument.Feature feature) {
    	// The document answers with a nullable Boolean; null means unset, so the feature's own
    	// default is used, e.g. document null and default true gives true.
    	Boolean value = document.isFeatureEnabled(feature);
    	if( value == null ){
    		value = feature.getDefaultValue();
    	}
    	return value;
    }

    /**
     * Get the data specified by the key
     *
     * @param key data key
     * @return Object data
     */
    public Object getData(String key) {
        return datas.get(key);
    }

    /**
     * Set value to a specified data user's key
     *
     * @param key   data key
     * @param value data value
     */
    public void setData(String key, Object value) {
        // The value is stored first; when the key is DATA_TYPE_ID, the value "transMgr" also keeps
        // the document's own type id under DATA_TYPE_ID_ORI.
        datas.put(key, value);
    	if (key.equals("DATA_TYPE_ID") && "transMgr".equals(value))
    		datas.put("DATA_TYPE_ID_ORI", ((FileDocument)document).getData("DATA_TYPE_ID"));
        // INIT_LOCALES is mirrored into a FileDocument so the document sees the same value as the
        // engine.
        if(key.equals("INIT_LOCALES") && document instanceof FileDocument) {
        	((FileDocument)document).setData(key, value);
        }
    }

    /**
     * Get all internal entities in the resource
     *
     * @return the entities in the resource.
     */
    public List<Object> getEntities() {
        // The list follows HashMap iteration order, not tree order, and is a new copy on each
        // call.
        Set<Map.Entry<Object, EntityInfo>> set = entityInfos.entrySet();
        List<Object> list = new ArrayList<Object>(set.size());
        for (Map.Entry<Object, EntityInfo> entry : set) {
            list.add(entry.getKey());
        }
        return list;
    }

    /**
     * Get entity infos of this engine.
     *
     * @return the entity information list.
     */
    public List<IEntityInfo> getEntityInfos(){
        // Same order and copying as getEntities, but returns the infos instead of the entity keys.
        Set<Map.Entry<Object, EntityInfo>> set = entityInfos.entrySet();
        List<IEntityInfo> list = new ArrayList<IEntityInfo>(set.size());
        for (Map.Entry<Object, EntityInfo> entry : set) {
            list.add(entry.getValue());
        }
        return list;
    }
    /**
     * Get entity that corresponds to the given entity id
     *
     * @return entity
     */
    public Object getEntity(String entityId) {
        // An unknown id makes getEntityInfo(String) raise ERR_INVALID_ENTITY_INFO.
        EntityInfo entityInfo = getEntityInfo(entityId);
        return (entityInfo == null) ? null : entityInfo.getEntity();
    }

    /**
     * Check if a specified data is entity of this engine
     *
     * @param entity The entity to be checked
     * @return true if it is an entity of this engine
     */
    public boolean isEntity(Object entity) {
        return entityInfos.containsKey(entity);
    }

    /**
     * Get entity id
     *
     * @param entity The engine's entity
     * @return the id string of the specified entity
     */
    public String getEntityId(Object entity) {
        // Throws for an unknown entity; the returned id can be null for entities the id map does
        // not hold.
        EntityInfo entityInfo = getEntityInfo(entity);
        return entityInfo.getEntityId();
    }

    /**
     * Get corresponding entity properties
     *
     * @param entity     The engine's entity
     * @param propertyId The property id
     * @return The entity property of the specified entity and propertyId
     */
    public IPropertyInfo getPropertyInfo(Object entity, String propertyId) {
        // Unlike getEntityInfo, an unknown entity here gives null instead of an error.
        EntityInfo entityInfo = entityInfos.get(entity);
        return (entityInfo == null) ? null : entityInfo.getPropertyInfo(propertyId);
    }

    /*
	 * (non-Javadoc)
	 * @see com.sap.translation.core.engine.ITMgrEngine#dispose()
	 */
	public void dispose() {
		// Each info is disposed before the maps are cleared; the command manager and document are
		// disposed after, and listener lists last.
		for (Map.Entry<Object, EntityInfo> entityEntry : entityInfos.entrySet()) {
			EntityInfo entityInfo = entityEntry.getValue();
			entityInfo.dispose();
		}
		entityInfos.clear();
		idInfos.clear();
		commandManager.dispose();
		document.dispose();

		engineListeners.clear();

		entityListeners.clear();
	}

    /**
     * Get information of specified data
     *
     * @param entity The engine's entity
     * @return The entity information of the specified data
     */
    public EntityInfo getEntityInfo(Object entity) {
        // All entity accessors below go through this lookup, so passing an entity that is not in
        // the tree raises ERR_INVALID_ENTITY_INFO.
        EntityInfo entityInfo = entityInfos.get(entity);
        if (entityInfo == null) {
        	throw TransMgrError.ERR_INVALID_ENTITY_INFO.create(null);
        }
        return entityInfo;
    }

    /*
     * Get the parent entity of the specified entity
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#getParent(java.lang.Object)
     */
    public Object getParent(Object entity) {
        return getEntityInfo(entity).getParentEntity();
    }

    /*
     * Get children entities of the specified entity
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#getChilden(java.lang.Object)
     */
    public Object[] getChilden(Object entity) {
        return getEntityInfo(entity).getChildrenEntity();
    }

    /*
     * Get localizable text of specified entity
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#getText(java.lang.Object)
     */
    public String getText(Object entity) {
        return getEntityInfo(entity).getText();
    }

    /*
     * Get localizable text's property info
     */
    public PropertyInfo getTextPropertyInfo(Object entity) {
		EntityInfo entityInfo = getEntityInfo(entity);
		return  entityInfo.getTextPropertyInfo();
	}

    /*
     * Get image key of specified entity
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#getImageKey(java.lang.Object)
     */
    public String getImageKey(Object entity) {
        // Image data comes straight from the document; the engine keeps no image state.
        return document.getImageKey(entity);
    }

    public InputStream getImageStream(String imageKey) {
        return document.getImageStream(imageKey);
    }

    /**
     * Get localized property of a specified entity
     *
     * @param entity The engine's entity
     */
    public IPropertyInfo[] getLocalizedProperties(Object entity) {
        EntityInfo entityInfo = getEntityInfo(entity);
        return entityInfo.getLocalizedProperties();
    }

    /*
     * Get resource root
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#getRoot()
     */
    public Object getRoot() {
        // The root is set in the constructor from a document root that was checked non-null.
        return root.getEntity();
    }

    /*
     * Get root entity information
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#getRootInfo()
     */
    public IEntityInfo getRootInfo() {
        return root;
    }

    public void save() {
        // The save location is marked only if document.save returns normally, so a failed save
        // leaves the earlier mark.
        document.save();
        commandManager.markSaveLocation();
    }

    public void saveAs(File file) {
    	// Only a FileDocument can be written to another file; for other documents this does
    	// nothing.
    	if (document instanceof FileDocument) {
    		((FileDocument) document).saveAs(file);
    		commandManager.markSaveLocation();
    	}
    }

    /*
     * Add global listeners
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#addPropertyChangeListener(com.sap.translation.core.engine.IPropertyChangeListener)
     */
    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        // Duplicates are ignored, so a listener is notified once per event however often it is
        // added.
        if (!engineListeners.contains(listener)) {
            engineListeners.add(listener);
        }
    }

    /*
     * Remove global listeners
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#removePropertyChangeListener(com.sap.translation.core.engine.IPropertyChangeListener)
     */
    public void removePropertyChangeListener(
            IPropertyChangeListener listener) {
        engineListeners.remove(listener);
    }

    /*
     * Add entity listeners
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#addEntityPropertyChangeListener(com.sap.translation.core.engine.IEntityPropertyChangeListener)
     */
    public void addEntityPropertyChangeListener(
            IEntityPropertyChangeListener listener) {
        if (!entityListeners.contains(listener)) {
            entityListeners.add(listener);
        }
    }

    /*
     * Remove entity listeners
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#removeEntityPropertyChangeListener(com.sap.translation.core.engine.IEntityPropertyChangeListener)
     */
    public void removeEntityPropertyChangeListener(
            IEntityPropertyChangeListener listener) {
        entityListeners.remove(listener);
    }

    /*
     * Add entity listeners
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#addEntityPropertyAttributeChangeListener(com.sap.translation.core.engine.IEntityPropertyAttributeChangeListener)
     */
    public void addEntityPropertyAttributeChangeListener(
            IEntityPropertyAttributeChangeListener listener) {
        if (!entityPropertyAttributeListeners.contains(listener)) {
            entityPropertyAttributeListeners.add(listener);
        }
    }

    /*
     * Remove entity listeners
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#removeEntityPropertyAttributeChangeListener(com.sap.translation.core.engine.IEntityPropertyAttributeChangeListener)
     */
    public void removeEntityPropertyAttributeChangeListener(
            IEntityPropertyAttributeChangeListener listener) {
        entityPropertyAttributeListeners.remove(listener);
    }

    /*
     * Get current document
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#getDocument()
     */
    public ITMgrDocument getDocument() {
        return document;
    }

    /**
     * Retrieve the command manager which is responsible for executing, disposing and managing commands
     *
     * @return CommandManager commandManager
     */
    public CommandManager getCommandManager() {
        return commandManager;
    }

    /*
     * Add a new supported locale
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#addAvailableLocale(java.util.Locale)
     */
    public void addAvailableLocale(Locale locale) {
        // Does not change the locale lists itself; it hands a command from the command manager to
        // execute.
        CommandManager commandManager = getCommandManager();
        ICommand command = commandManager.createAddAvailableLocaleCommand(locale);
        commandManager.execute(command);
    }
    
	public <T> T getService(Class<T> serviceType) {
		T service = null;
		// Documents that do not implement IServiceProvider offer no services, and null is
		// returned.
		if (document instanceof IServiceProvider) {
			service = ((IServiceProvider)document).getService(serviceType);
		}
		return service;
	}

    /*
     * Add a new supported locale, optionally copying values from the auto-fill locale
     */
    public void addSupportedLocaleInternal(Locale locale, boolean copyDesignLocale) {
    	// An already supported locale is a no-op; because isLocaleAvailable treats null as
    	// available, a null locale is also a no-op.
    	if (!isLocaleAvailable(locale)) {
    		document.addAvailableLocale(locale);
    		supportedLocales.add(locale);
    		// For example with autoFillLocale set to German and French added, each entity's German
    		// values are copied into French; entities whose copyValues gives null are skipped.
    		if (copyDesignLocale) {
    			Locale copyLocale = autoFillLocale;
    			for (EntityInfo entityInfo : getEntityInfosInternal().values()) {
    				Map<PropertyInfo, EntityInfo.ValueData> values = entityInfo.copyValues(copyLocale);
    				if ( values != null ){
    					entityInfo.setValues(values, locale);
    				}
    			}
    		}
    		// The ADD event for AVAILABLE_LOCALE is fired only when a locale was actually added.
    		firePropertyAdded("AVAILABLE_LOCALE", locale);
    	}
    }

    /**
     * Get all supported locales
     *
     * @return the array of authorized locales.
     * @see com.sap.translation.core.engine.ITMgrEngine#getAvailableLocales()
     */
    public Locale[] getAvailableLocales() {
    	// Returns a fresh array, so callers can change it without touching the engine.
    	Locale[] retVal =  new Locale[supportedLocales.size()];
        return supportedLocales.toArray(retVal);
    }

    /**
     * Get all supported locales
     * @return the supportedLocales list.
     */
    public List<Locale> getSupportedLocalesList() {
    	// Returns the live list, not a copy.
    	return supportedLocales;
    }

    /**
     * Get the size of a number of supported locales
     *
     * @return the number of available Locales
     * @see com.sap.translation.core.engine.ITMgrEngine#getAvailableLocalesSize()
     */
    public int getAvailableLocalesSize() {
        return supportedLocales.size();
    }

    /**
     * Check validity of a given Locale
     *
     * @param locale The locale to be tested
     * @return true if locale is valid
     * @see com.sap.translation.core.engine.ITMgrEngine#isLocaleAvailable(java.util.Locale)
     */
    public boolean isLocaleAvailable(Locale locale) {
        // Null counts as available, so testSupportedLocale(null) passes; e.g. French not in the
        // list gives false, null gives true.
        if ((locale != null) && !supportedLocales.contains(locale))
            return false;
        return true;
    }

    private void testSupportedLocale(Locale locale) {
        // Raises IllegalArgumentException with a localized message naming the locale.
        if (!isLocaleAvailable(locale))
            throw new IllegalArgumentException(MessageFormat.format(Messages
                    .getString("UTM_Engine_Error_UnSupportedLocale"), locale)); //$NON-NLS-1$
    }

    /**
     * Remove an specific Locale
     *
     * @param locale The Locale to be removed
     * @see com.sap.translation.core.engine.ITMgrEngine#removeAvailableLocale(java.util.Locale)
     */
    public void removeAvailableLocale(Locale locale) {
        CommandManager commandManager = getCommandManager();
        // The hide command is attached to the remove command, so executing the remove command also
        // runs the step that unpublishes the locale.
        RemoveAvailableLocaleCommand command = commandManager
                .createRemoveAvailableLocaleCommand(locale);

        // If the locale to be removed is also a published locale, remove from published locales as well
        SetLocaleVisibleCommand publishedCommand = commandManager
                .createSetLocaleVisibleCommand(locale, false);

        command.addCommand(publishedCommand);

        commandManager.execute(command);
    }

    /**
     * Remove supported locale
     * @param locale
     */
    public void removeSupportedLocaleInternal(Locale locale) {
    	// remove returns false for a locale that is not supported, so nothing else happens;
    	// publishedLocales is not touched here.
    	if(supportedLocales.remove(locale)) {
    		document.removeAvailableLocale(locale);
    		Map<Object, EntityInfo> entityInfos = getEntityInfosInternal();
    		// Every entity drops its values for the removed locale, so no values remain for a
    		// locale the engine no longer supports.
    		for (EntityInfo entityInfo : entityInfos.values()) {
    			entityInfo.removeValues(locale);
    		}
            
    		firePropertyRemoved("AVAILABLE_LOCALE", locale);
    	}
    }

    /*
     * Get all visible locales
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#getVisibleLocales()
     */
    public Locale[] getVisibleLocales() {
        // The array is sized from publishedLocales, so it holds exactly the visible locales.
        return publishedLocales.toArray(new Locale[getVisibleLocalesSize()]);
    }

    /**
     * Get the size of all visible locales
     *
     * @return The size of all visible locales
     */

    public int getVisibleLocalesSize() {
        return publishedLocales.size();
    }

    /*
     * Check if given locale is visible
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#isLocaleVisible(java.util.Locale)
     */
    public boolean isLocaleVisible(Locale locale) {
        return publishedLocales.contains(locale);
    }

    /*
     * Set the visibility of given locale
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#setLocaleVisible(java.util.Locale, boolean)
     */
    public void setLocaleVisible(Locale locale, boolean published) {
        CommandManager commandManager = getCommandManager();
        SetLocaleVisibleCommand command = commandManager.createSetLocaleVisibleCommand(locale, published);
        commandManager.execute(command);
    }

    /**
     * Set the visibility of given locale
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#setLocaleVisible(java.util.Locale, boolean)
     */
    public void setLocaleVisibleInternal(Locale locale, boolean published) {
        // Unsupported locales are rejected first; null passes because isLocaleAvailable accepts
        // it.
        testSupportedLocale(locale);
        boolean isPublishedLocale = isLocaleVisible(locale);
        // XOR is true only when current and requested visibility differ, e.g. visible true and
        // requested false gives true and removes it; equal values do nothing.
        if (isPublishedLocale ^ published) {//not equal
        	// The document is updated before the engine's own list.
        	document.setLocaleVisible(locale, published);
        	
            if (published)
                publishedLocales.add(locale);
            else
                publishedLocales.remove(locale);
            firePropertyChange(published ? IPropertyChangeEvent.EventType.ADD : IPropertyChangeEvent.EventType.REMOVE, "VISIBLE_LOCALE", locale);
        }
    }

    /*
     * Get current fallback locale
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#getFallbackLocale()
     */
    public Locale getFallbackLocale() {
        return fallbackLocale;
    }

    /**
     * Set fallback locale
     *
     * @see com.sap.translation.core.engine.ITMgrEngine#setFallbackLocale(java.util.Locale)
     */
    public void setFallbackLocale(Locale locale){
        // Unsupported locales are rejected, while null is allowed and clears the fallback.
        testSupportedLocale(locale);

        Locale l = getFallbackLocale();//old fallback locale
        // Writes when the locale changes or whenever it is null, so setting null twice fires
        // FALLBACK_LOCALE both times.
        if(!equal(l, locale) || locale == null) {
        	document.setFallbackLocale(locale);
        	fallbackLocale = locale;

        	firePropertyChange("FALLBACK_LOCALE", locale);
        }
    }
    public boolean isFallbackLocale(Locale locale) {
        boolean isFallbackLocale = false;
        // With no fallback set the answer is always false.
        if (fallbackLocale != null) {
            // Compares display names rather than Locale equality, so two locales with the same
            // display name both count as the fallback.
            if (fallbackLocale.getDisplayName().equals(locale.getDisplayName())) {
                isFallbackLocale = true;
            }
        }
        return isFallbackLocale;
    }
    /**
     * @return the source locale
     * @see com.sap.translation.core.engine.ITMgrEngine#getSourceLocale()
     */
    public Locale getSourceLocale() {
        return sourceLocale;
    }
    public boolean isSourceLocaleModifiable() {
    	return document.isSourceLocaleModifiable();
    }
    public void setAutoFillLocale(Locale locale) {
        // An unsupported or null locale clears the auto-fill locale instead of keeping the old
        // one.
        if(supportedLocales.contains(locale))
            autoFillLocale = locale;
        else
            autoFillLocale = null;
    }

    private EntityInfo createEntityInfo(EntityInfo parentEntityInfo, Object entity) {
    	// With duplicate checking on, an entity already in the map gets no second info and null is
    	// returned.
    	if(TranslationOptions.ENGINE_CHECK_DUPLICATE && entityInfos.containsKey(entity)) {
    		return null;	
    	}
    	EntityInfo entityInfo = new EntityInfo(this, parentEntityInfo, entity);
        // Registered before its children are walked, so a child that points back to an ancestor is
        // caught by the duplicate check.
        addEntityInfo(entityInfo);
        Object[] entityChildren = document.getChildren(entity);
        // A null or empty children array leaves the info as a leaf, and setChildren is not called.
        if( entityChildren != null ){
            int size = entityChildren.length;
            if (size > 0) {
                List<EntityInfo> children = new ArrayList<EntityInfo>(size);
                for (int i = 0; i < size; i++) {
                    Object childEntity = entityChildren[i];
                    // Recursion depth equals the depth of the document tree.
                    EntityInfo childEntityInfo = createEntityInfo(entityInfo, childEntity);
                    children.add(childEntityInfo);
                }
                entityInfo.setChildren(children);
                return entityInfo;
            }
        }

        return entityInfo;
    }
    
    public void addEntityInfo(EntityInfo entityInfo) {
        // An entity already present is replaced by the new info.
        entityInfos.put(entityInfo.getEntity(), entityInfo);
        String id = entityInfo.getEntityId();
        if(id != null)
        	idInfos.put(id, entityInfo);
    }

    public EntityInfo getEntityInfo(String entityId) {
        // Throws for an unknown id, including null, since null ids are never stored.
        EntityInfo entityInfo = idInfos.get(entityId);
        if (entityInfo == null) {
        	throw TransMgrError.ERR_INVALID_ENTITY_INFO.create(null);
        }
        return entityInfo;
    }
    /**
     * Get engine's logger
     */
    public static Logger getLogger(){
    	return logger;
    }
    
    /**
     * With TRACE_EVENT on, each engine event is logged; the event then goes to the command manager
     * rather than directly to listeners.
     */
    private void firePropertyChange( IPropertyChangeEvent.EventType eventType, String propertyId, Object value) {
    	if( TranslationOptions.TRACE_EVENT ){
    		logger.info( String.format("Engine fire event, propertyId: %1$s, value %2$s", propertyId, value));
    	}
    	commandManager.firePropertyChange( eventType, propertyId, value);
    }

    
    public void firePropertyChange(IPropertyChangeEvent event) {
        // Listeners are copied to an array first, so a listener that adds or removes listeners
        // during its callback does not disturb this loop.
        int size = engineListeners.size();
        if (size > 0) {
            IPropertyChangeListener[] listeners = engineListeners.toArray(new IPropertyChangeListener[size]);
            for (int i = 0; i < size; i++) {
                IPropertyChangeListener listener = listeners[i];
                
                listener.propertyChange(event);
                // For AVAILABLE_LOCALE the event value is a Locale and is recorded as modified
                // once per listener; the contains check keeps it single.
                if (event.getPropertyId() == "AVAILABLE_LOCALE") {
                    setModifiedLocale((Locale)event.getValue());
                }
            }
        }
        // any change other than the modified flag itself marks the engine as modified
        String propertyId = event.getPropertyId();
        // Excluding MODIFIED keeps the event fired by setModified from calling setModified again.
        if( propertyId != "MODIFIED")
        	setModified(true);
    }

    private void firePropertyChange(String propertyId, Object value) {
    	firePropertyChange( IPropertyChangeEvent.EventType.CHANGE, propertyId, value);
    }

    private void firePropertyAdded(String propertyId, Object value) {
    	firePropertyChange( IPropertyChangeEvent.EventType.ADD, propertyId, value);
    }
    
    private void firePropertyRemoved( String propertyId, Object value) {
    	firePropertyChange( IPropertyChangeEvent.EventType.REMOVE, propertyId, value);
    }

    public void fireEntityPropertyChange(IEntityPropertyChangeEvent event) {
        // The live list is iterated, so listeners must not add or remove entity listeners during
        // the callback; with no listeners the locale is not recorded.
        if (entityListeners.size() > 0) {
            for (IEntityPropertyChangeListener listener : entityListeners) {
                listener.propertyChange(event);
                setModifiedLocale(event.getLocale());
            }
        }
    }

    /**
     * Same pattern as fireEntityPropertyChange: each listener is called, then the event's locale
     * is recorded, and only when listeners exist.
     */
    public void fireEntityPropertyAttributeChange( IEntityPropertyAttributeChangeEvent event) {
        if (entityPropertyAttributeListeners.size() > 0) {
            for (IEntityPropertyAttributeChangeListener listener : entityPropertyAttributeListeners) {
                listener.propertyChange(event);
                setModifiedLocale(event.getLocale());
            }
        }
    }
    
	/** 
	 * Get the internal map of entities to their entity infos
	 */
	Map<Object, EntityInfo> getEntityInfosInternal() {
		// Returns the live map so package code can walk or change entity infos directly.
		return entityInfos;
	}
    
    /**
     * Record a locale as modified
     * @param locale
     */
    public void setModifiedLocale(Locale locale) {
        // Null locales are ignored; a FileDocument is told about the locale on every call, even
        // when the engine already recorded it.
        if (locale != null) {
            if (!modifiedLocales.contains(locale))
                modifiedLocales.add(locale);
            if (document instanceof FileDocument)
            	((FileDocument) document).setModifiedLocale(locale);
        }
    }
    
    public boolean isModifiedLocale(Locale locale)
    {
        boolean isModifiedLocale = false;
        // A null locale is never reported as modified.
        if(locale != null)
            if(modifiedLocales.contains(locale))
                isModifiedLocale = true;
        return isModifiedLocale;
    }
    
    public static boolean equal(Object object1, Object object2) {
		// Null-safe equality: equal(null, null) is true and equal(null, x) is false.
		return object1 == object2 || (object1 != null && object1.equals(object2));
	}
	// get name by type id in the format of "factory.getTypeName(null)".
	public String getDataTypeName()
	{
		// Finds the registered type id equal to DATA_TYPE_ID and returns the type name from a
		// factory created for it, or "unknown" when none matches.
		String name = (String) getData("DATA_TYPE_ID");
		String[] typeIds = TranslationCore.getDocumentFactoryRegistry().getTypeIds();
		for(String typeId : typeIds) {
			if(typeId.equals(name))
				return TranslationCore.getDocumentFactoryRegistry().getDescriptor(typeId).createFactory().getTypeName(null);
		}
		return "unknown";
	}
	public String getProductName()
	{
		// Returns a fixed product name string that does not depend on the document.
		return "Acme Reporting Suite 4.0";
	}
}
