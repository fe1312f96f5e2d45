/*
 * Process-wide registry that maps content type ids to document factory descriptors and maps file
 * extensions to type ids. addDescriptor fills both maps, and the lookups then resolve a file path
 * to an extension, the extension to a type id, and the type id to a new factory. The two maps are
 * plain HashMaps with no synchronization, and they are shared through the singleton.
 */
package com.sap.translation.core.internal;

import com.sap.translation.core.IDocumentFactoryRegistry;
import com.sap.translation.core.TranslationCore;
import com.sap.translation.core.doc.ITMgrDocumentFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocumentFactoryRegistry implements IDocumentFactoryRegistry {
	/**
	 * Private constructor plus this eager instance means every caller shares the same two maps.
	 */
	private static final DocumentFactoryRegistry INSTANCE = new DocumentFactoryRegistry();
	
	/**
	 * Returns the singleton.
	 * 
	 * @return the <code>DocumentFactoryRegistry</code> singleton
	 */
	public static DocumentFactoryRegistry getInstance() {
		return INSTANCE;
	}
	
	// NLS utility function
	private static String bind(String pattern, Object... arguments) {
		// Uses MessageFormat rather than NLS, so the {0} placeholders follow MessageFormat quoting
		// rules.
		return MessageFormat.format(pattern, arguments);		
	}

	// Typed registry
	private Map<String, IDocumentFactoryDescriptor> typeIdInfo;
	// Point file extension to one type id
	private Map<String, String> fileExtensions;
	
	/**
	 * Constructs a document factory registry.
	 */
	private DocumentFactoryRegistry() {
		typeIdInfo = new HashMap<String, IDocumentFactoryDescriptor>();
		fileExtensions = new HashMap<String, String>();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.translation.core.IDocumentFactoryRegistry#getTypeIds()
	 */
	public String[] getTypeIds() {
		// The returned array is a fresh snapshot, and its order follows the HashMap and is
		// unspecified.
		return typeIdInfo.keySet().toArray(new String[typeIdInfo.size()]);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.translation.core.IDocumentFactoryRegistry#isSupportedTypeId(java.lang.String)
	 */
	public boolean isSupportedTypeId(String typeId) {
		return typeIdInfo.containsKey(typeId);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.translation.core.IDocumentFactoryRegistry#getDescriptor(java.lang.String)
	 */
	public IDocumentFactoryDescriptor getDescriptor(String typeId) {
		return typeIdInfo.get(typeId);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.translation.core.IDocumentFactoryRegistry#createFactory(java.lang.String)
	 */
	public ITMgrDocumentFactory createFactory(String typeId) {
		// Each call asks the descriptor for a new factory; an unknown type id gives null rather
		// than an exception.
		IDocumentFactoryDescriptor descriptor = typeIdInfo.get(typeId);
		if (descriptor != null) {
			return descriptor.createFactory();
		} else {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.translation.core.IDocumentFactoryRegistry#getTypeId(java.lang.String)
	 */
	public String getTypeId(String fileExtension) {
		// The lookup needs the exact key string that was registered, with no case folding or
		// stripping of a leading dot.
		return fileExtensions.get(fileExtension);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.translation.core.IDocumentFactoryRegistry#getFileExtension(java.lang.String)
	 */
	public String getFileExtension(String filePath) {
		// Matching is by suffix; if several registered extensions end the path, the one returned
		// depends on HashMap iteration order, and null means none matched.
		String fileExt = null;
		for (String fe: fileExtensions.keySet()) {
			if (filePath.endsWith(fe)) {
				fileExt = fe;
				break;
			}
		}
		return fileExt;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.translation.core.IDocumentFactoryRegistry#getSupportedFileExtensions()
	 */
	public String[] getSupportedFileExtensions() {
		Set<String> fileExts = fileExtensions.keySet();
		return fileExts.toArray(new String[fileExts.size()]);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.translation.core.IDocumentFactoryRegistry#addDescriptor(com.sap.translation.core.IDocumentFactoryRegistry.IDocumentFactoryDescriptor)
	 */
	public boolean addDescriptor(IDocumentFactoryDescriptor descriptor) {
		String typeId = descriptor.getTypeId();
		IDocumentFactoryDescriptor tmp = this.getDescriptor(typeId);
		// The first descriptor for a type id wins; a later one with the same id is only logged and
		// rejected, and both maps stay unchanged.
		if (tmp != null) {
			// type id already supported by another factory
			String message = bind("Type id {0} already supported by \"{1}\", ignore \"{2}\".", typeId, tmp, descriptor);
			TranslationCore.getLogger().warning(message);
			return false;
		}
		
		// A type id is registered even when it has no file extension, so it can still be reached
		// through createFactory but not through getTypeId.
		typeIdInfo.put(typeId, descriptor);
		
		// register file extension, the first registered type id keeps it
		String fileExt = descriptor.getFileExtension();
		// Example: type "a" registers ".properties", then type "b" registers ".properties"; b is
		// stored but getTypeId(".properties") still returns "a".
		if (fileExt != null && fileExt.length() > 0) {
			String registerTypeId = fileExtensions.get(fileExt);
			if (registerTypeId == null) {
				fileExtensions.put(fileExt, typeId);
			}
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.translation.core.IDocumentFactoryRegistry#removeDescriptor(java.lang.String)
	 */
	public IDocumentFactoryDescriptor removeDescriptor(String typeId) {
		// Removing a type id also drops every extension that points to it; in the example above,
		// removing "a" unregisters ".properties" without reassigning it to "b".
		IDocumentFactoryDescriptor descriptor = typeIdInfo.remove(typeId); 
		if (descriptor != null) {
			// unregister file extension
			List<String> fileExtensionsToRemove = new ArrayList<String>();
			for (Map.Entry<String, String> entry: fileExtensions.entrySet()) {
				if (typeId.equals(entry.getValue())) {
					fileExtensionsToRemove.add(entry.getKey());
				}
			}
			// Keys are collected first and removed afterwards, so the entry set is not changed
			// while it is being iterated.
			fileExtensions.keySet().removeAll(fileExtensionsToRemove);
		}
		return descriptor;
	}
}
