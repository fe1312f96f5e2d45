/*
 * Writes a FileDocument as an archive through TMgrFileExporter. It first copies the document URI,
 * type id and modified locales onto an engine bound to the document and stamps the current time as
 * the last update. Saving over an existing file writes a temporary file beside it, copies that
 * over the target and deletes it, so a failed export leaves the old content untouched. All
 * failures surface as RuntimeException.
 */
package com.sap.translation.core.file.internal;

import com.sap.translation.core.engine.ITMgrEngine;
import com.sap.translation.core.engine.internal.TMgrEngine;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TMgrFileSaver {

	/**
	 * Saves the document into the specified output stream.
	 * 
	 * @param document the document to save.
	 * @param outputStream the target stream.
	 * @throws IOException
	 */
	public void save(FileDocument document, OutputStream outputStream) throws IOException {
		assert (document != null && outputStream != null);
		ITMgrEngine engine = ITMgrEngine.Factory.createInstance(document);
		
		URI uri = (URI)document.getData("DATA_DOCUMENT_URI");
		engine.setData("DATA_DOCUMENT_URI", uri);
		
		String docTypeId = (String)document.getData("DATA_TYPE_ID");
		engine.setData("DATA_TYPE_ID", docTypeId);
		
		List<Locale> modifiedLocales = document.getModifiedLocales();
		for(Locale loc : modifiedLocales) {
			((TMgrEngine)engine).setModifiedLocale(loc);
		}		
		
		// The last-update value is always the save time, never the value read from the file.
		Calendar lastUpdate = Calendar.getInstance();
		lastUpdate.setTimeInMillis(System.currentTimeMillis());
		engine.setData("DATA_LAST_UPDATE", lastUpdate);		
		
		TMgrFileExporter exporter = new TMgrFileExporter();

		// This overload does not close the stream; the File overload closes its own.
		exporter.write(engine, outputStream);
	}


	/**
	 * Saves the document into the specified file. If a file already exists at the same 
	 * path it will be overwritten.
	 * 
	 * @param document the document to save.
	 * @param outFile the target file.
	 * @throws IOException
	 */
	public void save(FileDocument document, File outFile) throws IOException {

        OutputStream outputStream = null;

        File tmpFile = outFile;
        boolean outExist = outFile.exists();
        boolean written = false;

		try {
			if(outExist) {
				// The temporary name is the target name plus a dot, a generated part and .tmp,
				// created in the target's directory so the copy stays on the same volume.
				tmpFile = File.createTempFile(outFile.getName() + '.', ".tmp", outFile.getParentFile());
			}
			outputStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
			save(document, outputStream);
			written = true;
        } catch ( Exception e ) {
            // Any error, including an export failure, becomes a RuntimeException, and the finally
            // block still closes the stream.
            failed(String.format("Can't create temporary file \"%s\" from \"%s\"", tmpFile.getAbsoluteFile(), outFile.getName()), e);
        }
        finally {
            if ( outputStream != null ) {
                try {
                    outputStream.close();
                } catch ( IOException e ) {
                    failed(String.format("Can't close file (%s)", tmpFile.getAbsoluteFile()), e);
                }
            }
            // A temporary file whose export failed is deleted; the target keeps its old content.
            if ( !written && tmpFile != outFile ) {
                tmpFile.delete();
            }
        }


		// Only an existing target has a temporary file to copy back. The temporary file is deleted
		// only after the copy succeeds.
		if(tmpFile != outFile) {
			try {
				copy(tmpFile, outFile);
			} catch ( Exception e ) {
	            failed(String.format("Can't create new file (%s)", outFile.getAbsoluteFile()), e);
			}
			tmpFile.delete();			
		}
	}

	/**
	 * Truncates dest and streams src into it in 8 KB chunks, closing both streams in the finally
	 * block.
	 */
	private static void copy(File src, File dest) throws IOException {

		InputStream inputStream = null;
		OutputStream outputStream = null;
		
		try {
			inputStream = new FileInputStream(src);
			outputStream = new FileOutputStream(dest);

			// Transfer bytes from in to out
			byte[] buf = new byte[8192];
			int len = 0;
			while ((len = inputStream.read(buf)) > 0) {
				outputStream.write(buf, 0, len);
			}
		}
		finally {
			if(inputStream != null) {
				inputStream.close();
			}
			
			if(outputStream != null) {
				outputStream.close();
			}			
		}
	}
	
	/**
	 * Throws RuntimeException.
	 * 
	 * @param message the error message.
	 * @param throwable the nested exception.
	 */
	private static void failed(String message, Throwable throwable) {
		throw new RuntimeException(message, throwable);
	}
}
