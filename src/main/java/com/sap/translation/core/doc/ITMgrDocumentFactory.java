package com.sap.translation.core.doc;

import java.io.InputStream;
import java.util.Locale;

/**
 * The document factory interface.
 */
public interface ITMgrDocumentFactory {

    /**
     * Opens a document with specified source object.
     * <p>
     * If document source has been used to open a document, the returned value should be same object.
     * 
     * @param source Any object that can describe the requested document. such as a
     *            <code>String</code> for file path, <code>URI</code> for a web resource
     *            or connection descriptor for a database resource. The actually open
     *            file will be translated by implementation vendor.
     * 
     * @return the document object whether successful or not, with an error status and document being created in case of failure.
     */
    public abstract ITMgrDocument open(Object source);

    /**
     * Retrieves the document type name for specific locale.
     * 
     * @param locale the locale of type name.
     * 
     * @return localized document type name.
     */
    public abstract String getTypeName(Locale locale);

    /**
     * Retrieves the icon.
     * 
     * @return the stream of icon bits array.
     */
    public abstract InputStream getIcon();

    /**
     * Retrieves property label for specified property ID and locale.
     * 
     * @param locale the target locale.
     * @param id the property identifier.
     * 
     * @return localized property label.
     */
    public abstract String getPropertyLabel(String id, Locale locale);
}
