package com.sap.translation.core;

import com.sap.translation.core.doc.ITMgrDocumentFactory;

/**
 * The Document Factory registry.
 */
public interface IDocumentFactoryRegistry {

    /**
     * Retrieves all supported document type ids.
     * 
     * @return list of type ids.
     */
    public abstract String[] getTypeIds();

    /**
     * Tests if the document source type is officially supported.
     * 
     * @param typeId the document type id.
     * 
     * @return true if corresponded document source type is officially supported.
     */
    public abstract boolean isSupportedTypeId(String typeId);

    /**
     * Retrieves the document factory descriptor corresponded to specified document source type.
     * 
     * @param typeId the document type id.
     * 
     * @return the document factory descriptor.
     */
    public abstract IDocumentFactoryDescriptor getDescriptor(String typeId);

    /**
     * Creates an document factory corresponded to specified document source type.
     * 
     * @param typeId the document type id.
     * 
     * @return the document factory.
     */
    public abstract ITMgrDocumentFactory createFactory(String typeId);

    /**
     * Retrieves the type ID of document associated with specified file extension.
     * 
     * @param fileExt the file extension.
     * 
     * @return document type ID.
     */
    public abstract String getTypeId(String fileExt);

    /**
     * Retrieves the registered file extension that ends the specified file path.
     * 
     * @param filePath the file path.
     * 
     * @return file extension.
     */
    public abstract String getFileExtension(String filePath);

    /**
     * Retrieves the file extensions of all supported documents.
     * 
     * @return the file extensions.
     */
    public abstract String[] getSupportedFileExtensions();

    /**
     * Adds an document factory descriptor to registry.
     * 
     * @param factoryDesc the document factory descriptor.
     * 
     * @return true if adding success.
     */
    public abstract boolean addDescriptor(IDocumentFactoryDescriptor factoryDesc);

    /**
     * Removes an document factory descriptor specified by type id.
     * 
     * @param typeId the document type id.
     * 
     * @return the removed document factory descriptor.
     */
    public abstract IDocumentFactoryDescriptor removeDescriptor(String typeId);

    /**
     * The document factory descriptor.
     */
    public interface IDocumentFactoryDescriptor {

        /**
         * Retrieves the type id of corresponded document source.
         * 
         * @return type id.
         */
        public abstract String getTypeId();

        /**
         * Retrieves the file extension of corresponded document source.
         * 
         * @return file extension.
         */
        public abstract String getFileExtension();

        /**
         * Creates the document factory that corresponded to document source type.
         * 
         * @return the document factory.
         */
        public abstract ITMgrDocumentFactory createFactory();
    }

}
