/*
 * Jobs 3, 4, 7, 8, 9 and 10: opening, saving, exporting and importing .tmgr archives.
 */
package com.sap.translation.core.file;

import static com.sap.translation.core.SampleTMgr.DE;
import static com.sap.translation.core.SampleTMgr.EN;
import static com.sap.translation.core.SampleTMgr.FR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.translation.core.DocumentFactoryRegistryTest;
import com.sap.translation.core.IDocumentFactoryRegistry;
import com.sap.translation.core.SampleTMgr;
import com.sap.translation.core.TranslationCore;
import com.sap.translation.core.doc.ITMgrDocument;
import com.sap.translation.core.doc.PropertyStatus;
import com.sap.translation.core.doc.PropertyType;
import com.sap.translation.core.engine.IEntityInfo;
import com.sap.translation.core.engine.IPropertyInfo;
import com.sap.translation.core.engine.ITMgrEngine;
import com.sap.translation.core.file.internal.FileDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test works on archives in its own temporary folder. Tests that need ".tmgr" in the shared
 * registry add the descriptor only for as long as they need it and remove it in finally.
 */
public class TMgrFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * TemporaryFolder.newFile refuses a name that already exists, so each test calls this at most
	 * once.
	 */
	private File sample() throws Exception {
		return SampleTMgr.write(folder.newFile("sample.tmgr"));
	}

	@Test
	public void openFile() throws Exception {
		File sample = sample();
		ITMgrEngine engine = SampleTMgr.open(sample);
		IEntityInfo root = engine.getRootInfo();
		assertEquals("Universe", root.getText());
		// The root entity has no id; its text comes from its name attribute, not from a property.
		assertNull(root.getEntityId());
		IEntityInfo city = root.getChildren()[0];
		assertEquals("Class:1", city.getEntityId());
		assertEquals("City", city.getText());
		assertEquals("Class:2", root.getChildren()[1].getEntityId());
		IPropertyInfo name = city.getPropertyInfo("Name");
		// The note comes from the outline's note attribute. The fr_FR value, status and date come
		// from fr_FR.xlf, where state "translated" maps to TRANSLATED and the date attribute is
		// parsed into a Date.
		assertEquals("Name of the class", name.getNote(city.getEntity()));
		assertEquals("Ville", name.getValue(city.getEntity(), FR));
		assertEquals(PropertyStatus.TRANSLATED, name.getStatus(city.getEntity(), FR));
		assertEquals(new Date(1772600767000L) /* 2026-03-04T05:06:07Z */, name.getLastUpdated(city.getEntity(), FR));
		// The de_DE unit has state "new", so it reads as NEW even though de_DE is hidden.
		assertEquals(PropertyStatus.NEW, name.getStatus(city.getEntity(), DE));
		// a missing translation is the property's design value
		assertEquals("The city", SampleTMgr.data(engine, "Class:1", "Description", EN).getValue());
		IPropertyInfo format = engine.getEntityInfo("Class:2").getPropertyInfo("Format");
		// The Format property's type reads as CUSTOM, and its original type name stays available
		// through getCustomTypeName.
		assertEquals(PropertyType.CUSTOM, format.getType(engine.getEntity("Class:2")));
		assertEquals("BOBJ_NUMBER_FORMAT", format.getCustomTypeName(engine.getEntity("Class:2")));

		// Available locales keep the order of the summary; the visible locales leave out de_DE,
		// which the summary marks visible="false".
		assertArrayEquals(new Object[] { EN, FR, DE }, engine.getAvailableLocales());
		assertArrayEquals(new Object[] { EN, FR }, engine.getVisibleLocales());
		assertEquals(EN, engine.getSourceLocale());
		assertEquals(FR, engine.getFallbackLocale());
		assertTrue(engine.isFeatureEnabled(ITMgrDocument.Feature.MODIFICATION_DATE));
		assertFalse(engine.isFeatureEnabled(ITMgrDocument.Feature.NOTE_SUPPORT));
		assertEquals("unv", engine.getData(ITMgrEngine.DATA_TYPE_ID));
		// Class:1 uses icon 1, so its stream yields the bytes of ICON1 and then -1.
		InputStream icon = engine.getImageStream(engine.getImageKey(city.getEntity()));
		assertEquals(4, icon.read());
		assertEquals(5, icon.read());
		assertEquals(-1, icon.read());

		// The test expects an archive without outline.xml to be refused with
		// IllegalArgumentException as soon as it is opened.
		Map<String, Object> entries = SampleTMgr.entries();
		entries.remove("outline.xml");
		try {
			new FileDocumentFactory().open(SampleTMgr.write(folder.newFile("nooutline.tmgr"), entries));
			fail();
		} catch (IllegalArgumentException expected) {
		}

		// an archive without a data type, one of whose properties has no type
		entries = SampleTMgr.entries();
		// The second replacement matches the note text, so only Class:1 Name loses its type; the
		// test expects that property to read as STRING. Without a datatype attribute,
		// getDataTypeName returns "unknown" while the .tmgr descriptor is registered.
		entries.put("summary.xml", ((String) entries.get("summary.xml")).replace(" datatype=\"unv\"", ""));
		entries.put("outline.xml", ((String) entries.get("outline.xml")).replace(" type=\"STRING\" note=\"Name", " note=\"Name"));
		IDocumentFactoryRegistry registry = TranslationCore.getDocumentFactoryRegistry();
		registry.addDescriptor(new DocumentFactoryRegistryTest.Descriptor("transMgr", ".tmgr"));
		try {
			engine = SampleTMgr.open(SampleTMgr.write(folder.newFile("untyped.tmgr"), entries));
			assertEquals("unknown", engine.getDataTypeName());
		} finally {
			registry.removeDescriptor("transMgr");
		}
		assertEquals(PropertyType.STRING, engine.getEntityInfo("Class:1").getPropertyInfo("Name").getType(engine.getEntity("Class:1")));

		// a data key equal to the constant but not the same string
		FileDocument document = (FileDocument) new FileDocumentFactory().open(sample);
		// The key is a new String equal to the constant, so setData and getData must compare keys
		// by equality rather than by identity.
		URI uri = new URI("file:/other.unv");
		document.setData(new String(ITMgrEngine.DATA_DOCUMENT_URI), uri);
		assertEquals(uri, document.getData(ITMgrEngine.DATA_DOCUMENT_URI));
	}

	/** Whether this process holds the file open, from the links in /proc/self/fd. */
	private static boolean isOpen(File file) throws Exception {
		// The entries of /proc/self/fd are links to the files this process holds open, and
		// getCanonicalFile resolves each link so it can be compared with the file's own canonical
		// path.
		File canonical = file.getCanonicalFile();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalFile().equals(canonical)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void summaryDateIsReadInUtc() throws Exception {
		// The default time zone is process-wide. Setting it to a zone with a nonzero offset makes
		// the check fail unless the summary date is parsed as UTC, and the old default is restored
		// in finally.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
		try {
			Calendar lastUpdate = (Calendar) SampleTMgr.open(sample()).getData(ITMgrEngine.DATA_LAST_UPDATE);
			assertEquals(new Date(1767323045000L) /* 2026-01-02T03:04:05Z */, lastUpdate.getTime());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void openStream() throws Exception {
		File sample = sample();
		// Opening the archive from a stream must give the same dump as opening it from the file,
		// icons included.
		ITMgrDocument document = new FileDocumentFactory().open(new FileInputStream(sample));
		ITMgrEngine engine = ITMgrEngine.Factory.createInstance(document);
		assertEquals(SampleTMgr.dump(SampleTMgr.open(sample)), SampleTMgr.dump(engine));
	}

	@Test
	public void saveAndSaveAs() throws Exception {
		File sample = sample();
		ITMgrEngine engine = SampleTMgr.open(sample);
		IEntityInfo city = engine.getEntityInfo("Class:1");
		// saveAs writes the edit to a new file and clears the modified flag; reopening the copy
		// shows the German value.
		city.getPropertyInfo("Name").setValue(city.getEntity(), DE, "Ort");
		File copy = new File(folder.getRoot(), "copy.tmgr");
		engine.saveAs(copy);
		assertFalse(engine.isModified());
		assertEquals("Ort", SampleTMgr.data(SampleTMgr.open(copy), "Class:1", "Name", DE).getValue());

		// saving over the file that was opened
		engine = SampleTMgr.open(sample);
		city = engine.getEntityInfo("Class:1");
		city.getPropertyInfo("Name").setValue(city.getEntity(), DE, "Stadt2");
		String expected = SampleTMgr.dump(engine);
		engine.save();
		assertEquals(expected, SampleTMgr.dump(SampleTMgr.open(sample)));
	}

	@Test
	public void exportToTMgr() throws Exception {
		ITMgrEngine engine = SampleTMgr.open(sample());
		File exported = new File(folder.getRoot(), "exported.tmgr");
		// Exporting to a file and exporting to a stream must each reopen to the same dump as the
		// engine.
		FileDocumentFactory.exportToTMgr(engine, exported);
		assertEquals(SampleTMgr.dump(engine), SampleTMgr.dump(SampleTMgr.open(exported)));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileDocumentFactory.exportToTMgr(engine, out);
		ITMgrDocument document = new FileDocumentFactory().open(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(SampleTMgr.dump(engine), SampleTMgr.dump(ITMgrEngine.Factory.createInstance(document)));
	}

	/**
	 * An archive whose fr_FR is modified and whose en_US is not, without de_DE, with fallback
	 * en_US and en_US hidden.
	 */
	private File update() throws Exception {
		// Each replace must match the sample text exactly; if it does not, the string stays
		// unchanged and the variant silently loses that change.
		Map<String, Object> entries = SampleTMgr.entries();
		entries.put("summary.xml", ((String) entries.get("summary.xml")).replace("fallbackLocale=\"fr_FR\"", "fallbackLocale=\"en_US\"")
				.replace("<locale id=\"en_US\" visible=\"true\"", "<locale id=\"en_US\" visible=\"false\"")
				.replace("<locale id=\"de_DE\" visible=\"false\" modified=\"false\"/>", ""));
		entries.remove("de_DE.xlf");
		entries.put("en_US.xlf", SampleTMgr.xliff("en-US", SampleTMgr.unit("Class:1?Name", "final", null, "Town")));
		entries.put("fr_FR.xlf", SampleTMgr.xliff("fr-FR", SampleTMgr.unit("Class:1?Name", "final", null, "Cite")));
		return SampleTMgr.write(folder.newFile("update.tmgr"), entries);
	}

	private static void assertUpdated(ITMgrEngine engine) {
		// The import takes fr_FR's Cite, while en_US keeps City despite the update's Town, in line
		// with the update's modified flags. Available locales, visibility and fallback follow the
		// update's summary.
		assertEquals("Cite", SampleTMgr.data(engine, "Class:1", "Name", FR).getValue());
		assertEquals("City", SampleTMgr.data(engine, "Class:1", "Name", EN).getValue());
		assertEquals(Arrays.asList(EN, FR), Arrays.asList(engine.getAvailableLocales()));
		assertArrayEquals(new Object[] { FR }, engine.getVisibleLocales());
		assertEquals(EN, engine.getFallbackLocale());
	}

	@Test
	public void importIntoEngine() throws Exception {
		ITMgrEngine engine = SampleTMgr.open(sample());
		File update = update();
		// After importing into an open engine, the update archive must not stay open in this
		// process.
		FileDocumentFactory.importFromTMgr(update, engine);
		assertUpdated(engine);
		assertFalse(isOpen(update));
	}

	@Test
	public void importIntoFile() throws Exception {
		IDocumentFactoryRegistry registry = TranslationCore.getDocumentFactoryRegistry();
		// The .tmgr descriptor is registered only for the import into a file and is removed in
		// finally. The result is checked by opening the target again.
		registry.addDescriptor(new DocumentFactoryRegistryTest.Descriptor("transMgr", ".tmgr"));
		try {
			File target = sample();
			FileDocumentFactory.importFromTMgr(update(), target);
			assertUpdated(SampleTMgr.open(target));
		} finally {
			registry.removeDescriptor("transMgr");
		}
	}
}
