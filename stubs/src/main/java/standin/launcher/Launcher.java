// Stand-in for the host server's start-up: it does the host's part in loading the plug-in (DESIGN.md, "How the plug-in starts").
package standin.launcher;

import com.ibm.director.statusmgr.category.HardwareStatusCategory;
import com.ibm.dpsm.api.CoreRuntimeService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.kernel.events.eventtype.IEventTypeDataProvider;
import com.ibm.usmi.services.events.IEventRouterService;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.manageableelement.IManageableElementService;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.w3c.dom.Document;

import standin.coreruntime.CoreRuntime;
import standin.host.Host;

/**
 * Starts Equinox with the Eclipse runtime, hands the host's services to it, starts the plug-in
 * bundle and then the core runtime stand-in, and does the host's part for the two classes that
 * the host loads from the plug-in.
 */
public final class Launcher {

	private static final Logger logger = Logger.getLogger(Launcher.class.getName());

	/**
	 * One class of each Eclipse runtime bundle and of the DS runtime, by which its jar is found on
	 * the class path. Installed in this order, then started.
	 */
	private static final String[] RUNTIME_BUNDLE_CLASSES = {
		"org/osgi/util/function/Function.class",
		"org/osgi/util/promise/Promise.class",
		"org/osgi/service/component/ComponentContext.class",
		"org/apache/felix/scr/info/ScrInfo.class",
		"org/osgi/service/prefs/Preferences.class",
		"org/eclipse/core/runtime/IProgressMonitor.class",
		"org/eclipse/core/runtime/jobs/Job.class",
		"org/eclipse/core/runtime/IExtensionRegistry.class",
		"org/eclipse/core/runtime/preferences/IEclipsePreferences.class",
		"org/eclipse/core/runtime/content/IContentTypeManager.class",
		"org/eclipse/equinox/app/IApplication.class",
		"org/eclipse/core/runtime/Platform.class",
	};

	/**
	 * What a start gives: the framework, the plug-in bundle and the stand-ins.
	 */
	public static final class Handle {
		public final Framework framework;
		public final Bundle plugin;
		public final Host host;
		public final CoreRuntime coreRuntime;
		/** The core runtime's service registration; unregistering it plays the core runtime going away. */
		public final ServiceRegistration<?> coreRuntimeRegistration;
		public final HardwareStatusCategory statusCategory;
		public final Document eventTypeDocument;

		Handle(Framework framework, Bundle plugin, Host host, CoreRuntime coreRuntime,
				ServiceRegistration<?> coreRuntimeRegistration,
				HardwareStatusCategory statusCategory, Document eventTypeDocument) {
			this.framework = framework;
			this.plugin = plugin;
			this.host = host;
			this.coreRuntime = coreRuntime;
			this.coreRuntimeRegistration = coreRuntimeRegistration;
			this.statusCategory = statusCategory;
			this.eventTypeDocument = eventTypeDocument;
		}

		/** The framework's context, as the host's own bundles see it. */
		public BundleContext context() {
			return framework.getBundleContext();
		}

		/**
		 * Shuts the host down: runs its shutdown listeners, then stops the framework and the core
		 * runtime.
		 */
		public void stop() throws Exception {
			host.localSystem().shutdown();
			framework.stop();
			framework.waitForStop(30000);
			coreRuntime.stop();
		}
	}

	private Launcher() {
	}

	/**
	 * Starts the host stand-in with the plug-in.
	 *
	 * @param pluginLocation the plug-in's bundle: a folder (target/classes) or its jar
	 * @param host the host's services, holding what the host's discovery found
	 * @param coreRuntime the core runtime stand-in, already holding the hardware it plays
	 * @return the handle of the running host
	 */
	public static Handle start(File pluginLocation, Host host, CoreRuntime coreRuntime) throws Exception {
		Path storage = Files.createTempDirectory("dpsm-host-");
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, storage.toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, String.join(",", stubPackages()));
		config.put("osgi.instance.area", storage.resolve("instance").toUri().toString());
		config.put("osgi.configuration.area", storage.resolve("configuration").toUri().toString());
		FrameworkFactory factory = ServiceLoader.load(FrameworkFactory.class, Launcher.class.getClassLoader())
				.iterator().next();
		Framework framework = factory.newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();

