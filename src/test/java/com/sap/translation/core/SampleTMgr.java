/*
 * Test helper: writes a small sample .tmgr archive (summary.xml, outline.xml, one .xlf per
 * available locale, two icons) and opens it.
 */
package com.sap.translation.core;

import com.sap.translation.core.doc.ITMgrDocument;
import com.sap.translation.core.engine.IEntityInfo;
import com.sap.translation.core.engine.IPropertyInfo;
import com.sap.translation.core.engine.ITMgrEngine;
import com.sap.translation.core.engine.IValueData;
import com.sap.translation.core.file.FileDocumentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Tests copy entries(), change it with plain string replacements to make variants, and then write
 * and open the result. The values are either Strings, written as UTF-8, or byte arrays, written as
 * they are.
 */
public final class SampleTMgr {

	public static final Locale EN = Locale.US, FR = Locale.FRANCE, DE = Locale.GERMANY;

	/**
	 * Class:1 and Class:2 both use icon 1, so their image stream yields 4, then 5, then the end of
	 * the stream.
	 */
	public static final byte[] ICON0 = { 1, 2, 3 }, ICON1 = { 4, 5 };

	/**
	 * The entries of the sample archive, in the order the exporter writes them; tests may change
	 * them before writing.
	 */
	public static Map<String, Object> entries() {
		// LinkedHashMap keeps the insertion order, so write creates the zip entries in exactly
		// this order.
		Map<String, Object> entries = new LinkedHashMap<String, Object>();
		// The summary sets en_US as the source and fr_FR as the fallback. It lists three available
		// locales, of which de_DE is hidden and only fr_FR is modified, plus the two feature flags
		// that the tests read back.
		entries.put("summary.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<summary version=\"1.0\" uri=\"file:/sample.unv\" sourceLocale=\"en_US\" fallbackLocale=\"fr_FR\""
				+ " datatype=\"unv\" date=\"2026-01-02T03:04:05Z\" productLocale=\"en_US\" sourceModifiable=\"false\">"
				+ "<availableLocales initLocales=\"\">"
				+ "<locale id=\"en_US\" visible=\"true\" modified=\"false\"/>"
				+ "<locale id=\"fr_FR\" visible=\"true\" modified=\"true\"/>"
				+ "<locale id=\"de_DE\" visible=\"false\" modified=\"false\"/>"
				+ "</availableLocales><features>"
				+ "<property name=\"MODIFICATION_DATE\" value=\"true\"/><property name=\"NOTE_SUPPORT\" value=\"false\"/>"
				+ "</features></summary>");
		// The root entity has a name but no id. For each child, nameId points at its Name
		// property, whose value becomes the entity text, City or State. The Format property has a
		// type outside STRING, which tests read back as CUSTOM.
		entries.put("outline.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<structure version=\"1.0\"><outline><entity name=\"Universe\" icon=\"0\"><children>"
				+ "<entity id=\"Class:1\" nameId=\"Name\" icon=\"1\"><properties>"
				+ "<property id=\"Name\" type=\"STRING\" note=\"Name of the class\" localizable=\"true\" modifiable=\"true\">City</property>"
				+ "<property id=\"Description\" type=\"STRING\" note=\"\">The city</property>"
				+ "</properties></entity>"
				+ "<entity id=\"Class:2\" nameId=\"Name\" icon=\"1\"><properties>"
				+ "<property id=\"Name\" type=\"STRING\" note=\"\">State</property>"
				+ "<property id=\"Format\" type=\"BOBJ_NUMBER_FORMAT\" note=\"\">#,##0</property>"
				+ "</properties></entity>"
				+ "</children></entity></outline></structure>");
		// A trans-unit id joins the entity id and the property id with "?". A unit that a locale
		// file lacks, such as Description in en_US, reads as the outline's design value.
		entries.put("en_US.xlf", xliff("en-US", unit("Class:1?Name", "translated", "2026-01-02T03:04:05Z", "City")
				+ unit("Class:2?Name", "final", null, "State")));
		entries.put("fr_FR.xlf", xliff("fr-FR", unit("Class:1?Name", "translated", "2026-03-04T05:06:07Z", "Ville")
				+ unit("Class:1?Description", "needs-review-translation", null, "La ville")
				+ unit("Class:2?Name", "signed-off", null, "Etat")
				+ unit("Class:2?Format", "needs-adaptation", null, "# ##0")));
		entries.put("de_DE.xlf", xliff("de-DE", unit("Class:1?Name", "new", null, "Stadt")));
		entries.put("icons/0", ICON0);
		entries.put("icons/1", ICON1);
		return entries;
	}

