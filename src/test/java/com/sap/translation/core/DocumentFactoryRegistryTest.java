/*
 * Job 2: the document factory registry outside Eclipse.
 */
package com.sap.translation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.translation.core.doc.ITMgrDocumentFactory;
import com.sap.translation.core.file.FileDocumentFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * The registry is shared by the whole process, so every descriptor added here is removed again in
 * the finally block, and the previous logger is put back there too, even when an assertion fails.
 */
public class DocumentFactoryRegistryTest {

	/**
	 * This descriptor's factory is always a FileDocumentFactory; other tests register it under
	 * "transMgr" for ".tmgr" so that the registry can resolve .tmgr files.
	 */
	public static class Descriptor extends DocumentFactoryDescriptor {
		public Descriptor(String typeId, String fileExtension) {
			super(typeId, fileExtension);
		}

		public ITMgrDocumentFactory createFactory() {
			return new FileDocumentFactory();
		}
	}

	@Test
	public void registry() {
		// The test expects the code to run outside Eclipse, and both facades return one registry
		// instance, so a change made through one is seen through the other.
		assertFalse(TransMgrCore.IS_ECLIPSE_RUNNING);
		IDocumentFactoryRegistry registry = TransMgrCore.getDocumentFactoryRegistry();
		assertSame(TranslationCore.getDocumentFactoryRegistry(), registry);
		final List<String> warnings = new ArrayList<String>();
		Logger logger = Logger.getAnonymousLogger();
		// Parent handlers are off, so each record goes only into the warnings list and the count
		// below is exact.
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				warnings.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		Logger global = TransMgrCore.getLogger();
		TransMgrCore.setLogger(logger);
		try {
			assertSame(logger, TranslationCore.getLogger());
			// A second descriptor with a type id that is already registered is refused and logs
			// one warning. A new type id with an extension that is already used is accepted, but
			// lookups by that extension still answer testA.
			assertTrue(registry.addDescriptor(new Descriptor("testA", ".testa")));
			assertFalse(registry.addDescriptor(new Descriptor("testA", ".other")));
			assertEquals(1, warnings.size());
			assertTrue(registry.addDescriptor(new Descriptor("testB", ".testa")));
			assertTrue(registry.isSupportedTypeId("testB"));
			assertEquals("testA", registry.getTypeId(".testa"));
			assertNull(registry.getTypeId(".other"));
			// getFileExtension takes a whole path and returns the registered extension the path
			// ends with, or null when no registered extension matches.
			assertEquals(".testa", registry.getFileExtension("/work/sample.testa"));
			assertNull(registry.getFileExtension("/work/sample.none"));
			assertTrue(registry.createFactory("testA") instanceof FileDocumentFactory);
			assertNull(registry.createFactory("unknown"));

			// Once testA is removed, ".testa" maps to nothing, although testB also declared it.
			registry.removeDescriptor("testA");
			assertNull(registry.getTypeId(".testa"));
			assertNull(registry.getFileExtension("/work/sample.testa"));
			try {
				// The descriptor constructor itself rejects an empty type id.
				new Descriptor("", ".x");
				fail();
			} catch (IllegalArgumentException expected) {
			}
		} finally {
			// At this point testA has already been removed, so the test expects removing it again
			// not to throw.
			registry.removeDescriptor("testA");
			registry.removeDescriptor("testB");
			TransMgrCore.setLogger(global);
		}
	}
}
