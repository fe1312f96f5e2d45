/*
 * Static factory that hands out new XLIFF importer and exporter instances behind the public
 * interfaces, keeping the internal implementations out of callers' code.
 */
package com.sap.translation.core.xliff;

import com.sap.translation.core.xliff.internal.XliffExporter;
import com.sap.translation.core.xliff.internal.XliffImporter;

/**
 * Factory to create XLIFF importers and exporters. 
 * 
 */
public class XliffSerializer {

	/**
	 * Creates an XLIFF exporter.
	 * 
	 * @return an exporter to serialize entity info from the engine to XLIFF format.
	 */
	public static IXliffExporter createXliffExporter() {
		// Each call returns a new exporter, so locale settings made on one exporter do not carry
		// over to another.
		return new XliffExporter();
	}

	/**
	 * Creates an XLIFF importer.
	 * 
	 * @return an importer to deserialize XLIFF data to add on the engine.
	 */
	public static IXliffImporter createXliffImporter() {
		return new XliffImporter();
	}
}
