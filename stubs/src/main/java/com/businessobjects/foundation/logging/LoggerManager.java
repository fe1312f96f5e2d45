/*
 * Stand-in for the maker's logging library, which no registry serves: it hands each logger on to
 * the java.util.logging logger named after the class.
 */
package com.businessobjects.foundation.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives out loggers.
 */
public final class LoggerManager {

    /**
     * Retrieves the logger of a class.
     * 
     * @param clazz the class that logs.
     * 
     * @return the logger, writing errors as SEVERE records.
     */
    public static ILogger getLogger(Class<?> clazz) {
        final Logger logger = Logger.getLogger(clazz.getName());
        return new ILogger() {
            public void error(String message, Throwable cause) {
                logger.log(Level.SEVERE, message, cause);
            }
        };
    }

    private LoggerManager() {
    }
}
