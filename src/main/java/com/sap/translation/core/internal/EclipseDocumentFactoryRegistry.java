/*
 * Reads contributions to this plug-in's documentFactory extension point and turns each factory
 * element into a registry descriptor. Elements without a typeId are logged as invalid and skipped.
 * The factory class is not loaded while the extension point is scanned; each descriptor keeps its
 * configuration element and instantiates the class attribute only when createFactory is called.
 */
package com.sap.translation.core.internal;

import com.sap.translation.core.DocumentFactoryDescriptor;
import com.sap.translation.core.IDocumentFactoryRegistry;
import com.sap.translation.core.TranslationCore;
import com.sap.translation.core.doc.ITMgrDocumentFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class EclipseDocumentFactoryRegistry {

	private static final String DOCUMENT_FACTORY = "documentFactory";
	private static final String FACTORY = "factory";
	private static final String TYPE_ID = "typeId";
	private static final String CLASS = "class";
	private static final String FILE_EXT = "fileExt";

	/**
	 * The descriptor for a document factory configuration element.
	 *
	 */
	private static class EclipseDocumentFactoryDescriptor extends DocumentFactoryDescriptor {

		/**
		 * The kept configuration element is what lets the factory class load only when it is
		 * needed, instead of during registration.
		 */
		private IConfigurationElement factory;

		/**
		 * Constructs a descriptor.
		 * 
		 * @param typeId the supported content type identifier
		 * @param fileExtension the supported file extension
		 * @param factory the configuration element for the document factory to register
		 */
		public EclipseDocumentFactoryDescriptor(String typeId, String fileExtension, IConfigurationElement factory) {
			super(typeId, fileExtension);
			this.factory = factory;
		}

		/* (non-Javadoc)
		 * @see com.sap.translation.core.IDocumentFactoryRegistry.IDocumentFactoryDescriptor#createFactory()
		 */
		public ITMgrDocumentFactory createFactory() {
			try {
				// Every call creates a new instance; a CoreException, for example when the class
				// cannot be loaded, is rethrown unchecked and wrapped in a RuntimeException.
				return (ITMgrDocumentFactory) factory.createExecutableExtension(CLASS);
			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			// Returns the contributed class name, and that name is what the registry's duplicate
			// type id warning prints.
			return factory.getAttribute(CLASS);
		}
	}

	/**
	 * Retrieves the document factories descriptor for the document factory extension point.
	 */
	public static void addExtensionPointDescriptors(IDocumentFactoryRegistry factoryRegistry) {

		IExtensionRegistry xr = Platform.getExtensionRegistry();
		// The extension point id is built from PLUGIN_ID plus "documentFactory", so renaming the
		// plug-in id changes which extension point is read.
		IExtensionPoint xp = xr.getExtensionPoint(CoreActivator.PLUGIN_ID, DOCUMENT_FACTORY);
		IExtension[] xs = xp.getExtensions();
		for (IExtension x: xs) {
			IConfigurationElement[] factories = x.getConfigurationElements();
			for (IConfigurationElement factory: factories) {
				// Child elements with any other name are ignored without a warning.
				if (factory.getName().equals(FACTORY)) {
					
					String typeId = factory.getAttribute(TYPE_ID);
					// A null or empty typeId is reported with the contributing bundle's name, and
					// nothing is added for that element.
					if (typeId == null || typeId.length() == 0) {
						String contributor = x.getContributor().getName();
						String extPointName = CoreActivator.PLUGIN_ID + '.' + DOCUMENT_FACTORY;
						String message = NLS.bind("Invalide contribution to {0} from {1}", extPointName, contributor);
						TranslationCore.getLogger().warning(message);
					} else {
						// fileExt is optional; a missing attribute yields null, which
						// addDescriptor treats as no extension.
						String fileExt = factory.getAttribute(FILE_EXT);
						IDocumentFactoryRegistry.IDocumentFactoryDescriptor descriptor = new EclipseDocumentFactoryDescriptor(typeId, fileExt, factory);
						// The boolean result is ignored because addDescriptor already logs a
						// rejected duplicate.
						factoryRegistry.addDescriptor(descriptor);
					}
				}
				
			}
		}
	}
}
