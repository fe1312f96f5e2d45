/*
 * Jobs 5 and 6: editing with undo, listeners and locales.
 */
package com.sap.translation.core.engine;

import static com.sap.translation.core.SampleTMgr.DE;
import static com.sap.translation.core.SampleTMgr.EN;
import static com.sap.translation.core.SampleTMgr.FR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.translation.core.SampleTMgr;
import com.sap.translation.core.doc.ITMgrDocument;
import com.sap.translation.core.doc.ITMgrPropertyInfo;
import com.sap.translation.core.doc.PropertyStatus;
import com.sap.translation.core.engine.undo.ICommandManager;
import com.sap.translation.core.engine.undo.ICommandManagerListener;
import com.sap.translation.core.exception.TransMgrException;
import com.sap.translation.core.file.FileDocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Before each test, a fresh sample archive is written into a new temporary folder. Edits and saves
 * therefore never carry over from one test to another.
 */
public class TMgrEngineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The document is kept next to the engine so that tests can check whether engine edits and
	 * undos reach the document itself.
	 */
	private ITMgrDocument document;
	private ITMgrEngine engine;
	private IEntityInfo city;
	private IPropertyInfo name;

	@Before
	public void open() throws Exception {
		document = new FileDocumentFactory().open(SampleTMgr.write(folder.newFile("sample.tmgr")));
		engine = ITMgrEngine.Factory.createInstance(document);
		city = engine.getEntityInfo("Class:1");
		name = city.getPropertyInfo("Name");
	}

	/**
	 * This reads the first localized property of Class:1 straight from the document, bypassing the
	 * engine; in the sample that property is Name.
	 */
	private String documentValue(Locale locale) {
		ITMgrPropertyInfo documentName = document.getLocalizedProperties(city.getEntity())[0];
		return documentName.getValue(city.getEntity(), locale);
	}

	@Test
	public void editWithUndo() throws Exception {
		final List<String> events = new ArrayList<String>();
		// All four listener kinds append to one list, so the assertion below also fixes the order
		// in which engine, entity, attribute and command manager events fire.
		engine.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(IPropertyChangeEvent event) {
				events.add(event.getPropertyId() + "=" + event.getValue());
			}
		});
		engine.addEntityPropertyChangeListener(new IEntityPropertyChangeListener() {
			public void propertyChange(IEntityPropertyChangeEvent event) {
				events.add(event.getPropertyInfo().getId() + " " + event.getLocale() + "=" + event.getValue());
			}
		});
		engine.addEntityPropertyAttributeChangeListener(new IEntityPropertyAttributeChangeListener() {
			public void propertyChange(IEntityPropertyAttributeChangeEvent event) {
				events.add(event.getAttributeId() + " " + event.getLocale() + "=" + event.getValue());
			}
		});
		ICommandManager commandManager = engine.getCommandManager();
		commandManager.addListener(new ICommandManagerListener() {
			public void eventFiered(ICommandManager manager, CMEventType id) {
				events.add(id.name());
			}
		});

		// Edits made inside a started command are not visible until endCommand. The value still
		// reads Ville before it. endCommand first fires the modified flag and the stack events,
		// and only then the value and status events.
		commandManager.startCommand();
		name.setValue(city.getEntity(), FR, "Cite");
		name.setStatus(city.getEntity(), FR, PropertyStatus.FINAL);
		assertEquals("Ville", city.getValueData(name, FR).getValue());
		commandManager.endCommand();
		assertEquals(Arrays.asList("MODIFIED=true", "LAST_EVENT", "STACK_POSITION_CHANGE", "COMMAND_ADDED", "Name fr_FR=Cite",
				"STATUS fr_FR=FINAL", "LAST_EVENT"), events);
		assertEquals("Cite", city.getValueData(name, FR).getValue());
		assertEquals("Cite", documentValue(FR));
		assertEquals(PropertyStatus.FINAL, name.getStatus(city.getEntity(), FR));
		assertTrue(engine.isModified());
		assertTrue(engine.isModifiedLocale(FR));

		// save clears the modified flag. Undoing past the save sets the flag again, and redoing
		// back to the saved position clears it, so the flag follows the stack position relative to
		// the save.
		engine.save();
		assertFalse(engine.isModified());
		commandManager.undo();
		assertEquals("Ville", city.getValueData(name, FR).getValue());
		assertEquals("Ville", documentValue(FR));
		assertEquals(PropertyStatus.TRANSLATED, name.getStatus(city.getEntity(), FR));
		assertTrue(engine.isModified());
		commandManager.redo();
		assertEquals("Cite", city.getValueData(name, FR).getValue());
		assertFalse(engine.isModified());
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		commandManager.dumpStack(new PrintStream(dump, true));
		// The stack dump marks the current position with "*", and the command's description
		// follows on the next line.
		assertTrue(dump.toString(), dump.toString().contains("* \n    Set Name to \"Cite\""));

		// a discarded command changes nothing
		commandManager.startCommand();
		// A command discarded before endCommand leaves the value as it was and adds nothing to the
		// stack, which still holds only the earlier command.
		name.setValue(city.getEntity(), FR, "Discarded");
		commandManager.discaredCommand();
		commandManager.endCommand();
		assertEquals("Cite", city.getValueData(name, FR).getValue());
		assertEquals(1, commandManager.getStackSize());

		// a sibling of the same type already has the name
		IEntityInfo state = engine.getEntityInfo("Class:2");
		// Giving State the French name that its sibling City already has is ignored, and the
		// entity then reports isNameExists. The status change that follows is ignored as well, so
		// the status stays SIGNED_OFF.
		IPropertyInfo stateName = state.getPropertyInfo("Name");
		stateName.setValue(state.getEntity(), FR, "Cite");
		assertEquals("Etat", state.getValueData(stateName, FR).getValue());
		assertTrue(state.isNameExists());
		stateName.setStatus(state.getEntity(), FR, PropertyStatus.NEW);
		assertEquals(PropertyStatus.SIGNED_OFF, stateName.getStatus(state.getEntity(), FR));

		// A null last-updated date is accepted and reads back as null.
		name.setLastUpdated(city.getEntity(), FR, null);
		assertNull(name.getLastUpdated(city.getEntity(), FR));
		try {
			// setValue with a null locale throws TransMgrException, although reads with a null
			// locale return the design value, as SampleTMgr.dump relies on.
			name.setValue(city.getEntity(), null, "x");
			fail();
		} catch (TransMgrException expected) {
		}
	}

	@Test
	public void locales() {
		Locale italy = Locale.ITALY;
		// With English as the auto-fill locale, a newly added locale is filled with the English
		// values. Name gets NEEDS_REVIEW_TRANSLATION, and the custom-typed Format gets
		// NEEDS_REVIEW_ADAPTATION. The new locale starts hidden.
		engine.setAutoFillLocale(EN);
		engine.addAvailableLocale(italy);
		assertTrue(engine.isLocaleAvailable(italy));
		assertFalse(engine.isLocaleVisible(italy));
		assertEquals("City", city.getValueData(name, italy).getValue());
		assertEquals(PropertyStatus.NEEDS_REVIEW_TRANSLATION, name.getStatus(city.getEntity(), italy));
		IEntityInfo state = engine.getEntityInfo("Class:2");
		assertEquals(PropertyStatus.NEEDS_REVIEW_ADAPTATION, state.getValueData(state.getPropertyInfo("Format"), italy).getPropertyStatus());
		// The filled value is also written into the document, not only into the engine.
		assertEquals("City", documentValue(italy));

		// Removing a locale takes away its availability, its visibility and its values. A single
		// undo restores all three, including the visibility in the document.
		engine.removeAvailableLocale(FR);
		assertFalse(engine.isLocaleAvailable(FR));
		assertFalse(engine.isLocaleVisible(FR));
		assertNull(city.getValueData(name, FR));
		engine.getCommandManager().undo();
		assertTrue(engine.isLocaleAvailable(FR));
		assertTrue(engine.isLocaleVisible(FR));
		assertEquals("Ville", city.getValueData(name, FR).getValue());
		assertTrue(document.isLocaleVisible(FR));

		final List<String> events = new ArrayList<String>();
		engine.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(IPropertyChangeEvent event) {
				events.add(event.getEventType() + " " + event.getPropertyId() + "=" + event.getValue());
			}
		});
		// Making de_DE visible adds it after the locales that are already visible. Undoing it
		// fires a REMOVE event for VISIBLE_LOCALE that matches the earlier ADD.
		engine.setLocaleVisible(DE, true);
		assertEquals(Arrays.asList(EN, FR, DE), Arrays.asList(engine.getVisibleLocales()));
		engine.getCommandManager().undo();
		assertFalse(engine.isLocaleVisible(DE));
		assertTrue(events.toString(), events.contains("ADD VISIBLE_LOCALE=de_DE"));
		assertTrue(events.toString(), events.contains("REMOVE VISIBLE_LOCALE=de_DE"));

		// The new fallback is passed on to the document. A locale that is not available is
		// rejected with IllegalArgumentException, and the message names that locale.
		engine.setFallbackLocale(DE);
		assertEquals(DE, engine.getFallbackLocale());
		assertEquals(DE, document.getFallbackLocale());
		try {
			engine.setFallbackLocale(Locale.JAPAN);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("The locale ja_JP is not supported.", e.getMessage());
		}
	}
}
