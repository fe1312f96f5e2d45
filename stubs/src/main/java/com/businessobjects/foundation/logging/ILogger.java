/*
 * Stand-in for the maker's logging library, which no registry serves: only the member this
 * project calls.
 */
package com.businessobjects.foundation.logging;

/**
 * A logger.
 */
public interface ILogger {

    /**
     * Logs an error.
     * 
     * @param message the message.
     * @param cause the exception that caused the error.
     */
    void error(String message, Throwable cause);
}
