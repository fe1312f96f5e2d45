/*
 * Lists the translation core's error codes and turns each into a TransMgrException whose string id
 * is the constant's name, taken from one shared resource bundle id.
 */
package com.sap.translation.core.exception;

/**
 * Enumeration used to list all the possible errors for the translation core component.
 */
public enum TransMgrError {
	ERR_INVALID_LABEL_PROPERTY_INFO, ERR_INVALID_LOCALE, ERR_INVALID_ROOT, ERR_INVALID_DOCUMENT, ERR_INVALID_ENTITY_INFO, ERR_INVALID_USER_RIGHTS, ERR_INVALID_DOCUMENT_FORMAT, ERR_FAILED_OPEN_DOCUMENT;

	private static final String RESOURCE_ID = "com.sap.translation.core.exception.errorMessages";

	/**
	 * Builds the exception for this error and throws it.
	 */
	public TransMgrException create(Throwable cause, Object... args) {
		// Always throws rather than returns, so the declared return type is never produced; the
		// error code is passed as null.
		throw new TransMgrException(RESOURCE_ID, this.name(), null, args, cause);
	}

}
