/*
 * Static entry point of the core: it checks once, at class load, whether the Eclipse platform is
 * running; it returns the DocumentFactoryRegistry singleton; and it keeps a replaceable global
 * java.util.logging logger that TransMgrCore also exposes.
 */
package com.sap.translation.core;

import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.sap.translation.core.internal.DocumentFactoryRegistry;

import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;

/**
 * The TransMgrCore Application Programming Interface (API).
 */
public final class TranslationCore {
    /**
     * true when Eclipse is running.
     */
    public final static boolean IS_ECLIPSE_RUNNING;
    
    private static ILogger LOG = LoggerManager.getLogger(TranslationCore.class);
    static {
        boolean isRunning = false;
        // Catching Throwable also covers linkage errors if the Eclipse classes cannot be loaded.
        // In that case the flag stays false instead of class initialization failing.
        try {
            isRunning = Platform.isRunning();
        } catch (Throwable exception) {
            LOG.error("Error in translation core eclipse not available", exception); //$NON-NLS-1$
        }
        IS_ECLIPSE_RUNNING = isRunning;
    }

    /**
     * Retrieves the document factory registry.
     * 
     * @return the registry.
     */
    public static IDocumentFactoryRegistry getDocumentFactoryRegistry() {
        return DocumentFactoryRegistry.getInstance();
    }

    /**
     * Retrieves global logger.
     * 
     * @return logger.
     */
    public static Logger getLogger() {
        return logger;
    }

    /**
     * Sets global logger.
     * 
     * @param logger the logger.
     */
    public static void setLogger(Logger logger) {
        // There is no null check: a null logger is stored and getLogger then returns null.
        TranslationCore.logger = logger;
    }

    // global logger
    private static Logger logger = Logger.getLogger("com.sap.translation.core"); //$NON-NLS-1$

    private TranslationCore() {
        // do nothing
    }

}
