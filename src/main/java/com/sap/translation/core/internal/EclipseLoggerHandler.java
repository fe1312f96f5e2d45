/*
 * java.util.logging handler that forwards every published record to the Eclipse plug-in log as an
 * IStatus. Each record's level becomes a status severity, and the record's message falls back to
 * the exception text and then to a bundled default.
 */
package com.sap.translation.core.internal;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Handler class for the logging subsystem.
 * It sends log message to the system log file via Eclipse Log APIs.
 *
 */
public class EclipseLoggerHandler extends Handler {
	
	/**
	 * Converts a logging Level to an IStatus severity level.
	 * 
	 * @param level the logging level
	 * @return the IStatus severity level corresponding to the logging level
	 */
	public static int getSeverity(Level level) {
		// Example: SEVERE (1000) gives ERROR and WARNING (900) gives WARNING, while INFO (800),
		// CONFIG and all finer levels give INFO.
		int value = level.intValue();
		int severity;
		if (value >= Level.SEVERE.intValue()) {
			severity = IStatus.ERROR;
		} else if (value >= Level.WARNING.intValue()) {
			severity = IStatus.WARNING;
		} else {
			severity = IStatus.INFO;
		}
		return severity;
	}
	
	/* (non-Javadoc)
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */
	public void publish(LogRecord record) {
		String message = record.getMessage();
		Throwable exception = record.getThrown();
		// The thrown exception's message is used only when the record has no message of its own,
		// and ERROR_UNEXPECTED is used when neither has text.
		if (message == null) {
			if (exception != null) {
				message = exception.getMessage();
			}
			if (message == null) {
				message = CoreMessages.ERROR_UNEXPECTED;
			}
		}
		Level level = record.getLevel();
		int severity = getSeverity(level);
		// The raw level value goes into the status code, so the exact logging level survives even
		// though severity only has three buckets.
		IStatus status = new Status(severity, CoreActivator.PLUGIN_ID, level.intValue(), message, exception);
		CoreActivator.getDefault().getLog().log(status);
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#flush()
	 */
	public void flush() {
		// nothing to do
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#close()
	 */
	public void close() throws SecurityException {
		// nothing to do
	}
}
