package com.sap.translation.core.xliff;

import com.sap.translation.core.engine.ITMgrEngine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Interface to import XLIFF data into an existing TMgr engine.
 * 
 */
public interface IXliffImporter {

	/**
	 * Retrieves the XLIFF header.
	 * 
	 * @param xliffFile the XLIFF file to parse for header
	 * @return the XLIFF header
	 * @throws IOException if an error occurs during the parsing of the XLIFF file
	 */
	XliffHeader loadXliffHeader(File xliffFile) throws IOException;

	/**
	 * Retrieves the XLIFF header.
	 * 
	 * @param xliffStream the XLIFF stream to parse for header
	 * @return the XLIFF header
	 * @throws IOException if an error occurs during the parsing of the XLIFF stream
	 */
	XliffHeader loadXliffHeader(InputStream xliffStream) throws IOException;

	/**
	 * Imports the XLIFF data from a file.
	 * 
	 * @param engine the TMgr engine that will receive the XLIFF data
	 * @param xliffFile the source XLIFF file
	 * @throws IOException if an error occurs during the parsing of the XLIFF file
	 */
	void load(ITMgrEngine engine, File xliffFile) throws IOException;

	/**
	 * Imports the XLIFF data from a stream.
	 * 
	 * @param engine the TMgr engine that will receive the XLIFF data
	 * @param input the input stream from which the XLIFF data will be read.
	 * @throws IOException if an error occurs during the parsing of the XLIFF stream
	 */
	void load(ITMgrEngine engine, InputStream input) throws IOException;

	/**
	 * Imports the XLIFF data from a stream.
	 * 
	 * @param engine the TMgr engine that will receive the XLIFF data
	 * @param input the input stream from which the XLIFF data will be read.
	 * @param strict in strict mode, only translations matching a segment defined before will be handled.
	 * @throws IOException if an error occurs during the parsing of the XLIFF stream
	 */
	void load(ITMgrEngine engine, InputStream input, boolean strict) throws IOException;
}