	/**
	 * A null target language leaves out the target-language attribute entirely.
	 */
	public static String xliff(String targetLanguage, String units) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xliff version=\"1.2\"><file"
				+ (targetLanguage == null ? "" : " target-language=\"" + targetLanguage + "\"")
				+ " source-language=\"en-US\" original=\"file:/sample.unv\"><body>" + units + "</body></file></xliff>";
	}

	/**
	 * The source text is always "x"; only the target carries the value, the state and the optional
	 * date attribute.
	 */
	public static String unit(String id, String state, String date, String target) {
		return "<trans-unit id=\"" + id + "\"><source>x</source><target state=\"" + state + "\""
				+ (date == null ? "" : " date=\"" + date + "\"") + ">" + target + "</target></trans-unit>";
	}

	public static File write(File file, Map<String, Object> entries) throws IOException {
		// The zip is closed in finally, so the file is released even if an entry fails. Each entry
		// is opened, written and closed in turn.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		try {
			for (Map.Entry<String, Object> entry : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(entry.getKey()));
				Object data = entry.getValue();
				// Any value that is not a byte array is cast to String, so a value of another type
				// throws ClassCastException.
				zip.write(data instanceof byte[] ? (byte[]) data : ((String) data).getBytes("UTF-8"));
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
		return file;
	}

	public static File write(File file) throws IOException {
		return write(file, entries());
	}

	public static ITMgrEngine open(File file) {
		ITMgrDocument document = new FileDocumentFactory().open(file);
		// Each call opens the file again and creates a new engine on it.
		return ITMgrEngine.Factory.createInstance(document);
	}

	/** The whole text of a stream, read as UTF-8. */
	public static String read(InputStream in) {
		Scanner scanner = new Scanner(in, "UTF-8");
		try {
			// The "\A" delimiter matches only at the start of the input, so a single next()
			// returns the whole stream. An empty stream gives "".
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		} finally {
			scanner.close();
		}
	}

	/** The value data of a property of an entity in a locale. */
	public static IValueData data(ITMgrEngine engine, String entityId, String propertyId, Locale locale) {
		IEntityInfo info = engine.getEntityInfo(entityId);
		return info.getValueData(info.getPropertyInfo(propertyId), locale);
	}

	/**
	 * The content of an engine as text: locales, then each entity with its icon bytes and the
	 * value and status of each property in the design locale (null) and each available locale.
	 */
	public static String dump(ITMgrEngine engine) throws IOException {
		StringBuilder out = new StringBuilder();
		// The header joins the available and visible locale arrays, then the source and fallback
		// locales, so any change in locale order or visibility changes the dump.
		out.append(Arrays.toString(engine.getAvailableLocales())).append(Arrays.toString(engine.getVisibleLocales()))
				.append(engine.getSourceLocale()).append(' ').append(engine.getFallbackLocale()).append('\n');
		dump(engine, engine.getRootInfo(), out);
		return out.toString();
	}

	private static void dump(ITMgrEngine engine, IEntityInfo info, StringBuilder out) throws IOException {
		// The icon stream is read to its end, and each byte is written as a number from 0 to 255.
		// Two dumps therefore match only if every icon has the same bytes.
		InputStream icon = engine.getImageStream(engine.getImageKey(info.getEntity()));
		out.append(info.getEntityId()).append(' ').append(info.getText()).append(" icon");
		for (int b; (b = icon.read()) >= 0;) {
			out.append(' ').append(b);
		}
		out.append('\n');
		// A null locale is placed first to stand for the design value, so each property prints its
		// design value and then one line per available locale. A missing value data prints as
		// "null".
		List<Locale> locales = new ArrayList<Locale>(Arrays.asList(engine.getAvailableLocales()));
		locales.add(0, null);
		for (IPropertyInfo property : info.getLocalizedProperties()) {
			for (Locale locale : locales) {
				IValueData data = info.getValueData(property, locale);
				out.append("  ").append(property.getId()).append(' ').append(locale).append(" = ")
						.append(data == null ? null : data.getValue() + " " + data.getPropertyStatus()).append('\n');
			}
		}
		// Children are visited after the parent's own properties. This gives a depth-first
		// listing, which tests compare across opened, saved, streamed and exported engines.
		for (IEntityInfo child : info.getChildren()) {
			dump(engine, child, out);
		}
	}

	private SampleTMgr() {
	}
}
