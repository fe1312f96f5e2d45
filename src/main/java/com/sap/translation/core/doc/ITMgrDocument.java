/*
 * Contract a document type implements so the engine can work on it without knowing the source
 * format. The entity tree is walked from getRoot through getChildren, and each entity's
 * translatable values are reached through the ITMgrPropertyInfo objects from getTextPropertyInfo
 * and getLocalizedProperties, read and written per locale. Images take two steps: getImageKey on
 * an entity, then getImageStream with that key. The document also owns its locale set: available
 * locales, per-locale visibility, a fallback locale and one source locale. Optional capabilities
 * are queried per Feature, and dispose ends the document's use after any save.
 */
package com.sap.translation.core.doc;

import java.io.InputStream;
import java.util.Locale;

/**
 * The interface of document tree.
 */
public interface ITMgrDocument {
    
    /**
     * Enum for document features (see {@link ITMgrDocument#isFeatureEnabled(Feature)})
     */
    public enum Feature {
        /**
         * The constructor argument is the default a caller can fall back on when isFeatureEnabled
         * returns null for an unknown feature. Both constants here default to true.
         */
        MODIFICATION_DATE(true),
        NOTE_SUPPORT(true);

        /**
         * Set once per constant when the enum is created and never changed, so the default is the
         * same for every document.
         */
        private final boolean defaultValue;
            
        private Feature(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }
            
        /**
         * Returns only the enum's built-in default, with no link to any document. The per-document
         * answer comes from isFeatureEnabled, whose Boolean can be null. For example, a document
         * returning null for NOTE_SUPPORT leaves the caller to use true from here.
         */
        public boolean getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Checks whether the document supports the given feature.
     * 
     * @param feature Feature to test
     * @return Boolean indicating when the feature is supported (null if unknown)
     */
    Boolean isFeatureEnabled(Feature feature);

    /**
     * Retrieves root entity of document tree.
     * 
     * @return the root entity.
     */
    public abstract Object getRoot();

    /**
     * Retrieves children of specified entity.
     * 
     * @param entity target entity.
     * 
     * @return array of children entity objects.
     */
    public abstract Object[] getChildren(Object entity);

    /**
     * Retrieves the id of specified entity. id is related to document source. it may be a resource
     * bundle key, or a XPath...
     * <p>
     * In XLIFF document, the id is the <trans-unit> 'id' attribute.
     * 
     * @param entity target entity.
     * 
     * @return id of specified entity.
     */
    public abstract String getEntityId(Object entity);

    /**
     * Retrieves core property of specified entity. core property is often a text presentation of
     * data and be using as label.
     * 
     * @param entity target entity.
     * 
     * @return core property descriptor.
     */
    public abstract ITMgrPropertyInfo getTextPropertyInfo(Object entity);

    /**
     * Retrieves all properties that can be localized for specified entity.
     * 
     * @param entity target entity.
     * 
     * @return array of property descriptors.
     */
    public abstract ITMgrPropertyInfo[] getLocalizedProperties(Object entity);

    /**
     * Retrieves the image key of specified entity.
     * <p>
     * If the entity is non-leaf node, the return value may be <code>null</code> and TransMgr
     * will use corresponded provider to detect image key.
     * 
     * @param entity target entity.
     * 
     * @return If the entity is a image, this return value is the image's key. If this return
     *         <code>null</code>, TransMgr will use corresponded provider to detect image key.
     */
    public abstract String getImageKey(Object entity);

    /**
     * Retrieves image bits array stream of specified key.
     * 
     * @param key the image key. see <code>getImageKey</code> method.
     * 
     * @return stream of image bits array, returns null if it not exist.
     */
    public abstract InputStream getImageStream(String key);

    /**
     * Retrieves the fallback locale of document.
     * <p>
     * Only some document type has the concept of fallback locale, like resource bundle.
     * 
     * @return the fallback locale.
     */
    public abstract Locale getFallbackLocale();

    /**
     * Sets the fallback locale of document.
     * 
     * @param locale The fallback locale.
     */
    public abstract void setFallbackLocale(Locale locale);

    /**
     * Retrieves the available locales.
     * <p>
     * This method will be called once only when document is opened.
     * 
     * @return The available locales.
     */
    public abstract Locale[] getAvailableLocales();

    /**
     * Adds an available locale to document. also you can do it via setValue directly.
     * 
     * @param locale the locale to add.
     */
    public abstract void addAvailableLocale(Locale locale);

    /**
     * Removes an available locale from document.
     * 
     * @param locale the locale to remove.
     */
    public abstract void removeAvailableLocale(Locale locale);

    /**
     * Checks if the specified locale is visible now.
     * 
     * @param locale test locale.
     * 
     * @return true means visible, false is invisible.
     */
    public abstract boolean isLocaleVisible(Locale locale);

    /**
     * Sets the visible state of specified locale.
     * 
     * @param locale the target locale.
     * @param visible true means visible, false means invisible.
     */
    public abstract void setLocaleVisible(Locale locale, boolean visible);

    /**
     * Retrieves source locale.
     * <p>
     * Now TransMgr only support one source locale.
     * 
     * @return the source locale.
     */
    public abstract Locale getSourceLocale();

    /**
     * checks the source locale is changeable.
     * 
     * @return true means the source locale is changeable, false means the source locale
     *         is fixed.
     */
    public abstract boolean isSourceLocaleModifiable();

    /**
     * Saves document to source.
     * <p>
     * Document implementation also needs to reset modification status.
     */
    public abstract void save();

    /**
     * Disposes the document before close. This means the document's relevant resources
     * are prepared to be reclaim.
     * <p>
     * Document implementation should persist user additional settings, such as visible
     * locales and fallback locale in this method.
     */
    public abstract void dispose();
}
