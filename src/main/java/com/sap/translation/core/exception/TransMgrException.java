/*
 * Unchecked exception for translation core failures, carrying a resource bundle id, string id,
 * optional error code, message parameters and cause, all handed to the UncheckedException base.
 */
package com.sap.translation.core.exception;

import com.businessobjects.foundation.exception.UncheckedException;

/**
 * Exception raised by the translation core objects.
 */
public class TransMgrException extends UncheckedException {
	
	private static final long serialVersionUID = -5793395305180262620L;

	/**
	 * Protected constructor.
	 * 
	 * @param resourceID the id of the resource bundle to load
	 * @param strID the id of the string to load
	 * @param errorCode the additional error code to append to the message
	 * @param params Object array containing the parameters of the string
	 * @param cause a exception that caused this exception to be raised
	 */
	protected TransMgrException(String resourceID, String strID, String errorCode, Object[] params, Throwable cause) {
		// Protected, so within this package it is built through TransMgrError.create, which passes
		// the error's name as the string id.
		super(resourceID, strID, errorCode, params, cause);
	}
}
