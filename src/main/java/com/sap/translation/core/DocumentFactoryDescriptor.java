/*
 * Abstract base for the descriptors that describe one document type to IDocumentFactoryRegistry.
 * It keeps a type id and a source file extension, both fixed at construction, and each subclass
 * supplies createFactory to build the ITMgrDocumentFactory for that type.
 */
package com.sap.translation.core;

import com.sap.translation.core.doc.ITMgrDocumentFactory;

/**
 * Base class for document factory descriptor.<br>
 * <p>
 * Subclass <b>MUST</b> override the <code>createFactory</code> method
 */
public abstract class DocumentFactoryDescriptor implements
        IDocumentFactoryRegistry.IDocumentFactoryDescriptor {

    // attributes
    private String typeId;
    private String fileExtension;

    /**
     * Creates a new descriptor.
     * 
     * @param typeId the document type Id.
     * @param fileExtension the file extension of document source.
     * 
     * @throws IllegalArgumentException if <code>typeId</code> is <code>null</code> or empty.
     */
    protected DocumentFactoryDescriptor(String typeId, String fileExtension) {
        // Only the type id is validated: a null or empty id is rejected with
        // IllegalArgumentException, while fileExtension may be null or empty and is stored as
        // given.
        if (typeId == null || typeId.length() == 0) {
            throw new IllegalArgumentException();
        }
        this.typeId = typeId;
        this.fileExtension = fileExtension;
    }

    /* (non-Javadoc)
     * @see com.sap.translation.core.IDocumentFactoryRegistry.IDocumentFactoryDescriptor#getTypeId()
     */
    public String getTypeId() {
        // No setters exist, so the id read here is the non-empty value checked in the constructor.
        return this.typeId;
    }

    /* (non-Javadoc)
     * @see com.sap.translation.core.IDocumentFactoryRegistry.IDocumentFactoryDescriptor#getFileExtension()
     */
    public String getFileExtension() {
        return this.fileExtension;
    }

    /* (non-Javadoc)
     * @see com.sap.translation.core.IDocumentFactoryRegistry.IDocumentFactoryDescriptor#createFactory()
     */
    public abstract ITMgrDocumentFactory createFactory();
}
