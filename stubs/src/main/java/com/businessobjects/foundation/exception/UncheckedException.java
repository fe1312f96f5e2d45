/*
 * Stand-in for the maker's exception library, which no registry serves: an unchecked exception
 * whose message is read from a resource bundle.
 */
package com.businessobjects.foundation.exception;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Unchecked exception with a localized message.
 */
public class UncheckedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     * 
     * @param resourceID the id of the resource bundle to load
     * @param strID the id of the string to load
     * @param errorCode the additional error code to append to the message, may be null
     * @param params the parameters of the string
     * @param cause the exception that caused this exception
     */
    public UncheckedException(String resourceID, String strID, String errorCode, Object[] params, Throwable cause) {
        super(message(resourceID, strID, errorCode, params), cause);
    }

    private static String message(String resourceID, String strID, String errorCode, Object[] params) {
        String message;
        try {
            message = MessageFormat.format(ResourceBundle.getBundle(resourceID).getString(strID), params);
        } catch (MissingResourceException e) {
            message = strID;
        }
        return errorCode == null ? message : message + " (" + errorCode + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
