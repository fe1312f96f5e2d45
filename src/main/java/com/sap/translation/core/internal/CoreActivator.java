/*
 * Eclipse plug-in activator that publishes itself as a shared static instance and wires the
 * translation core into the platform on start. The start sequence runs in a fixed order: load the
 * TranslationOptions, route the core logger to the Eclipse log, then fill the document factory
 * registry from the extension point. Stopping removes the logger handler and clears the shared
 * instance.
 */
package com.sap.translation.core.internal;

import com.sap.translation.core.IDocumentFactoryRegistry;
import com.sap.translation.core.TranslationCore;
import com.sap.translation.core.engine.TranslationOptions;
import com.sap.translation.core.helpers.OptionsHelper;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class CoreActivator extends Plugin {
	public static final String PLUGIN_ID = "com.sap.translation.core"; //$NON-NLS-1$

	// The shared instance
	private static CoreActivator plugin;

	// The handler added to the core logger at start and removed at stop
	private EclipseLoggerHandler loggerHandler;

	/**
	 * The constructor
	 */
	public CoreActivator() {
		// The platform creates the activator, so getDefault returns null until this constructor
		// has run.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// The logger handler is attached before the registry is filled, so warnings that
		// addDescriptor logs about duplicate type ids already reach the Eclipse log.
		super.start(context);
		
		// load options
		OptionsHelper.initialize(PLUGIN_ID, TranslationOptions.class); 
		
		// set logger handler for eclipse
		loggerHandler = new EclipseLoggerHandler();
		TranslationCore.getLogger().addHandler(loggerHandler);
		
		// configure the document factory registry
		IDocumentFactoryRegistry factoryRegistry = TranslationCore.getDocumentFactoryRegistry();
		EclipseDocumentFactoryRegistry.addExtensionPointDescriptors(factoryRegistry);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The handler is removed before getDefault returns null, since EclipseLoggerHandler.publish
		// calls getDefault().getLog(); a restart adds it again.
		TranslationCore.getLogger().removeHandler(loggerHandler);
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static CoreActivator getDefault() {
		return plugin;
	}
}
