package com.sap.translation.core.xliff;

import com.sap.translation.core.engine.IEntityInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Locale;

/**
 * Interface to serialize an <code>IEntityInfo</code> object in XLIFF.
 * 
 */
public interface IXliffExporter {

	/**
	 * Sets the original language.
	 * 
	 * @param language original language
	 * @param isVisibileSrcLocale <code>true</code> if the language is a visible locale
	 */
	void setSourceLocale(Locale language, boolean isVisibileSrcLocale);

	/**
	 * Sets the target language.
	 * 
	 * @param language target language
	 */
	void setTargetLocale(Locale language);
	
	/**
	 * Sets the alternative languages.
	 * 
	 * @param alternativeLocales list of alternative languages
	 */
	void setAlternativeLocales(Collection<Locale> alternativeLocales);

	/**
	 * Exports the entity translation unit in XLIFF into the specified file.
	 * 
	 * @param entityInfo the entity translation unit to export
	 * @param exportFile the file that will receive the XLIFF result
	 * @throws IOException if cannot write into the export file
	 */
	void write(IEntityInfo entityInfo, File exportFile) throws IOException;

	/**
	 * Exports the entity translation unit in XLIFF into the specified stream.
	 * 
	 * @param entityInfo the entity translation unit to export
	 * @param exportStream the stream that will receive the XLIFF result
	 * @throws IOException if cannot write into the export stream
	 */
	void write(IEntityInfo entityInfo, OutputStream exportStream) throws IOException;
}
