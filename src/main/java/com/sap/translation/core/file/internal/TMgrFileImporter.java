/*
 * Reads an archive written by TMgrFileExporter back into a translation engine. The overload that
 * takes a target File works out the content type from the file extension, opens the target
 * document through a cached factory, wraps it in a new engine, delegates to the engine overload,
 * then saves and disposes the engine. The engine overload reads summary.xml and outline.xml into a
 * FileDocument, loads the XLIFF entry of each modified locale, applies visibility, removes the
 * locales the archive does not list and sets the fallback locale.
 */
package com.sap.translation.core.file.internal;

import com.sap.translation.core.TranslationCore;
import com.sap.translation.core.doc.ITMgrDocument;
import com.sap.translation.core.engine.ITMgrEngine;
import com.sap.translation.core.xliff.IXliffImporter;
import com.sap.translation.core.xliff.XliffSerializer;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TMgrFileImporter {
	
	/**
	 * Import translation manager to original document
	 * @param tmgrFile translation manager file 
	 * @param targetFile original file
	 * @throws IOException
	 */
	public void load(File tmgrFile, File targetFile) throws IOException {
		String filePath = targetFile.getAbsolutePath();
		String fileExtension = TranslationCore.getDocumentFactoryRegistry().getFileExtension(filePath);
		String typeId = TranslationCore.getDocumentFactoryRegistry().getTypeId(fileExtension);
		
		// create ITMgrDocument
		TMgrFileHelper.createDocumentFactory(typeId);
		// createDocumentFactory must run first, since getDocumentFactory only reads the cache.
		ITMgrDocument documentTarget = TMgrFileHelper.getDocumentFactory(typeId).open(targetFile);
		
		// create ITMgrEngine
		ITMgrEngine engine = ITMgrEngine.Factory.createInstance(documentTarget);
		// Records the type id the file was opened with; TMgrFileExporter writes this value as the
		// datatype attribute.
		engine.setData("DATA_TYPE_ID", typeId); //$NON-NLS-1$
		// Saving happens only after the whole load has returned without an exception; the engine
		// is disposed in every case.
		try {
			load(tmgrFile, engine);
			
			// save translations
			engine.save();
		} finally {
			engine.dispose(); 
		}
	}
	
	/**
	 * Import translation manager to init document.
	 * @param tmgrFile translation manager file. A translation manager file is a xliff compressed, so you have to handle
	 * certains things before import the contents in the target document. 
	 * @param targetEngine engine 
	 * @throws IOException
	 */
	public void load(File tmgrFile, ITMgrEngine targetEngine) throws IOException {
		//gets the contents of the Zipped XLIFF file
		ZipFile zipFile = new ZipFile(tmgrFile);
		try {
			FileDocument documentTMgr = new FileDocument(tmgrFile);
			TMgrFileReader reader = new TMgrFileReader(documentTMgr);
		
			ZipEntry summaryEntry = zipFile.getEntry("summary.xml"); //$NON-NLS-1$
			// The summary and the outline entries are both required; if either is missing the file is
			// rejected as invalid.
			if(summaryEntry==null){
				throw new IllegalArgumentException("Invalid file: " + tmgrFile);
			}
			reader.readSummary(zipFile.getInputStream(summaryEntry), documentTMgr);

			ZipEntry entry = zipFile.getEntry("outline.xml"); //$NON-NLS-1$
			if(entry==null){
				throw new IllegalArgumentException("Invalid file: " + tmgrFile);
			}
			// Read after the summary, into the same FileDocument that the locale queries below use.
			reader.readStructure(zipFile.getInputStream(entry), documentTMgr);
				
			//iterates over the locales load the value of the XLIFF for that locale
			IXliffImporter xliffImporter = XliffSerializer.createXliffImporter();
		
			Locale[] supportLocales = documentTMgr.getAvailableLocales();
		
			for(Locale locale : supportLocales) {
				// if the locale is modified get its value from xliff - the null locale is handled
				// since it is not a modified locale
				if(documentTMgr.isModifiedLocale(locale)) {	
					// The entry name matches the exporter's Locale.toString plus .xlf, for example
					// de_DE.xlf; unmodified locales, and modified ones without an entry, are not read.
					ZipEntry entryXLIFF = zipFile.getEntry(locale.toString() + ".xlf"); //$NON-NLS-1$
					if (entryXLIFF != null) {
						xliffImporter.load(targetEngine, zipFile.getInputStream(entryXLIFF));
					}
				}
			
				//changes if necessary based on the information of the current manifest
				targetEngine.setLocaleVisible(locale, documentTMgr.isLocaleVisible(locale));
			}
		
			//delete locales which are available in the target engine but not in the manifest
			Locale[] availableLocales = targetEngine.getAvailableLocales();
			for(Locale locale: availableLocales)
			{
				// Runs after loading, so the target keeps only the locales the archive lists: a target
				// with [de, fr, it] and an archive with [de, fr] loses it.
				if(documentTMgr.isAvailableLocale(locale) == false)
				{
					//removes the not available locale
					targetEngine.removeAvailableLocale(locale);
				}  
			}
				
			// The fallback is set last, once the locale set matches the archive.
			targetEngine.setFallbackLocale(documentTMgr.getFallbackLocale());
		} finally {
			// Closing the archive also closes the streams opened on its entries.
			zipFile.close();
		}
}

	
}
