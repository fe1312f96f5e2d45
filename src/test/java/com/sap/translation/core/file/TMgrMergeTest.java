/*
 * Job 13: the merge report of two documents, written and read back, and the two main methods.
 */
package com.sap.translation.core.file;

import static com.sap.translation.core.SampleTMgr.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.translation.core.SampleTMgr;
import com.sap.translation.core.file.internal.TmgrMergeHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Compares the sample with a changed copy, checks the merge report's lists and their round trip
 * through XML, and runs both main methods in separate JVMs.
 */
public class TMgrMergeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The sample with the Description of Class:1 changed, a Comment added to it, the Format of
	 * Class:2 removed and an entity Class:3 added.
	 */
	private static File update(File file) throws Exception {
		// The Format unit is also removed from fr_FR.xlf. Each replacement must match the sample
		// text exactly, or that change is silently skipped.
		Map<String, Object> entries = SampleTMgr.entries();
		entries.put("outline.xml", ((String) entries.get("outline.xml"))
				.replace(">The city</property>", ">The town</property><property id=\"Comment\" type=\"STRING\" note=\"\">Big</property>")
				.replace("<property id=\"Format\" type=\"BOBJ_NUMBER_FORMAT\" note=\"\">#,##0</property>", "")
				.replace("</children>", "<entity id=\"Class:3\" nameId=\"Name\" icon=\"1\"><properties>"
						+ "<property id=\"Name\" type=\"STRING\" note=\"\">Region</property></properties></entity></children>"));
		entries.put("fr_FR.xlf", ((String) entries.get("fr_FR.xlf")).replace(unit("Class:2?Format", "needs-adaptation", null, "# ##0"), ""));
		return SampleTMgr.write(file, entries);
	}

	@Test
	public void findConflicts() throws Exception {
		TMgrMergeReport report = new TMgrMergeReport();
		new TmgrMergeHelper().findConflicts(SampleTMgr.open(SampleTMgr.write(folder.newFile("source.tmgr"))),
				SampleTMgr.open(update(folder.newFile("target.tmgr"))), report);
		// Locale changes are set by hand here; both archives declare the same locales.
		report.setLocaleAdded(Locale.ITALY);
		report.setLocaleRemoved(Locale.GERMANY);
		// An entry is the entity text, a colon and the property id. For a changed source, two
		// spaces and the new source in parentheses follow.
		assertEquals(Arrays.asList("City: Description  ( The town )"), report.getTransUnitSourceModified());
		assertEquals(Arrays.asList("City: Comment", "Region: Name"), report.getTransUnitAdded());
		assertEquals(Arrays.asList("State: Format"), report.getTransUnitRemoved());
		// A conflict is reported here while no locale is marked as modified.
		assertTrue(report.hasConflict());

		// The stream constructor parses the toXML output. All lists must come back unchanged, and
		// the modified-locale list, never set, reads back as empty.
		TMgrMergeReport read = new TMgrMergeReport(new ByteArrayInputStream(report.toXML().toByteArray()));
		assertEquals(report.getTransUnitSourceModified(), read.getTransUnitSourceModified());
		assertEquals(report.getTransUnitAdded(), read.getTransUnitAdded());
		assertEquals(report.getTransUnitRemoved(), read.getTransUnitRemoved());
		assertEquals(Arrays.asList(Locale.ITALY), read.getLocalesAdded());
		assertEquals(Arrays.asList(Locale.GERMANY), read.getLocalesRemoved());
		assertEquals(Collections.emptyList(), read.getLocalesModified());
	}

	/** Runs a main method in a new JVM in the given folder and returns what it printed. */
	private static String run(Class<?> main, File folder) throws Exception {
		// Starts the running JVM's java binary with its class path, in the given folder, with
		// error output merged into standard output. The output is read fully before waitFor, so
		// the child cannot stall on a full pipe. A nonzero exit fails with the output as the
		// message.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), main.getName()).directory(folder).redirectErrorStream(true).start();
		String out = SampleTMgr.read(process.getInputStream());
		assertEquals(out, 0, process.waitFor());
		return out;
	}

	@Test
	public void mainMethods() throws Exception {
		// The report's main prints its own report, with en_US, fr_FR and it_IT as added locales
		// and an owner entry under Universe.
		String out = run(TMgrMergeReport.class, folder.getRoot());
		assertTrue(out, out.contains("localesAdded: [en_US, fr_FR, it_IT]"));
		assertTrue(out, out.contains("\tUniverse: owner"));

		// on Linux the paths of TmgrMergeHelper.main are file names in the working folder
		File work = folder.newFolder("work");
		// A backslash is no separator on Linux, so each of these paths is a single file name
		// inside work, where the helper's main is run.
		SampleTMgr.write(new File(work, "C:\\TMGR\\testRak1.unv.tmgr"));
		update(new File(work, "C:\\TMGR\\testRak2.unv.tmgr"));
		OutputStream xliff = new FileOutputStream(new File(work, "C:\\TMGR\\XLIFF\\testRak1.unv_fr_FR_fr_FR.xliff"));
		// The XLIFF holds a unit for Class:1 Name and one for Class:9, which the sample lacks.
		// Only the Class:1 target is checked in the exported file.
		xliff.write(SampleTMgr.xliff("fr-FR", unit("Class:1?Name", "final", null, "Cite") + unit("Class:9?Name", "final", null, "x"))
				.getBytes("UTF-8"));
		xliff.close();
		out = run(TmgrMergeHelper.class, work);
		// The printed report must list the changed Description, and the written outXliff.xliff
		// must carry the final French target Cite.
		assertTrue(out, out.contains("<TRANSUNITS>City: Description  ( The town )</TRANSUNITS>"));
		String exported = SampleTMgr.read(new FileInputStream(new File(work, "C:\\TMGR\\XLIFF\\outXliff.xliff")));
		assertTrue(exported, exported.contains("<target state=\"final\">Cite</target>"));
	}
}
