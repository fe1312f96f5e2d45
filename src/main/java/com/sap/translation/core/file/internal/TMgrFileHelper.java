/*
 * Keeps one document factory per content type id in a static map that all callers share, creating
 * each factory on demand through the TranslationCore registry. Callers must call
 * createDocumentFactory before getDocumentFactory, which only looks in the map and returns null
 * for an unknown id.
 */
package com.sap.translation.core.file.internal;

import com.sap.translation.core.TranslationCore;
import com.sap.translation.core.doc.ITMgrDocumentFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class allows handle a number of document factories. 
 * The same translation manager can manage different types of contents.
 * In order to be able to manage this diversity of content, we have the document factories
 */
public class TMgrFileHelper {
	//List of document factories
	private static Map<String, ITMgrDocumentFactory> documentFactories = new HashMap<String, ITMgrDocumentFactory>();
		
	
	/**
	 * Create a document factory according the type ID provided
	 * @param typeId - Type id
	 * @return returns the type id itself when factory is created.
	 */
	public static String createDocumentFactory(String typeId) {
		// Creates at most one factory per id; if the registry returns null, the next call for that
		// id asks the registry again.
		if (documentFactories.get(typeId) == null) {
			documentFactories.put(typeId, TranslationCore.getDocumentFactoryRegistry().createFactory(typeId));
		}
		return typeId;
	}
	
	/**
	 * This method allows to find a document factory based on the type
	 * @param typeId - Type id
	 * @return ITMgrDocumentFactory- document factory
	 */
	public static ITMgrDocumentFactory getDocumentFactory(String typeId){
		return documentFactories.get(typeId);
	}
	
	/**
	 * This method allows get the label of a property
	 * @param typeId - Type id
	 * @param propertyId -  Id of the desired property
	 * @param locale - target locale
	 * @return String
	 */
	public static  String getPropertyLabel(String typeId, String propertyId, Locale locale){
		String propertyLabel = null;
		ITMgrDocumentFactory documentFactory = documentFactories.get(typeId);
		if(documentFactory != null){
			propertyLabel = documentFactory.getPropertyLabel(propertyId, locale);
		}else{
			// Without a factory the property id itself is returned as the label, so "title" stays
			// "title".
			propertyLabel = propertyId;
		}
		return propertyLabel;
	}
}
