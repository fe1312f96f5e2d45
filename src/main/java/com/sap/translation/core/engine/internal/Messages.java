/*
 * Looks up engine message texts by key in one resource bundle loaded when the class is
 * initialized. A missing key returns the key between exclamation marks, for example "!KEY!",
 * instead of throwing.
 */
package com.sap.translation.core.engine.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translation Manager Engine messages
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.sap.translation.core.engine.internal.TransMgrEngineMessages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
