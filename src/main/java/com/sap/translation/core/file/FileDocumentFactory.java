/*
 * Reads and writes the translation manager file format. The static helpers hand export work to a
 * new TMgrFileExporter and import work to a new TMgrFileImporter on every call, while open, the
 * ITMgrDocumentFactory entry point, reads a File or an InputStream with a fresh TMgrFileReader. No
 * state is kept between calls, so each method stands alone. The descriptive factory methods return
 * a fixed type name, no icon and no property labels.
 */
package com.sap.translation.core.file;

import com.sap.translation.core.doc.ITMgrDocument;
import com.sap.translation.core.doc.ITMgrDocumentFactory;
import com.sap.translation.core.engine.ITMgrEngine;
import com.sap.translation.core.file.internal.FileDocument;
import com.sap.translation.core.file.internal.TMgrFileExporter;
import com.sap.translation.core.file.internal.TMgrFileImporter;
import com.sap.translation.core.file.internal.TMgrFileReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * This is a {@link ITMgrDocumentFactory} implementation that knows how to import from/export to Translation Manager
 * format (*.tmgr).
 * 
 */
public class FileDocumentFactory implements ITMgrDocumentFactory {

	/**
	 * Stores the engine data using TMgr format into the given stream.
	 * 
	 * @param engine the engine to store
	 * @param out the stream to write the data to.
	 */
	public static void exportToTMgr(ITMgrEngine engine, OutputStream out) throws IOException {
		TMgrFileExporter e = new TMgrFileExporter();
		e.write(engine, out);
	}

	/**
	 * Stores the engine data using TMgr format into the given file.
	 * 
	 * @param engine the engine to export
	 * @param file the file to write to.
	 * 
	 * @throws IOException if an exception occured while writing the data.
	 */
	public static void exportToTMgr(ITMgrEngine engine, File file) throws IOException {
		TMgrFileExporter e = new TMgrFileExporter();
		e.write(engine, file);
	}

	/**
	 * Imports the given file into the given engine.
	 * 
	 * @param tmgrFile the file to read.
	 * @param targetEngine the engine to import the file data into.
	 * @throws IOException
	 */
	public static void importFromTMgr(File tmgrFile, ITMgrEngine targetEngine) throws IOException {
		TMgrFileImporter importer = new TMgrFileImporter();
		// Data goes into the given engine, unlike the overload below, which writes the imported
		// data to a target file.
		importer.load(tmgrFile, targetEngine);

	}

	/**
	 * Imports the given file into a given target file.
	 * 
	 * @param tmgrFile the file to read
	 * @param targetFile the file receiving the data.
	 * 
	 * @throws IOException
	 */

	public static void importFromTMgr(File tmgrFile, File targetFile) throws IOException {
		TMgrFileImporter importer = new TMgrFileImporter();
		importer.load(tmgrFile, targetFile);
	}

	/**
	 * Open a stream or a file as a document.
	 * 
	 * @param arg the {@link File} or {@link InputStream} to open.
	 * 
	 * @return the document read.
	 */
	@Override
	public ITMgrDocument open(Object arg) {
		// The reader's IOException is wrapped in an unchecked RuntimeException because open
		// declares no checked exceptions.
		try {
			// File is tested before InputStream; anything else, including null (instanceof is
			// false for null), falls through to the IllegalArgumentException.
			if (arg instanceof File) {
				final TMgrFileReader reader = new TMgrFileReader();
				return reader.read((File) arg);
			} else if (arg instanceof InputStream) {
				final TMgrFileReader reader = new TMgrFileReader(new FileDocument(null));
				return reader.read((InputStream) arg);
			} else {
				// For a null argument the message ends with "null", since concatenating a null
				// reference prints that word.
				throw new IllegalArgumentException("Invalid argument type: "
						+ (arg == null ? null : arg.getClass().getName()));
			}
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public String getTypeName(Locale loc) {
		// The same text is returned for every locale; loc is ignored.
		return "Translation Manager Document";
	}

	@Override
	public InputStream getIcon() {
		// No icon is provided, so callers always get null.
		return null;
	}

	/**
	 * Get the label of the property.
	 * 
	 * @param propertyId the ID of the property (prefixed).
	 * @param loc the locale requested.
	 * @return always null.
	 */
	@Override
	public String getPropertyLabel(String propertyId, Locale loc) {
		return null;
	}

}
