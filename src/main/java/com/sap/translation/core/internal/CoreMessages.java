/*
 * NLS message holder; the static block fills ERROR_UNEXPECTED from the named resource bundle when
 * the class is first loaded.
 */
package com.sap.translation.core.internal;

import org.eclipse.osgi.util.NLS;

public class CoreMessages extends NLS {
	private static final String BUNDLE_NAME = "com.sap.translation.core.internal.TransMgrCoreMessages"; //$NON-NLS-1$
	public static String ERROR_UNEXPECTED;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, CoreMessages.class);
	}

	private CoreMessages() {
		// Do not instantiate
	}
}