		List<Bundle> runtime = new ArrayList<Bundle>();
		for (String resource : RUNTIME_BUNDLE_CLASSES) {
			runtime.add(context.installBundle(jarOf(resource).toURI().toString()));
		}
		for (Bundle bundle : runtime) {
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				bundle.start();
			}
		}

		context.registerService(ResourceCachingService.class.getName(), host.resourceCache(), null);
		context.registerService(IManageableElementService.class.getName(), host.manageableElements(), null);
		context.registerService(IEventRouterService.class.getName(), host.eventLog(), null);
		context.registerService(ILocalSystemService.class.getName(), host.localSystem(), null);

		// The core runtime's REST bridge is up before the plug-in, whose start publishes the
		// EventNotificationManagement service built on it; the core runtime service itself comes
		// after the plug-in, whose arrival makes the Activator subscribe and resynch.
		coreRuntime.start();
		String location = pluginLocation.isDirectory()
				? "reference:" + pluginLocation.getAbsoluteFile().toURI()
				: pluginLocation.getAbsoluteFile().toURI().toString();
		Bundle plugin = context.installBundle(location);
		plugin.start();
		logger.info("Plug-in " + plugin.getSymbolicName() + " started");

		ServiceRegistration<?> registration = context.registerService(CoreRuntimeService.class.getName(),
				coreRuntime, null);

		HardwareStatusCategory category = new HardwareStatusCategory();
		Object source = plugin.loadClass("com.ibm.dpsm.event.consumer.HMCHardwareStatusProviderSource")
				.getDeclaredConstructor().newInstance();
		source.getClass().getMethod("init", HardwareStatusCategory.class).invoke(source, category);
		IEventTypeDataProvider provider = (IEventTypeDataProvider) plugin
				.loadClass("com.ibm.dpsm.event.publishhmceventtypes.HMCEventTypeDataProvider")
				.getDeclaredConstructor().newInstance();
		Document document = provider.getEventTypeDocument("EventTypeData.xml");
		return new Handle(framework, plugin, host, coreRuntime, registration, category, document);
	}

	/**
	 * Starts the host with the plug-in (argument: its folder or jar, by default target/classes)
	 * and a core runtime that holds a frame, a CEC and an LPAR; runs until killed.
	 */
	public static void main(String[] args) throws Exception {
		File plugin = new File(args.length > 0 ? args[0] : "target/classes");
		Host host = Host.create();
		CoreRuntime coreRuntime = new CoreRuntime();
		SampleHardware.fill(host, coreRuntime);
		Handle handle = start(plugin, host, coreRuntime);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				handle.stop();
				// java.util.logging may already be closed by its own shutdown hook.
				System.err.println("Host stopped: shutdown listeners run, framework stopped");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		logger.info("Host running; press Ctrl-C to stop");
		Thread.currentThread().join();
	}

	/** The jar (or folder) on the class path that holds the given class file. */
	private static File jarOf(String resource) throws IOException, URISyntaxException {
		URL url = Launcher.class.getClassLoader().getResource(resource);
		if (url == null) {
			throw new IOException("Not on the class path: " + resource);
		}
		if ("jar".equals(url.getProtocol())) {
			return new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
		}
		throw new IOException("Not in a jar: " + url);
	}

	/** Every package of the stand-ins, which the system bundle exports to the plug-in. */
	private static TreeSet<String> stubPackages() throws IOException, URISyntaxException {
		TreeSet<String> packages = new TreeSet<String>();
		File root = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		if (root.isDirectory()) {
			Path base = root.toPath();
			try (Stream<Path> files = Files.walk(base)) {
				files.filter(p -> p.toString().endsWith(".class"))
						.forEach(p -> packages.add(base.relativize(p.getParent()).toString().replace(File.separatorChar, '.')));
			}
		} else {
			try (JarFile jar = new JarFile(root)) {
				for (JarEntry entry : java.util.Collections.list(jar.entries())) {
					String name = entry.getName();
					if (name.endsWith(".class") && name.indexOf('/') > 0) {
						packages.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.'));
					}
				}
			}
		}
		return packages;
	}
}
