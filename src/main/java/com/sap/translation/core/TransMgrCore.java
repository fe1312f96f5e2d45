/*
 * Static facade that forwards every call, and the Eclipse-running flag, to TranslationCore, so
 * both classes hand out the same registry and the same logger.
 */
package com.sap.translation.core;

import java.util.logging.Logger;

/**
 * Delegates to {@link TranslationCore}.
 */
public final class TransMgrCore {
    /**
     * true when Eclipse is running.
     */
    public final static boolean IS_ECLIPSE_RUNNING = TranslationCore.IS_ECLIPSE_RUNNING;
    
    /**
     * Retrieves the document factory registry.
     * 
     * @return the registry.
     */
    public static IDocumentFactoryRegistry getDocumentFactoryRegistry() {
        return TranslationCore.getDocumentFactoryRegistry();
    }
    
    /**
     * Retrieves global logger.
     * 
     * @return logger.
     */
    public static Logger getLogger() {
        return TranslationCore.getLogger();
    }
    
    /**
     * Sets global logger.
     * 
     * @param logger the logger.
     */
    public static void setLogger(Logger logger) {
        TranslationCore.setLogger(logger);
    }
    
    /**
     * Private constructor keeps this static-only holder from being instantiated.
     */
    private TransMgrCore() {
        // do nothing
    }
}
