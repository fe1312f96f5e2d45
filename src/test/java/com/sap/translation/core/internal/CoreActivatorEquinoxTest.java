/*
 * Job 1: the plug-in started by the real Equinox framework, with its MANIFEST.MF and plugin.xml
 * from target/classes. The bundle's own classes are loaded from the bundle, not from the test's
 * class path.
 */
package com.sap.translation.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Launches an OSGi framework found through ServiceLoader, installs the bundles of the class path,
 * then installs and starts the project's bundle from target/classes. Through reflection it then
 * checks that the activator ran, that options were read from system properties, that the document
 * factory registry maps ".tmgr" to the file factory defined by the bundle, and that core logger
 * warnings reach platform log listeners. Reflection is needed because classes loaded from the
 * bundle differ from the same-named classes on the test class path and cannot be cast to them. The
 * system property is set before the bundle starts; the framework is stopped and the property
 * cleared in finally.
 */
public class CoreActivatorEquinoxTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startsInEquinox() throws Exception {
		// Set before the bundle starts so that the options read at start-up see false.
		System.setProperty("com.sap.translation.core.XLIFF_GROUP", "false");
		Map<String, String> config = new HashMap<String, String>();
		// Storage lives in the temporary folder, so each run starts with an empty bundle cache.
		config.put(Constants.FRAMEWORK_STORAGE, folder.getRoot().getAbsolutePath());
		// Uses the first FrameworkFactory found on the class path; next() throws if there is none.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		try {
			Bundle core = installBundles(framework.getBundleContext());
			core.start();

			// A non-null default instance shows that the activator's start ran, on the class as
			// the bundle loaded it.
			assertNotNull(core.loadClass(CoreActivator.class.getName()).getMethod("getDefault").invoke(null));
			Class<?> translationCore = core.loadClass("com.sap.translation.core.TranslationCore");
			assertTrue(translationCore.getField("IS_ECLIPSE_RUNNING").getBoolean(null));
			assertFalse(core.loadClass("com.sap.translation.core.engine.TranslationOptions").getField("XLIFF_GROUP").getBoolean(null));

			Object registry = translationCore.getMethod("getDocumentFactoryRegistry").invoke(null);
			assertTrue(Arrays.asList((String[]) call(registry, "getTypeIds")).contains("transMgr"));
			assertEquals("transMgr", call(registry, "getTypeId", ".tmgr"));
			Object factory = call(registry, "createFactory", "transMgr");
			assertEquals("com.sap.translation.core.file.FileDocumentFactory", factory.getClass().getName());
			// FrameworkUtil.getBundle shows that the factory class was defined by the project's
			// bundle and not by the test's class loader.
			assertEquals(core, FrameworkUtil.getBundle(factory.getClass()));

			// a warning of the core logger reaches the platform log
			final BlockingQueue<Object> statuses = new LinkedBlockingQueue<Object>();
			// The listener type is loaded through the bundle so that it is the same type
			// Platform.addLogListener expects.
			Class<?> listenerType = core.loadClass("org.eclipse.core.runtime.ILogListener");
			Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] { listenerType },
					new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							// Only logging calls record anything; their first argument, the
							// status, goes into the queue.
							if (method.getName().equals("logging")) {
								statuses.add(args[0]);
							}
							return null;
						}
					});
			core.loadClass("org.eclipse.core.runtime.Platform").getMethod("addLogListener", listenerType).invoke(null, listener);
			((Logger) translationCore.getMethod("getLogger").invoke(null)).warning("core warning");
			// Delivery may happen on another thread, so poll waits up to ten seconds and returns
			// null if nothing arrived.
			Object status = statuses.poll(10, TimeUnit.SECONDS);
			assertNotNull(status);
			assertEquals("core warning", call(status, "getMessage"));
			assertEquals(2 /* IStatus.WARNING */, call(status, "getSeverity"));
			assertEquals(CoreActivator.PLUGIN_ID, call(status, "getPlugin"));
		} finally {
			framework.stop();
			// stop only begins shutdown; waitForStop blocks for up to ten seconds until it ends.
			framework.waitForStop(10000);
			System.clearProperty("com.sap.translation.core.XLIFF_GROUP");
		}
	}

	/**
	 * Installs the bundles of the test class path (but the framework itself and the console) and
	 * this project's bundle from target/classes, then starts them as Eclipse does.
	 * 
	 * @return this project's bundle, not started.
	 */
	private static Bundle installBundles(BundleContext context) throws Exception {
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (path.endsWith(".jar")) {
				JarFile jar = new JarFile(path);
				// Jars with no manifest or no Bundle-SymbolicName are plain libraries and are
				// skipped.
				String name = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
				jar.close();
				if (name == null) {
					continue;
				}
				// The header may carry directives after ';', such as singleton, so only the name
				// before them is compared.
				name = name.split(";")[0].trim();
				// The framework is already running from the class path, and the console bundles
				// are left out.
				if (!name.equals("org.eclipse.osgi") && !name.startsWith("org.apache.felix.gogo") && !name.equals("org.eclipse.equinox.console")) {
					// The "reference:" prefix makes the framework use the jar where it lies
					// instead of copying it into storage.
					bundles.add(context.installBundle("reference:" + new File(path).toURI()));
				}
			}
		}
		for (Bundle bundle : bundles) {
			// Fragments cannot be started; they attach to their host bundle.
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				// With START_ACTIVATION_POLICY, a bundle declaring lazy activation starts only
				// when one of its classes is first loaded.
				bundle.start(Bundle.START_ACTIVATION_POLICY);
			}
		}
		// Installed last, after its dependencies were started; the caller starts it.
		return context.installBundle("reference:" + new File("target/classes").toURI());
	}

	private static Object call(Object target, String method, Object... args) throws Exception {
		// getMethods covers inherited public methods; the first method with a matching name and
		// argument count wins, so overloads are not told apart by type.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(method);
	}
}
