/*
 * Jobs 11 and 12: XLIFF 1.2 export and import.
 */
package com.sap.translation.core.xliff;

import static com.sap.translation.core.SampleTMgr.DE;
import static com.sap.translation.core.SampleTMgr.EN;
import static com.sap.translation.core.SampleTMgr.FR;
import static com.sap.translation.core.SampleTMgr.unit;
import static com.sap.translation.core.SampleTMgr.xliff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.translation.core.SampleTMgr;
import com.sap.translation.core.doc.PropertyStatus;
import com.sap.translation.core.engine.ITMgrEngine;
import com.sap.translation.core.engine.TranslationOptions;
import com.sap.translation.core.engine.undo.ICommandManager;
import com.sap.translation.core.exception.TransMgrException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Exports the sample document to XLIFF 1.2 and imports XLIFF files back into it. Before each test
 * a fresh sample .tmgr is written to a temporary folder and opened, so no test sees another's
 * changes. Exports are checked as text after whitespace between tags is stripped. Imports are
 * checked through the stored values, statuses and dates and through the undo stack of the engine's
 * command manager. The static TranslationOptions.XLIFF_GROUP option is switched off only inside
 * try blocks that restore it.
 */
public class XliffTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ITMgrEngine engine;

	@Before
	public void open() throws Exception {
		// Reopened before every test, so imports and undos made by one test are gone in the next.
		engine = SampleTMgr.open(SampleTMgr.write(folder.newFile("sample.tmgr")));
	}

	/** The XLIFF text without the white space between elements. */
	private static String read(InputStream in) {
		// Only whitespace running from one tag's end to the next tag's start is removed, so text
		// inside elements is kept and expected strings can ignore indentation.
		return SampleTMgr.read(in).replaceAll(">\\s+<", "><");
	}

	private static InputStream stream(String text) throws Exception {
		return new ByteArrayInputStream(text.getBytes("UTF-8"));
	}

	@Test
	public void export() throws Exception {
		IXliffExporter exporter = XliffSerializer.createXliffExporter();
		exporter.setSourceLocale(EN, false);
		exporter.setTargetLocale(FR);
		exporter.setAlternativeLocales(Arrays.asList(DE, EN, FR));
		File file = folder.newFile("fr.xlf");
		exporter.write(engine.getRootInfo(), file);
		String xliff = read(new FileInputStream(file));
		assertTrue(xliff, xliff.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xliff xmlns=\"urn:oasis:names:tc:xliff:document:1.2\" version=\"1.2\""));
		assertTrue(xliff, xliff.contains("<file datatype=\"x-application/unv\" original=\"file:/sample.unv\" product-name=\"Acme Reporting Suite 4.0\""
				+ " source-language=\"en-US\" target-language=\"fr-FR\"><header>"));
		assertTrue(xliff, xliff.contains("<formats><sap:format format-id=\"F1\" notation=\"# ##0\" /></formats>"
				+ "<sap:locale-attribute visible=\"1\" fallback=\"1\" modified=\"0\" />"));
		// Units are grouped by entity: a group carries the entity id, and each unit id is that
		// entity id, '?', and the property name.
		assertTrue(xliff, xliff.contains("<body><group><group id=\"Class:1\"><trans-unit id=\"Class:1?Name\" datatype=\"plaintext\">"
				+ "<source>City</source><target state=\"translated\">Ville</target>"
				+ "<alt-trans><target state=\"new\" xml:lang=\"de-DE\">Stadt</target></alt-trans>"
				+ "<note>Name of the class</note></trans-unit>"));
		// A format property gets its own datatype, and its French target is marked as needing
		// adaptation.
		assertTrue(xliff, xliff.contains("<trans-unit id=\"Class:2?Format\" datatype=\"x-sap-bobj-format\"><source>#,##0</source>"
				+ "<target state=\"needs-adaptation\"># ##0</target>"));

		// With grouping off, units sit directly in the body; finally restores the default so later
		// tests still get groups.
		TranslationOptions.XLIFF_GROUP = false;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			exporter.write(engine.getRootInfo(), out);
			xliff = read(new ByteArrayInputStream(out.toByteArray()));
		} finally {
			TranslationOptions.XLIFF_GROUP = true;
		}
		assertFalse(xliff, xliff.contains("<group"));
		assertTrue(xliff, xliff.contains("<body><trans-unit id=\"Class:1?Name\""));
	}

	@Test
	public void exportKeepsNothingOfAnEarlierExport() throws Exception {
		Map<String, Object> entries = SampleTMgr.entries();
		// Marks the element whose text starts "The city" as not modifiable, so its unit must be
		// left out of exports.
		entries.put("outline.xml", ((String) entries.get("outline.xml")).replace("note=\"\">The city", "note=\"\" modifiable=\"false\">The city"));
		engine = SampleTMgr.open(SampleTMgr.write(folder.newFile("fixed.tmgr"), entries));
		IXliffExporter exporter = XliffSerializer.createXliffExporter();
		exporter.setSourceLocale(EN, false);
		exporter.setTargetLocale(FR);
		// The first export goes into an open zip entry; the second, to German, must show nothing
		// carried over from it.
		ZipOutputStream zip = new ZipOutputStream(new ByteArrayOutputStream());
		zip.putNextEntry(new ZipEntry("fr_FR.xlf"));
		exporter.write(engine.getRootInfo(), zip);

		exporter.setTargetLocale(DE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.write(engine.getRootInfo(), out);
		String xliff = read(new ByteArrayInputStream(out.toByteArray()));
		// The German target falls back to the source notation "#,##0" rather than keeping the
		// French "# ##0".
		assertTrue(xliff, xliff.contains("notation=\"#,##0\""));
		assertFalse(xliff, xliff.contains("notation=\"# ##0\""));
		assertFalse(xliff, xliff.contains("Class:1?Description"));
	}

	@Test
	public void importAsOneCommand() throws Exception {
		IXliffImporter importer = XliffSerializer.createXliffImporter();
		ICommandManager commandManager = engine.getCommandManager();
		// The arguments of unit are the id, the state, an optional timestamp and the target text.
		importer.load(engine, stream(xliff("de-DE", unit("Class:1?Name", "final", "2026-05-06T07:08:09Z", "Ort")
				+ unit("Class:2?Name", "translated", null, "La<g id=\"1\">n</g>d"))));
		assertEquals("Ort", SampleTMgr.data(engine, "Class:1", "Name", DE).getValue());
		assertEquals(PropertyStatus.FINAL, SampleTMgr.data(engine, "Class:1", "Name", DE).getPropertyStatus());
		assertEquals(new Date(1778051289000L) /* 2026-05-06T07:08:09Z */, SampleTMgr.data(engine, "Class:1", "Name", DE).getLastUpdated());
		assertEquals("Land", SampleTMgr.data(engine, "Class:2", "Name", DE).getValue());
		// The whole load counts as one command, so a single undo reverts both units together with
		// their status and date.
		assertEquals(1, commandManager.getStackSize());
		commandManager.undo();
		assertEquals("Stadt", SampleTMgr.data(engine, "Class:1", "Name", DE).getValue());
		assertEquals(PropertyStatus.NEW, SampleTMgr.data(engine, "Class:1", "Name", DE).getPropertyStatus());
		assertEquals("State", SampleTMgr.data(engine, "Class:2", "Name", DE).getValue());
		// The locale stays available after the undo.
		assertTrue(engine.isLocaleAvailable(DE));

		// a file of a locale the engine lacks adds it
		importer.load(engine, stream(xliff("it-IT", unit("Class:1?Name", "final", null, "Citta"))));
		assertEquals("Citta", SampleTMgr.data(engine, "Class:1", "Name", Locale.ITALY).getValue());
	}

	@Test
	public void importRefusals() throws Exception {
		IXliffImporter importer = XliffSerializer.createXliffImporter();
		// Two units name an unknown property or entity; only the third is valid.
		String units = unit("Class:1?Nickname", "final", null, "Unknown") + unit("Class:9?Name", "final", null, "Unknown")
				+ unit("Class:1?Name", "final", null, "Ort");
		try {
			// By default an unknown id refuses the whole file: no value changes and no command is
			// recorded.
			importer.load(engine, stream(xliff("de-DE", units)));
			fail();
		} catch (TransMgrException expected) {
		}
		assertEquals("Stadt", SampleTMgr.data(engine, "Class:1", "Name", DE).getValue());
		assertEquals(0, engine.getCommandManager().getStackSize());
		// With the extra argument true, the unknown units are skipped and the valid one is
		// imported.
		importer.load(engine, stream(xliff("de-DE", units)), true);
		assertEquals("Ort", SampleTMgr.data(engine, "Class:1", "Name", DE).getValue());

		try {
			// A file without a target language is refused with a runtime exception and changes
			// nothing.
			importer.load(engine, stream(xliff(null, unit("Class:1?Name", "final", null, "Ort2"))));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Target locale undefined", e.getMessage());
		}
		assertEquals("Ort", SampleTMgr.data(engine, "Class:1", "Name", DE).getValue());
	}

	@Test
	public void header() throws Exception {
		File file = folder.newFile("de.xlf");
		OutputStream out = new FileOutputStream(file);
		out.write(xliff("de-DE", unit("Class:1?Name", "final", null, "Ort")).getBytes("UTF-8"));
		out.close();
		// loadXliffHeader reads the file's header without importing any unit.
		XliffHeader header = XliffSerializer.createXliffImporter().loadXliffHeader(file);
		assertEquals("file:/sample.unv", header.getOriginal());
		assertEquals(EN, header.getSourceLanguage());
		assertEquals(DE, header.getTargetLanguage());
		XliffSerializer.createXliffImporter().load(engine, file);
		assertEquals("Ort", SampleTMgr.data(engine, "Class:1", "Name", DE).getValue());

		// the whole header of an exported file
		IXliffExporter exporter = XliffSerializer.createXliffExporter();
		exporter.setSourceLocale(EN, false);
		exporter.setTargetLocale(FR);
		// Overwrites the same file with a full export so that its header fields can be checked.
		exporter.write(engine.getRootInfo(), file);
		header = XliffSerializer.createXliffImporter().loadXliffHeader(file);
		assertEquals(FR, header.getTargetLanguage());
		assertEquals("Translation Management Tool", header.getToolName());
		// These match the visible and fallback flags written in the exported locale attribute.
		assertTrue(header.isVisibleLocale());
		assertTrue(header.isFallbackLocale());
	}
}
